// Stand-in for React Native's ReactApplication: the application exposes its ReactHost.
package com.facebook.react

interface ReactApplication {
  val reactHost: ReactHost
}
