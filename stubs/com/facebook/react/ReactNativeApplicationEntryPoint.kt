// Stand-in for React Native's entry point: the real one loads the engine's native libraries, which do not exist
// on the JVM; this one only records that the application asked for it.
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
  @JvmStatic
  var loaded: Boolean = false
    private set

  @JvmStatic
  fun loadReactNative(context: Context) {
    loaded = true
  }
}
