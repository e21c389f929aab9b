/*
 * Robolectric tests of video capture. VideoLauncher.present registers completion and cancel
 * callbacks and starts TorvenorVideoActivity, which each test builds from the intent started on
 * the host. Before each test, the camera.input property is set to a face fixture's path, and every
 * test except the refusal grants camera and audio permission before presenting. With
 * isImagePreview false, the finished recording goes straight to completion. With true, the video
 * screen instead starts TorvenorVideoPreviewActivity, whose submit, retake and back controls
 * answer the callbacks. Prompts are found by text through the texts helper, because the tests look
 * them up by content rather than by view id.
 */
package `in`.torvenor.digiocamerakit

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorVideoActivity
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorVideoPreviewActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class VideoLauncherTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var host: ComponentActivity
    /**
     * Holds the path that completion receives, or null until it fires.
     */
    private var recorded: String? = null
    private var cancelled = false

    @Before
    fun setUp() {
        // Set before any camera screen is built, so each video activity is built with the face
        // fixture's path already in place.
        System.setProperty("camera.input", CameraKitFixtures.faceImage(tmp.root).path)
        host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }

    /**
     * Without this grant the video screen asks for permissions, and the refusal test relies on
     * that.
     */
    private fun grant() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    private fun present(config: TorvenorCameraConfig, isImagePreview: Boolean): TorvenorVideoActivity {
        VideoLauncher.present(host, "video", config, isImagePreview, completion = { recorded = it }, onCancel = { cancelled = true })
        return Robolectric.buildActivity(TorvenorVideoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * Walks the view tree depth first and gathers the text of every TextView; views of any other
     * kind add nothing. For example, a group holding a label "A" and an image gives ["A"].
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun recordsOnceAValidFaceIsSeenAndStopsItselfAtTheVideoLength() {
        grant()
        // With otp_text, the prompt is the text message, a newline and the otp, "Read the code
        // aloud\n4821"; the audio message is not shown.
        val video = present(TorvenorCameraConfig(videoLength = 2, otpMethod = "otp_text", otpTextMessage = "Read the code aloud",
            otpAudioMessage = "Say it", otp = "4821"), isImagePreview = false)
        val record = video.findViewById<View>(R.id.d_btn_record)
        // The "Record Video" label appears once a face is accepted; the test allows up to 2000 ms.
        assertTrue(CameraKitFixtures.idleUntil(2_000) { "Record Video" in texts(video.cameraView) })
        assertEquals(View.VISIBLE, record.visibility)
        assertTrue("Read the code aloud\n4821" in texts(video.cameraView))

        record.performClick()
        assertTrue(CameraKitFixtures.idleUntil(1_000) { video.findViewById<View>(R.id.d_btn_stopVideo).visibility == View.VISIBLE })
        // The total time shows a videoLength of 2 as "/00:02".
        assertEquals("/00:02", video.findViewById<TextView>(R.id.txt_chronometer_total).text.toString())
        // The face stays valid while recording, and the record button stays hidden.
        CameraKitFixtures.idleUntil(300) { false }
        assertEquals(View.GONE, record.visibility)
        // The recording stops itself after the 2-second length; 5000 ms leaves room for saving the
        // file.
        assertTrue(CameraKitFixtures.idleUntil(5_000) { recorded != null })
        assertTrue(File(recorded!!).length() > 0)
        assertTrue(video.isFinishing)
    }

    @Test
    fun theOtpPromptFollowsTheOtpMethod() {
        grant()
        // With otp_audio, the prompt uses the audio message: "Say it\n77".
        val audio = present(TorvenorCameraConfig(otpMethod = "otp_audio", otpTextMessage = "Read", otpAudioMessage = "Say it", otp = "77"), false)
        assertTrue(CameraKitFixtures.idleUntil(2_000) { "Say it\n77" in texts(audio.cameraView) })
        // With otp_none, no message is shown, but the otp still appears as a text of its own.
        val none = present(TorvenorCameraConfig(otpMethod = "otp_none", otpAudioMessage = "Say it", otp = "77"), false)
        assertTrue(CameraKitFixtures.idleUntil(2_000) { "Record Video" in texts(none.cameraView) })
        assertTrue("77" in texts(none.cameraView))
    }

    @Test
    fun aRefusedPermissionCancelsTheVideoRequest() {
        val video = present(TorvenorCameraConfig(), false)
        // No grant was made, so the screen asked for permissions and the shadow kept that request.
        val request = shadowOf(video).lastRequestedPermission
        // One denial is given for each requested permission, camera and audio.
        video.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Pressing the negative button on the dialog that follows cancels the request and finishes
        // the screen.
        assertTrue(CameraKitFixtures.idleUntil(500) { cancelled })
        assertTrue(video.isFinishing)
    }

    @Test
    fun theReviewScreenShowsTheOtpAndSubmitsRetakesOrCancels() {
        grant()
        // A videoLength of 1 keeps the recording short, and preview mode sends it to review.
        val config = TorvenorCameraConfig(videoLength = 1, otp = "4821")
        val video = present(config, isImagePreview = true)
        assertTrue(CameraKitFixtures.idleUntil(2_000) { video.findViewById<View>(R.id.d_btn_record).visibility == View.VISIBLE })
        video.findViewById<View>(R.id.d_btn_record).performClick()
        // In preview mode the video screen finishes and starts the review screen instead of
        // calling completion.
        assertTrue(CameraKitFixtures.idleUntil(4_000) { video.isFinishing })
        val reviewIntent = shadowOf(video).nextStartedActivity
        // The review intent carries the recorded file's path as EXTRA_VIDEO_PATH.
        val path = reviewIntent.getStringExtra("EXTRA_VIDEO_PATH")!!
        assertFalse(recorded != null)

        // Retake before the player is ready records again.
        val first = Robolectric.buildActivity(TorvenorVideoPreviewActivity::class.java, reviewIntent).setup().get()
        // The review label prefixes the otp with "OTP ".
        assertEquals("OTP 4821", first.findViewById<TextView>(R.id.txt_prev_otp_torvenor).text.toString())
        first.findViewById<View>(R.id.retake_video).performClick()
        // Retake starts the video screen again from the review screen.
        assertEquals(TorvenorVideoActivity::class.java.name, shadowOf(first).nextStartedActivity.component?.className)

        // A new review is built from the same intent; its submit passes the recorded path to
        // completion.
        val second = Robolectric.buildActivity(TorvenorVideoPreviewActivity::class.java, reviewIntent).setup().get()
        second.findViewById<View>(R.id.submit_video).performClick()
        assertEquals(path, recorded)

        // Presenting again registers a fresh pair of callbacks. The video intent this starts is
        // ignored, and the third review reuses the old review intent.
        VideoLauncher.present(host, "video", config, true, completion = { recorded = "again" }, onCancel = { cancelled = true })
        val third = Robolectric.buildActivity(TorvenorVideoPreviewActivity::class.java, reviewIntent).setup().get()
        third.onBackPressedDispatcher.onBackPressed()
        assertTrue(cancelled && third.isFinishing)
    }
}
