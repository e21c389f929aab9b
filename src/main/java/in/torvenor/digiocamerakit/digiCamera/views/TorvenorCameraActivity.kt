/*
 * The photo camera screen of CameraLauncher. In face mode it shows the instructions modal (not on a retake), asks
 * for the camera (and, when the config asks, location) permission, checks each detected face with
 * TorvenorCameraViewModel.validateFaceCheck, and on a valid face runs the countdown while it records the motion
 * video, then takes the picture. In frame mode the capture button takes it. ImageCapturedHandler hands the capture
 * on. A refused permission shows PermissionDeniedFragment; close and back cancel.
 */
package `in`.torvenor.digiocamerakit.digiCamera.views

import android.Manifest
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import `in`.torvenor.digiocamerakit.CameraLauncher
import `in`.torvenor.digiocamerakit.R
import `in`.torvenor.digiocamerakit.TorvenorCameraConfig
import `in`.torvenor.digiocamerakit.digiCamera.CameraView
import `in`.torvenor.digiocamerakit.digiCamera.enums.CaptureType
import `in`.torvenor.digiocamerakit.digiCamera.interfaces.CameraEventListener
import `in`.torvenor.digiocamerakit.digiCamera.models.CaptureOptions
import `in`.torvenor.digiocamerakit.digiCamera.viewModel.TorvenorCameraViewModel
import `in`.torvenor.digiocamerakit.utils.TorvenorCameraColors
import `in`.torvenor.digiocamerakit.utils.TorvenorLocationHelper
import `in`.torvenor.digiocamerakit.utils.permissionsRequest
import java.util.ArrayList
import kotlinx.coroutines.launch

