/*
 * Shows a captured photo for review and either returns it as is or runs a selfie liveness check on
 * it before returning. onCreate reads the image paths, error message, request id and
 * TorvenorCameraConfig from the intent, works out an API token and decides whether the error layout
 * or the submit layout is shown. Every outcome (submit, cancel, retake) goes out two ways: through
 * setResult when a caller activity started this one for a result, and through CameraLauncher
 * otherwise or in addition. livenessFailureResult links the liveness listener to later back
 * presses and aborted retakes, which pass the last failure code on.
 */
package `in`.torvenor.digiocamerakit.digiCamera.views

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import coil.Coil
import coil.request.ImageRequest

import com.airbnb.lottie.LottieDrawable

import `in`.torvenor.digiocamerakit.CameraLauncher
import `in`.torvenor.digiocamerakit.TorvenorCameraConfig
import `in`.torvenor.digiocamerakit.TorvenorCameraResult
import `in`.torvenor.digiocamerakit.TorvenorCameraResultStatus
import `in`.torvenor.digiocamerakit.R
import `in`.torvenor.digiocamerakit.databinding.ActivityTorvenorPreviewBinding
import `in`.torvenor.digiocamerakit.digiCamera.viewModel.TorvenorCameraNetworkViewModel
import `in`.torvenor.digiocamerakit.utils.TorvenorCamConstant
import `in`.torvenor.digiocamerakit.utils.TorvenorCameraColors
import `in`.torvenor.digiocamerakit.utils.append
import `in`.torvenor.digiocamerakit.utils.saveBase64ToCache

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TorvenorPreviewActivity : AppCompatActivity() {

    private var imagePath: String? = null
    private var croppedImagePath: String? = null
    private var errorMessage: String? = null
    private var selfieRequestId: String? = null
    private var apiToken: String? = null
    private var config: TorvenorCameraConfig? = null
    /**
     * Last failure code reported by the liveness listener; stays empty until a check fails and is
     * then handed to deliverCancel on back press or an aborted retake.
     */
    private var livenessFailureResult: String= ""
    private lateinit var binding: ActivityTorvenorPreviewBinding
    /**
     * Created only when a token is available, so without one every ?. call on it does nothing.
     */
    private var torvenorCameraNetworkViewModel: TorvenorCameraNetworkViewModel? = null

    companion object {
        const val EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH"
        const val EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH"
        const val EXTRA_REQUEST_ID = "EXTRA_REQUEST_ID"
        const val EXTRA_CROP_IMAGE_PATH = "EXTRA_CROP_IMAGE_PATH"
        const val EXTRA_ERROR_MESSAGE = "EXTRA_ERROR_MESSAGE"
        const val EXTRA_CAMERA_CONFIG = "EXTRA_CAMERA_CONFIG"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTorvenorPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        enableEdgeToEdge()

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.d_main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH)
        croppedImagePath = intent.getStringExtra(EXTRA_CROP_IMAGE_PATH)
        errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE)
        selfieRequestId = intent.getStringExtra(EXTRA_REQUEST_ID)

        val videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH)
        // API 33+ uses the typed getParcelableExtra; older versions use the deprecated untyped
        // call with a safe cast, so an extra of another type gives a null config.
        config =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(EXTRA_CAMERA_CONFIG, TorvenorCameraConfig::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>(EXTRA_CAMERA_CONFIG) as? TorvenorCameraConfig
            }
        apiToken = config?.token

        // Build a basic token from clientId/clientSecret when no token is present.
        val clientId: String? = config?.clientId
        val clientSecret: String? = config?.clientSecret
        // A token from the config takes priority; for example a blank token with clientId "a" and
        // clientSecret "b" gets a generated basic token, while a blank clientId or clientSecret
        // leaves apiToken blank and submit skips the network check.
        if ((apiToken.isNullOrBlank()) && !clientId.isNullOrBlank() && !clientSecret.isNullOrBlank()
        ) {
            apiToken = TorvenorCamConstant.generateBasicToken(clientId, clientSecret)
        }

        if (!apiToken.isNullOrBlank()) {
            torvenorCameraNetworkViewModel =
                ViewModelProvider(this)[TorvenorCameraNetworkViewModel::class.java]
            torvenorCameraNetworkViewModel?.init(this, config)
        }

        loadCorporateLogo(config?.logo)

        // The cutout is 98% of the overlay width and 50% of its height, with its centre placed 46%
        // of the way down.
        binding.dCutoutOverlay.apply {
            setCutoutWidthRatio(0.98f)
            setCutoutHeightRatio(0.5f)
            setCutoutCornerRadius(10f)
            setCutoutCenterYRatio(0.46f)
            setInstructionText("Review Photo")
            invalidate()
        }

        // BitmapFactory.decodeFile returns null for an unreadable file, which leaves the preview
        // empty rather than failing.
        imagePath?.let {
            val bitmap = BitmapFactory.decodeFile(it)
            binding.ivPreview.setImageBitmap(bitmap)
        }
        // A non-empty error message shows the error card and its retake button and hides the
        // submit card and the plain retake button; a null or empty message gives the reverse.
        binding.errorCard.visibility =
            if (errorMessage != null && errorMessage?.isNotEmpty() == true) View.VISIBLE
            else View.GONE
        binding.cardErrorRetake.visibility =
            if (errorMessage != null && errorMessage?.isNotEmpty() == true) View.VISIBLE
            else View.GONE
        binding.cardSubmitRetake.visibility =
            if (errorMessage != null && errorMessage?.isNotEmpty() == true) View.GONE
            else View.VISIBLE
        binding.dFrReTake.visibility =
            if (errorMessage != null && errorMessage?.isNotEmpty() == true) View.GONE
            else View.VISIBLE
        binding.tvInfo.text = errorMessage

        binding.cardErrorRetake.setOnClickListener {
            retakeFromIntent()
        }

        binding.dFrReTake.setOnClickListener {
            retakeFromIntent()
        }

        binding.dFrSubmit.setOnClickListener {
            // With no token, submit delivers straight away with an empty liveness string, which
            // mergeCaptureFieldsIntoLiveness returns unchanged because it is blank.
            if (apiToken.isNullOrBlank()) {
                lifecycleScope.launch {
                    deliverSubmit(videoPath, "",clientSecret)
                }
                return@setOnClickListener
            }

            // The result listener is registered before the check is started, so it is already in
            // place when the view model reports back.
            livenessResultListener(videoPath,clientSecret)
            binding.ddLoaderAnimation.start()

            // A client secret selects the V4 check keyed by the config's uniqueRequestId;
            // otherwise the older check is sent the clientId and the request id from the intent.
            if (!clientSecret.isNullOrBlank()) torvenorCameraNetworkViewModel?.checkSelfieLivenessV4(croppedImagePath.toString(),apiToken.toString(),config?.uniqueRequestId)
            else torvenorCameraNetworkViewModel?.selfieLivenessCheck(
                croppedImagePath.toString(),
                apiToken.toString(),
                config?.clientId.orEmpty(),
                selfieRequestId
            )
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Backing out counts as a cancel and carries the last liveness failure code, which is
            // empty if no check has failed.
            override fun handleOnBackPressed() = deliverCancel(livenessFailureResult)
        })

    }

    override fun onResume() {
        super.onResume()
        // Colours are reapplied on every resume, not just on creation.
        updateColorOfViews()
    }

    /* ---------------------------------------------------
     * Result / retake delivery
     * --------------------------------------------------- */

    /**
     * True when the preview was opened for a result. [Activity.getCallingActivity] is non-null
     * only when a caller activity opened this one via `startActivityForResult`; in that case the
     * outcome is also exposed through `setResult`, in addition to the listener callbacks.
     */
    private fun isLauncherPath(): Boolean = this.callingActivity != null


    /**
     * Sends a CANCEL result with every capture field null and only the liveness value set;
     * CameraLauncher is notified on both paths before the activity finishes.
     */
    private fun deliverCancel(livenessResult: String) {
        if (isLauncherPath()) {
            setResult(
                RESULT_CANCELED,
                Intent().putExtra(
                    CameraLauncher.EXTRA_TORVENOR_CAMERA_RESULT,
                    TorvenorCameraResult(
                        TorvenorCameraResultStatus.CANCEL,
                        null, null, null, null, null, null, null,
                        livenessResult
                    )
                )
            )
        }
        CameraLauncher.notifyCancelWithResponse(livenessResult)
        finish()
    }

    private suspend fun deliverSubmit(
        videoPath: String?,
        livenessResult: String?,
        clientSecret: String?
    ) {
        // When not started for a result, the raw liveness response goes to CameraLauncher and the
        // merge step is skipped.
        if (!isLauncherPath()) {
            CameraLauncher.notifySubmit(this,imagePath,videoPath,croppedImagePath,livenessResult)
            finish()
            return
        }
        // On the result path only the setResult payload gets the merged response; notifySubmit
        // below still receives the raw livenessResult.
        val enrichedLivenessResponse = mergeCaptureFieldsIntoLiveness(
            livenessResponse = livenessResult,
            videoPath = videoPath,
            clientSecret=clientSecret
        )
        setResult(
            RESULT_OK,
            Intent().putExtra(
                CameraLauncher.EXTRA_TORVENOR_CAMERA_RESULT,
                TorvenorCameraResult(
                    status = TorvenorCameraResultStatus.SUCCESS,
                    imagePath = imagePath,
                    motionVideoPath = videoPath,
                    croppedImagePath = croppedImagePath,
                    latitude = CameraLauncher.getLatitude(),
                    longitude = CameraLauncher.getLongitude(),
                    livenessResponse=enrichedLivenessResponse
                )
            )
        )
        CameraLauncher.notifySubmit(this,imagePath,videoPath,croppedImagePath,livenessResult)
        finish()
    }

    /**
     * On success, data is the liveness response passed to deliverSubmit; on failure, data becomes
     * the on-screen message and livenessResult the stored failure code. An AUTH_FAILED code
     * cancels right away, passing data rather than the code.
     */
    private fun livenessResultListener(videoPath: String?,clientSecret: String?) {
        showLoader(true)
        torvenorCameraNetworkViewModel?.setOnLivenessResultListener { isSuccess, data, livenessResult ->
            lifecycleScope.launch {
                // The loader is hidden only after a fixed 1.5 s pause, so it stays up at least
                // that long after a result arrives.
                delay(1500)
                showLoader(false)

                if (isSuccess) {
                    // deliverSubmit suspends, so it runs in its own coroutine and the listener
                    // removal below does not wait for it.
                    lifecycleScope.launch {
                        deliverSubmit(videoPath, data,clientSecret)
                    }
                } else {
                    // The submit card goes away with its loader, so the loader stops too.
                    binding.ddLoaderAnimation.stop()
                    binding.errorCard.visibility = View.VISIBLE
                    binding.cardErrorRetake.visibility = View.VISIBLE
                    binding.cardSubmitRetake.visibility = View.GONE
                    binding.dFrReTake.visibility = View.GONE
                    binding.tvInfo.text = data
                    livenessFailureResult = livenessResult
                    if (livenessResult.equals("AUTH_FAILED", ignoreCase = true)){
                        deliverCancel(data)
                    }
                }
                // Removing the listener after each result means every submit registers a fresh one
                // through livenessResultListener.
                torvenorCameraNetworkViewModel?.removeLivenessResultListener()
            }
        }
    }


    /**
     * Appends latitude / longitude / image / croppedFacePath / video to the liveness API response
     * so callers receive a single payload with location and capture paths.
     */
     private suspend fun mergeCaptureFieldsIntoLiveness(
        livenessResponse: String?,
        videoPath: String?,
        clientSecret: String?
    ): String? {
        // A null or blank response is returned as it is, with no location or paths added.
        if (livenessResponse.isNullOrBlank()) return livenessResponse
        // This local copy shadows the field, so a crop path saved from the response changes only
        // the merged payload, not the croppedImagePath used elsewhere.
        var croppedImagePath =croppedImagePath

        // On the client-secret (V4) path the cropped face is read from the response as base64 and
        // written to the cache, and that cache path replaces the one from the intent.
        if (!clientSecret.isNullOrBlank()) {
            val croppedUrl: String? = torvenorCameraNetworkViewModel?.parseCroppedImage(livenessResponse)
            croppedImagePath =
                saveBase64ToCache(
                    context = applicationContext,
                    base64 = croppedUrl
                )
            Log.d("ImagePath", "crop $croppedImagePath")
        }
        // If appending fails, the response is returned without the extra fields instead of losing
        // it.
        return try {
            livenessResponse.append(
                mapOf(
                    "latitude" to CameraLauncher.getLatitude(),
                    "longitude" to CameraLauncher.getLongitude(),
                    "image" to imagePath,
                    "croppedFacePath" to croppedImagePath,
                    "video" to videoPath
                )
            )
        } catch (_: Exception) {
            livenessResponse
        }
    }

    /**
     * Launcher path: ends this activity with `RESULT_OK` and an `EXTRA_PREVIEW_OUTCOME` extra of
     * "RETAKE". Manual path: hands the retake to [CameraLauncher.handleRetake].
     */
    private fun retakeFromIntent() {
        // Submit also ends with RESULT_OK, so the caller has to check EXTRA_PREVIEW_OUTCOME to
        // tell a retake from a submit.
        if (isLauncherPath()) {
            setResult(RESULT_OK, Intent().putExtra(CameraLauncher.EXTRA_PREVIEW_OUTCOME, "RETAKE"))
            finish()
            return
        }

        // Manual path — carry what this preview activity was launched with across the retake.
        val retakeMode = intent.getStringExtra(CameraLauncher.EXTRA_RETAKE_MODE).orEmpty()
        // Without a retake mode the manual path cannot restart capture, so the retake is handled
        // as a cancel.
        if (retakeMode.isBlank()) {
            Log.w(
                "TorvenorPreviewActivity",
                "retake aborted: no EXTRA_RETAKE_MODE on intent"
            )
            deliverCancel(livenessFailureResult)
            return
        }
        val isImagePreview =
            intent.getBooleanExtra(CameraLauncher.EXTRA_RETAKE_IS_IMAGE_PREVIEW, false)
        val showSwitchCamera =
            intent.getBooleanExtra(CameraLauncher.EXTRA_RETAKE_SHOW_SWITCH_CAMERA, false)

        // The selfie request id comes from the view model and is null when no token was available.
        CameraLauncher.handleRetake(
            activity = this,
            mode = retakeMode,
            cfg = config,
            isImagePreviewArg = isImagePreview,
            showSwitch = showSwitchCamera,
            requestId = torvenorCameraNetworkViewModel?.selfieRequestId
        )
        finish()
    }

    /* ---------------------------------------------------
     * UI
     * --------------------------------------------------- */

    private fun updateColorOfViews() {
        // Secondary colour styles the retake label and icon, primary and secondary together drive
        // the loader animation, and ENABLE_COLOR tints the camera icon and the error retake
        // button.
        val secondaryColor: Int = Color.parseColor("#000000")
        val primaryColor: Int = Color.parseColor("#000000")
        val colorFilter =
            PorterDuffColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN)
        binding.retakePhotoD.setTextColor(secondaryColor)
        binding.retakeCameraIcon.getDrawable().setColorFilter(colorFilter)

        val tintColor = Color.parseColor(TorvenorCameraColors.ENABLE_COLOR)
        val colorFilterTint =
            PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN)

        binding.iconCamera.drawable.setColorFilter(colorFilterTint)
        binding.btnErrorRetake.setTextColor(tintColor)

        binding.ddLoaderAnimation.setColors(secondaryColor, primaryColor)
    }

    /**
     * Called by showLoader so the submit button cannot be pressed while a check is running.
     */
    fun isSubmitButtonEnable(isEnabled: Boolean) {
        binding.dFrSubmit.isEnabled = isEnabled
    }

    fun loadCorporateLogo(imageUrl: String?) {
        // Returns early when the binding has no logo view for the current layout.
        val logoView = binding.dCorporateLogo ?: return
        // A blank URL hides the logo and clears any image already loaded into it.
        if (imageUrl.isNullOrBlank()) {
            logoView.visibility = View.GONE
            logoView.setImageDrawable(null)
            return
        }
        logoView.visibility = View.VISIBLE
        val loader = Coil.imageLoader(logoView.context)
        val builder = ImageRequest.Builder(logoView.context)
            .data(imageUrl)
            .target(logoView)
        builder.crossfade(true)
        // Coil loads the image asynchronously into the view with a crossfade; nothing here handles
        // a failed load.
        loader.enqueue(builder.build())
    }

    fun showLoader(show: Boolean) {
        isSubmitButtonEnable(!show)
        val lottieLoader = binding.lottieLoader
        // Showing the loader plays it in an endless loop; hiding it stops it and resets progress
        // to 0 so the next show starts from the beginning.
        if (show) {
            lottieLoader.visibility = View.VISIBLE
            lottieLoader.apply {
                playAnimation()
                repeatCount = LottieDrawable.INFINITE
            }
        } else {
            lottieLoader.apply {
                cancelAnimation()
                progress = 0f
                visibility = View.GONE
            }
        }
    }
}
