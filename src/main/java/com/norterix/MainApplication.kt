/*
 * Application entry point for the React Native app. onCreate loads React Native at startup, and
 * the ReactHost is built lazily on first access from the autolinked package list and the
 * application context.
 */
package com.norterix

import android.app.Application

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost

class MainApplication : Application(), ReactApplication {

  override val reactHost: ReactHost by lazy {
    getDefaultReactHost(
      context = applicationContext,
      packageList = PackageList(this).packages,
    )
  }

  override fun onCreate() {
    super<Application>.onCreate()
    loadReactNative(this)
  }
}
