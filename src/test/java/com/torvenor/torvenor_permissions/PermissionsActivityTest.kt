/*
 * Drives PermissionsActivity under Robolectric. Each test starts it with a "permissions"
 * string-array extra, answers the system request it made straight through
 * onRequestPermissionsResult, then reads the result code and the "permissions" string extra it
 * finished with. The cases cover asking only for what is not yet held, dropping names that are
 * expected to be ignored, repeated denial ending in a Settings dialog, location switched off, and
 * recreation while a request is open. The main looper is idled after each answer so that posted
 * work such as dialogs and finishing runs before the assertions.
 */
package com.torvenor.torvenor_permissions

import android.Manifest
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val camera = Manifest.permission.CAMERA
    private val fine = Manifest.permission.ACCESS_FINE_LOCATION
    private val coarse = Manifest.permission.ACCESS_COARSE_LOCATION

    /**
     * Wraps the names in an explicit intent and runs setup (create, start, resume). The tests
     * expect the request, or an immediate result, to have happened by the time this returns.
     */
    private fun start(vararg permissions: String): PermissionsActivity = Robolectric.buildActivity(
        PermissionsActivity::class.java,
        Intent(app, PermissionsActivity::class.java).putExtra("permissions", arrayOf(*permissions))
    ).setup().get()

    /** Answers the system permission dialog the activity opened. */
    private fun answer(activity: PermissionsActivity, granted: Boolean) {
        // The shadow keeps the request code and the exact names asked for, so the answer matches
        // what the activity requested.
        val request = shadowOf(activity).lastRequestedPermission
        // The grant is recorded on the shadow application before the callback, so later permission
        // checks agree with the granted answer.
        if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every requested name gets the same answer, and the array is sized to the request so no
        // name goes unanswered.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null when the activity has set no result intent.
     */
    private fun resultExtra(activity: PermissionsActivity) =
        shadowOf(activity).resultIntent?.getStringExtra("permissions")

    @Test
    fun grantedCameraWithLocationAlreadyHeldAnswersOk() {
        // Both location permissions are already held, so the request below is expected to contain
        // the camera permission alone.
        shadowOf(app).grantPermissions(fine, coarse)
        val activity = start(camera, fine, coarse)
        assertArrayEquals(arrayOf(camera), shadowOf(activity).lastRequestedPermission.requestedPermissions)

        answer(activity, true)

        assertEquals(RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        // Matched by substring: the extra is map-style text with entries such as name=true, as the
        // exact {name=false} check in the denial test shows.
        assertTrue(resultExtra(activity)!!.contains("$camera=true"))
    }

    @Test
    fun undeclaredPermissionsAreDroppedAndCancel() {
        // The activity is expected to request neither name and to cancel straight away.
        val activity = start("android.webkit.resource.VIDEO_CAPTURE", Manifest.permission.READ_CONTACTS)

        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun denialsCancelUntilTheThirdAnswersPermanentlyDenied() {
        // With the rationale flag on, each of the next two denials only cancels, and the extra
        // reports the camera as false.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(camera, true)
        repeat(2) {
            val activity = start(camera)
            answer(activity, false)
            assertEquals(RESULT_CANCELED, shadowOf(activity).resultCode)
            assertEquals("{$camera=false}", resultExtra(activity))
        }

        // Once the system stops asking, the Settings dialog shows, and the user cancels it.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(camera, false)
        // This third start meets a denial with the rationale flag off, so the Settings dialog
        // opens instead of a plain cancel.
        val last = start(camera)
        answer(last, false)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // After the dialog is dismissed the result code is 6001 rather than RESULT_CANCELED, and
        // the extra is the bare permission name instead of the map text.
        assertEquals(6001, shadowOf(last).resultCode)
        assertEquals(camera, resultExtra(last))
    }

    @Test
    fun locationSwitchedOffOpensLocationSettingsUntilItIsOn() {
        shadowOf(app).grantPermissions(fine, coarse)
        val locationManager = app.getSystemService(LocationManager::class.java)
        // Permissions are held but the location switch is off, so the activity is expected to open
        // the location source settings for a result rather than finish.
        shadowOf(locationManager).setLocationEnabled(false)
        val activity = start(fine, coarse)

        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        // No reply yet: the activity is still waiting for the settings screen to return.
        assertEquals(null, shadowOf(activity).resultIntent)

        shadowOf(locationManager).setLocationEnabled(true)
        // Settings returns RESULT_CANCELED, yet the expected reply is RESULT_OK now that location
        // is on. So the outcome follows the switch's state, not the settings screen's result code.
        shadowOf(activity).receiveResult(settings.intent, RESULT_CANCELED, null)

        assertEquals(RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun recreatedWhileAskingStillChecksTheLocationAlreadyHeld() {
        shadowOf(app).grantPermissions(fine)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        // The controller is kept so the activity can be recreated after its request is made but
        // before it is answered.
        val controller = Robolectric.buildActivity(PermissionsActivity::class.java,
            Intent(app, PermissionsActivity::class.java).putExtra("permissions", arrayOf(camera, fine))).setup()
        val request = shadowOf(controller.get()).lastRequestedPermission
        // The recreated instance gets the answer to the first instance's request. The test expects
        // it to still know that fine location was already held and to go on to the location-switch
        // check.
        val activity = controller.recreate().get()
        shadowOf(app).grantPermissions(camera)
        // Only one entry is answered, because the camera permission is the only name the first
        // instance asked for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()

        // Drains every activity started for a result. generateSequence stops at the first null
        // from the shadow, and the list is printed if the assertion fails.
        val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }.map { it.intent.action }.toList()
        assertTrue(started.toString(), Settings.ACTION_LOCATION_SOURCE_SETTINGS in started)
    }
}
