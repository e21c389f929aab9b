/*
 * Acts as the capture callback. Given a success flag and a message, it reports the outcome through
 * CameraLauncher, stores a TorvenorCameraResult with RESULT_OK on the activity and finishes it.
 * The two branches differ in status, in whether a conditional preview is requested and in the
 * error message passed along. Only success notifies crop coordinates, closes the flash screen and
 * stops the loader. Both branches read the activity's motionVideoPath into the result and then
 * clear it.
 */
package `in`.torvenor.digiocamerakit.digiCamera.views

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Rect
import android.util.Log

import `in`.torvenor.digiocamerakit.CameraLauncher
import `in`.torvenor.digiocamerakit.TorvenorCameraResult
import `in`.torvenor.digiocamerakit.TorvenorCameraResultStatus

class ImageCapturedHandler(
    private val leftEyeOpenProbability: Float?,
    private val rightEyeOpenProbability: Float?,
    private val cropCoordinates: Rect?,
    private val activity: TorvenorCameraActivity,
    private val imagePath: String,
    private val croppedImagePath: String
) : (Boolean, String) -> Unit {
    override fun invoke(isSuccess: Boolean, message: String) {
        // The eye-open probabilities are only logged here and have no effect on the result.
        Log.e(
            "CheckCapture",
            "onImageCaptured " +
                    "leftEyeOpenProbability $leftEyeOpenProbability " +
                    "rightEyeOpenProbability $rightEyeOpenProbability " +
                    "message $message"
        )

        if (isSuccess) {
            CameraLauncher.notifyCropImageCoordinates(cropCoordinates)
            // This receives the activity's motion video path while the activity still holds it,
            // since the path is cleared a few lines later.
            CameraLauncher.notifyCompletion(
                activity,
                imagePath,
                activity.motionVideoPath,
                croppedImagePath,
                isShowConditionalPreview = false, ""
            )
            activity.closeFlashScreen()
            // Keep the path for the result before the activity forgets it
            val motionVideoPath = activity.motionVideoPath
            activity.motionVideoPath = null
            activity.stopLoader()
            activity.setResult(
                RESULT_OK,
                Intent().putExtra(
                    CameraLauncher.EXTRA_TORVENOR_CAMERA_RESULT,
                    TorvenorCameraResult(
                        TorvenorCameraResultStatus.SUCCESS,
                        imagePath,
                        motionVideoPath,
                        croppedImagePath,
                        coords = cropCoordinates
                    )
                )
            )
            activity.finish()
        } else {
            CameraLauncher.notifyCompletion(
                activity,
                imagePath,
                activity.motionVideoPath,
                croppedImagePath,
                isShowConditionalPreview = true,
                message = message
            )
            // Keep the path for the result before the activity forgets it
            val motionVideoPath = activity.motionVideoPath
            activity.motionVideoPath = null
            // Failure is also returned with RESULT_OK, so a caller tells the outcomes apart by the
            // result's status and errorMessage.
            activity.setResult(
                RESULT_OK, Intent().putExtra(
                    CameraLauncher.EXTRA_TORVENOR_CAMERA_RESULT,
                    TorvenorCameraResult(
                        TorvenorCameraResultStatus.FAILED,
                        imagePath,
                        motionVideoPath,
                        croppedImagePath,
                        coords = cropCoordinates,
                        errorMessage = message
                    )
                )
            )
            activity.finish()
        }
    }

}
