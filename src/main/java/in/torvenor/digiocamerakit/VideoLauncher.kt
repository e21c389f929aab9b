/*
 * Coordinates one video capture flow through process-wide state. present stores the settings and
 * callbacks and starts the recording activity. The activities then call back into the internal
 * notify and retake methods as the user records, previews, submits or cancels. Only the callbacks
 * are cleared after a result is delivered; the settings stay, so a retake relaunches with the same
 * extras. The object holds a single slot, so calling present again before a result arrives
 * replaces the earlier callbacks, and that first caller never hears back.
 */
package `in`.torvenor.digiocamerakit

import android.content.Intent
import androidx.activity.ComponentActivity
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorVideoActivity
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorVideoPreviewActivity

object VideoLauncher {

    private var completion: ((String?) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null
    /**
     * Empty until present runs; present itself defaults it to "video".
     */
    private var mode: String = ""
    private var shouldShowSwitchCameraButton: Boolean = true
    private var isImagePreview: Boolean = true
    private var config: TorvenorCameraConfig? = null

    /**
     * Leaves mode, config and the flags in place for a later retake.
     */
    private fun clearCallbacks() {
        completion = null
        onCancel = null
    }

    @JvmStatic
    @JvmOverloads
    fun present(
        activity: ComponentActivity,
        mode: String = "video",
        config: TorvenorCameraConfig? = null,
        isImagePreview: Boolean = true,
        shouldShowSwitchCameraButton: Boolean = true,
        completion: ((String?) -> Unit)? = null,
        onCancel: (() -> Unit)? = null
    ) {
        this.completion = completion
        this.onCancel = onCancel
        this.mode = mode
        this.config = config
        this.isImagePreview = isImagePreview
        this.shouldShowSwitchCameraButton = shouldShowSwitchCameraButton

        launchVideoCamera(activity)
    }

    private fun launchVideoCamera(activity: ComponentActivity) {
        val intent = Intent(activity, TorvenorVideoActivity::class.java)
        intent.putExtra("EXTRA_MODE", mode)
        intent.putExtra("EXTRA_IS_IMAGE_PREVIEW", isImagePreview)
        intent.putExtra("EXTRA_SHOW_SWITCH_CAMERA", shouldShowSwitchCameraButton)
        intent.putExtra("EXTRA_CAMERA_CONFIG", config)
        activity.startActivity(intent)
    }

    /**
     * Relaunches [in.torvenor.digiocamerakit.digiCamera.views.TorvenorVideoActivity] with the
     * current settings so the user can record again.
     */
    internal fun handleVideoRetake(activity: ComponentActivity) {
        launchVideoCamera(activity)
    }

    /**
     * Surfaces cancellation via the `onCancel` callback and clears the callbacks.
     */
    internal fun notifyVideoCancel() {
        onCancel?.invoke()
        clearCallbacks()
    }

    /**
     * Handles a finished recording. Either starts the preview activity (when image preview is
     * enabled) or delivers the path to the [completion] callback.
     */
    internal fun notifyVideoCompletion(activity: ComponentActivity, videoPath: String?) {
        // In the preview branch the callbacks stay set, so notifyVideoSubmit or notifyVideoCancel
        // can use them later.
        if (isImagePreview) {
            val intent = Intent(activity, TorvenorVideoPreviewActivity::class.java)
            intent.putExtra("EXTRA_VIDEO_PATH", videoPath)
            intent.putExtra("EXTRA_CAMERA_CONFIG", config)
            activity.startActivity(intent)
        } else {
            // With no completion given the path is dropped, but the callbacks are still cleared.
            completion?.invoke(videoPath)
            clearCallbacks()
        }
    }

    /**
     * Delivers [videoPath] to the [completion] callback after the user accepts the preview.
     */
    internal fun notifyVideoSubmit(videoPath: String?) {
        completion?.invoke(videoPath)
        clearCallbacks()
    }
}
