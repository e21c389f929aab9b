/*
 * Tests CameraLauncher and the camera kit screens under Robolectric with native graphics, feeding
 * the camera a generated face picture through the camera.input system property. Most flows start
 * from a plain host activity. present launches TorvenorCameraActivity, which the tests build from
 * the host's started intent. CameraKitFixtures.idleUntil then advances the main looper until the
 * screen finishes or a callback fires. Other tests cover the intentFor and parseResult route, the
 * review screen's retake outcome, the permission helpers called from a running activity, the
 * circular crop on an immutable bitmap, and the sheet shown after a refused camera permission.
 */
package `in`.torvenor.digiocamerakit

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog
import `in`.torvenor.digiocamerakit.digiCamera.enums.CaptureType
import `in`.torvenor.digiocamerakit.digiCamera.views.PermissionDeniedFragment
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorCameraActivity
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorPreviewActivity
import `in`.torvenor.digiocamerakit.utils.cropCircularRegion
import `in`.torvenor.digiocamerakit.utils.permissionsRequest
import `in`.torvenor.digiocamerakit.utils.requestPermission
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraLauncherTest {
    /**
     * A fresh folder for each test, removed afterwards, holding that test's face picture.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var host: ComponentActivity

    @Before
    fun setUp() {
        // This is set before the host is built, so every camera screen in the test reads this
        // picture.
        System.setProperty("camera.input", CameraKitFixtures.faceImage(tmp.root).path)
        host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }

    private fun grantCamera() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)

    /**
     * Takes the intent the host started most recently. The shadow hands each started intent out
     * once, so call this once per present.
     */
    private fun openCamera() = Robolectric.buildActivity(
        TorvenorCameraActivity::class.java, shadowOf(host).nextStartedActivity
    ).setup().get()

    /**
     * Collects the text of every TextView under a view, depth first, so a message can be found
     * without knowing its id.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun faceModeShowsInstructionsThenCapturesAValidFaceAfterTheCountdownWithTheLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Location is on and GPS has a last known position, so the completion is expected to carry
        // latitude 12.97 and longitude 77.59.
        val locationManager = host.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setLocationEnabled(true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 12.97; longitude = 77.59 })
        var answer: List<Any?>? = null
        // With isPreviewSkip, the completion comes straight from the camera screen. Its seven
        // values are stored in order for the index-based checks below.
        CameraLauncher.present(host, "face", TorvenorCameraConfig(isPreviewSkip = true, isLocationNeeded = true, isFineLocationNeeded = true),
            completion = { image, video, cropped, lat, lon, rect, response -> answer = listOf(image, video, cropped, lat, lon, rect, response) },
            onCancelWithResult = null)
        val camera = openCamera()
        // The instructions sheet comes first; capture starts only after its button is clicked.
        assertNotNull(camera.supportFragmentManager.findFragmentById(R.id.bottom_sheet_instructions))
        camera.findViewById<View>(R.id.capture_selfie_instruction).performClick()

        // The countdown message must appear within 2 s of looper time, before the capture
        // finishes.
        assertTrue(CameraKitFixtures.idleUntil(2_000) { "Capturing Selfie, Hold Still..." in texts(camera.cameraView) })
        assertTrue(CameraKitFixtures.idleUntil { answer != null })
        // The first three values are paths for the image, the motion video and the crop, and each
        // file must be non-empty.
        val (image, video, cropped) = answer!!.take(3).map { File(it as String) }
        assertTrue(image.length() > 0 && video.length() > 0 && cropped.length() > 0)
        // The crop holds the face (the oval spans x 140-340, y 158-418 of the 480x640 input).
        val crop = answer!![5] as Rect
        // Rect(150, 170, 330, 400) lies inside the face oval, and a width under 480 rules out the
        // whole frame being returned.
        assertTrue(crop.contains(Rect(150, 170, 330, 400)) && crop.width() < 480)
        // Indexes 3 and 4 are latitude and longitude; index 6, the response, is expected to be an
        // empty string.
        assertEquals(listOf(12.97, 77.59, ""), listOf(answer!![3], answer!![4], answer!![6]))
        assertTrue(camera.isFinishing)
    }

    @Test
    fun aFaceCaptureOpensTheReviewScreenUnlessThePreviewIsSkipped() {
        grantCamera()
        // A null config and no isImagePreview: the capture is expected to open the review screen.
        CameraLauncher.present(host, "face", null, onCancelWithResult = null)
        // The extra skips the instructions sheet, so capture begins without a click.
        val camera = Robolectric.buildActivity(
            TorvenorCameraActivity::class.java,
            shadowOf(host).nextStartedActivity.putExtra("EXTRA_DO_NOT_SHOW_INSTRUCTIONS", true)
        ).setup().get()
        assertTrue(CameraKitFixtures.idleUntil { camera.isFinishing })
        val preview = shadowOf(camera).nextStartedActivity
        assertEquals(TorvenorPreviewActivity::class.java.name, preview.component?.className)
        // The review screen receives the crop's path, and that file must already exist.
        assertTrue(File(preview.getStringExtra("EXTRA_CROP_IMAGE_PATH")!!).exists())

        // A caller that passes isImagePreview (no preview) gets the capture at once.
        var image: String? = null
        // This second present reuses the host. The intent taken next is this one's, because the
        // first was already consumed.
        CameraLauncher.present(host, "face", null, isImagePreview = true, completion = { i, _, _, _, _, _, _ -> image = i }, onCancelWithResult = null)
        val again = Robolectric.buildActivity(TorvenorCameraActivity::class.java,
            shadowOf(host).nextStartedActivity.putExtra("EXTRA_DO_NOT_SHOW_INSTRUCTIONS", true)).setup().get()
        assertTrue(CameraKitFixtures.idleUntil { image != null })
        // No review screen is started on this run.
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun permissionsAreAskedFromAStartedScreenToo() {
        var granted = 0
        val other = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Both helpers ask from an already running activity, and each granted callback adds one to
        // the counter.
        permissionsRequest(host, CaptureType.FACE, false, false, { }, { granted++ }, { })
        requestPermission(other, Manifest.permission.RECORD_AUDIO, { granted++ }, { })
        for (screen in listOf(host, other)) {
            // Each screen's last request is answered with a single granted entry; a count of 2
            // shows both grant callbacks ran.
            val request = shadowOf(screen).lastRequestedPermission
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        assertEquals(2, granted)
    }

    @Test
    fun aCircleCropOverAWholeImmutablePictureLeavesThePictureUsable() {
        // copy with isMutable false gives an immutable source. Centre (50, 50) with radius 50
        // makes the crop cover the whole 100x100 picture.
        val picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false)
        assertEquals(100, cropCircularRegion(picture, 50f, 50f, 50f).width)
        // The crop must leave the source bitmap unrecycled, so the caller can still use it.
        assertFalse(picture.isRecycled)
    }

    @Test
    fun aRefusedCameraPermissionShowsThePermissionSheetWhoseCloseCancels() {
        var cancelled = false
        CameraLauncher.present(host, "face", null, onCancel = { cancelled = true }, onCancelWithResult = null)
        val camera = openCamera()
        val request = shadowOf(camera).lastRequestedPermission
        // The camera screen's own request is answered with a denial; the dialog that follows is
        // dismissed with its negative button.
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Half a second of looper time so the permission-denied sheet's fragment and views are in
        // place.
        CameraKitFixtures.idleUntil(500) { false }

        val sheet = camera.supportFragmentManager.findFragmentById(R.id.bottom_sheet_permission_denied)
        assertTrue(sheet is PermissionDeniedFragment)
        // For a camera refusal, the sheet's settings button reads Enable Camera Access.
        assertEquals("Enable Camera Access", camera.findViewById<TextView>(R.id.btn_go_to_settings).text.toString())
        // Closing the sheet is expected to call onCancel and finish the camera screen.
        camera.findViewById<View>(R.id.perm_modal_close).performClick()
        assertTrue(cancelled)
        assertTrue(camera.isFinishing)
    }

    @Test
    fun frameModeThroughAnActivityResultLauncherAndThePreviewOutcome() {
        grantCamera()
        // The intent route: the test starts the screen itself, as an activity result launcher
        // would, with the switch-camera button hidden.
        val intent = CameraLauncher.intentFor(host, "frame", null, isImagePreview = true, shouldShowSwitchCameraButton = false)
        val camera = Robolectric.buildActivity(TorvenorCameraActivity::class.java, intent).setup().get()
        // Lets frame mode settle for 300 ms of looper time before the capture button is clicked.
        CameraKitFixtures.idleUntil(300) { false }
        camera.findViewById<View>(R.id.d_btn_capture).performClick()
        assertTrue(CameraKitFixtures.idleUntil { camera.isFinishing })

        // parseResult gets the screen's own result code and intent, wrapped as the ActivityResult
        // a launcher would deliver.
        val result = CameraLauncher.parseResult(ActivityResult(shadowOf(camera).resultCode, shadowOf(camera).resultIntent))
        assertEquals(TorvenorCameraResultStatus.SUCCESS, result.status)
        assertTrue(File(result.croppedImagePath!!).length() > 0)
        assertNotNull(result.coords)

        // A retake on the review screen comes back as the RETAKE outcome.
        val review = Robolectric.buildActivity(TorvenorPreviewActivity::class.java,
            android.content.Intent(host, TorvenorPreviewActivity::class.java).putExtra("EXTRA_IMAGE_PATH", result.imagePath)).create().get()
        // The review screen is given a calling activity, as it would have if it had been started
        // for a result.
        shadowOf(review).setCallingActivity(ComponentName(host, ComponentActivity::class.java))
        review.findViewById<View>(R.id.d_fr_reTake).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(review).resultCode)
        // A retake still returns RESULT_OK; the choice itself is read from the result intent by
        // previewOutcome.
        assertEquals(PreviewOutcome.RETAKE, CameraLauncher.previewOutcome(shadowOf(review).resultIntent))
    }
}
