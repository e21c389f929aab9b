// Stand-in for React Native's ReactPackage: a package of native modules (none exist without the real engine).
package com.facebook.react

interface ReactPackage
