/*
 * Runs a portrait-only video recording screen. It reads the camera config, mode and switch-button
 * flag from the launching intent, asks for camera and microphone permissions, and once they are
 * granted configures the region-of-interest offsets and starts a front-lens preview. Face
 * callbacks from the camera view pass through the view model's face check, and the record button
 * shows only while that check passes. Pressing record starts capture, and the started callback
 * swaps the buttons and runs a chronometer that stops recording after the configured number of
 * seconds. Stopping reports the file path to VideoLauncher and finishes; close, back, errors or
 * denied permissions report a cancel instead.
 */
package `in`.torvenor.digiocamerakit.digiCamera.views

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import android.util.Pair
import android.util.Size
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.mlkit.common.MlKit
import `in`.torvenor.digiocamerakit.CameraLauncher
import `in`.torvenor.digiocamerakit.TorvenorCameraConfig
import `in`.torvenor.digiocamerakit.R
import `in`.torvenor.digiocamerakit.VideoLauncher
import `in`.torvenor.digiocamerakit.databinding.ActivityTorvenorVideoBinding
import `in`.torvenor.digiocamerakit.digiCamera.CameraView
import `in`.torvenor.digiocamerakit.digiCamera.enums.CaptureType
import `in`.torvenor.digiocamerakit.digiCamera.interfaces.CameraEventListener
import `in`.torvenor.digiocamerakit.digiCamera.models.CaptureOptions
import `in`.torvenor.digiocamerakit.digiCamera.viewModel.TorvenorCameraViewModel
import `in`.torvenor.digiocamerakit.utils.TorvenorCameraColors
import `in`.torvenor.digiocamerakit.utils.isTablet
import `in`.torvenor.digiocamerakit.utils.permissionsRequest
import `in`.torvenor.digiocamerakit.utils.timeConversion
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.concurrent.TimeUnit

internal class TorvenorVideoActivity : AppCompatActivity(), CameraEventListener {
    private val TAG = "TorvenorVideoActivity"
    /**
     * Set only by the permission helper's settings-redirect callback, and read once in onResume to
     * re-check the camera permission when the user comes back.
     */
    private var returningFromSettings = false
    private lateinit var torvenorCameraViewModel: TorvenorCameraViewModel
    private var isImagePreview: Boolean = true
    /**
     * Guards initCamera so it runs at most once per activity instance, whether it is reached from
     * the permission grant or from onResume.
     */
    private var isCameraInitialized = false
    private var isRecording = false
    private var config: TorvenorCameraConfig? = null
    internal lateinit var binding: ActivityTorvenorVideoBinding
    internal lateinit var cameraView: CameraView
    internal var tooltipJob: Job? = null
    private var otpMessage: String? = null
    private var otp: String? = null
    /**
     * Passed unchanged to startVideoCapture, and stays "none" when the intent has no EXTRA_MODE.
     */
    private var cameraMode: String = "none"
    private var shouldShowSwitchCameraButton: Boolean = true
    /**
     * Recording length in seconds. onCreate replaces it with config.videoLength, or 10 when the
     * config or that value is null.
     */
    private var threshold = 10

    /**
     * Called with the face-check result, so the record button is visible only while a valid face
     * is in view and is hidden (GONE) otherwise.
     */
    private fun showRecordButton(show: Boolean) {
        binding.dBtnRecord.visibility = if (show) View.VISIBLE else View.GONE
    }

