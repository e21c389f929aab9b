/*
 * Checks app start under Robolectric: the application is MainApplication, the React Native entry
 * point reports itself loaded, and the React host holds the application as its context. It then
 * builds MainActivity and expects the first child of its root view to be a TextView reading
 * "NorteRix".
 */
package com.norterix

import android.widget.TextView
import com.facebook.react.ReactNativeApplicationEntryPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun appStartsAndShowsItsMainComponent() {
    val app = RuntimeEnvironment.getApplication()
    assertTrue(app is MainApplication)
    assertTrue(ReactNativeApplicationEntryPoint.loaded)
    assertEquals(app, (app as MainApplication).reactHost.context)

    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Child 0 of android.R.id.content is the view the activity set as its content.
    val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as android.view.ViewGroup
    assertEquals("NorteRix", (root.getChildAt(0) as TextView).text.toString())
  }
}
