package `in`.torvenor.sdk.gateway.interfaces

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import `in`.torvenor.sdk.gateway.enums.ModuleType

/**
 * What a feature module hands to [in.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces].
 * Modules either give an intent for the gateway to start, or start themselves in [launchModule].
 */
interface FeatureRegistrationInterface {
    fun getModuleIntent(activity: ComponentActivity): Intent?

    fun getModuleVersions(): String

    fun getModuleType(): ModuleType

    /**
     * Starts a module that reports through the callbacks in [config] (for example "completion" and
     * "onCancel") rather than through an activity result. Modules that only give an intent keep
     * this empty body.
     */
    fun launchModule(
        activity: ComponentActivity,
        config: Map<String, Any?>,
        launcher: ActivityResultLauncher<Intent>? = null
    ) {
    }
}
