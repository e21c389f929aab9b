/*
 * Checks that an image picked through the page's file chooser is cropped before the page receives
 * it. The test builds TorvenorActivity in OTP mode, takes its single WebviewFragment and calls the
 * web chrome client's onShowFileChooser with image-only params, then accepts the dialog that
 * follows. The picker is answered with a JPEG in cacheDir. The gateway must then start
 * CropImageActivity, whose crop result, handed back to the gateway, finally reaches the page
 * callback. ShadowLooper.idleMainLooper runs the posted work between steps, and
 * ShadowFileChooserParams is installed through Config.
 */
package `in`.torvenor.sdk.gateway

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.norterix.ProcessStart
import com.torvenor.digioimageprocess.cropper.CropImageActivity
import com.torvenor.kyc_native_camera.ShadowFileChooserParams
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.ui.WebviewFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowFileChooserParams::class])
class FileChooserCropTest {
    @Test
    fun anImagePickedForThePageIsCroppedBeforeThePageGetsIt() {
        val activity = Robolectric.buildActivity(
            TorvenorActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TorvenorActivity::class.java)
                .putExtra("config", TorvenorConfig().apply { serviceMode = TorvenorServiceMode.OTP })
        ).setup().get()
        // Registers the providers after the activity exists and before the chooser is opened.
        ProcessStart.createProviders()
        // single fails the test if the activity holds anything other than exactly one fragment.
        val fragment = activity.supportFragmentManager.fragments.single() as WebviewFragment
        var chosen: Array<Uri>? = null
        // Declares an image-only open request; createIntent gives the GET_CONTENT intent for
        // images.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // The callback records the URIs the page would receive.
        fragment.viewModel.webChromeClient.get()!!.onShowFileChooser(
            activity.findViewById<WebView>(R.id.web_view), ValueCallback<Array<Uri>> { chosen = it }, params)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the posted work, so the picker has been started by the time it is read.
        ShadowLooper.idleMainLooper()

        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        val image = File(activity.cacheDir, "id.jpg")
        // A 300 by 200 bitmap compressed as JPEG at quality 90 gives a decodable picture file.
        image.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        ShadowLooper.idleMainLooper()

        // The picked image does not go to the callback yet; the next request is the crop screen.
        val request = shadowOf(activity).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, request.intent).setup().get()
        crop.findViewById<Button>(com.torvenor.digioimageprocess.R.id.crop_image_menu_crop)!!.performClick()
        // The crop screen's result code and intent are handed back to the gateway, as Android
        // would.
        shadowOf(activity).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // Exactly one URI, the cropped image, reaches the page.
        assertEquals(1, chosen!!.size)
    }
}
