/*
 * Callbacks through which CameraView hands results to its screen: recording start, end and errors;
 * failures; captured pictures with quality stats; and face results for each analysis frame.
 * CameraView holds a single listener, calls it on the main thread and drops events while none is
 * set.
 */
package `in`.torvenor.digiocamerakit.digiCamera.interfaces

import android.graphics.Rect
import android.util.Pair
import java.util.ArrayList

/**
 * Events that CameraView reports to its screen.
 */
interface CameraEventListener {
    fun onVideoRecordingStarted()
    fun onVideoRecordingStopped(filePath: String)
    fun onVideoRecordingError(error: String)
    fun onEndCapture()
    fun onError(error: String)
    /**
     * CameraView passes 1 for `count` and `total`. It passes an empty `croppedImagePath` and null
     * `cropCoordinates` when nothing was cropped, and null probabilities without a face.
     */
    fun onImageCaptured(
        type: String,
        count: Int,
        total: Int,
        imagePath: String,
        croppedImagePath: String,
        inferences: ArrayList<Pair<String, FloatArray>>,
        darkness: Double,
        lightness: Double,
        sharpness: Double,
        leftEyeOpenProbability: Float?,
        rightEyeOpenProbability: Float?,
        smilingProbability: Float?,
        headEulerAngleX: Float,
        headEulerAngleY: Float,
        headEulerAngleZ: Float,
        cropCoordinates: Rect?
    )
    /**
     * `x`, `y`, `width` and `height` are in analysis-frame pixels; `numberOfFaces` counts every
     * face in the frame, not only the one in the circle.
     */
    fun onFaceDetected(
        x: Int, y: Int, width: Int, height: Int, leftEyeOpenProbability: Float?,
        rightEyeOpenProbability: Float?, smilingProbability: Float?,
        headEulerAngleX: Float, headEulerAngleY: Float, headEulerAngleZ: Float,
        isMultipleFaces: Boolean, numberOfFaces: Int, darkness: Double, lightness: Double,
        sharpness: Double
    )
    fun onFaceUndetected()
    fun onMessage(message: String)
    fun onPermissionDenied()
    fun onQRCodeScanned(content: String)
}
