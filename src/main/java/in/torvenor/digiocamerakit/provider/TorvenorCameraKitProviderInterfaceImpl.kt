package `in`.torvenor.digiocamerakit.provider

import android.graphics.Rect
import androidx.activity.ComponentActivity
import com.google.gson.Gson
import `in`.torvenor.digiocamerakit.BuildConfig
import `in`.torvenor.digiocamerakit.CameraLauncher
import `in`.torvenor.digiocamerakit.TorvenorCameraConfig

/**
 * The CAMERA_KIT module as the gateway sees it, through TorvenorCameraKitProvider's proxy.
 */
class TorvenorCameraKitProviderInterfaceImpl {

    fun getModuleVersions(): String = BuildConfig.CAMERA_KIT_AAR_VERSION

    /** Must equal a ModuleType constant name, because the provider's proxy looks it up by name. */
    fun getModuleType(): String = "CAMERA_KIT"

    /**
     * Presents the camera with data["mode"] and data["config"] (the config as JSON text, or the config itself) and
     * answers data["completion"], data["onCancel"] and data["onCancelWithResult"].
     */
    @Suppress("UNCHECKED_CAST")
    fun launchModule(activity: ComponentActivity, data: Map<*, *>) {
        val config = when (val value = data["config"]) {
            is TorvenorCameraConfig -> value
            is String -> if (value.isBlank()) null else Gson().fromJson(value, TorvenorCameraConfig::class.java)
            else -> null
        }
        CameraLauncher.present(
            activity,
            mode = data["mode"] as? String ?: "face",
            config = config,
            completion = data["completion"] as? (String?, String?, String?, Double, Double, Rect?, String?) -> Unit,
            onCancel = data["onCancel"] as? () -> Unit,
            onCancelWithResult = data["onCancelWithResult"] as? (String?) -> Unit
        )
    }
}
