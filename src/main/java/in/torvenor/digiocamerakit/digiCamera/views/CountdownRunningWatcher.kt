/*
 * Feeds the view model's countdown-running flow into a CountdownRunningCollector for the activity.
 */
package `in`.torvenor.digiocamerakit.digiCamera.views

class CountdownRunningWatcher(private val activity: TorvenorCameraActivity) {
    suspend fun watch() {
        activity.torvenorCameraViewModel.isCountdownRunning.collect(CountdownRunningCollector(activity))
    }
}
