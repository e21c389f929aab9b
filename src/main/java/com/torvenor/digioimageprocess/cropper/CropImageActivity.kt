package com.torvenor.digioimageprocess.cropper

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface
import com.torvenor.digioimageprocess.R
import java.io.File

/**
 * The crop screen: shows the image of the intent's data Uri in a CropImageView; the crop button
 * writes the framed part to a JPEG in the cache folder and answers RESULT_OK with its file Uri as
 * the result's data. Back answers RESULT_CANCELED.
 */
class CropImageActivity : AppCompatActivity() {

    private lateinit var cropImageView: CropImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.crop_image_activity)
        cropImageView = findViewById<CropImageView>(R.id.cropImageView)!!
        val bitmap = intent.data?.let { loadBitmap(it) }
        if (bitmap == null) {
            finish()
            return
        }
        cropImageView.guidelines = CropImageView.Guidelines.valueOf(
            intent.getStringExtra(CropImage.EXTRA_GUIDELINES) ?: CropImageView.Guidelines.ON_TOUCH.name
        )
        cropImageView.setAspectRatio(
            intent.getFloatExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1f),
            intent.getFloatExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1f),
            intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false)
        )
        cropImageView.setImageBitmap(bitmap)
        findViewById<Button>(R.id.crop_image_menu_crop)?.setOnClickListener { cropAndFinish() }
    }

    private fun cropAndFinish() {
        val cropped = cropImageView.getCroppedImage() ?: return
        val file = File.createTempFile("cropped", ".jpg", cacheDir)
        file.outputStream().use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)))
        finish()
    }

    /** Decodes the image at most MAX_SIDE pixels a side, upright as its EXIF orientation says. */
    private fun loadBitmap(uri: Uri): Bitmap? = runCatching {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: return null
        val degrees = contentResolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
        if (degrees == 0) bitmap
        else Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
    }.getOrNull()

    companion object {
        private const val MAX_SIDE = 2048
    }
}
