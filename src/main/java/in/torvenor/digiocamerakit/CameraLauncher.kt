package `in`.torvenor.digiocamerakit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import com.torvenor.digioimageprocess.compressor.TorvenorCompressor
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorCameraActivity
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorPreviewActivity
import `in`.torvenor.digiocamerakit.utils.append
import java.io.File

/**
 * Singleton utility to present the Torvenor camera from any Activity.
 *
 * Usage:
 * ```
 * CameraLauncher.present(this, mode = "face", completion = { imagePath, videoPath, croppedPath, lat, lon, crop, response -> ... }, onCancelWithResult = { response -> ... })
 * ```
 */
object CameraLauncher {

    // region extra keys
    @JvmField
    val EXTRA_TORVENOR_CAMERA_RESULT = "EXTRA_TORVENOR_CAMERA_RESULT"
    /** Intent extra holding a [PreviewOutcome.name] string. */
    const val EXTRA_PREVIEW_OUTCOME = "EXTRA_PREVIEW_OUTCOME"
    /** Retake context passed to [TorvenorPreviewActivity]. */
    const val EXTRA_RETAKE_MODE = "EXTRA_RETAKE_MODE"
    const val EXTRA_RETAKE_IS_IMAGE_PREVIEW = "EXTRA_RETAKE_IS_IMAGE_PREVIEW"
    const val EXTRA_RETAKE_SHOW_SWITCH_CAMERA = "EXTRA_RETAKE_SHOW_SWITCH_CAMERA"
    // endregion

