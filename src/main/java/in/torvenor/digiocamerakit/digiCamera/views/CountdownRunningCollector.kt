/*
 * Shows a green "hold still" message with a loader on the camera view whenever the countdown state
 * becomes true.
 */
package `in`.torvenor.digiocamerakit.digiCamera.views

import kotlinx.coroutines.flow.FlowCollector

class CountdownRunningCollector(private val activity: TorvenorCameraActivity) : FlowCollector<Boolean> {
    override suspend fun emit(isRunning: Boolean) {
        // A false value does nothing, so any message already shown stays.
        if (isRunning) {
            activity.cameraView.setSuggestionMessage(
                "Capturing Selfie, Hold Still...",
                textColor = "#136E03",
                bgColor = "#D9FFCA",
                isLoaderVisible = true
            )
        }
    }
}
