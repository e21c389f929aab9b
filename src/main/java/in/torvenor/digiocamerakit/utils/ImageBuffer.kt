package `in`.torvenor.digiocamerakit.utils

import android.media.Image
import java.nio.ByteBuffer

/**
 * Copies a YUV_420_888 image into a heap buffer of NV21 bytes: the Y plane, then V and U interleaved.
 */
fun imageToByteBuffer(image: Image): ByteBuffer {
    val width = image.width
    val height = image.height
    val nv21 = ByteArray(width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2))
    val yPlane = image.planes[0]
    var pos = 0
    for (row in 0 until height) {
        for (col in 0 until width) {
            nv21[pos++] = yPlane.buffer.get(row * yPlane.rowStride + col * yPlane.pixelStride)
        }
    }
    val uPlane = image.planes[1]
    val vPlane = image.planes[2]
    for (row in 0 until (height + 1) / 2) {
        for (col in 0 until (width + 1) / 2) {
            nv21[pos++] = vPlane.buffer.get(row * vPlane.rowStride + col * vPlane.pixelStride)
            nv21[pos++] = uPlane.buffer.get(row * uPlane.rowStride + col * uPlane.pixelStride)
        }
    }
    return ByteBuffer.wrap(nv21)
}
