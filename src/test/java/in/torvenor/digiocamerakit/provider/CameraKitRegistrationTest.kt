/*
 * Checks that the gateway reaches the camera through its module registry.
 * ProcessStart.createProviders registers the modules; the CAMERA_KIT module is then looked up and
 * launched with a map of mode, config and completion. The gateway's own TorvenorCameraConfig
 * passes through TorvenorConstants.setCameraConfig, and the started intent must carry the camera
 * kit's config with the same token and baseUrl. CameraLauncher notifications then play the camera
 * and show how its answer reaches the gateway's completion.
 */
package `in`.torvenor.digiocamerakit.provider

import android.graphics.Rect
import androidx.activity.ComponentActivity
import `in`.torvenor.digiocamerakit.CameraLauncher
import `in`.torvenor.digiocamerakit.TorvenorCameraConfig
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorCameraActivity
import `in`.torvenor.sdk.gateway.TorvenorConstants
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import com.norterix.ProcessStart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraKitRegistrationTest {
    @Test
    fun theGatewayReachesTheCameraThroughTheRegisteredModule() {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Providers must be created before the lookup, or getFeatureInterfaceForModuleType finds
        // no module and the !! fails.
        ProcessStart.createProviders()
        val module = AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.CAMERA_KIT)!!
        val gatewayConfig = `in`.torvenor.sdk.gateway.model.TorvenorCameraConfig().apply {
            baseUrl = "http://127.0.0.1:9/"
            clientToken = "Basic dG9rZW4="
            statelessFlow = true
        }
        var answered: List<Any?>? = null
        // The completion takes nullable coordinates, and the module must adapt it to the camera's
        // callback.
        module.launchModule(host, mapOf<String, Any?>(
            "mode" to "frame",
            "config" to TorvenorConstants.setCameraConfig(gatewayConfig),
            "completion" to { image: String?, video: String?, cropped: String?, lat: Double?, lon: Double?, rect: Rect?, response: String? ->
                answered = listOf(image, video, cropped, lat, lon, rect, response)
            }
        ))

        val intent = shadowOf(host).nextStartedActivity
        assertEquals(TorvenorCameraActivity::class.java.name, intent.component?.className)
        assertEquals("frame", intent.getStringExtra("EXTRA_MODE"))
        // The parcelable extra holds the camera kit's own TorvenorCameraConfig type, not the
        // gateway model built above.
        val config = intent.getParcelableExtra("EXTRA_CAMERA_CONFIG", TorvenorCameraConfig::class.java)!!
        assertEquals("Basic dG9rZW4=", config.token)
        assertEquals("http://127.0.0.1:9/", config.baseUrl)

        // The gateway's completion (nullable coordinates) takes the camera's answer.
        CameraLauncher.notifyCropImageCoordinates(Rect(1, 2, 3, 4))
        // No coordinates are passed to notifyCompletion.
        CameraLauncher.notifyCompletion(host, "/img.jpg", null, "/crop.jpg", false, "")
        // The Rect notified beforehand reaches the completion, and latitude and longitude arrive
        // as 0.0 rather than null.
        assertEquals(listOf("/img.jpg", null, "/crop.jpg", 0.0, 0.0, Rect(1, 2, 3, 4), ""), answered)
    }
}
