/*
 * Robolectric tests of the face review screen: a plain host activity presents the camera through
 * CameraLauncher, the test answers the capture with a fixture picture, and then drives the submit,
 * retake and back controls of the TorvenorPreviewActivity that the launcher starts. A
 * LivenessServer started for each test answers the check at baseUrl. The completion and cancel
 * callbacks write into the completed and cancelledWith fields, which the assertions read. Call
 * order matters: present must register the callbacks before notifyCompletion, and each
 * nextStartedActivity call consumes one started intent.
 */
package `in`.torvenor.digiocamerakit

import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import `in`.torvenor.api.server.LivenessServer
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorCameraActivity
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorPreviewActivity
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TorvenorPreviewActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * Configs that send this client id and secret pass the credential check; the test that sends a
     * different token is refused with "Invalid client credentials".
     */
    private val server = LivenessServer("client-1", "secret-1")
    private lateinit var baseUrl: String
    private lateinit var host: ComponentActivity
    /**
     * Stays null until completion fires, then holds its seven arguments in order, so index 0 is
     * the image path and index 6 is the server response string.
     */
    private var completed: List<Any?>? = null
    /**
     * Starts as "none" rather than null, so a cancel with an empty message can be told apart from
     * no cancel at all.
     */
    private var cancelledWith: String? = "none"

    @Before
    fun setUp() {
        // start returns the base URL that the configs point at; tearDown stops the server after
        // each test.
        baseUrl = server.start()
        host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    /** Presents the camera, then answers a capture of the given picture as the camera screen would. */
    private fun review(config: TorvenorCameraConfig, picture: File = CameraKitFixtures.faceImage(tmp.root)): TorvenorPreviewActivity {
        CameraLauncher.present(host, "face", config,
            completion = { image, video, cropped, lat, lon, rect, response -> completed = listOf(image, video, cropped, lat, lon, rect, response) },
            onCancelWithResult = { cancelledWith = it })
        // Drains the camera screen's intent, so the later call returns the preview intent that
        // notifyCompletion starts.
        shadowOf(host).nextStartedActivity
        // Plays the camera screen: the picture path, no video and a crop of the same picture,
        // answered to the host.
        CameraLauncher.notifyCompletion(host, picture.path, null, CameraKitFixtures.faceCrop(picture).path, false, "")
        // setup runs the activity through resume, so its views exist before findViewById.
        return Robolectric.buildActivity(TorvenorPreviewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun submitRunsTheLivenessCheckAndAnswersTheVerdictWithTheCapture() {
        val preview = review(TorvenorCameraConfig(baseUrl = baseUrl, clientId = "client-1", clientSecret = "secret-1", uniqueRequestId = "req-7"))
        preview.findViewById<View>(R.id.d_fr_submit).performClick()
        // The verdict arrives asynchronously, so the test waits on the callback and asserts the
        // Boolean that idleUntil returns.
        assertTrue(CameraKitFixtures.idleUntil { completed != null })

        val response = JSONObject(completed!![6] as String)
        assertTrue(response.getBoolean("overall_passed"))
        // The config's uniqueRequestId comes back in the response as kyc_request_id.
        assertEquals("req-7", response.getString("kyc_request_id"))
        assertTrue(response.has("croppedImage") && response.has("latitude"))
        // The image handed on is the compressed copy of the capture.
        assertNotEquals(completed!![0], response.getString("image"))
        assertTrue(File(completed!![0] as String).exists())
        // A passing verdict closes the review screen.
        assertTrue(preview.isFinishing)
    }

    @Test
    fun aFailedCheckShowsItsMessageAndOffersARetakeThatReopensTheCamera() {
        // No request id is given, and the picture is made with brightness 0.25f, which the server
        // fails with the message asserted below.
        val preview = review(TorvenorCameraConfig(baseUrl = baseUrl, clientId = "client-1", clientSecret = "secret-1"),
            CameraKitFixtures.faceImage(tmp.root, brightness = 0.25f))
        preview.findViewById<View>(R.id.d_fr_submit).performClick()
        val info = preview.findViewById<TextView>(R.id.tvInfo)
        // A failed check never calls completion, so the test waits on the info text instead.
        assertTrue(CameraKitFixtures.idleUntil { info.text.isNotEmpty() })
        assertEquals("Face features are missing. Please ensure your full face is visible to the camera", info.text.toString())
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.card_error_retake).visibility)
        assertNull(completed)

        preview.findViewById<View>(R.id.card_error_retake).performClick()
        // The retake starts the camera from the preview screen itself, not from the host.
        val camera = shadowOf(preview).nextStartedActivity
        assertEquals(TorvenorCameraActivity::class.java.name, camera.component?.className)
        // This extra asks the reopened camera to skip its instructions.
        assertTrue(camera.getBooleanExtra("EXTRA_DO_NOT_SHOW_INSTRUCTIONS", false))
        assertTrue(preview.isFinishing)
    }

    @Test
    fun rejectedCredentialsCancelWithTheServersMessage() {
        // A token is sent in place of a client secret, and the server refuses it.
        val preview = review(TorvenorCameraConfig(baseUrl = baseUrl, token = "Basic d3Jvbmc6d3Jvbmc=", clientId = "client-1"))
        preview.findViewById<View>(R.id.d_fr_submit).performClick()
        assertTrue(CameraKitFixtures.idleUntil { preview.isFinishing })
        assertEquals("Invalid client credentials", cancelledWith)
        assertNull(completed)
    }

    @Test
    fun withoutATokenSubmitHandsOnTheCompressedImageAndBackCancels() {
        val picture = CameraKitFixtures.faceImage(tmp.root)
        // The default config carries no token or credentials.
        review(TorvenorCameraConfig(), picture).findViewById<View>(R.id.d_fr_submit).performClick()
        assertTrue(CameraKitFixtures.idleUntil { completed != null })
        val compressed = File(completed!![0] as String)
        // The file handed on has a different path from the captured picture.
        assertNotEquals(picture, compressed)
        assertTrue(BitmapFactory.decodeFile(compressed.path) != null)
        assertEquals("", completed!![6])

        // The same host presents again, which registers the callbacks anew.
        val again = review(TorvenorCameraConfig())
        again.onBackPressedDispatcher.onBackPressed()
        // A back press cancels with an empty string, which differs from the field's starting
        // "none".
        assertEquals("", cancelledWith)
        assertTrue(again.isFinishing)
    }
}