    // region callbacks
    private var completion: ((String?, String?, String?, Double, Double, Rect?, String?) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null
    private var onCancelWithResult: ((String?) -> Unit)? = null

    /**
     * Stays 0.0 until notifyLocation is called, and clearCallbacks sets it back to 0.0.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var coords: Rect? = null
    private var selfieRequestId: String? = null
    private var currentMode: String = ""
    private var config: TorvenorCameraConfig? = null
    private var isImagePreview: Boolean = true
    private var shouldShowSwitchCameraButton: Boolean = true

    /**
     * Resets only completion, onCancel, location and request id. onCancelWithResult, coords, mode,
     * config and the flags carry over into the next session, and the deprecated handleRetake
     * depends on currentMode surviving.
     */
    private fun clearCallbacks() {
        completion = null
        onCancel = null
        longitude = 0.0
        latitude = 0.0
        selfieRequestId = null
    }
    // endregion

    // region public API
    @JvmStatic
    fun intentFor(
        context: Context,
        mode: String,
        config: TorvenorCameraConfig?,
        isImagePreview: Boolean,
        shouldShowSwitchCameraButton: Boolean
    ): Intent {
        // Stores the session state that notifyCompletion and retake read. Callbacks are not set
        // here, so results arrive only through parseResult.
        currentMode = mode
        this.config = config
        // Any non-null config replaces the isImagePreview argument with isPreviewSkip. The intent
        // extra below still carries the raw argument.
        this.isImagePreview = config?.isPreviewSkip ?: isImagePreview
        selfieRequestId = this.config?.uniqueRequestId
        this.shouldShowSwitchCameraButton = shouldShowSwitchCameraButton

        return Intent(context, TorvenorCameraActivity::class.java).apply {
            putExtra("EXTRA_MODE", mode)
            putExtra("EXTRA_IS_IMAGE_PREVIEW", isImagePreview)
            putExtra("EXTRA_SHOW_SWITCH_CAMERA", shouldShowSwitchCameraButton)
            putExtra("EXTRA_DO_NOT_SHOW_INSTRUCTIONS", false)
            putExtra("EXTRA_CAMERA_CONFIG", config)
        }
    }

    /** Parses the result intent delivered when hosting [TorvenorCameraActivity] via an Activity Result Launcher. */
    @JvmStatic
    fun parseResult(result: ActivityResult): TorvenorCameraResult {
        // A parcelled result from the activity takes priority. Only when it is missing is the
        // status taken from the result code.
        val parsed = result.data?.let { intent ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(EXTRA_TORVENOR_CAMERA_RESULT, TorvenorCameraResult::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(EXTRA_TORVENOR_CAMERA_RESULT) as TorvenorCameraResult?
            }
        }
        val fallbackStatus = if (result.resultCode == Activity.RESULT_OK) {
            TorvenorCameraResultStatus.SUCCESS
        } else {
            TorvenorCameraResultStatus.CANCEL
        }
        return parsed ?: TorvenorCameraResult(status = fallbackStatus)
    }

    /**
     * Presents the Torvenor camera activity from the given [activity].
     *
     * @param mode Capture mode. Defaults to "face".
     * @param completion Called on success with `(imagePath, motionVideoPath, croppedImagePath, lat, lon, crop, response)`.
     * @param onCancel Called when the user cancels.
     * @param onCancelWithResult Called with the cancel response string.
     */
    @JvmStatic
    @JvmOverloads
    fun present(
        activity: ComponentActivity,
        mode: String = "face",
        config: TorvenorCameraConfig? = null,
        isImagePreview: Boolean = false,
        shouldShowSwitchCameraButton: Boolean = true,
        completion: ((String?, String?, String?, Double, Double, Rect?, String?) -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        onCancelWithResult: ((String?) -> Unit)?
    ) {
        this.completion = completion
        this.onCancel = onCancel
        this.onCancelWithResult = onCancelWithResult
        this.currentMode = mode
        this.config = config
        // As in intentFor, the config's isPreviewSkip replaces the argument. The argument is false by
        // default, so notifyCompletion opens the preview screen unless the mode is FRAME.
        this.isImagePreview = config?.isPreviewSkip ?: isImagePreview
        // Only a true allowRearCamera overrides the argument. A false or null value falls back to
        // shouldShowSwitchCameraButton, so the config can turn the switch on but never off.
        this.shouldShowSwitchCameraButton = config?.allowRearCamera?.takeIf { it } ?: shouldShowSwitchCameraButton
        launchCamera(activity)
    }

    private fun launchCamera(activity: ComponentActivity, isRetake: Boolean = false) {
        val intent = Intent(activity, TorvenorCameraActivity::class.java).apply {
            putExtra("EXTRA_MODE", currentMode)
            putExtra("EXTRA_IS_IMAGE_PREVIEW", isImagePreview)
            putExtra("EXTRA_SHOW_SWITCH_CAMERA", shouldShowSwitchCameraButton)
            // A retake skips the instruction screen, while a first launch from present always
            // shows it.
            putExtra("EXTRA_DO_NOT_SHOW_INSTRUCTIONS", isRetake)
            putExtra("EXTRA_CAMERA_CONFIG", config)
        }
        activity.startActivity(intent)
    }

    /** Opens the preview screen when required, otherwise delivers the capture to the completion callback. */
    internal fun notifyCompletion(
        activity: ComponentActivity,
        imagePath: String?,
        motionVideoPath: String?,
        croppedImagePath: String,
        isShowConditionalPreview: Boolean,
        message: String?
    ) {
        // FRAME is matched case-insensitively. Neither preview branch clears callbacks, because
        // they must stay in place for notifySubmit or a retake.
        if (!isImagePreview && !currentMode.equals("FRAME", ignoreCase = true)) {
            activity.startActivity(Intent(activity, TorvenorPreviewActivity::class.java).apply {
                // Whatever result the preview sets goes to the activity that started the camera
                // screen, not to the camera screen itself.
                addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                putExtra("EXTRA_IMAGE_PATH", imagePath)
                putExtra("EXTRA_CAMERA_CONFIG", config)
                putExtra("EXTRA_VIDEO_PATH", motionVideoPath)
                putExtra("EXTRA_CROP_IMAGE_PATH", croppedImagePath)
                putExtra("EXTRA_ERROR_MESSAGE", message)
                putExtra("EXTRA_REQUEST_ID", selfieRequestId)
                putExtra(EXTRA_RETAKE_MODE, currentMode)
                putExtra(EXTRA_RETAKE_IS_IMAGE_PREVIEW, isImagePreview)
                putExtra(EXTRA_RETAKE_SHOW_SWITCH_CAMERA, shouldShowSwitchCameraButton)
            })
        } else if (isShowConditionalPreview) {
            activity.startActivity(Intent(activity, TorvenorPreviewActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                putExtra("EXTRA_IMAGE_PATH", imagePath)
                putExtra("EXTRA_CAMERA_CONFIG", config)
                putExtra("EXTRA_VIDEO_PATH", motionVideoPath)
                putExtra("EXTRA_CROP_IMAGE_PATH", croppedImagePath)
                putExtra("EXTRA_ERROR_MESSAGE", message)
                putExtra("EXTRA_REQUEST_ID", selfieRequestId)
                putExtra(EXTRA_RETAKE_MODE, currentMode)
                putExtra(EXTRA_RETAKE_IS_IMAGE_PREVIEW, isImagePreview)
                putExtra(EXTRA_RETAKE_SHOW_SWITCH_CAMERA, shouldShowSwitchCameraButton)
            })
        } else {
            // Completion runs before clearCallbacks, so it still sees the stored location and
            // request id. The response is always an empty string on this path.
            completion?.invoke(imagePath, motionVideoPath, croppedImagePath, latitude, longitude, coords, "")
            clearCallbacks()
        }
    }

    /** Invokes the cancel callback and clears the session state. */
    internal fun notifyCancel() {
        onCancel?.invoke()
        clearCallbacks()
    }

    /** Invokes the cancel callback with a response string and clears the session state. */
    internal fun notifyCancelWithResponse(response: String?) {
        onCancelWithResult?.invoke(response)
        clearCallbacks()
    }

    internal fun notifySubmit(
        activity: ComponentActivity,
        imagePath: String?,
        motionVideoPath: String?,
        croppedImagePath: String?,
        livenessResponse: String?
    ) {
        // If compression throws, or imagePath is null (File(null) throws), the raw paths and the
        // unmodified livenessResponse are delivered instead.
        try {
            val compressedFile = TorvenorCompressor(activity).compressToFile(File(imagePath))
            // A response that is not JSON (none, or "" without a token) is handed on unchanged, with
            // the compressed image.
            val updatedResponse = try {
                livenessResponse.toString().append(
                    mapOf(
                        "latitude" to latitude,
                        "longitude" to longitude,
                        "image" to imagePath,
                        "croppedImage" to croppedImagePath,
                        "video" to motionVideoPath
                    )
                )
            } catch (e: Exception) {
                livenessResponse
            }
            completion?.invoke(compressedFile?.absolutePath, motionVideoPath, croppedImagePath, latitude, longitude, coords, updatedResponse)
        } catch (e: Exception) {
            completion?.invoke(imagePath, motionVideoPath, croppedImagePath, latitude, longitude, coords, livenessResponse)
        }
        // Runs after either branch, so the callbacks fire at most once per submit.
        clearCallbacks()
    }

    // region retake (preview → capture again)

    /**
     * Relaunch capture from [TorvenorPreviewActivity] without [CameraLauncher.present].
     * Prefer passing [mode], [cfg], and flags from the preview intent for process-death safety.
     */
    internal fun handleRetake(
        activity: ComponentActivity,
        mode: String,
        cfg: TorvenorCameraConfig?,
        isImagePreviewArg: Boolean,
        showSwitch: Boolean,
        requestId: String?,
    ) {
        // Mode and config are filled in only when the in-memory state has been lost, for example
        // after process death. The flags and request id are always taken from the arguments.
        selfieRequestId = requestId
        if (currentMode.isBlank()) currentMode = mode
        if (config == null) config = cfg
        isImagePreview = isImagePreviewArg
        shouldShowSwitchCameraButton = showSwitch
        launchCamera(activity, isRetake = true)
    }

    @Deprecated(
        message = "Pass mode/config/isImagePreview/showSwitch from TorvenorPreviewActivity intent for process-death safety.",
        replaceWith = ReplaceWith("handleRetake(activity, mode, cfg, isImagePreview, showSwitch, requestId)")
    )
    internal fun handleRetake(activity: ComponentActivity, requestId: String? = null) {
        // A blank mode means the session state is gone, so the session is cancelled instead of
        // relaunching with empty extras.
        if (currentMode.isBlank()) {
            notifyCancel()
            return
        }
        selfieRequestId = requestId
        launchCamera(activity, isRetake = true)
    }
    // endregion

    /** Stores the capture location. */
    internal fun notifyLocation(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
    }

    internal fun getLatitude(): Double = latitude
    internal fun getLongitude(): Double = longitude
    internal fun getConfig(): TorvenorCameraConfig? = config

    /** Stores the cropped frame rect. */
    internal fun notifyCropImageCoordinates(coords: Rect?) {
        this.coords = coords
    }
    // endregion

    // region previewOutcome
    /** Reads the [PreviewOutcome] from a result intent, or null if it is absent or unknown. */
    @JvmStatic
    fun previewOutcome(data: Intent?): PreviewOutcome? =
        data?.getStringExtra(EXTRA_PREVIEW_OUTCOME)
            ?.let { runCatching { PreviewOutcome.valueOf(it) }.getOrNull() }
    // endregion
}
