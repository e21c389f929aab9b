package com.torvenor.digioimageprocess.compressor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.File

/**
 * Writes a smaller JPEG of an image: scaled down to fit MAX_SIDE and re-encoded at QUALITY, upright
 * as its EXIF orientation says. The copy goes to the cache folder and the original is left as it is.
 */
class TorvenorCompressor(private val context: Context) {

    companion object {
        private const val MAX_SIDE = 1280
        private const val QUALITY = 80
    }

    /**
     * Returns the compressed file, or null when there is no file or it is not an image.
     */
    fun compressToFile(file: File?): File? {
        if (file == null || !file.exists()) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
        var bitmap = BitmapFactory.decodeFile(
            file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample }
        ) ?: return null
        val scale = MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height)
        val matrix = Matrix()
        if (scale < 1f) matrix.postScale(scale, scale)
        matrix.postRotate(ExifInterface(file.absolutePath).rotationDegrees.toFloat())
        if (!matrix.isIdentity) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        val dir = File(context.cacheDir, "compressed").apply { mkdirs() }
        val output = File(dir, file.nameWithoutExtension + ".jpg")
        output.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        return output
    }
}
