package `in`.torvenor.digiocamerakit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import java.io.File
import java.time.Duration
import kotlin.random.Random
import org.robolectric.Shadows.shadowOf

/** Input pictures for the camera stand-in, and waiting for the main looper and background calls. */
object CameraKitFixtures {

    /** A 480x640 picture of a face (skin oval with eyes and mouth) inside the camera circle, on a textured wall. */
    fun faceImage(dir: File, brightness: Float = 1f): File {
        val bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)
        val random = Random(7)
        val wall = IntArray(480 * 640) {
            val n = random.nextInt(-25, 25)
            Color.rgb(dim(60 + n, brightness), dim(80 + n, brightness), dim(110 + n, brightness))
        }
        bitmap.setPixels(wall, 0, 480, 0, 0, 480, 640)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.rgb(dim(225, brightness), dim(172, brightness), dim(140, brightness))
        canvas.drawOval(RectF(140f, 158f, 340f, 418f), paint)
        paint.color = Color.rgb(dim(40, brightness), dim(30, brightness), dim(30, brightness))
        canvas.drawOval(RectF(185f, 250f, 220f, 268f), paint)
        canvas.drawOval(RectF(260f, 250f, 295f, 268f), paint)
        canvas.drawOval(RectF(205f, 350f, 275f, 368f), paint)
        return File(dir, "face_${brightness}.jpg").apply {
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        }
    }

    /** The face's part of a picture, as the camera screen crops it. */
    fun faceCrop(picture: File): File {
        val bitmap = BitmapFactory.decodeFile(picture.path)
        return File(picture.parentFile, "crop_" + picture.name).apply {
            outputStream().use { Bitmap.createBitmap(bitmap, 100, 130, 280, 340).compress(Bitmap.CompressFormat.JPEG, 95, it) }
        }
    }

    private fun dim(value: Int, brightness: Float) = (value * brightness).toInt().coerceIn(0, 255)

    /** Runs the main looper in 100 ms steps until the condition holds (at most timeoutMs of looper time). */
    fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
        var waited = 0L
        while (!condition() && waited < timeoutMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
            waited += 100
        }
        return condition()
    }
}
