package `in`.torvenor.digiocamerakit.digiCamera.models

import `in`.torvenor.digiocamerakit.digiCamera.enums.CaptureType

/**
 * Capture settings shared by the camera screens and CameraView.
 */
object CaptureOptions {
    var videoCaptureClicked: Boolean = false
    var type: CaptureType = CaptureType.FACE
}
