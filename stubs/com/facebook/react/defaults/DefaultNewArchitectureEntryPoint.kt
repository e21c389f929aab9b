// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the New Architecture switch.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
  @JvmStatic
  val fabricEnabled: Boolean = true
}
