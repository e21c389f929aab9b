package com.torvenor.digioimageprocess.provider

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.torvenor.digioimageprocess.cropper.CropImage
import com.torvenor.digioimageprocess.cropper.CropImageActivity
import com.torvenor.digioimageprocess.cropper.CropImageView

/**
 * The CROP_IMAGE module as the gateway sees it, through TorvenorImageProcessorProvider's proxy.
 */
class TorvenorImageProcessProviderInterfaceImpl {

    fun getModuleVersions(): String {
        return "5.0.1"
    }

    /**
     * Must equal a ModuleType constant name, because the provider's proxy looks it up by name.
     */
    fun getModuleType(): String {
        return "CROP_IMAGE"
    }

    fun getModuleIntent(activity: ComponentActivity): Intent? {
        return Intent(activity, CropImageActivity::class.java)
    }

    /**
     * Opens the crop screen on data["imagePath"]; a crop answers data["completion"] with the cropped
     * image's Uri, anything else answers data["onCancel"]. The result is taken through a launcher of
     * its own, so that these callbacks are the ones answered.
     */
    @Suppress("UNCHECKED_CAST")
    fun launchModule(activity: ComponentActivity, data: Map<*, *>, launcher: ActivityResultLauncher<Intent>?) {
        val completion = LaunchModuleCallback(data["completion"] as? (Uri?) -> Unit)
        // A lambda with no parameters written in the same mapOf as the one-argument completion comes
        // typed as (Uri?) -> Unit, so "onCancel" is taken in either shape.
        val onCancel = data["onCancel"]
        lateinit var cropLauncher: ActivityResultLauncher<Intent>
        cropLauncher = activity.activityResultRegistry.register(
            "torvenor_crop_image", StartActivityForResult()
        ) { result ->
            cropLauncher.unregister()
            if (result.resultCode == Activity.RESULT_OK) {
                completion(CropImage.getActivityResult(result.data).uri)
            } else {
                (onCancel as? () -> Unit)?.invoke() ?: (onCancel as? (Uri?) -> Unit)?.invoke(null)
            }
        }
        CropImage.activity(data["imagePath"] as? Uri)
            .setGuidelines(CropImageView.Guidelines.ON)
            .start(cropLauncher, activity, null)
    }
}
