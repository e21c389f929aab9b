// Stand-in for React Native's DefaultReactHost: builds a ReactHost holding the context and the packages.
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object DefaultReactHost {
  @JvmStatic
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
      object : ReactHost {
        override val context: Context = context
        override val packages: List<ReactPackage> = packageList
      }
}
