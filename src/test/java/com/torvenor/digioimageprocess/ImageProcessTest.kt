/*
 * Tests image compression and the crop flow on generated four-colour JPEGs. runCropScreen builds
 * the CropImageActivity that a host started, lets a test act on it, requires it to finish, and
 * feeds its result back to the host, so the host's launcher callback receives the answer. drag
 * turns image coordinates into view coordinates and sends a down, move and up sequence. The last
 * two tests reach the crop screen through the CROP_IMAGE module that the gateway holds once the
 * providers are created.
 */
package com.torvenor.digioimageprocess

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.exifinterface.media.ExifInterface
import com.norterix.ProcessStart
import com.torvenor.digioimageprocess.compressor.TorvenorCompressor
import com.torvenor.digioimageprocess.cropper.CropImage
import com.torvenor.digioimageprocess.cropper.CropImageActivity
import com.torvenor.digioimageprocess.cropper.CropImageView
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageProcessTest {
    private val context = RuntimeEnvironment.getApplication()

    /** A JPEG in four coloured quarters: red, green / blue, yellow. */
    private fun writeImage(width: Int, height: Int, name: String): File {
        // The quarters come out as follows: i = 0 is red at the top left, 1 is green at the top
        // right, 2 is blue at the bottom left and 3 is yellow at the bottom right. For a 400 x 300
        // image, yellow spans (200,150) to (400,300).
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW).forEachIndexed { i, colour ->
            val left = (i % 2) * width / 2f
            val top = (i / 2) * height / 2f
            canvas.drawRect(left, top, left + width / 2f, top + height / 2f, Paint().apply { color = colour })
        }
        return File(context.cacheDir, name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) } }
    }

    private fun host() = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    /** Runs the crop screen the host started, lets [user] act on it, and hands its answer back to the host. */
    private fun runCropScreen(host: Activity, user: (CropImageActivity) -> Unit) {
        // Taking the next started activity removes it from the shadow's queue, so each call
        // handles one start.
        val request = shadowOf(host).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, request.intent).setup().get()
        user(crop)
        // The user action must end the screen. Otherwise there is no result code or intent to hand
        // back.
        assertTrue(crop.isFinishing)
        // Receiving the result on the host's shadow routes it through the host's activity result
        // registry to the launcher registered under "crop".
        shadowOf(host).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    /** Drags on the crop view from one point of the image (in its pixels) to another. */
    private fun drag(crop: Activity, imageWidth: Int, imageHeight: Int, from: Pair<Float, Float>, to: Pair<Float, Float>) {
        val view = crop.findViewById<CropImageView>(R.id.cropImageView)!!
        // The mapping assumes the image is drawn centred and scaled to fit the view. For example,
        // with an 800 x 800 view and a 400 x 300 image, the scale is min(2, 2.67) = 2, so image
        // point (200,150) maps to (400,400).
        val scale = minOf(view.width.toFloat() / imageWidth, view.height.toFloat() / imageHeight)
        val x = { px: Float -> (view.width - imageWidth * scale) / 2 + px * scale }
        val y = { px: Float -> (view.height - imageHeight * scale) / 2 + px * scale }
        // All three events share one time. The move jumps straight to the target in a single step.
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to).forEach { (action, at) ->
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x(at.first), y(at.second), 0))
        }
    }

    private fun cropButton(crop: Activity) = crop.findViewById<Button>(R.id.crop_image_menu_crop)!!

    private fun colourAtCentre(bitmap: Bitmap) = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)

    @Test
    fun compressorWritesASmallerUprightJpeg() {
        // A 3000 x 2000 image scaled to a width of 1280 gives a height of 2000 x 1280 / 3000 =
        // 853.3, which is why there is a 1-pixel tolerance below.
        val photo = writeImage(3000, 2000, "photo.jpg")
        val compressed = TorvenorCompressor(context).compressToFile(photo)!!
        val bitmap = BitmapFactory.decodeFile(compressed.path)
        assertEquals(1280, bitmap.width)
        assertEquals(853f, bitmap.height.toFloat(), 1f)
        assertTrue(compressed.length() < photo.length())

        // A photo the camera stored sideways comes out turned upright.
        ExifInterface(photo.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        // EXIF orientation 6 means the image must be turned by 90 degrees. After turning, the 1280
        // side is expected as the height.
        val upright = BitmapFactory.decodeFile(TorvenorCompressor(context).compressToFile(photo)!!.path)
        assertEquals(1280, upright.height)

        // A null file and a file that does not exist both give null rather than an exception.
        assertNull(TorvenorCompressor(context).compressToFile(null))
        assertNull(TorvenorCompressor(context).compressToFile(File(context.cacheDir, "missing.jpg")))
    }

    @Test
    fun cropScreenCropsTheFramedPart() {
        val host = host()
        var answer: CropImage.ActivityResult? = null
        val launcher = host.activityResultRegistry.register("crop", StartActivityForResult()) {
            answer = CropImage.getActivityResult(it.data)
        }
        CropImage.activity(Uri.fromFile(writeImage(400, 300, "source.jpg")))
            .setGuidelines(CropImageView.Guidelines.ON).start(launcher, host, null)
        runCropScreen(host) { crop ->
            // The frame starts on the whole image; its bottom-right corner goes to the centre.
            drag(crop, 400, 300, 400f to 300f, 200f to 150f)
            cropButton(crop).performClick()
        }
        val cropped = BitmapFactory.decodeFile(answer!!.uri!!.path)
        assertEquals(200f, cropped.width.toFloat(), 2f)
        assertEquals(150f, cropped.height.toFloat(), 2f)
        assertEquals(255f, Color.red(colourAtCentre(cropped)).toFloat(), 30f)
    }

    @Test
    fun fixedAspectRatioHoldsWhenTheFrameIsResizedAndMoved() {
        val host = host()
        var answer: Uri? = null
        val launcher = host.activityResultRegistry.register("crop", StartActivityForResult()) {
            answer = CropImage.getActivityResult(it.data).uri
        }
        CropImage.activity(Uri.fromFile(writeImage(400, 300, "card.jpg")))
            .setAspectRatio(4f, 2.5f).setFixAspectRatio(true).start(launcher, host, null)
        runCropScreen(host) { crop ->
            // The frame starts at 400 x 250, centred; its corner dragged to the centre leaves 200 x 125,
            // which then moves into the bottom-right (yellow) quarter.
            drag(crop, 400, 300, 400f to 275f, 200f to 150f)
            // This starts inside the moved frame, which runs from (0,25) to (200,150), and moves
            // it by (+200,+200). The new bottom would be at 350, past the 300-pixel image, so the
            // test checks only the width, the ratio and the centre colour, not the exact position.
            drag(crop, 400, 300, 100f to 100f, 300f to 300f)
            cropButton(crop).performClick()
        }
        val cropped = BitmapFactory.decodeFile(answer!!.path)
        // 4 / 2.5 = 1.6.
        assertEquals(1.6f, cropped.width.toFloat() / cropped.height, 0.05f)
        assertEquals(200f, cropped.width.toFloat(), 2f)
        val centre = colourAtCentre(cropped)
        // Yellow has high red and green and low blue.
        assertTrue(Color.red(centre) > 200 && Color.green(centre) > 200 && Color.blue(centre) < 60)
    }

    /** The CROP_IMAGE module as the gateway finds it once the process has started. */
    private fun cropModule(): FeatureRegistrationInterface {
        // The gateway finds the module only after the providers are created. The !! fails the test
        // if CROP_IMAGE has not registered.
        ProcessStart.createProviders()
        return AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.CROP_IMAGE)!!
    }

    @Test
    fun registeredCropModuleAnswersCompletionWithTheCroppedImage() {
        val module = cropModule()
        assertEquals(ModuleType.CROP_IMAGE, module.getModuleType())
        assertTrue(module == module)
        val host = host()
        var cropped: Uri? = null
        // The module reads the image from "imagePath" and reports through "completion" or
        // "onCancel". Each test puts fail in the callback that must not be called.
        module.launchModule(
            host, mapOf(
                "imagePath" to Uri.fromFile(writeImage(400, 300, "page.jpg")),
                "completion" to { uri: Uri? -> cropped = uri }, "onCancel" to { fail("cancelled") }
            ), null
        )
        // The frame is not dragged, so it covers the whole image and the crop stays at 400 x 300.
        runCropScreen(host) { cropButton(it).performClick() }
        val bitmap = BitmapFactory.decodeFile(cropped!!.path)
        assertEquals(400, bitmap.width)
        assertEquals(300, bitmap.height)
    }

    @Test
    fun backOnTheCropScreenAnswersOnCancel() {
        val host = host()
        var cancelled = false
        cropModule().launchModule(
            host, mapOf(
                "imagePath" to Uri.fromFile(writeImage(400, 300, "page.jpg")),
                "completion" to { _: Uri? -> fail("completed") }, "onCancel" to { cancelled = true }
            ), null
        )
        // Back goes through the activity's back dispatcher, which makes the module call onCancel.
        runCropScreen(host) { it.onBackPressedDispatcher.onBackPressed() }
        assertTrue(cancelled)
    }
}
