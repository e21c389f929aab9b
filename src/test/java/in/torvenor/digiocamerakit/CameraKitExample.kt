/*
 * Runs the camera kit's selfie and video flows end to end under Robolectric with native graphics,
 * writing screenshots under target/. A plain host activity presents each flow. Every following
 * screen is built by hand from the intent the previous one started, because Robolectric does not
 * launch it. The selfie flow goes from instructions to countdown to review to submit against a
 * local LivenessServer. The video flow records and then submits from its review screen. Both flows
 * end when a completion or cancel callback sets the done flag.
 */
package `in`.torvenor.digiocamerakit

import android.Manifest
import android.view.View
import androidx.activity.ComponentActivity
import com.norterix.ProcessStart
import com.norterix.Screen
import `in`.torvenor.api.server.LivenessServer
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorCameraActivity
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorPreviewActivity
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorVideoActivity
import `in`.torvenor.digiocamerakit.digiCamera.views.TorvenorVideoPreviewActivity
import java.io.File
import java.nio.file.Files
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * README examples: a host activity presents the camera kit. The camera's picture is the image named by
 * -Dcamera.input (a made-up face when none is named); the liveness check runs against the local stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraKitExample {
    /**
     * Lazy, so the providers, the input picture and the permissions are set up inside the test
     * before the host exists. A camera.input given on the command line is kept; otherwise a
     * generated face picture in a new temp directory is used.
     */
    private val host by lazy {
        ProcessStart.createProviders()
        if (System.getProperty("camera.input").isNullOrBlank()) {
            System.setProperty("camera.input", CameraKitFixtures.faceImage(Files.createTempDirectory("camera").toFile()).path)
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }

    @Test
    fun selfie() {
        // The server and the config get the same client id and secret, and start returns the base
        // URL the config points at.
        val server = LivenessServer("demo-client", "demo-secret")
        val config = TorvenorCameraConfig(baseUrl = server.start(), clientId = "demo-client", clientSecret = "demo-secret")
        var done = false
        // The completion prints all seven values, with the cropped_face string value replaced by
        // an ellipsis so the output stays short. Either callback sets done, which the final wait
        // watches.
        CameraLauncher.present(host, "face", config,
            completion = { image, video, cropped, lat, lon, rect, response ->
                println("completion(imagePath=$image, motionVideoPath=$video, croppedImagePath=$cropped, lat=$lat, lon=$lon, rect=$rect)")
                println("response=" + response?.replace(Regex("\"cropped_face\":\"[^\"]*\""), "\"cropped_face\":\"…\""))
                done = true
            },
            onCancelWithResult = { println("cancelled: $it"); done = true })
        // The camera screen is built from the intent the host started last.
        val camera = Robolectric.buildActivity(TorvenorCameraActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        Screen.print(camera, File("target/camera-instructions.png"))
        camera.findViewById<View>(R.id.capture_selfie_instruction).performClick()
        // The condition never holds, so this just advances 1.5 s of looper time to leave the
        // countdown on screen for the screenshot.
        CameraKitFixtures.idleUntil(1_500) { false }
        Screen.print(camera, File("target/camera-countdown.png"))
        // The camera screen finishes once it has captured and started the review screen, which is
        // built the same way next.
        CameraKitFixtures.idleUntil { camera.isFinishing }
        val review = Robolectric.buildActivity(TorvenorPreviewActivity::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        Screen.print(review, File("target/camera-review.png"))
        review.findViewById<View>(R.id.d_fr_submit).performClick()
        CameraKitFixtures.idleUntil { done }
        // The server is stopped only after a callback has arrived.
        server.stop()
    }

    @Test
    fun video() {
        var done = false
        // A three-second video with an OTP text and code to read aloud. Even with isImagePreview
        // true, a video review screen is built from the next started intent below.
        VideoLauncher.present(host, "video", TorvenorCameraConfig(videoLength = 3, otpMethod = "otp_text",
            otpTextMessage = "Read this code aloud", otp = "4821"), isImagePreview = true,
            completion = { println("completion(videoPath=$it)"); done = true }, onCancel = { println("cancelled"); done = true })
        val video = Robolectric.buildActivity(TorvenorVideoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // One second of looper time so the recording screen settles before the screenshot.
        CameraKitFixtures.idleUntil(1_000) { false }
        Screen.print(video, File("target/video-record.png"))
        video.findViewById<View>(R.id.d_btn_record).performClick()
        CameraKitFixtures.idleUntil { video.isFinishing }
        val review = Robolectric.buildActivity(TorvenorVideoPreviewActivity::class.java, shadowOf(video).nextStartedActivity).setup().get()
        Screen.print(review, File("target/video-review.png"))
        review.findViewById<View>(R.id.submit_video).performClick()
        // No wait follows the submit click, so the completion or cancel must already have run;
        // check throws otherwise.
        check(done)
    }
}
