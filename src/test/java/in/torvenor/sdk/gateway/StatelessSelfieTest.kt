/*
 * Runs a STATELESS SELFIE gateway session end to end against a LivenessServer. In selfie, the
 * server is started and its URL is published through the torvenor.gateway.baseUrl property before
 * TorvenorActivity is built. The camera intent is then drained, the capture is answered with a
 * fixture picture and the review is submitted. Finally the test waits for the gateway to finish
 * with RESULT_OK and responseCode 1001. The two tests differ only in the credentials passed.
 * tearDown stops the server and clears the property, so later tests do not point at a stopped
 * server.
 */
package `in`.torvenor.sdk.gateway

import android.app.Activity
import android.content.Intent
import android.view.View
import com.norterix.ProcessStart
import `in`.torvenor.api.server.LivenessServer
import `in`.torvenor.digiocamerakit.CameraKitFixtures
import `in`.torvenor.digiocamerakit.CameraLauncher
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorPreviewActivity
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.enums.TorvenorStatelessMode
import `in`.torvenor.sdk.gateway.model.TorvenorCameraConfig
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StatelessSelfieTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val server = LivenessServer("client-1", "secret-1")

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("torvenor.gateway.baseUrl")
    }

    /** Starts a STATELESS SELFIE session, answers the capture as the camera screen would and submits the review. */
    private fun selfie(clientId: String?, clientSecret: String?): Intent {
        ProcessStart.createProviders()
        // The property must be set before the gateway activity is built, since it is the only way
        // the server's URL is given here.
        System.setProperty("torvenor.gateway.baseUrl", server.start())
        val config = TorvenorConfig().apply {
            serviceMode = TorvenorServiceMode.STATELESS; statelessMode = TorvenorStatelessMode.SELFIE
            environment = TorvenorEnvironment.SANDBOX; cameraConfig = TorvenorCameraConfig()
            // The credentials are passed as given; the null pair runs the selfie with no
            // credentials at all.
            this.clientId = clientId; this.clientSecret = clientSecret
        }
        val gateway = Robolectric.buildActivity(TorvenorActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TorvenorActivity::class.java).putExtra("config", config)).setup().get()
        // Drains the camera start, so the next started activity is the review screen.
        shadowOf(gateway).nextStartedActivity
        val picture = CameraKitFixtures.faceImage(tmp.root)
        // The gateway activity itself acts as the host that the capture answer goes to.
        CameraLauncher.notifyCompletion(gateway, picture.path, null, CameraKitFixtures.faceCrop(picture).path, false, "")
        val review = Robolectric.buildActivity(TorvenorPreviewActivity::class.java, shadowOf(gateway).nextStartedActivity).setup().get()
        review.findViewById<View>(`in`.torvenor.digiocamerakit.R.id.d_fr_submit).performClick()
        // The gateway finishes only after the review's submit has been answered.
        assertTrue(CameraKitFixtures.idleUntil { gateway.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(gateway).resultCode)
        // Both tests require responseCode 1001; the result intent is returned for each test's own
        // checks.
        return shadowOf(gateway).resultIntent.also { assertEquals(1001, it.getIntExtra("responseCode", 0)) }
    }

    @Test
    fun theSelfieAnswersTheHostWithTheServersVerdict() {
        val result = selfie("client-1", "secret-1")
        // statelessResponse is a JSON array whose first element is the server's verdict.
        val verdict = JSONArray(result.getStringExtra("statelessResponse")).getJSONObject(0)
        assertTrue(verdict.getBoolean("overall_passed"))
        // The cropped image in the result extras matches the croppedImage in the verdict.
        assertEquals(result.getStringExtra("croppedImage"), verdict.getString("croppedImage"))
    }

    @Test
    fun withoutATokenTheSelfieAnswersAnEmptyResponse() {
        // Without credentials, the response is the empty array "[]", yet the session still ends
        // with RESULT_OK and 1001.
        assertEquals("[]", selfie(null, null).getStringExtra("statelessResponse"))
    }
}
