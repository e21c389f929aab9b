/*
 * Tests NativeCameraActivity, the KYC_NATIVE module screen that takes or picks a photo or a video,
 * previews it and returns its Uri. launch starts it through the registered module's intent, with a
 * cameraObject JSON, an accepted type, a capture flag and a theme. runNext runs a screen of this
 * app that the activity launched and passes its answer back. answerNext instead writes the answer
 * of an outside app from its request intent. media and errorAnswer check the activity's final
 * result: a "mediaFileUri" on success, and otherwise a "bundle" carrying an error code. The order
 * of launches depends on the granted permissions and the capture flag.
 */
package com.torvenor.kyc_native_camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import com.norterix.ProcessStart
import com.torvenor.digioimageprocess.cropper.CropImageActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.model.TorvenorTheme
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowFileChooserParams::class])
class NativeCameraTest {
    /**
     * Photos and videos are written to this application's cacheDir, where the activity looks for
     * them.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Starts NativeCameraActivity as the gateway's file chooser does, through the registered KYC_NATIVE module. */
    private fun start(acceptType: String, captureEnabled: Boolean): NativeCameraActivity = launch(acceptType, captureEnabled).get()

    /**
     * cameraObject supplies the OTP "4321" shown over the video preview and the videoLength 15
     * that becomes the recording limit in seconds.
     */
    private fun launch(acceptType: String, captureEnabled: Boolean): ActivityController<NativeCameraActivity> {
        ProcessStart.createProviders()
        val gateway = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val intent = AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.KYC_NATIVE)!!
            .getModuleIntent(gateway)!!
            .putExtra("cameraObject", """{"otp":"4321","type":"otp_text","videoLength":15}""")
            .putExtra("acceptType", arrayOf(acceptType))
            .putExtra("captureEnabled", captureEnabled)
            .putExtra("configTheme", TorvenorTheme())
        return Robolectric.buildActivity(NativeCameraActivity::class.java, intent).setup()
    }

    /** Runs the screen of this app that the camera activity started, and hands its answer back. */
    private fun runNext(camera: Activity, user: (Activity) -> Unit = {}) {
        val request = shadowOf(camera).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(request.intent.component!!.className) as Class<Activity>, request.intent)
            .setup().get()
        user(screen)
        shadowOf(camera).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Plays the other app (camera app, picker) that the camera activity started: [answer] reads its intent. */
    private fun answerNext(camera: Activity, resultCode: Int, answer: (Intent) -> Intent?) {
        val request = shadowOf(camera).nextStartedActivityForResult
        shadowOf(camera).receiveResult(request.intent, resultCode, answer(request.intent))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A success finishes the activity with RESULT_OK, tags the result "KYC_NATIVE", and puts the
     * file Uri in "mediaFileUri".
     */
    private fun media(camera: Activity): Uri {
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        assertEquals("KYC_NATIVE", shadowOf(camera).resultIntent.getStringExtra("module"))
        @Suppress("DEPRECATION")
        return shadowOf(camera).resultIntent.getParcelableExtra("mediaFileUri")!!
    }

    /**
     * Errors reuse the "KYC_NATIVE" tag and carry their details in a Bundle under "bundle", with
     * the code set as the result code.
     */
    private fun errorAnswer(camera: Activity, resultCode: Int): Bundle {
        assertTrue(camera.isFinishing)
        assertEquals(resultCode, shadowOf(camera).resultCode)
        assertEquals("KYC_NATIVE", shadowOf(camera).resultIntent.getStringExtra("module"))
        return shadowOf(camera).resultIntent.getBundleExtra("bundle")!!
    }

    /**
     * A 64-byte zero-filled file is enough for a Uri to return; its content is never played.
     */
    private fun videoFile() = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) }

    @Test
    fun backCameraImageIsPreviewedCroppedAndCompressed() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = start("image/*", captureEnabled = false)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        runNext(camera)
        answerNext(camera, Activity.RESULT_OK) { intent ->
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.action)
            @Suppress("DEPRECATION")
            val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // The output Uri comes from the com.norterix.fileprovider authority; the photo is
            // written to the cacheDir file named by its last segment.
            assertEquals("com.norterix.fileprovider", output.authority)
            val photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888)
            File(app.cacheDir, output.lastPathSegment!!).outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            null
        }
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.native_camera_root)!!.visibility)
        camera.findViewById<View>(R.id.use_this_image)!!.performClick()
        runNext(camera) { crop ->
            assertTrue(crop is CropImageActivity)
            crop.findViewById<View>(com.torvenor.digioimageprocess.R.id.crop_image_menu_crop)!!.performClick()
        }
        // The photo is 1600x1200 (ratio 1.33), yet the result must be close to 1.6 (within 0.02),
        // so the crop step changes the shape before the file is returned.
        val image = BitmapFactory.decodeFile(media(camera).path)
        assertEquals(1.6f, image.width.toFloat() / image.height, 0.02f)
    }

    @Test
    fun videoIsRecordedPlayedBackAndSubmitted() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val camera = start("video/*", captureEnabled = true)
        runNext(camera)
        val clip = Uri.fromFile(videoFile())
        answerNext(camera, Activity.RESULT_OK) { intent ->
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, intent.action)
            // The recording is capped at 10485760 bytes (10 x 1024 x 1024), and the 15-second
            // limit comes from videoLength in cameraObject.
            assertEquals(10485760L, intent.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0))
            assertEquals(15, intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0))
            Intent().setData(clip)
        }
        assertEquals("OTP 4321", camera.findViewById<TextView>(R.id.txt_prev_otp_torvenor)!!.text.toString())
        val video = camera.findViewById<VideoView>(R.id.video_view)!!
        // Robolectric's VideoView never prepares by itself, so the prepared listener is called by
        // hand before the time and play controls are checked.
        shadowOf(video).onPreparedListener.onPrepared(null)
        assertEquals("00:00", camera.findViewById<TextView>(R.id.txt_total_time)!!.text.toString())
        // The play button toggles playback: the first click starts it and the second pauses it.
        camera.findViewById<View>(R.id.imagePlay)!!.performClick()
        assertTrue(video.isPlaying)
        camera.findViewById<View>(R.id.imagePlay)!!.performClick()
        assertFalse(video.isPlaying)
        camera.findViewById<View>(R.id.submit_video)!!.performClick()
        assertEquals(clip, media(camera))
    }

    @Test
    fun aRecreatedScreenTakesThePhotoItWasWaitingFor() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = launch("image/*", captureEnabled = true)
        runNext(controller.get())
        val capture = shadowOf(controller.get()).nextStartedActivityForResult
        @Suppress("DEPRECATION")
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The recreated activity must not launch the camera again; the result of the first launch
        // is dispatched to it below through its activity result registry, under the original
        // request code.
        val camera = controller.recreate().get()
        assertNull(shadowOf(camera).nextStartedActivityForResult)
        File(app.cacheDir, output.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        camera.activityResultRegistry.dispatchResult(capture.requestCode, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        camera.findViewById<View>(R.id.use_this_image)!!.performClick()
        assertTrue(File(media(camera).path!!).length() > 0)
    }

    @Test
    fun theVideoPreviewStopsPollingWhenItsScreenGoes() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val controller = launch("video/*", captureEnabled = true)
        runNext(controller.get())
        answerNext(controller.get(), Activity.RESULT_OK) { Intent().setData(Uri.fromFile(videoFile())) }
        shadowOf(controller.get().findViewById<VideoView>(R.id.video_view)!!).onPreparedListener.onPrepared(null)
        // After destroy, two seconds of looper time are run; the preview's polling of playback
        // must leave no task scheduled on the main looper, which nextScheduledTaskTime reports as
        // ZERO.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun pickedVideoIsTheAnswerAsItIs() {
        val camera = start("video/*", captureEnabled = false)
        val clip = Uri.fromFile(videoFile())
        answerNext(camera, Activity.RESULT_OK) { intent ->
            assertEquals(Intent.ACTION_GET_CONTENT, intent.action)
            assertEquals("video/*", intent.type)
            Intent().setData(clip)
        }
        assertEquals(clip, media(camera))
    }

    @Test
    fun refusedPermissionAndCancelledDialogAreAnswered() {
        val refused = start("image/*", captureEnabled = true)
        // The permissions screen's refusal, returned as RESULT_CANCELED with a "permissions"
        // string, becomes code 1005 with that same string passed on.
        answerNext(refused, Activity.RESULT_CANCELED) { Intent().putExtra("permissions", "{android.permission.CAMERA=false}") }
        assertEquals("{android.permission.CAMERA=false}", errorAnswer(refused, 1005).getString("permissions"))

        val cancelled = start("image/*", captureEnabled = false)
        // Cancelling the choice dialog, rather than pressing a button, ends the flow with -1000.
        ShadowDialog.getLatestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("File selection cancelled", errorAnswer(cancelled, -1000).getString("message"))
    }

    @Test
    fun backAnswers1010OnTheCaptureScreenAndInTheVideoPreview() {
        val capture = start("image/*", captureEnabled = true)
        // Back is pressed while the permissions launch is still unanswered and gives 1010 with
        // response_code 1010.
        capture.onBackPressedDispatcher.onBackPressed()
        assertEquals(1010, errorAnswer(capture, 1010).getInt("response_code"))

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val preview = start("video/*", captureEnabled = true)
        runNext(preview)
        answerNext(preview, Activity.RESULT_OK) { Intent().setData(Uri.fromFile(videoFile())) }
        // The !! fails unless the video preview, with its submit button, is showing before back is
        // pressed.
        preview.findViewById<View>(R.id.submit_video)!!
        preview.onBackPressedDispatcher.onBackPressed()
        assertEquals("User cancelled by back press", errorAnswer(preview, 1010).getString("message"))
    }
}