class TorvenorCameraActivity : AppCompatActivity(), CameraEventListener {
    lateinit var cameraView: CameraView
    lateinit var torvenorCameraViewModel: TorvenorCameraViewModel
    /**
     * Set only by onVideoRecordingStopped and never cleared here, so it holds the path of the last
     * recording that stopped.
     */
    var motionVideoPath: String? = null
    private var config: TorvenorCameraConfig? = null
    /**
     * A missing EXTRA_MODE or any value other than "frame", in any letter case, leaves face mode
     * on.
     */
    private var isFaceMode = true
    /**
     * Both the permission grant and onResume after Settings can call startCamera; this flag lets
     * only the first call start the preview.
     */
    private var isCameraStarted = false
    /**
     * Set by capture and cleared only by onError. After a successful capture it stays true, so
     * face events are ignored from then on.
     */
    private var isCapturing = false
    /**
     * Set when the Settings button of the permission dialog is tapped. onResume reads it once and
     * clears it.
     */
    private var returningFromSettings = false
    private lateinit var flashOverlay: View
    /**
     * Every face and image event from the camera view arrives here. The four flags below keep the
     * camera from starting twice and a capture from running twice. They also carry the Settings
     * round trip over to onResume.
     */
    private lateinit var loader: TorvenorLoaderView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_torvenor_camera)
        // Edge-to-edge drawing would put content under the system bars, so the root is padded by
        // their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        torvenorCameraViewModel = ViewModelProvider(this)[TorvenorCameraViewModel::class.java]
        // The typed getParcelableExtra exists from API 33. Older versions use the untyped call
        // with a safe cast, so an extra of the wrong type gives a null config.
        config = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("EXTRA_CAMERA_CONFIG", TorvenorCameraConfig::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("EXTRA_CAMERA_CONFIG") as? TorvenorCameraConfig
        }
        isFaceMode = !intent.getStringExtra("EXTRA_MODE").equals("frame", ignoreCase = true)
        // ENABLE_COLOR and CaptureOptions.type are shared state written before the views are
        // looked up. A null config falls back to the built-in hex color.
        TorvenorCameraColors.ENABLE_COLOR = config?.primaryHexColor ?: "#005BC1"
        CaptureOptions.type = if (isFaceMode) CaptureType.FACE else CaptureType.FRAME

        cameraView = findViewById(R.id.camera_view)
        cameraView.setCameraEventListener(this)
        cameraView.getGraphicView().setShowStaticBorder(true)
        flashOverlay = findViewById(R.id.flash_overlay)
        loader = findViewById(R.id.d_loader_animation)
        stopLoader()
        val captureButton = findViewById<View>(R.id.d_btn_capture_card)
        // Face mode hides the capture button, because there the countdown calls capture.
        captureButton.visibility = if (isFaceMode) View.GONE else View.VISIBLE
        findViewById<View>(R.id.d_btn_capture).setOnClickListener { capture() }
        // The switch button is shown unless the extra is explicitly false.
        findViewById<View>(R.id.d_btn_switch_camera_card).visibility =
            if (intent.getBooleanExtra("EXTRA_SHOW_SWITCH_CAMERA", true)) View.VISIBLE else View.GONE
        findViewById<View>(R.id.d_btn_switch_camera).setOnClickListener { cameraView.toggleCameraLens() }
        findViewById<View>(R.id.d_btn_close).setOnClickListener { cancel() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = cancel()
        })

        // While this fragment sits in its container, isInstructionsShown makes the face callbacks
        // drop every detection.
        if (isFaceMode && !intent.getBooleanExtra("EXTRA_DO_NOT_SHOW_INSTRUCTIONS", false)) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.bottom_sheet_instructions, InstructionsFragment()).commit()
        }
        // Runs in lifecycleScope, so the coroutine is cancelled when the activity is destroyed.
        lifecycleScope.launch { CountdownRunningWatcher(this@TorvenorCameraActivity).watch() }
        // If every permission is already granted, startCamera runs right here inside onCreate.
        // Otherwise it runs from the permission result. The list of permission names is ignored.
        permissionsRequest(
            this,
            CaptureOptions.type,
            config?.isLocationNeeded == true,
            config?.isFineLocationNeeded == true,
            onPermissionMessage = { },
            onGranted = { startCamera() },
            onDenied = { showPermissionDenied() },
            onReturnFromSettings = { setReturningFromSettings(true) }
        )
    }

    override fun onResume() {
        super.onResume()
        // On an ordinary resume returningFromSettings is false, so this returns at once. It acts
        // only on the first resume after a Settings trip, and only if the camera has not started.
        if (isCameraStarted || !returningFromSettings) return
        returningFromSettings = false
        // Only CAMERA is checked again, so a location permission that is still denied does not
        // block the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            showPermissionDenied()
        }
    }

    fun setReturningFromSettings(value: Boolean) {
        returningFromSettings = value
    }

    fun closeFlashScreen() {
        flashOverlay.visibility = View.GONE
    }

    fun stopLoader() {
        loader.stop()
        loader.visibility = View.GONE
    }

    private fun startCamera() {
        if (isCameraStarted) return
        isCameraStarted = true
        // The lens is set before startPreview, so the preview opens on the front camera in face
        // mode and on the back camera in frame mode.
        cameraView.setCameraLens(if (isFaceMode) CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK)
        cameraView.startPreview()
    }

    private fun showPermissionDenied() {
        // The list of denied permissions is not passed in; the arguments always name Camera.
        val arguments = bundleOf(
            "title" to getString(R.string.unable_to_access_camera),
            "permissions" to "Camera",
            "message" to getString(R.string.camera_access_denied_please_enable_it_to_capture_your_photo)
        )
        supportFragmentManager.beginTransaction()
            .replace(R.id.bottom_sheet_permission_denied, PermissionDeniedFragment().apply { this.arguments = arguments })
            .addToBackStack(null)
            .commit()
    }

    private fun cancel() {
        // The camera is released before the launcher is told of the cancel and the activity
        // finishes.
        cameraView.destroy()
        CameraLauncher.notifyCancel()
        finish()
    }

    private fun capture() {
        // Both the countdown and the button call capture. Only the first call goes on until
        // onError clears the flag.
        if (isCapturing) return
        isCapturing = true
        flashOverlay.visibility = View.VISIBLE
        loader.visibility = View.VISIBLE
        loader.start()
        // The motion recording is stopped before the still is taken; its path comes back through
        // onVideoRecordingStopped.
        cameraView.stopVideoRecording()
        cameraView.captureImage()
    }

    private fun isInstructionsShown() = supportFragmentManager.findFragmentById(R.id.bottom_sheet_instructions) != null

    override fun onFaceDetected(
        x: Int, y: Int, width: Int, height: Int, leftEyeOpenProbability: Float?,
        rightEyeOpenProbability: Float?, smilingProbability: Float?,
        headEulerAngleX: Float, headEulerAngleY: Float, headEulerAngleZ: Float,
        isMultipleFaces: Boolean, numberOfFaces: Int, darkness: Double, lightness: Double,
        sharpness: Double
    ) {
        // No countdown can start while a capture runs or while the instructions modal covers the
        // preview. The face box coordinates are never used.
        if (isCapturing || isInstructionsShown()) return
        torvenorCameraViewModel.validateFaceCheck(
            leftEyeOpenProbability, rightEyeOpenProbability, smilingProbability,
            headEulerAngleX, headEulerAngleY, headEulerAngleZ,
            isMultipleFaces, numberOfFaces, darkness, lightness, sharpness
        ) { isValid, message ->
            if (isValid) {
                cameraView.setFaceDetectionStrokeColor("#66BD50")
                // Only the first valid frame starts the recording and the countdown. Later valid
                // frames only keep the stroke green, and when the countdown finishes it calls
                // capture.
                if (!torvenorCameraViewModel.isCountdownRunning.value) {
                    cameraView.startVideoCapture("motion")
                    torvenorCameraViewModel.startCountdown { capture() }
                }
            } else {
                // An invalid frame cancels a running countdown and stops its recording, so the
                // next valid frame starts a new recording and a fresh countdown.
                stopCountdown()
                cameraView.setFaceDetectionStrokeColor("#F7B748")
                cameraView.setSuggestionMessage(message, "#191C22", "#FFDEAE", false)
            }
        }
    }

    /**
     * A lost face is handled like an invalid one, with a fixed hint in place of the validator's
     * message.
     */
    override fun onFaceUndetected() {
        if (isCapturing || isInstructionsShown()) return
        stopCountdown()
        cameraView.setFaceDetectionStrokeColor("#F7B748")
        cameraView.setSuggestionMessage("Place inside circle", "#191C22", "#FFDEAE", false)
    }

    private fun stopCountdown() {
        // With no countdown running it returns early, so stopVideoRecording is called only for a
        // recording that a countdown started.
        if (!torvenorCameraViewModel.isCountdownRunning.value) return
        torvenorCameraViewModel.cancelCountdown()
        cameraView.stopVideoRecording()
    }

    override fun onImageCaptured(
        type: String, count: Int, total: Int, imagePath: String, croppedImagePath: String,
        inferences: ArrayList<Pair<String, FloatArray>>, darkness: Double, lightness: Double, sharpness: Double,
        leftEyeOpenProbability: Float?, rightEyeOpenProbability: Float?, smilingProbability: Float?,
        headEulerAngleX: Float, headEulerAngleY: Float, headEulerAngleZ: Float, cropCoordinates: Rect?
    ) {
        val handler = ImageCapturedHandler(
            leftEyeOpenProbability, rightEyeOpenProbability, cropCoordinates, this, imagePath, croppedImagePath
        )
        // The location is looked up before the handler runs, so notifyLocation comes first. A
        // failed lookup is skipped, because only onSuccess is handled.
        lifecycleScope.launch {
            // The location is added when the config asks for it and the device can give one.
            if (config?.isLocationNeeded == true && TorvenorLocationHelper.checkAndPromptLocation(this@TorvenorCameraActivity)) {
                TorvenorLocationHelper.getCurrentLatLng(this@TorvenorCameraActivity)
                    .onSuccess { (lat, lon) -> CameraLauncher.notifyLocation(lat, lon) }
            }
            // The camera is released before the result is handed on.
            cameraView.destroy()
            // A null crop rectangle makes the handler report failure with a retake message; any
            // rectangle counts as success.
            if (cropCoordinates == null) handler(false, "No face detected, please retake the photo")
            else handler(true, "")
        }
    }

    override fun onError(error: String) {
        // An error outside a capture is only ignored. During one, the flash and loader that
        // capture showed are undone and another capture is allowed.
        if (!isCapturing) return
        isCapturing = false
        closeFlashScreen()
        stopLoader()
        cameraView.setSuggestionMessage(error, "#191C22", "#FFDEAE", false)
    }

    override fun onVideoRecordingStarted() {}

    override fun onVideoRecordingStopped(filePath: String) {
        motionVideoPath = filePath
    }

    override fun onVideoRecordingError(error: String) {}
    override fun onEndCapture() {}
    override fun onMessage(message: String) {}
    /**
     * A denial reported by the camera view opens the same fragment as a denied permission request.
     */
    override fun onPermissionDenied() = showPermissionDenied()
    override fun onQRCodeScanned(content: String) {}
}
