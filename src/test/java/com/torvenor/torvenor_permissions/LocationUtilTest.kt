/*
 * Checks getCurrentLocationNative under Robolectric. With fine location granted, a location
 * simulated on the shadow LocationManager reaches the callback once the main looper is idled. With
 * no location permission, the callback is expected to receive null.
 */
package com.torvenor.torvenor_permissions

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationUtilTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun givesTheDeviceLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        var result: Location? = null
        getCurrentLocationNative(activity) { result = it }

        // The location is stamped with the current wall-clock time and elapsed realtime. The
        // callback result is read only after the main looper is idled below.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 12.97; longitude = 77.59
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(12.97, result!!.latitude, 0.0)
        assertEquals(77.59, result!!.longitude, 0.0)
    }

    @Test
    fun givesNullWithoutALocationPermission() {
        // This starts non-null, so assertNull passes only if the callback actually ran and handed
        // over null, not if it was never called.
        var result: Location? = Location(LocationManager.GPS_PROVIDER)
        getCurrentLocationNative(activity) { result = it }
        assertNull(result)
    }
}
