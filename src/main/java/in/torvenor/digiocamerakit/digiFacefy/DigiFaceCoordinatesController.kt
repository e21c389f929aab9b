package `in`.torvenor.digiocamerakit.digiFacefy

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import `in`.torvenor.digiocamerakit.digiFacefy.model.FaceDetected

class DigiFaceCoordinatesController {

    /** Measures the face against the image width; a face between the two ratios has a valid size. */
    fun getFaceDetected(
        face: Face,
        inputImage: InputImage,
        minFaceWidthRatio: Float,
        maxFaceWidthRatio: Float
    ): FaceDetected {
        val box = face.boundingBox
        val ratio = box.width().toFloat() / inputImage.width
        return FaceDetected(box, ratio, ratio in minFaceWidthRatio..maxFaceWidthRatio)
    }
}
