package `in`.torvenor.digiocamerakit.digiCamera

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Pair
import android.util.Size

/**
 * The frame input of an image classifier: when enabled, a capture yields the frame scaled to the input size as
 * luminance values from 0 to 1, named "luma".
 */
class ComputerVision {
    private var enabled = false
    private var inputSize = Size(28, 28)

    fun setEnable(enable: Boolean) {
        enabled = enable
    }

    fun setInputSize(size: Size) {
        inputSize = size
    }

    fun infer(frame: Bitmap): ArrayList<Pair<String, FloatArray>> {
        if (!enabled) return ArrayList()
        val scaled = Bitmap.createScaledBitmap(frame, inputSize.width, inputSize.height, true)
        val values = FloatArray(inputSize.width * inputSize.height) { i ->
            val pixel = scaled.getPixel(i % inputSize.width, i / inputSize.width)
            (0.299f * Color.red(pixel) + 0.587f * Color.green(pixel) + 0.114f * Color.blue(pixel)) / 255f
        }
        return arrayListOf(Pair("luma", values))
    }
}
