// Stand-in for React Native's ReactHost: holds the context and the native packages it was built with.
package com.facebook.react

import android.content.Context

interface ReactHost {
  val context: Context
  val packages: List<ReactPackage>
}
