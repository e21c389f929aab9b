package `in`.torvenor.digiocamerakit.digiFacefy.model

import android.graphics.Rect

/**
 * A detected face: its box in the image, its width as a share of the image width, and whether that share lies
 * between the minimum and maximum asked for.
 */
data class FaceDetected(
    val boundingBox: Rect,
    val faceWidthRatio: Float,
    val isValidSize: Boolean
)
