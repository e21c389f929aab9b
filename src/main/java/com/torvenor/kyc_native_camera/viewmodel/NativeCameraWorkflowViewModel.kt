package com.torvenor.kyc_native_camera.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.torvenor.kyc_native_camera.model.TorvenorNativeCameraState
import `in`.torvenor.sdk.gateway.model.TorvenorTheme

/**
 * What NativeCameraActivity hands its fragments, and the media they capture or pick.
 */
class NativeCameraWorkflowViewModel : ViewModel() {
    var theme: TorvenorTheme? = null
    var cameraStateObject: TorvenorNativeCameraState? = null
    var acceptType: Array<String>? = null
    var captureEnabled: Boolean = true
    var isPreviewSkip: Boolean = false
    var mediaFileUri: Uri? = null

    /** Sent as "last_state" when the module closes with an error. */
    var currentStateObject: TorvenorNativeCameraState? = null
}