    // Function to open the bottom sheet dialog
    private fun openBottomDialog() {
        // The container is made visible before the transaction because the fragment is placed into
        // it. slide_out_bottom plays when this back stack entry is popped.
        binding.bottomSheetInstructionsVideo.visibility = View.VISIBLE
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom)
            .replace(R.id.bottom_sheet_instructions_video, InstructionsFragment()).addToBackStack(
                null
            ).commit()

    }

    private fun otpInstruction() {
        Log.e("TestOTP", "${config?.otpAudioMessage} ${config?.otpMethod}")
        // Chooses where the prompt text comes from. otp_none passes an empty message through
        // validateString. Any other method, or a null config, leaves otpMessage and otp as they
        // were (null at first), and these values are shown under the suggestion once the face
        // check passes.
        when (config?.otpMethod) {
            "otp_audio" -> {
                otpMessage =
                    torvenorCameraViewModel.validateString(config?.otpAudioMessage)
                otp = torvenorCameraViewModel.validateString(config?.otp)
            }

            "otp_text" -> {
                otpMessage = torvenorCameraViewModel.validateString(config?.otpTextMessage)
                otp = torvenorCameraViewModel.validateString(config?.otp)
            }

            "otp_none" -> {
                otpMessage = torvenorCameraViewModel.validateString("")
                otp = torvenorCameraViewModel.validateString(config?.otp)
            }
        }
    }

    private fun showTime() {
        binding.chronometer.visibility = View.VISIBLE
        binding.txtChronometerTotal.visibility = View.VISIBLE
        // The total label is "/" and the threshold as minutes and seconds, so a threshold of 10
        // displays "/00:10" and one of 90 "/01:30".
        binding.txtChronometerTotal.text = "/" + timeConversion(threshold * 1000L)
        // Resetting base to the current elapsedRealtime makes the chronometer count from the
        // moment recording started, not from when the screen opened.
        binding.chronometer.base = SystemClock.elapsedRealtime()
        binding.chronometer.start()
        binding.chronometer.setOnChronometerTickListener { chrono ->
            val elapsedTime = SystemClock.elapsedRealtime() - chrono.base
            val seconds = TimeUnit.MILLISECONDS.toSeconds(elapsedTime)
            // Example with threshold 10: at about 10,000 ms elapsed, toSeconds gives 10, so 10 >=
            // 10 stops recording. The listener keeps firing on each tick until stopTime halts the
            // chronometer in onVideoRecordingStopped.
            if (seconds >= threshold) { // Stop recording once the configured video length is reached
                cameraView.stopVideoRecording()
            }
        }
    }

    private fun startRecording() {
        // The shared flag is raised before capture starts and cleared again in
        // onVideoRecordingStopped.
        CaptureOptions.videoCaptureClicked = true
        cameraView.startVideoCapture(cameraMode)
    }

    private fun startCameraIfNotInitialized() {
        if (!isCameraInitialized) {
            isCameraInitialized = true
            // initCamera comes before otpInstruction, but both must have run before the first
            // valid face callback, which reads otpMessage and otp.
            initCamera()
            otpInstruction()
        }
    }

    private fun stopTime() {
        binding.chronometer.visibility = View.GONE
        binding.txtChronometerTotal.visibility = View.GONE
        binding.chronometer.stop()
    }

    private fun updateColorOfViews(){
        // Reads the shared CameraLauncher config, not the intent config, and writes the primary
        // colour into the shared TorvenorCameraColors.ENABLE_COLOR, falling back to "#005BC1". The
        // value must be a string Color.parseColor accepts, or it throws.
        val config = CameraLauncher.getConfig()
        val defaultPrimaryColor = "#005BC1"
        TorvenorCameraColors.ENABLE_COLOR = config?.primaryHexColor ?: defaultPrimaryColor
        val colorFilterActive = PorterDuffColorFilter(
            Color.parseColor(TorvenorCameraColors.ENABLE_COLOR), PorterDuff.Mode.SRC_IN
        )
        val colorFilterInactive = PorterDuffColorFilter(
            ContextCompat.getColor(
                this@TorvenorVideoActivity,
                android.R.color.black
            ), PorterDuff.Mode.SRC_IN
        )
        // Only the close button background is tinted, always black, and this runs on every
        // onResume.
        binding.dBtnCloseVideo.background.setColorFilter(colorFilterInactive)
    }

    @SuppressLint("RestrictedApi")
    fun initCamera() {
        // Tablets get wider left/right offsets (0.08 against 0.02) and a larger top offset (0.2
        // against 0.1). The bottom offset is 0.1 on every device.
        if (isTablet()) {
            cameraView.setROILeftOffset(0.08f)
            cameraView.setROIRightOffset(0.08f)
            cameraView.setROITopOffset(0.2f)
        } else {
            cameraView.setROILeftOffset(0.02f)
            cameraView.setROIRightOffset(0.02f)
            cameraView.setROITopOffset(0.1f)
        }
        cameraView.setROIBottomOffset(0.1f)
        // Computer vision is switched off for video, and its input size is still set to 28 by 28.
        cameraView.computerVision.setEnable(false)
        cameraView.computerVision.setInputSize(Size(28, 28))
        /* set this method to display detection box in camera view */
        cameraView.setDetectionBox(false)
        /* set stroke color for face detection graphics */
        cameraView.setFaceDetectionStrokeColor("#F7B748")
        /* set Overlay Area Color */
        cameraView.setOverlayAreaColor("#F2FFFFFF")
        /* set outerViewfinder Color */
        cameraView.setFrameStrokeColor("#44474F")
        /* set lens either front or back */
        cameraView.setCameraLens(CameraSelector.LENS_FACING_FRONT)
        /* start preview video */
        cameraView.startPreview()
        /* enable video capture to capture video */
        CaptureOptions.type = CaptureType.VIDEO
    }

    @SuppressLint("ClickableViewAccessibility")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any exception from ML Kit initialisation is swallowed, so the screen still loads.
        try {
            MlKit.initialize(this)
        } catch (e: Exception) {
        }
        enableEdgeToEdge()
        // Locks the screen to portrait, so the ROI offsets and overlay are only ever laid out in
        // one orientation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        binding = ActivityTorvenorVideoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // With edge-to-edge on, the root is padded by the system bar insets so buttons are not
        // drawn under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        /* TorvenorCameraViewModel initialization for face validation */
        torvenorCameraViewModel = ViewModelProvider(this)[TorvenorCameraViewModel::class.java]
        // Both flags default to true when the caller does not supply them.
        isImagePreview = intent.getBooleanExtra("EXTRA_IS_IMAGE_PREVIEW", true)
        shouldShowSwitchCameraButton = intent.getBooleanExtra("EXTRA_SHOW_SWITCH_CAMERA", true)
        // From API 33 the type-safe overload is used. Older versions use the deprecated call with
        // a safe cast, so a missing extra or one of the wrong type yields a null config and
        // default values.
        config = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("EXTRA_CAMERA_CONFIG", TorvenorCameraConfig::class.java)
        } else {
            @Suppress("Deprecation") intent.getParcelableExtra<Parcelable>("EXTRA_CAMERA_CONFIG")
                    as? TorvenorCameraConfig
        }
        cameraMode = intent.getStringExtra("EXTRA_MODE") ?: "none"
        threshold = config?.videoLength ?: 10
        cameraView = binding.videoView
        /* set all interface overriding methods */
        cameraView.setCameraEventListener(this)
        /* set capture button visibility */
        binding.dBtnRecord.visibility = View.VISIBLE
        /* set stop button visibility */
        binding.dBtnStopVideo.visibility = View.GONE
        /* set tool tip visibility */
        binding.dTooltipLayout.dMainTooltip.visibility = View.GONE
        binding.dBtnCloseVideo.visibility = View.VISIBLE
        /* set custom static border by default */
        cameraView.getGraphicView().setShowStaticBorder(true)
        // The stop button is disabled at once so repeated taps do not request a second stop.
        // onVideoRecordingStarted enables it again for the next recording.
        binding.dBtnStopVideo.setOnClickListener {
            lifecycleScope.launch {
                binding.dBtnStopVideo.isEnabled = false
                cameraView.stopVideoRecording()
            }
        }
        binding.dBtnRecord.setOnClickListener {
            // Once record is pressed the close button is hidden, so from then on leaving is only
            // possible through back, a stop or an error.
            binding.dBtnCloseVideo.visibility = View.GONE
            startRecording()
        }
        binding.dBtnSwitchVideo.setOnClickListener {
            cameraView.toggleCameraLens()
        }
        binding.dBtnCloseVideo.setOnClickListener {
            // The camera is released before the cancel is reported and the screen finishes; the
            // back callback repeats the same three steps.
            cameraView.destroy()
            VideoLauncher.notifyVideoCancel()
            finish()
        }
        // Applied after the listeners are attached. onVideoRecordingStarted hides the switch
        // button again whatever this flag says.
        binding.dBtnSwitchVideo.visibility = if (shouldShowSwitchCameraButton) View.VISIBLE else View.GONE
        // Camera start depends on onAllGranted. If the user is sent to settings instead, onResume
        // retries when they return.
        permissionsRequest(
            activity = this,
            mode = CaptureType.VIDEO,
            isLocationNeeded = false,
            isFineLocationNeeded = false,
            onPermissionMessage = { },
            onGranted = {
                // All permissions granted
                startCameraIfNotInitialized()
            },
            onDenied = { deniedPermissions ->
                // Custom names for user-facing messages
                val deniedText = deniedPermissions.joinToString(", ") {
                    // Maps permission names to readable labels, so CAMERA and RECORD_AUDIO become
                    // "Camera, Microphone"; any other name is shown raw.
                    when (it) {
                        Manifest.permission.CAMERA -> "Camera"
                        Manifest.permission.RECORD_AUDIO -> "Microphone"
                        else -> it
                    }
                }
                Toast.makeText(this, "$deniedText permission(s) denied, canceled.", Toast.LENGTH_SHORT).show()
                VideoLauncher.notifyVideoCancel()
                finish()
            },
            onReturnFromSettings = {
                returningFromSettings = true
            }
        )
        // Handle the back button action
        val backButtonListener = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                cameraView.destroy()
                VideoLauncher.notifyVideoCancel()
                finish()
            }
        }
        // Registered with this activity as owner, so the callback is removed automatically when
        // the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backButtonListener)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Releases the camera view also when the system destroys the activity without a close,
        // back or completion path.
        cameraView.destroy()
    }

    override fun onVideoRecordingStarted() {
        Log.d(TAG, "onVideoRecordingStarted")
        isRecording = true
        binding.dBtnStopVideo.visibility = View.VISIBLE
        binding.dBtnStopVideo.isEnabled = true
        binding.dBtnRecord.visibility = View.GONE
        binding.dBtnSwitchVideo.visibility = View.GONE
        // Clears the suggestion text while recording, and the chronometer then takes over with the
        // elapsed and total time.
        cameraView.setSuggestionMessage("", "#136E03", "#D9FFCA", false)
        showTime()
    }

    override fun onVideoRecordingStopped(filePath: String) {
        Log.d(TAG, "onVideoRecordingStopped")
        isRecording = false
        CaptureOptions.videoCaptureClicked = false
        stopTime()
        // The recorded file path goes to VideoLauncher, and the activity finishes straight away
        // without a preview.
        VideoLauncher.notifyVideoCompletion(this, filePath)
        finish()
    }

    override fun onVideoRecordingError(error: String) {
        Log.e(TAG, "onVideoRecordingError")
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
        // Any recording error is shown as a short toast, reported as a cancel, and ends the
        // screen.
        VideoLauncher.notifyVideoCancel()
        finish()
    }

    override fun onEndCapture() {
        Log.d(TAG, "onEndCapture")
    }

    override fun onError(error: String) {
        Log.d(TAG, "onError")
    }

    override fun onImageCaptured(
        type: String,
        count: Int,
        total: Int,
        imagePath: String,
        croppedImagePath: String,
        inferences: ArrayList<Pair<String, FloatArray>>,
        darkness: Double,
        lightness: Double,
        sharpness: Double,
        leftEyeOpenProbability: Float?,
        rightEyeOpenProbability: Float?,
        smilingProbability: Float?,
        headEulerAngleX: Float,
        headEulerAngleY: Float,
        headEulerAngleZ: Float,
        cropCoordinates: Rect?
    ) {
    }

    override fun onFaceDetected(
        x: Int, y: Int, width: Int, height: Int, leftEyeOpenProbability: Float?,
        rightEyeOpenProbability: Float?, smilingProbability: Float?,
        headEulerAngleX: Float, headEulerAngleY: Float, headEulerAngleZ: Float,
        isMultipleFaces: Boolean, numberOfFaces: Int, darkness: Double, lightness: Double,
        sharpness: Double
    ) {
        Log.d(TAG, "onFaceDetected")
        // The result arrives through the lambda. Valid faces get a green stroke, a "Record Video"
        // prompt and the OTP lines, while invalid ones get an amber stroke, the validation message
        // and no OTP lines.
        torvenorCameraViewModel.validateFaceCheck(
            leftEyeOpenProbability,
            rightEyeOpenProbability,
            smilingProbability,
            headEulerAngleX,
            headEulerAngleY,
            headEulerAngleZ,
            isMultipleFaces,
            numberOfFaces,
            darkness,
            lightness,
            sharpness
        ) { isValid, validationMessage ->
            if (isValid) {
                cameraView.setFaceDetectionStrokeColor("#66BD50")
                cameraView.setSuggestionMessage(
                    "Record Video",
                    "#191C22",
                    "#D9FFCA",
                    true
                )
                cameraView.setSuggestionMessageBelow(
                    otpMessage,
                    otp
                )
            } else {
                cameraView.setFaceDetectionStrokeColor("#F7B748")
                cameraView.setSuggestionMessage(
                    validationMessage,
                    "#191C22",
                    "#FFDEAE",
                    true
                )
                cameraView.setSuggestionMessageBelow(null,null)
            }
            // The guide under the circle is set in both branches, with its last argument false
            // here but true in onFaceUndetected.
            cameraView.suggestionGuideMessageUnderCircle(
                "Position your face in circle", "#9F6D00", "#FFDEAE", false
            )
            // Ties the record button's visibility to the latest check result, so it can disappear
            // again between frames; while recording it stays hidden.
            showRecordButton(isValid && !isRecording)
        }
    }

    override fun onFaceUndetected() {
        Log.d(TAG, "onFaceUndetected")
        // Resets the overlay to its no-face state and hides the record button until a valid face
        // comes back.
        cameraView.setFaceDetectionStrokeColor("#F7B748")
        cameraView.setSuggestionMessage("Place inside circle", "#191C22", "#FFDEAE", false)
        cameraView.setSuggestionMessageBelow(null,null)
        cameraView.suggestionGuideMessageUnderCircle(
            "Position your face in circle", "#9F6D00", "#FFDEAE", true
        )
        showRecordButton(false)
    }

    override fun onMessage(message: String) {
        Log.d(TAG, "onMessage")
    }

    override fun onPermissionDenied() {
        Log.d(TAG, "onPermissionDenied")
    }

    override fun onQRCodeScanned(content: String) {
        Log.d(TAG, "onQRCodeScanned")
    }

    /**
     * Example: on first launch returningFromSettings is false, so the method returns after
     * recolouring. After a settings redirect it is true and the camera is not yet started, so the
     * flag is cleared and only CAMERA is re-checked. RECORD_AUDIO is not checked again here.
     */
    override fun onResume() {
        super.onResume()
        updateColorOfViews()
        if (isCameraInitialized || !returningFromSettings) return
        returningFromSettings = false
        val cameraStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (cameraStatus == PackageManager.PERMISSION_GRANTED) {
            startCameraIfNotInitialized()
        }else {
            // Without the camera permission after returning from settings, the screen cancels
            // through VideoLauncher and closes.
            Toast.makeText(this, "Camera permission not granted, canceled.", Toast.LENGTH_SHORT).show()
            VideoLauncher.notifyVideoCancel()
            finish()
        }
    }
}
