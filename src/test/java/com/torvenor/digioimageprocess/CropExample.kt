/*
 * Prints the crop screen for a fixed 4 : 2.5 frame. A plain ComponentActivity host writes an 800 x
 * 600 single-colour JPEG to its cache, registers a result launcher, and starts the crop request
 * through it. Robolectric then builds CropImageActivity from the intent the host recorded, and
 * Screen.print writes its window to target/crop.png.
 */
package com.torvenor.digioimageprocess

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.norterix.ProcessStart
import com.norterix.Screen
import com.torvenor.digioimageprocess.cropper.CropImage
import com.torvenor.digioimageprocess.cropper.CropImageActivity
import com.torvenor.digioimageprocess.cropper.CropImageView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** README example: the crop screen on a card-sized frame (4 : 2.5, fixed), printed to target/crop.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropExample {
    @Test
    fun cropScreen() {
        // The providers are created first, because the modules register with the gateway when
        // their providers are created.
        ProcessStart.createProviders()
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val image = File(host.cacheDir, "document.jpg")
        val bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 110, 180)) }
        image.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result callback does nothing, since only the screen is printed. It is needed only
        // because start takes a launcher.
        val launcher = host.activityResultRegistry.register("crop", StartActivityForResult()) {}
        CropImage.activity(Uri.fromFile(image)).setAspectRatio(4f, 2.5f).setFixAspectRatio(true)
            .setGuidelines(CropImageView.Guidelines.ON).start(launcher, host, null)
        // Robolectric records started activities but does not launch them. The crop screen is
        // built from the intent taken from the host's shadow.
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
            .setup().get()
        Screen.print(crop, File("target/crop.png"))
    }
}
