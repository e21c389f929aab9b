/*
 * Runs ML Kit face detection in fast mode on an InputImage and passes only the first face to
 * DigiFaceCoordinatesController, which checks its size against the width ratios and maps its
 * coordinates. Results arrive asynchronously through callbacks. Each call to detect ends in
 * onSuccess or onError, followed by onComplete. close releases the detector.
 */
package `in`.torvenor.digiocamerakit.digiFacefy

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import `in`.torvenor.digiocamerakit.digiFacefy.model.FaceDetected

class DigiFacefyController {

    /**
     * Created lazily on the first detect or close, so calling close before any detect builds the
     * client only to close it.
     */
    private val detector: FaceDetector by lazy {
        FaceDetection.getClient(
            FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .build()
        )
    }
    internal val faceCoordinatesController = DigiFaceCoordinatesController()

    /**
     * The ratios are passed through unchanged to getFaceDetected; because they come before
     * inputImage, callers name inputImage to keep the defaults.
     */
    fun detect(
        minFaceWidthRatio: Float = 0.3f,
        maxFaceWidthRatio: Float = 0.5f,
        inputImage: InputImage,
        onSuccess: (FaceDetected) -> Unit,
        onError: (String) -> Unit,
        onComplete: () -> Unit
    ) {
        detector.process(inputImage)
            .addOnSuccessListener { faces ->
                val face = faces.firstOrNull()
                if (face == null) {
                    onError("No face detected")
                    return@addOnSuccessListener
                }
                // Validate the face size against the ratios and map its coordinates
                onSuccess(
                    faceCoordinatesController.getFaceDetected(
                        face,
                        inputImage,
                        minFaceWidthRatio,
                        maxFaceWidthRatio
                    )
                )
            }
            .addOnFailureListener { error ->
                onError(error.message ?: "Face detection error")
            }
            .addOnCompleteListener { onComplete() }
    }

    fun close() = detector.close()
}
