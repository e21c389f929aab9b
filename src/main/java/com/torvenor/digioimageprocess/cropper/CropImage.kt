package com.torvenor.digioimageprocess.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment

/**
 * Entry point of the crop screen: CropImage.activity(uri) builds the request, start() opens
 * CropImageActivity through the caller's launcher, and getActivityResult() reads its answer.
 */
object CropImage {

    internal const val EXTRA_ASPECT_RATIO_X = "CROP_IMAGE_EXTRA_ASPECT_RATIO_X"
    internal const val EXTRA_ASPECT_RATIO_Y = "CROP_IMAGE_EXTRA_ASPECT_RATIO_Y"
    internal const val EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO"
    internal const val EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES"

    fun activity(uri: Uri?): ActivityBuilder = ActivityBuilder(uri)

    /**
     * The crop screen answers with the cropped image's file Uri as the result intent's data; it is
     * null when there is no result.
     */
    fun getActivityResult(data: Intent?): ActivityResult = ActivityResult(data?.data)

    class ActivityResult(val uri: Uri?)

    class ActivityBuilder(private val source: Uri?) {
        private val options = Bundle()

        fun setAspectRatio(aspectRatioX: Float, aspectRatioY: Float): ActivityBuilder = apply {
            options.putFloat(EXTRA_ASPECT_RATIO_X, aspectRatioX)
            options.putFloat(EXTRA_ASPECT_RATIO_Y, aspectRatioY)
        }

        fun setFixAspectRatio(fixAspectRatio: Boolean): ActivityBuilder = apply {
            options.putBoolean(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio)
        }

        fun setGuidelines(guidelines: CropImageView.Guidelines): ActivityBuilder = apply {
            options.putString(EXTRA_GUIDELINES, guidelines.name)
        }

        /**
         * Opens the crop screen on the source image; its result goes to the launcher's callback.
         */
        fun start(launcher: ActivityResultLauncher<Intent>, activity: Activity, fragment: Fragment?) {
            launcher.launch(
                Intent(fragment?.context ?: activity, CropImageActivity::class.java)
                    .setData(source).putExtras(options)
            )
        }
    }
}
