/*
 * Hosts the SDK's web flow in a WebView and bridges the page to native Android screens,
 * permissions, file pickers and capture modules. Most activity-result launchers are registered as
 * fields, and each one answers a pending page request: the file-chooser callback stored in
 * viewModel.filePathCallback, a WebView PermissionRequest, a geolocation callback, or a JavaScript
 * function called with loadUrl or evaluateJavascript. Loading runs through the observable
 * viewModel.url: setting it reloads the WebView, and a 40-second CountDownTimer shows the error
 * screen unless progress passes 10 or the page finishes. Observers, the network callback and the
 * broadcast receiver are added in onCreate or onStart and removed in onDestroy. Every exit goes
 * through close, which posts a "torvenor_result" fragment result to the activity.
 */
package `in`.torvenor.sdk.gateway.ui

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.DocumentsContract
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope

import com.torvenor.torvenor_permissions.PermissionsActivity
import com.torvenor.torvenor_permissions.getCurrentLocationNative

import `in`.torvenor.sdk.gateway.TorvenorActivity
import `in`.torvenor.sdk.gateway.R
import `in`.torvenor.sdk.gateway.aadhaar_intent.AadhaarIntentHelper
import `in`.torvenor.sdk.gateway.binding.loadUrl
import `in`.torvenor.sdk.gateway.databinding.TorvenorWebviewBinding
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.interfaces.AndroidSdkListener
import `in`.torvenor.sdk.gateway.interfaces.FeatureEventListenerImpl
import `in`.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface
import `in`.torvenor.sdk.gateway.interfaces.GatewayEventListener
import `in`.torvenor.sdk.gateway.model.JSInterface
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import `in`.torvenor.sdk.gateway.util.TorvenorKeyboardInsetsHandler
import `in`.torvenor.sdk.gateway.viewmodel.TorvenorViewModel
import `in`.torvenor.sdk.gateway.viewmodel.WebViewModel

import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Implements WebViewCallback, so the WebView clients held in the view model forward page events to
 * the overrides below, and acts as the WebView's DownloadListener for data-URL downloads.
 */
internal open class WebviewFragment: BaseFragment(R.layout.torvenor_webview), WebViewCallback, DownloadListener {

    /**
     * Shared with the host activity, so its config, including the theme colours used on the error
     * screen, is the activity's own instance.
     */
    internal val torvenorViewModel: TorvenorViewModel by activityViewModels()
    open val viewModel: WebViewModel by viewModels()
    /**
     * Null until onViewCreated binds the persistent view; every use goes through safe calls, so
     * work that runs before binding does nothing to the UI.
     */
    var binding: TorvenorWebviewBinding? = null
    /**
     * Page-load watchdog: initialiseTimeOutObject replaces it on each load, and progress above 10,
     * onPageFinished, showWebViewError and onDestroy cancel it.
     */
    internal var timeout: CountDownTimer? = null
    private var webViewErrorDialog: AlertDialog? = null
    private var cancelDialog: AlertDialog? = null
    /**
     * Child WebView created by onCreateWindow for pop-ups; the back handler destroys it when it
     * closes the pop-up layer.
     */
    var webViewPopup: android.webkit.WebView? = null
    var onBackPressedCallback: OnBackPressedCallback? = null
    /**
     * Holds the delayed error-screen job from onReceivedError so that a newer error cancels the
     * older one, and only the last error within two seconds is shown.
     */
    private var pageLoadErrorJob: Job? = null
    private var storageSelectionDialog: AlertDialog? = null
    private var featureEventListenerImpl: FeatureEventListenerImpl? = null

    /**
     * Like every launcher here, it is registered at field initialisation, because the Activity
     * Result API requires registration before the fragment reaches STARTED. It completes the
     * geolocation prompt that onGeolocationPermissionsShowPrompt stored in the view model.
     */
    private val locationPermissionsActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Grants the stored origin; the last argument false means WebView does not retain the
            // decision, so the page is asked again next time.
            viewModel.geoLocationPermissionCallback?.invoke(
                viewModel.geoLocationOrigin,
                true,
                false
            )
            // Clearing the flag lets later geolocation prompts launch PermissionsActivity again;
            // until then onGeolocationPermissionsShowPrompt only stores the callback.
            isAwaitingPermissionsResponse = false
        } else {
            viewModel.geoLocationPermissionCallback?.invoke(
                viewModel.geoLocationOrigin,
                false,
                false
            )
            // The denial follow-up is a suspend call, so it runs in the view lifecycle's scope and
            // is cancelled with the view.
            viewLifecycleOwner.lifecycleScope.launch { locationPermissionDenied(this@WebviewFragment, result) }
        }
    }

    /**
     * Second step of getGeolocation: once PermissionsActivity reports OK, the device location is
     * fetched natively and given to currentLocationCallback with this result.
     */
    private val captureLocationLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                getCurrentLocationNative(
                    requireActivity(),
                    currentLocationCallback(this, result)
                )
            } else {
                viewLifecycleOwner.lifecycleScope.launch { locationDenied(this@WebviewFragment, result) }
            }
        }


    /**
     * Answers the WebView PermissionRequest stored by onRequestPermission. On OK it grants every
     * resource the page asked for, including any that had no Android permission mapped.
     */
    private val permissionsActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.callbackPermissionRequest?.grant(viewModel.callbackPermissionRequest?.resources)
        } else {
            viewModel.callbackPermissionRequest?.deny()
        }
    }

    /**
     * Created anew by each startAadhaarFlow call; the two launchers below forward their results to
     * whichever helper is current and do nothing while it is null.
     */
    private var aadhaarIntentHelper: AadhaarIntentHelper? = null

    private val mAadhaarActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            aadhaarIntentHelper?.handleMAadhaarActivityResult(result)
        }

    private val playStoreLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { _ ->
            aadhaarIntentHelper?.handlePlayStoreResult()
        }

    /**
     * Shared result handler for native feature modules. It routes on the "module" string extra,
     * which is compared with ModuleType names, and each branch either answers the pending file
     * chooser, calls a page JavaScript function, or ends the SDK through close.
     */
    private val activityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            val responseCode = result.resultCode
            val module: String? = data?.getStringExtra("module")
            // Both e-sign module types share one branch: -1000 or RESULT_OK hand
            // signCompletionResponse to the page, and any other code reads "failingBundle" and
            // closes the SDK.
            if (module == ModuleType.ESIGN_OTP.toString() || module == ModuleType.ESIGN_BIOMETRICS.toString()) {
                if (responseCode == -1000 || responseCode == Activity.RESULT_OK) {
                    val signCompletionResponse = data?.getStringExtra("signCompletionResponse")
                    Log.e("TestDalvetix", "signCompletionResponse $signCompletionResponse")
                    Handler(Looper.getMainLooper()).post {
                        // The response is inserted unquoted, so the page receives it as a
                        // JavaScript expression, such as an object literal, and not as a string.
                        binding?.webView?.loadUrl("javascript:androidEsignComplete($signCompletionResponse)")
                    }
                } else {
                    val bundle: Bundle? = data!!.getBundleExtra("failingBundle")
                    // Absent bundle or key falls back to 1002 for both codes, and the message
                    // falls back to the TORVENOR_PERMISSIONS_REQUIRED text.
                    val response_code = bundle?.getInt("response_code", 1002) ?: 1002
                    val message: String =
                        (bundle?.getString("message") ?: TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.getMessage())!!
                    val errorCode = bundle?.getInt("error_code", 1002) ?: 1002
                    var failingUrl = bundle?.getString("failing_url")
                    // An empty failing URL is replaced with the current SDK URL; a null one is
                    // passed on, and close applies the same empty-string rule again.
                    if (failingUrl?.isEmpty() == true)
                        failingUrl = viewModel.getUrl(torvenorViewModel, requireContext())
                    val permissions = bundle?.getString("permissions")
                    close(response_code, message, errorCode, failingUrl, permissions)
                }
            } else if (module == ModuleType.KYC_OFFLINE.toString()) {
                // Clearing okycFlow means the next onShowFileChooser takes the normal capture path
                // and does not show the offline-KYC choice dialog.
                viewModel.okycFlow = false
                if (responseCode == Activity.RESULT_OK) {
                    val okycResponse = data!!.getBundleExtra("okycResponse")
                    val shareCode = okycResponse?.getString("share_code") ?: ""
                    // From API 33 the typed getParcelable overload is used, and the deprecated
                    // untyped one is used below it; the same split appears for every Uri extra in
                    // this handler.
                    val fileUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        okycResponse?.getParcelable(
                            "aadhaar_xml", Uri::class.java
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        okycResponse?.getParcelable("aadhaar_xml")
                    }
                    if (fileUri != null) {
                        // The Aadhaar XML file answers the file input that opened the offline-KYC
                        // flow; with no file, a toast is shown and the chooser gets an empty array
                        // so the page request still ends.
                        viewModel.filePathCallback?.onReceiveValue((arrayOf(fileUri)))
                    } else {
                        Toast.makeText(
                            requireContext(), okycResponse?.getString("message")
                                ?: "Something went wrong", Toast.LENGTH_SHORT
                        ).show()
                        viewModel.filePathCallback?.onReceiveValue((arrayOf()))
                    }

                    // The response code is sent as a quoted string, and JSONObject.quote escapes
                    // the message and share code into valid JavaScript string literals; a missing
                    // message becomes the text "null".
                    binding?.webView?.loadUrl("javascript:offlineKycSDKCallback('${okycResponse?.getInt("response_code")}',${JSONObject.quote("${okycResponse?.getString("message")}")}, ${JSONObject.quote(shareCode)})")
                } else {
                    viewModel.filePathCallback?.onReceiveValue((arrayOf()))
                }
            } else if (module == ModuleType.KYC_ML.toString() || module == ModuleType.KYC_NATIVE.toString()) {
                // run provides a label, so return@run leaves only this branch of the result
                // handler and not the whole lambda.
                run {
                    if (responseCode == Activity.RESULT_OK) {
                        val mediaUris = ArrayList<Uri>()
                        // Extracting Uris from data
                        val mediaFileUri =
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                                data!!.extras?.getParcelable(
                                    "mediaFileUri", Uri::class.java
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                data!!.extras?.getParcelable("mediaFileUri")
                            }
                        val croppedFileUri =
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                                data.extras?.getParcelable("croppedFileUri", Uri::class.java)
                            } else {
                                @Suppress("DEPRECATION")
                                data.extras?.getParcelable("croppedFileUri")
                            }
                        val videoUri =
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                                data.extras?.getParcelable("selfieVideo", Uri::class.java)
                            } else {
                                @Suppress("DEPRECATION") data.extras?.getParcelable("selfieVideo")
                            }
                        // Order sent to the page is media, video, cropped, skipping nulls; for
                        // example, with a media and a cropped Uri but no video, the callback gets
                        // [media, cropped].
                        arrayOf(mediaFileUri, videoUri, croppedFileUri).forEach { uri ->
                            if (uri != null) {
                                mediaUris.add(uri)
                            }
                        }
                        if (mediaUris.isNotEmpty()) {
                            viewModel.filePathCallback?.onReceiveValue(mediaUris.toTypedArray())
                            return@run
                        } else {
                            viewModel.filePathCallback?.onReceiveValue((arrayOf()))
                            return@run
                        }
                    } else if (responseCode == 1002 || responseCode == 1010 || responseCode == -1000) {
                        val bundle = data!!.getBundleExtra("bundle")
                        val intent = Intent()
                        val eventJson = JSONObject().apply {
                            put("message", bundle?.getString("message"))
                        }
                        val gatewayEvent = GatewayEvent(data = eventJson)
                        intent.action = "in.torvenor.sdk.gateway.event"
                        intent.putExtra("updateGatewayEvent", gatewayEvent.toString())
                        intent.setPackage(requireActivity().packageName)
                        requireActivity().sendBroadcast(intent)
                        viewModel.filePathCallback?.onReceiveValue((arrayOf()))
                        return@run
                    } else if (responseCode == TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode) {
                        val bundle: Bundle? = data!!.getBundleExtra("bundle")
                        val response_code = bundle?.getInt("response_code", 1002) ?: 1002
                        val message: String =
                            (bundle?.getString("message") ?: TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.getMessage())!!
                        val errorCode = bundle?.getInt("error_code", 1002) ?: 1002
                        var failingUrl = bundle?.getString("failing_url")
                        if (failingUrl?.isEmpty() == true)
                            failingUrl = viewModel.getUrl(torvenorViewModel, requireContext())
                        val permissions = bundle?.getString("permissions")
                        close(response_code, message, errorCode, failingUrl, permissions)
                    } else {
                        val bundle = data!!.getBundleExtra("bundle")
                        val response_code = bundle?.getInt("response_code", 1002) ?: 1002
                        val message: String =
                            (bundle?.getString("message") ?: TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.getMessage())!!
                        val errorCode = bundle?.getInt("error_code", 1002) ?: 1002
                        var failingUrl = bundle?.getString("failing_url")
                        if (failingUrl?.isEmpty() == true) {
                            failingUrl = viewModel.getUrl(torvenorViewModel, requireContext())
                        }
                        val permissions = bundle?.getString("permissions")
                        close(response_code, message, errorCode, failingUrl, permissions)
                    }

                }
            } else if (module == ModuleType.ESIGN_MANDATE.toString()) {
                if (responseCode == Activity.RESULT_OK) {
                    // toString turns a missing extra into the text "null", which the page then
                    // receives as a JavaScript null.
                    val upiFailureResponse = data!!.getStringExtra("upiFailureObj").toString()
                    Handler(Looper.getMainLooper()).post {
                        binding?.webView?.loadUrl("javascript:getUpiFailureFromMobileSDK($upiFailureResponse)")
                    }
                }
            } else if (module == ModuleType.E_KYC_SETU.toString()) {
                // The OTP-request receiver is only needed while the E_KYC_SETU module runs, so it
                // is removed as soon as that module returns, whatever the result code.
                unregisterReceiver()
                if (responseCode == Activity.RESULT_OK) {
                    val isSuccess = data!!.getBooleanExtra("status", false)
                    val mode = data.getStringExtra("mode")
                    // On success the JSON goes to a different page function per mode, "OTP" or
                    // "FACE"; any other mode, or a false status, sends nothing.
                    if (isSuccess) {
                        try {
                            val kycJson = data.getStringExtra("setuJson")
                            Log.e("CheckMode", "ekycSetuResultListener if mode $mode data: $kycJson")
                            if (mode == "OTP") {
                                Handler(Looper.getMainLooper()).post {
                                    binding?.webView?.loadUrl("javascript:androidKycSetuComplete($kycJson)")
                                }
                            } else if (mode == "FACE") {
                                Handler(Looper.getMainLooper()).post {
                                    binding?.webView?.loadUrl("javascript:androidKycSetuFaceAuthComplete($kycJson)")
                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                } else {
                    // A non-OK result still hands the module's JSON to the OTP completion
                    // function, so the page is told about the failure.
                    val json = data!!.getStringExtra("setuJson")
                    Log.e("CheckMode", "ekycSetuResultListener else $json")
                    Handler(Looper.getMainLooper()).post {
                        binding?.webView?.loadUrl("javascript:androidKycSetuComplete($json)")
                    }
                }
            } else if (module == ModuleType.TWO_WAY_VIDEO_KYC.toString() && responseCode == Activity.RESULT_OK) {
                val permission = data!!.getStringExtra("permission")
                val isMeetingEnded = data.getBooleanExtra("meetingEnd", false)

                // A permission extra takes priority: when one is present, a meeting-end flag in
                // the same result is not reported.
                when {
                    permission != null -> {
                        val isGranted = data.getBooleanExtra("granted", false)
                        Handler(Looper.getMainLooper()).post {
                            binding?.webView?.loadUrl("javascript:permissionCheckResult($isGranted)")
                        }
                    }

                    isMeetingEnded -> {
                        val reason = data.getStringExtra("terminationReason")
                        val status = data.getBooleanExtra("kycStatus", false)
                        Handler(Looper.getMainLooper()).post {
                            // The termination reason is quoted as a string, where a null reason
                            // becomes "null", while the status is sent as a bare boolean.
                            binding?.webView?.loadUrl("javascript:meetingEnd(${JSONObject.quote("$reason")}, $status)")
                        }
                    }
                }
            } else if (module == null) {
                // A module closed without a result (Back, for one): the page's file chooser still waits for an answer.
                runCatching { viewModel.filePathCallback?.onReceiveValue(arrayOf()) }
                // Clearing the callback stops later results from answering a request that is
                // already closed.
                viewModel.filePathCallback = null
            }
        }
    /**
     * Completes the save flow begun by onFileDownload: the cached file in viewModel.downloadedFile
     * is copied byte by byte into the document the user picked.
     */
    private var fileSaveActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK && viewModel.downloadedFile != null) {
                try {
                    // The whole file is read into memory before writing, and any I/O failure is
                    // only printed, so the chosen document may stay empty.
                    it.data?.data?.also { uri ->
                        requireContext().contentResolver.openOutputStream(uri).also { outputStream ->
                            outputStream?.write(
                                FileInputStream(
                                    viewModel.downloadedFile
                                ).use { it.readBytes() }
                            )
                        }?.close()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    /**
     * Registered in onStart for this app only, it relays OTP requests from the E_KYC_SETU module
     * to the page while that module is in front, using "{}" when the extra is missing.
     */
    private var setuBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e("CheckMode", "onReceive call")
            if (intent != null && intent.action.equals("com.torvenor.ekycSetu.event")) {
                val kycJson = intent.getStringExtra("setuJson") ?: "{}"
                Log.e("CheckMode", "Receiver  $kycJson")
                Handler(Looper.getMainLooper()).post {
                    binding?.webView?.loadUrl("javascript:androidKycSetuOtpRequest($kycJson)")
                }
            }
        }
    }

    /**
     * Data-binding callbacks can fire off the main thread, so each observer below re-posts its UI
     * work onto the main dispatcher of the fragment lifecycle.
     */
    private val progressChangeObservable = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, i: Int) {
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                onLoadingChanged(observable, this@WebviewFragment)
            }
        }
    }

    /**
     * Any change to viewModel.url reloads the WebView; this observer is the only path from a url
     * change to a load.
     */
    private val loadUrlObservable = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, i: Int) {
            loadWebviewWithGivenUrl()
        }
    }

    private val loadingMsgObservable = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, i: Int) {
            val message = (observable as ObservableField<*>).get() as String
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                onLoadingMessageChanged(this@WebviewFragment, message)
            }
        }
    }

    private val internetObservable = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, i: Int) {
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                onInternetChanged(observable, this@WebviewFragment)
            }
        }
    }

    private val progressObservable = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(observable: Observable?, i: Int) {
            val progress = (observable as ObservableInt).get()
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                updateProgress(this@WebviewFragment, progress)
                // Progress above 10 counts as a live page: the timeout is dropped and the WebView
                // replaces the progress layout, as long as the fragment still has a view.
                if (progress > 10 && view != null) {
                    timeout?.cancel()
                    binding?.progressBarLayout?.visibility = View.GONE
                    binding?.webView?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Set while PermissionsActivity is open for geolocation, so repeated page prompts do not stack
     * further permission screens.
     */
    internal var isAwaitingPermissionsResponse = false

    /**
     * Generic chooser result: when there is no data Uri, including a cancel, the page gets an
     * empty array and not null; otherwise parseResult turns the result into Uris.
     */
    private val fileChooserActivity = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.data?.data != null) {
            val callBackUri: Array<Uri>? = WebChromeClient.FileChooserParams.parseResult(
                result.resultCode, result.data
            )
            viewModel.filePathCallback?.onReceiveValue(callBackUri)
        } else {
            viewModel.filePathCallback?.onReceiveValue((arrayOf()))
        }
    }
    /**
     * Registered in createInternetConnectivityObserver during onCreate and unregistered in
     * onDestroy; both events hop to the main thread before reaching the handlers.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                onNetworkAvailable(this@WebviewFragment)
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            lifecycle.coroutineScope.launch(Dispatchers.Main) {
                onNetworkLost(this@WebviewFragment)
            }
        }
    }

    /**
     * Set by onShowFileChooser from the accept types and read later by croppingFileChooserActivity
     * to decide whether the picked file goes through cropping.
     */
    private var isImageFile: Boolean = false
    var cropperFeature: FeatureRegistrationInterface? = null

    /**
     * Picker result for captureId and launchFilePicker: for an image only the first picked Uri is
     * cropped, other files go straight to the page, and an empty or cancelled pick answers an
     * empty array.
     */
    private val croppingFileChooserActivity = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        viewModel.filePathCallback?.let { callback: ValueCallback<Array<Uri>> ->
            WebChromeClient.FileChooserParams.parseResult(
                result.resultCode, result.data
            )?.takeIf { it.isNotEmpty() }?.let { uris ->
                if (isImageFile) {
                    uris.firstOrNull()?.let {
                        launchCropImage(it)
                    }
                } else {
                    callback.onReceiveValue(uris)
                }
            } ?: callback.onReceiveValue(arrayOf())
        }
    }

    /**
     * The crop module answers the pending chooser itself through its completion and onCancel
     * callbacks; a null cropped Uri is passed on as null. fileChooserActivity is handed over as
     * the module's launcher.
     */
    private fun launchCropImage(uri: Uri) {
        val cropperFeature =
            AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.CROP_IMAGE)
        if (cropperFeature != null) {
            Log.e("Cropped_image", "launchCropImage $cropperFeature $uri")
            cropperFeature.launchModule(
                activity = requireActivity(), config = mapOf<String, Any?>(
                    "imagePath" to uri, "completion" to { croppedUri: Uri? ->
                        viewModel.filePathCallback?.onReceiveValue(croppedUri?.let { arrayOf(it) })
                    }, "onCancel" to {
                        viewModel.filePathCallback?.onReceiveValue(arrayOf())
                    }), launcher = fileChooserActivity
            )
        } else {
            // Without a crop module nothing answers filePathCallback on this path.
            Log.e("Cropped_image", "launchCropImage $cropperFeature ")

        }
    }

    /**
     * For images the user picks between storage and the camera module; for anything else the
     * storage picker opens at once. Cancelling the dialog answers the page with an empty array.
     */
    private fun captureId(
        isImageFile: Boolean, cameraKitModule: FeatureRegistrationInterface?, mode: String
    ) {
        if (isImageFile){
            storageSelectionDialog = AlertDialog.Builder(requireActivity()).setMessage("Would you like to upload file from storage or camera?")
                .setPositiveButton("File Storage") { _, _ ->
                launchFilePicker(isImageFile, cameraKitModule)
                    storageSelectionDialog?.dismiss()
                }.setNegativeButton("camera_capture") { _, _ ->
                    startTorvenorCaptureKit(cameraKitModule, mode)
                    storageSelectionDialog?.dismiss()
                }.show()
            storageSelectionDialog?.setOnCancelListener {
                viewModel.filePathCallback?.onReceiveValue(arrayOf())
                storageSelectionDialog?.dismiss()
            }
        }else{
            launchFilePicker(isImageFile, cameraKitModule)
        }
    }

    private fun launchFilePicker(
        isImageFile: Boolean, cameraKitModule: FeatureRegistrationInterface?
    ) {
        // Records the camera module for later use; the picker itself only uses the MIME type
        // chosen below.
        cropperFeature = cameraKitModule
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        if (isImageFile) intent.setType("image/*") else intent.setType("video/*")
        croppingFileChooserActivity.launch(intent)
    }

    /**
     * Restarts the 40-second watchdog, disables pull-to-refresh until the load ends or fails,
     * hides the error screen, and loads the current url with the view model's JavaScript
     * interfaces attached.
     */
    private fun loadWebviewWithGivenUrl() {
        initialiseTimeOutObject()
        binding?.swipeRefreshContainer?.isEnabled = false
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            viewModel.timedOut = false
            binding?.torvenorErrorScreen?.errorScreenMain?.visibility = View.GONE
            val url = viewModel.url.get()
            Log.d(TAG, "loadWebviewWithGivenUrl: $url")
            binding?.webView?.visibility = View.VISIBLE
            binding?.progressBarLayout?.visibility = View.GONE
            binding?.webView?.let { webView ->
                loadUrl(webView, url, viewModel.jsInterfaces)
            }
        }
    }

    /**
     * Offline-KYC file input: storage opens the platform chooser, and "web" hands off to the
     * listener's OKYC flow. The dismiss listener answers an empty array unless one of those two
     * paths will answer later.
     */
    private fun oKycOptionSelect(fileChooserParams: WebChromeClient.FileChooserParams?) {
        var webFlowStarted = false
        storageSelectionDialog =
            AlertDialog.Builder(requireContext()).setMessage(R.string.okyc_web_file)
                .setPositiveButton(R.string.file_storage) { _, _ ->
                    fileChooserActivity.launch(fileChooserParams?.createIntent())
                    // The storage path counts as started because fileChooserActivity will answer
                    // the callback, so dismissing the dialog must not answer it first.
                    webFlowStarted = true
                    storageSelectionDialog?.dismiss()
                }.setNegativeButton(R.string.web) { _, _ ->
                    webFlowStarted = featureEventListenerImpl?.startOkycFlow() ?: false
                    storageSelectionDialog?.dismiss()
                }.show()
        storageSelectionDialog?.setOnDismissListener {
            if (!webFlowStarted)
                viewModel.filePathCallback?.onReceiveValue(arrayOf())
        }
    }

    /**
     * Runs the camera module in the given mode, "face" or "frame" from onShowFileChooser, with the
     * view model's camera config. Its completion answers the file chooser and clears the one-shot
     * feature type and camera config.
     */
    private fun startTorvenorCaptureKit(
        cameraKitModule: FeatureRegistrationInterface?, mode: String
    ) {
        if (cameraKitModule != null) {
            val callbackUris = mutableSetOf<Uri>()
            cameraKitModule.launchModule(
                activity = requireActivity(), config = mapOf<String, Any?>(
                    "mode" to mode,
                    "config" to viewModel.cameraObject,
                    "completion" to { imagePath: String?, videoPath: String?, croppedImagePath: String?, latitude: Double?, longitude: Double?, cropCoordinates: Rect?, statelessResponse: String? ->
                        listOf(imagePath, videoPath).forEach { path ->
                            if (!path.isNullOrEmpty()) {
                                // Image and video paths become file Uris; the set drops
                                // duplicates, so equal image and video paths yield one Uri, while
                                // null or empty paths are skipped.
                                val fileUri = Uri.fromFile(File(path))
                                callbackUris.add(fileUri)

                            }
                        }
                        updateCroppedCoordinates(cropCoordinates, croppedImagePath)
                        if (callbackUris.isNotEmpty()) {
                            viewModel.filePathCallback?.onReceiveValue(
                                callbackUris.toTypedArray()
                            )
                            // After a successful capture the device location is requested as well,
                            // through getGeolocation.
                            getGeolocation()
                        } else {
                            viewModel.filePathCallback?.onReceiveValue(arrayOf())
                        }
                        viewModel.featureType = null
                        viewModel.cameraObject = null
                    },
                    "onCancel" to fun() {
                        Log.e("HostWeb", "Camera module onCancel")
                        viewModel.filePathCallback?.onReceiveValue(arrayOf())
                    }))
        } else {
            Log.e("HostWeb", "Camera module not available")
        }
    }

    /**
     * Reads the whole file into memory and returns it as Base64 on one line with no wrapping; a
     * blank path or read failure gives null.
     */
    private fun convertUriToBase64(filePath: String?): String? {
        return if (filePath.isNullOrBlank()) {
            null
        } else {
            try {
                val imageBytes = File(filePath).readBytes()
                Base64.encodeToString(imageBytes, Base64.NO_WRAP)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Runs only when the camera module reported a crop rectangle. The page gets the cropped image
     * as a JPEG data URL plus left, top, right and bottom, for example (10, 20, 310, 420) for a
     * 300×400 crop at (10, 20).
     */
    private fun updateCroppedCoordinates(cropCoordinates: Rect?, croppedImageUri: String?) {
        cropCoordinates?.let {
            val base64ImageRaw = convertUriToBase64(croppedImageUri)
            if (base64ImageRaw == null) {
                Log.e(TAG, "Failed to convert image URI to Base64.")
                return@let
            }
            Log.d(TAG, "updateCroppedCoordinates: $base64ImageRaw")
            val cropImageJs =
                "javascript:getImageCropCoordinates('data:image/jpeg;base64,$base64ImageRaw', ${cropCoordinates.left}, ${cropCoordinates.top}, ${cropCoordinates.right}, ${cropCoordinates.bottom})"

            // Execute the JavaScript
            binding?.webView?.evaluateJavascript(cropImageJs) {
                Log.d(TAG, "JavaScript execution result: $it")
            }
            Log.d(
                TAG,
                "updateCroppedCoordinates: ${it.left}, ${it.top}, ${it.right}, ${it.bottom}"
            )
        }
    }

    private fun initListeners() {
        binding?.webView?.setDownloadListener(this)
        binding?.swipeRefreshContainer?.setOnRefreshListener {
            // Setting url to "about:blank" is how a reload is forced: the load of about:blank
            // reaches onPageStarted, which sets url back to the SDK URL. Because ObservableField
            // only notifies on a changed value, the detour through about:blank is what causes the
            // second notification.
            viewModel.url.set("about:blank")
        }
        binding?.torvenorErrorScreen?.reloadButton?.setOnClickListener {
            viewModel.url.set("about:blank")
        }
    }

    /**
     * Cancels any running timer first, so only one watchdog exists. The ticks every 10 seconds do
     * nothing, and after 40 seconds the load is stopped, pull-to-refresh is re-enabled and the
     * timeout error screen appears.
     */
    private fun initialiseTimeOutObject() {
        timeout?.cancel()
        timeout = object : CountDownTimer(40_000, 10_000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                binding?.swipeRefreshContainer?.isEnabled = true
                binding?.webView?.stopLoading()
                showWebViewError(
                    WebViewClient.ERROR_TIMEOUT, "net::ERR_CONNECTION_TIMED_OUT"
                )
            }
        }.start()
    }

    /**
     * Listens for any network with internet capability over Wi-Fi, cellular, Ethernet or VPN; if
     * there is no context or ConnectivityManager, no callback is registered.
     */
    private fun createInternetConnectivityObserver() {
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN).build()
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE)
        (manager as? ConnectivityManager)?.registerNetworkCallback(
            networkRequest, networkCallback
        )
    }

    /**
     * True only when the current WebView URL starts with one of the two SDK https hosts; a null
     * URL gives false. The back handler uses this to skip history navigation on those pages.
     */
    internal fun isTorvenorPage(): Boolean {
        return binding?.webView?.url?.startsWith("https://app.torvenor.in") == true || binding?.webView?.url?.startsWith(
            "https://ext.torvenor.in"
        ) == true
    }

    /**
     * Switches to the error screen on the main thread. The heading and icon come from maps keyed
     * by the WebViewClient error code, and one of two fixed hints is chosen by error group.
     */
    internal fun showWebViewError(errorStatus: Int, description: String?) {
        lifecycle.coroutineScope.launch(Dispatchers.Main) {
            binding?.swipeRefreshContainer?.isRefreshing = false
            binding?.webView?.visibility = View.GONE
            binding?.progressBarLayout?.visibility = View.GONE
            binding?.progressBar?.visibility = View.GONE
            binding?.torvenorErrorScreen?.errorScreenMain?.visibility = View.VISIBLE
            // The "net::" prefix is removed, so "net::ERR_CONNECTION_TIMED_OUT" is shown as
            // "ERR_CONNECTION_TIMED_OUT".
            binding?.torvenorErrorScreen?.errorCodeText?.text = description?.replace("net::", "")
            binding?.torvenorErrorScreen?.errorHeadingText?.text = viewModel.errorHeadingTextMap[errorStatus]
            viewModel.errorIconMap[errorStatus]?.let {
                binding?.torvenorErrorScreen?.errorPageIcon?.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(), it
                    )
                )
            }
            // WebViewClient.ERROR_* codes
            when (errorStatus) {
                // Codes in neither group, or codes with no map entry, keep whatever description,
                // heading or icon was already on the screen.
                WebViewClient.ERROR_UNSAFE_RESOURCE, WebViewClient.ERROR_TOO_MANY_REQUESTS,
                WebViewClient.ERROR_FILE_NOT_FOUND, WebViewClient.ERROR_FILE, WebViewClient.ERROR_BAD_URL,
                WebViewClient.ERROR_UNSUPPORTED_SCHEME, WebViewClient.ERROR_REDIRECT_LOOP,
                WebViewClient.ERROR_PROXY_AUTHENTICATION, WebViewClient.ERROR_AUTHENTICATION,
                WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> {
                    binding?.torvenorErrorScreen?.errorDescriptionText?.text =
                        "Please check your internet connection and try again"
                }

                WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, WebViewClient.ERROR_TIMEOUT, WebViewClient.ERROR_IO,
                WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_HOST_LOOKUP, WebViewClient.ERROR_UNKNOWN -> {
                    binding?.torvenorErrorScreen?.errorDescriptionText?.text =
                        "Try\n   1. Please check your internet connectivity.\n   2. Turn on/off airplane mode.\n   3. Reload the page and try again."
                }
            }
            timeout?.cancel()
            binding?.webView?.stopLoading()
            // A colour resource id above zero tints the reload button; the hex colour is applied
            // afterwards, so when both are set the hex value wins.
            if (torvenorViewModel.config?.theme?.primaryColor != null && torvenorViewModel.config?.theme?.primaryColor!! > 0) {
                val colorStateList = ContextCompat.getColorStateList(
                    requireContext(), torvenorViewModel.config?.theme?.primaryColor!!
                )
                binding?.torvenorErrorScreen?.reloadButton?.let {
                    ViewCompat.setBackgroundTintList(
                        it, colorStateList
                    )
                }
            }
            if (!TextUtils.isEmpty(torvenorViewModel.config?.theme?.primaryColorHex)) {
                val colorStateList = ColorStateList.valueOf(torvenorViewModel.config?.theme?.primaryColorHex!!.toColorInt())
                binding?.torvenorErrorScreen?.reloadButton?.let {
                    ViewCompat.setBackgroundTintList(
                        it, colorStateList
                    )
                }
            }
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, and the exception is swallowed, so
     * this can run both after the E_KYC_SETU result and again in onDestroy.
     */
    private fun unregisterReceiver() {
        try {
            requireActivity().unregisterReceiver(setuBroadcastReceiver)
        } catch (e: Exception) {
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from inside this app.
     */
    private fun registerReceiver() {
        ContextCompat.registerReceiver(
            requireActivity(), setuBroadcastReceiver, IntentFilter("com.torvenor.ekycSetu.event"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Ends the SDK flow by posting "torvenor_result" on the activity's fragment manager; the back
     * callback is disabled first, so later back presses no longer reach showCancel. An empty
     * failing URL becomes the current SDK URL, while a null one stays null.
     */
    open fun close(
        responseCode: Int, message: String, errorCode: Int, failingUrl: String?, permissions: String? = null
    ) {
        onBackPressedCallback?.isEnabled = false
        val bundle = Bundle().apply {
            putInt("responseCode", responseCode)
            putString("message", message)
            putInt("errorCode", errorCode)
            putString(
                "failingUrl",
                if (failingUrl?.isEmpty() == true) viewModel.getUrl(torvenorViewModel, requireContext()) else failingUrl
            )
            putString("permissions", permissions)
        }
        requireActivity().supportFragmentManager.setFragmentResult("torvenor_result", bundle)
    }

    /**
     * Sets the starting loading state and wires every view-model observable before any view
     * exists, so the url set in onViewCreated already triggers a load. The gateway-event
     * JavaScript interface re-broadcasts page events inside this app's package.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().enableEdgeToEdge()
        viewModel.loading.set(true)
        viewModel.loadingMessage.set(getString(R.string.starting_torvenor))
        viewModel.webViewCallback = this
        viewModel.loading.addOnPropertyChangedCallback(progressChangeObservable)
        viewModel.url.addOnPropertyChangedCallback(loadUrlObservable)
        viewModel.loadingMessage.addOnPropertyChangedCallback(loadingMsgObservable)
        viewModel.internet.addOnPropertyChangedCallback(internetObservable)
        viewModel.progress.addOnPropertyChangedCallback(progressObservable)
        viewModel.jsInterfaces.add(JSInterface("androidGatewayEventListener",
            GatewayEventListener(object : GatewayEventListener.EventListener {
                override fun onEvent(gatewayEvent: String) {
                    val intent = Intent()
                    intent.action = "in.torvenor.sdk.gateway.event"
                    intent.putExtra("updateGatewayEvent", gatewayEvent)
                    intent.setPackage(activity?.packageName)
                    activity?.sendBroadcast(intent)
                }
            })))

        // Back press order: an open pop-up is removed and destroyed first; otherwise pages outside
        // the SDK hosts go back in history while they can, and the cancel dialog covers everything
        // else.
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                binding?.webViewLayout?.apply {
                    if (childCount > 0) {
                        removeAllViews()
                        // Clearing loading and setting progress to 100 hides the progress UI that
                        // onCreateWindow turned on for the pop-up.
                        viewModel.loading.set(false)
                        viewModel.progress.set(100)
                        webViewPopup?.destroy()
                        return
                    }
                }
                /** Outside Torvenor pages the webView goes back while it can;
                 * otherwise the cancel dialogue is shown. */
                if (!isTorvenorPage() && binding?.webView?.canGoBack() == true) {
                    binding?.webView?.goBack()
                } else {
                    showCancel()
                }
            }
        }
        // Tied to the fragment's lifecycle, the callback is dropped automatically when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this, onBackPressedCallback!!
        )

        createInternetConnectivityObserver()
    }

    /**
     * Any exception while inflating the persistent view is reported with the WebView-not-installed
     * dialog, which offers a store update, and no view is returned.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return try {
            getPersistentView(inflater, container, R.layout.torvenor_webview)
        } catch (e: Exception) {
            openDialogForError(
                R.string.webview_error, R.string.webview_not_installed, true
            )
            null
        }
    }

    /**
     * Undoes the registrations from onCreate and onStart; the WebView is stopped and destroyed
     * here and not in onDestroyView, which matches the view being kept across view recreation.
     */
    override fun onDestroy() {
        unregisterReceiver()
        timeout?.cancel()
        binding?.webView?.stopLoading()
        binding?.webView?.destroy()
        viewModel.loading.removeOnPropertyChangedCallback(progressChangeObservable)
        viewModel.url.removeOnPropertyChangedCallback(loadUrlObservable)
        viewModel.loadingMessage.removeOnPropertyChangedCallback(loadingMsgObservable)
        viewModel.internet.removeOnPropertyChangedCallback(internetObservable)
        viewModel.progress.removeOnPropertyChangedCallback(progressObservable)
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE)
        (manager as? ConnectivityManager)?.unregisterNetworkCallback(networkCallback)
        super.onDestroy()
    }

    /**
     * Dialogs hold the view's context, so they are cancelled when the view goes away.
     */
    override fun onDestroyView() {
        webViewErrorDialog?.cancel()
        cancelDialog?.cancel()
        super.onDestroyView()
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. With openPlayStore it opens the
     * WebView package's store page and closes the SDK with code 1003; otherwise it reloads through
     * the about:blank detour.
     */
    private fun openDialogForError(title: Int, message: Int, openPlayStore: Boolean) {
        webViewErrorDialog = AlertDialog.Builder(requireContext())
            .setTitle(title).setMessage(message).setCancelable(false)
            .setIcon(R.drawable.ic_page_load_error)
            .setPositiveButton(if (openPlayStore) R.string.update else R.string.retry) { _, _ ->
                if (openPlayStore) {
                    openPlayStore("com.google.android.webview")
                    close(
                        1003,
                        getString(message),
                        1003,
                        viewModel.getUrl(torvenorViewModel, requireContext())
                    )
                } else viewModel.url.set("about:blank")
            }.show()
    }

    /**
     * Tries the market scheme first and, when no store app handles it, opens the web store page
     * for the same package; a failure of that second start is not caught.
     */
    private fun openPlayStore(packageName: String) {
        try {
            startActivity(
                Intent(Intent.ACTION_VIEW).setData("market://details?id=$packageName".toUri())
            )
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(Intent.ACTION_VIEW).setData(("https://play.google.com/store/apps/details?id=" + packageName).toUri())
            )
        }
    }

    /**
     * Starts the location chain: PermissionsActivity asks for both location permissions, and
     * captureLocationLauncher fetches the location only on an OK result.
     */
    private fun getGeolocation() {
        val intent = Intent(requireActivity(), PermissionsActivity::class.java)
        intent.putExtra(
            "permissions",
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        )
        captureLocationLauncher.launch(intent)
    }

    /**
     * A new-window request with a URL is opened by an external app and returns at once; the in-app
     * pop-up is built only when the URL is null or no activity can handle it, and only when a
     * transport message exists.
     */
    override fun onCreateWindow(url: Uri?, result: Message?) {
        url?.let {
            try {
                val intent = Intent(android.content.Intent.ACTION_VIEW).setData(it)
                startActivity(intent)
                return
            } catch (_: Exception) {
            }
        }
        if (result != null) {
            // The loading text switches to the NPCI string when the URL contains "npci"; a null
            // URL becomes the text "null" and gets the generic loading text.
            viewModel.loadingMessage.set(
                getString(if ("npci" in (url.toString())) R.string.starting_npci else R.string.loading)
            )
            viewModel.loading.set(true)
            viewModel.progress.set(0)
            // Only one pop-up is kept: earlier children of webViewLayout are removed before the
            // new WebView is added.
            binding?.webViewLayout?.removeAllViews()
            webViewPopup = android.webkit.WebView(requireContext())
            webViewPopup!!.settings.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                setSupportMultipleWindows(false)
                useWideViewPort = false
            }
            // The pop-up reports progress and completion through the same view-model fields as the
            // main WebView, so the progress observer drives its loading UI too.
            webViewPopup!!.webViewClient = object : android.webkit.WebViewClient() {
                override fun onPageFinished(view: android.webkit.WebView, url: String) {
                    viewModel.loading.set(false)
                }
            }
            webViewPopup!!.webChromeClient = object : android.webkit.WebChromeClient() {
                override fun onProgressChanged(view: android.webkit.WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    viewModel.progress.set(newProgress)
                }
            }
            webViewPopup!!.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            )
            binding?.webViewLayout?.addView(webViewPopup)
            (result.obj as android.webkit.WebView.WebViewTransport).webView = webViewPopup
            // Handing the new WebView back through WebViewTransport and sending the message lets
            // the opening page's window load into the pop-up.
            result.sendToTarget()
        }
    }

    /**
     * Closing the page's window removes the pop-up view and clears the loading flag.
     */
    override fun onCloseWindow() {
        binding?.webViewLayout?.removeAllViews()
        viewModel.loading.set(false)
    }

    override fun onRequestPermission(request: PermissionRequest?) {
        // The page asks for WebView resources; PermissionsActivity takes the Android permissions behind them.
        val webviewRequestedPermission = request?.resources?.mapNotNull {
            when (it) {
                // Only camera and microphone resources map to Android permissions; other resources
                // are dropped from the permission list but are still granted on an OK result.
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
                else -> null
            }
        }?.toTypedArray()
        // The request is kept in the view model so permissionsActivityLauncher can grant or deny
        // it later.
        viewModel.callbackPermissionRequest = request
        val intent = Intent(requireActivity(), PermissionsActivity::class.java)
        intent.putExtra("permissions", webviewRequestedPermission)
        permissionsActivityLauncher.launch(intent)
    }

    /**
     * Intentionally returns nothing, so this callback has no effect on requests.
     */
    override fun shouldInterceptRequest(
        request: WebResourceRequest?, url: WebResourceResponse?
    ) {
    }

    /**
     * Returning false lets the WebView load every navigation itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return false
    }

    /**
     * Second half of the reload detour: when about:blank starts loading, the SDK URL is set again,
     * which loads it; every other page start restarts the 40-second watchdog.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (url == "about:blank") viewModel.url.set(
            viewModel.getUrl(torvenorViewModel, requireContext())
        )
        else initialiseTimeOutObject()
    }

    /**
     * The callback is stored before any branch, so a prompt that arrives while permissions are
     * pending replaces the stored one, and only the newest is answered when the result comes back.
     */
    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        viewModel.geoLocationOrigin = origin
        viewModel.geoLocationPermissionCallback = callback
        val locationPermitted = ContextCompat.checkSelfPermission(
            requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
            requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // While PermissionsActivity is still open, the new prompt is only stored; the launcher's
        // result will answer it.
        if (isAwaitingPermissionsResponse) {
        } else if (locationPermitted) {
            // Either fine or coarse location already granted is enough to allow the origin without
            // asking again.
            callback?.invoke(origin, true, false)
        } else {
            isAwaitingPermissionsResponse = true
            val intent = Intent(requireActivity(), PermissionsActivity::class.java)
            intent.putExtra(
                "permissions",
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            )
            locationPermissionsActivityLauncher.launch(intent)
        }
    }

    /**
     * A finished page ends the watchdog, even if progress never passed 10.
     */
    override fun onPageFinished(url: String?) {
        timeout?.cancel()
    }

    /**
     * From API 26 the detail shows whether the renderer crashed, which leads to the version
     * message with a store update, or was killed for memory, which offers a retry. Older versions
     * always get the unknown-error message with the store option.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (detail != null && detail.didCrash()) openDialogForError(
                R.string.webview_error, R.string.webview_error_version, true
            )
            else openDialogForError(
                R.string.webview_error, R.string.webview_error_low_memory, false
            )
        } else openDialogForError(R.string.webview_error, R.string.webview_error_unknown, true)
    }

    /**
     * Pull-to-refresh is re-enabled for every error. Only errors for URLs on the two SDK hosts are
     * acted on, and favicon failures are ignored.
     */
    override fun onReceivedError(errorCode: Int, description: String?, url: String?) {
        binding?.swipeRefreshContainer?.isEnabled = true
        if (url != null && (url.startsWith("https://ext.torvenor.in") || url.startsWith("https://app.torvenor.in")) && !url.contains("favicon")) {
            // Login pages are retried silently while the counter is at most 4; starting from 0
            // that gives five reloads, each after a two-second pause, before failures reach the
            // error screen.
            if (url.contains("gateway/login") && viewModel.retry <= 4) {
                viewModel.retry++
                lifecycle.coroutineScope.launch(Dispatchers.Main) {
                    binding?.webView?.stopLoading()
                    delay(2000)
                    viewModel.url.set("about:blank")

                }
                binding?.webView?.visibility = View.VISIBLE
            } else {
                // Errors are debounced: a new error within two seconds cancels the pending one, so
                // only the last error is displayed.
                pageLoadErrorJob?.cancel()
                pageLoadErrorJob = lifecycle.coroutineScope.launch {
                    delay(2000)
                    showWebViewError(errorCode, description)
                }
            }
        }
    }

    /**
     * Returns true when no ConnectivityManager is available; otherwise the active network needs
     * internet capability over Wi-Fi, cellular, Ethernet or VPN, and having no active network
     * gives false.
     */
    internal fun isConnected(): Boolean {
        val systemService = context?.getSystemService(Context.CONNECTIVITY_SERVICE)
        val connectivityManager = systemService as? ConnectivityManager ?: return true
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        return networkCapabilities?.takeIf {
            it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }?.let {
            it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || it.hasTransport(
                NetworkCapabilities.TRANSPORT_CELLULAR
            ) || it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || it.hasTransport(
                NetworkCapabilities.TRANSPORT_VPN
            )
        } ?: false
    }

    /**
     * The WebView is resumed and paused together with the fragment.
     */
    override fun onResume() {
        super.onResume()
        binding?.webView?.onResume()
    }

    override fun onPause() {
        binding?.webView?.onPause()
        super.onPause()
    }

    /**
     * Only logs the threat type; the SafeBrowsingResponse callback is never called here.
     */
    override fun onSafeBrowsingHit(
        request: WebResourceRequest?, threatType: Int, callback: SafeBrowsingResponse?
    ) {
        println("threatType = $threatType")
    }

    /**
     * Stores the callback and parameters for whichever launcher answers later. Offline-KYC mode
     * shows its own option dialog. Otherwise a CAMERA_KIT feature with capture enabled opens the
     * camera in "face" mode, and the remaining cases go through captureId, the KYC_NATIVE module,
     * or the platform chooser.
     */
    override fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        viewModel.filePathCallback = filePathCallback
        viewModel.fileChooserParams = fileChooserParams
        val acceptType = fileChooserParams?.acceptTypes
        val captureEnabled = fileChooserParams?.isCaptureEnabled
        if (!viewModel.okycFlow) {
            Log.e("HostWeb", " call featureType ${viewModel.featureType} captureEnabled $captureEnabled ")
            if (viewModel.featureType == ModuleType.CAMERA_KIT && captureEnabled == true) {
                startTorvenorCaptureKit(
                    AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(
                        ModuleType.CAMERA_KIT
                    ), "face"
                )
            } else {
                Log.e("HostWeb", "else out starting ${acceptType.contentToString()} ")
                val cameraKitModule =
                    AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(
                        ModuleType.CAMERA_KIT
                    )
                // Any accept type containing "image" selects the image path: ["image/png"] gives
                // true, ["application/pdf"] gives false, and null accept types give false.
                isImageFile = acceptType?.any { it.contains("image") } ?: false
                if (cameraKitModule != null) {
                    captureId(isImageFile, cameraKitModule, "frame")
                } else {
                    val featureInterface =
                        AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(
                            ModuleType.KYC_NATIVE
                        )
                    // With no KYC_NATIVE module intent the platform chooser opens; with one, the
                    // camera config, accept types, capture flag and theme are passed and
                    // activityLauncher handles its result.
                    val intent = featureInterface?.getModuleIntent(requireActivity())
                    if (intent == null) {
                        fileChooserActivity.launch(fileChooserParams?.createIntent())
                    }
                    intent?.putExtra("cameraObject", viewModel.cameraObject)
                    intent?.putExtra("acceptType", acceptType)
                    intent?.putExtra("captureEnabled", captureEnabled)
                    intent?.putExtra("configTheme", torvenorViewModel.config?.theme)
                    intent?.let { activityLauncher.launch(it) }
                }
            }
        } else {
            oKycOptionSelect(fileChooserParams)
        }
    }

    /**
     * Returns the size in mebibytes from the descriptor's byte count; for example 5,242,880 bytes
     * gives 5.0. An unopenable Uri or any exception gives 0.0.
     */
    fun getFileSize(context: Context, uri: Uri): Double {
        return try {
            val fileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
            fileDescriptor?.use {
                val sizeInByte = it.statSize
                sizeInByte / (1024.0 * 1024.0)
            } ?: 0.0
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
    }

    /**
     * Handles only PDF and plain-text Base64 data URLs: the URL is split on the prefix, so
     * "data:application/pdf;base64,QUJD" yields ["", "QUJD"] and data[1] is the payload. Any other
     * URL leaves data empty, the indexing throws, and the catch ends the download with nothing
     * saved.
     */
    override fun onDownloadStart(
        url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long
    ) {
        url?.let {
            var data = arrayOf<String>()
            when {
                "data:application/pdf;base64," in it -> {
                    data = it.split("data:application/pdf;base64,").toTypedArray()
                }

                "data:text/plain;base64," in it -> {
                    data = it.split("data:text/plain;base64,").toTypedArray()
                }
            }
            try {
                val inputStream = Base64.decode(data[1], Base64.DEFAULT).inputStream()
                val format = SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH)
                // Files get a "FILE_" prefix with the day, month and year, and createTempFile adds
                // a unique suffix, so downloads on the same day never overwrite each other.
                val prefix = "FILE_${format.format(Date())}_"
                val path = File(
                    buildString {
                        append(requireActivity().cacheDir.path)
                        append(File.separator)
                        append("torvenor")
                    }
                )

                // The torvenor folder under the cache directory is created on first use; mkdir
                // creates only this last level.
                if (!path.exists()) {
                    path.mkdir()
                }
                val outputFile = File.createTempFile(
                    prefix, "",
                    path
                )
                java.io.FileOutputStream(outputFile.path).use { fileStream ->
                    fileStream.write(inputStream.readBytes())
                }
                inputStream.close()
                // The cached file is remembered so fileSaveActivityLauncher can copy it once the
                // user picks a destination.
                viewModel.downloadedFile = outputFile
                onFileDownload(outputFile, mimetype)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Asks the user where to save through the system create-document screen, naming the file after
     * the cached copy; from API 26 a Documents location is suggested as the start.
     */
    open fun onFileDownload(downloadPath: File, mimetype: String?) {
        Toast.makeText(requireContext(), getString(R.string.save_as), Toast.LENGTH_SHORT).show()
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = mimetype
        intent.putExtra(Intent.EXTRA_TITLE, downloadPath.name)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(
                DocumentsContract.EXTRA_INITIAL_URI, "/Documents".toUri()
            )
        }
        fileSaveActivityLauncher.launch(intent)
    }

    /* Show cancel dialogue on the backPress.*/
    private fun showCancel() {
        // Keeping the cancel choice closes the SDK with -1000 and the user-cancel message; the
        // other button only dismisses the dialog.
        cancelDialog =
            AlertDialog.Builder(requireContext()).setMessage(viewModel.cancelMessage)
                .setPositiveButton(R.string.do_not_cancel) { _, _ ->
                }.setNegativeButton(R.string.cancel) { _, _ ->
                    close(
                        -1000,
                        resources.getString(R.string.user_cancel),
                        -1000,
                        viewModel.getUrl(torvenorViewModel, requireContext())
                    )
                }.show()
    }

    /**
     * Each call replaces the helper. Its result callback ignores the status and transaction passed
     * back and reports the txnId from this call, with success meaning RESULT_OK.
     */
    fun startAadhaarFlow(jwt: String, txnId: String) {
        aadhaarIntentHelper =
            AadhaarIntentHelper(
                requireActivity(),
                mAadhaarActivityLauncher,
                playStoreLauncher,
                { resultCode, message, status, txn ->
                    sendMAadhaarResults(message.orEmpty(), txnId, resultCode == Activity.RESULT_OK)
                })
        aadhaarIntentHelper?.launch(jwt, txnId)
    }

    private fun sendMAadhaarResults(message: String, txn: String, isSuccess: Boolean) {
        // The success flag is sent as the quoted text 'true' or 'false', and JSONObject.quote
        // turns message and transaction into escaped JavaScript string literals.
        val script = "javascript:mAadhaarIntentResponse('$isSuccess',${JSONObject.quote(message)}, ${JSONObject.quote(txn)})"
        // evaluateJavascript reports a function with no return value as the text "null", so the
        // first log branch covers that case as well as a failure.
        binding?.webView?.evaluateJavascript(script) { result ->
            if (result == "null" || result == null) {
                Log.e("WebViewJS", "JavaScript execution returned null or failed.")
            } else {
                Log.d("WebViewJS", "JavaScript execution successful, result: $result")
            }
        }
    }

    internal fun getOriginFromUrl(url: String?): String {
        return try {
            url?.takeIf { it.isNotBlank() }?.toUri()?.let {
                if (it.port != -1){
                    "${it.scheme}://${it.host}:${it.port}"
                }else{
                    "${it.scheme}://${it.host}"
                }
            } ?: "http://localhost:8083"
        } catch (e: Exception) {
            "http://localhost:8083"
        }
    }

    /**
     * The receiver is registered on each start; it is removed by the E_KYC_SETU result handler and
     * in onDestroy.
     */
    override fun onStart() {
        registerReceiver()
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().enableEdgeToEdge()
        super.onViewCreated(view, savedInstanceState)
        // The view is persistent, so binding, the first URL and the WebView clients are set only
        // on the first creation; setting url here starts the first load through loadUrlObservable.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true
            binding = TorvenorWebviewBinding.bind(view)
            viewModel.url.set(viewModel.getUrl(torvenorViewModel, requireContext()))
            binding?.webView?.webViewClient = viewModel.webViewClient.get() as WebViewClient
            binding?.webView?.webChromeClient =
                viewModel.webChromeClient.get() as WebChromeClient
            // Media can play without a user tap, which camera or video pages in the flow can rely
            // on.
            binding?.webView?.settings?.mediaPlaybackRequiresUserGesture = false
        }

        binding?.loadingMsgTxtV?.text = viewModel.loadingMessage.get()
        TorvenorKeyboardInsetsHandler.attachToRoot(view)
        // The feature bridge and the androidSdkListener interface are only added when hosted by
        // TorvenorActivity, and they are added on each view creation.
        if (requireActivity() is TorvenorActivity) {
            val activity = requireActivity() as TorvenorActivity
            val onGetLocation = {
                getGeolocation()
            }
            // The closeSdk action ends the flow with code 1022 and the close-SDK message.
            val onFinish = {
                close(
                    1022,
                    resources.getString(R.string.close_sdk),
                    1022,
                    viewModel.getUrl(torvenorViewModel, requireContext())
                )
                Unit
            }
            val onMAadhaarStart: (String, String) -> Unit = { jwt, txnId ->
                startAadhaarFlow(jwt, txnId)
            }

            featureEventListenerImpl = FeatureEventListenerImpl(
                activityLauncher = activityLauncher,
                activity = activity,
                viewModel = viewModel,
                torvenorViewModel = torvenorViewModel,
                fetchGeoLocationWeb = onGetLocation,
                closeSdk = onFinish,
                startAadhaarFlow = onMAadhaarStart
            )

            viewModel.jsInterfaces.add(
                JSInterface(
                    name = "androidSdkListener",
                    event = featureEventListenerImpl?.let { AndroidSdkListener(it) }
                )
            )
        }
        initListeners()
        // Asks the page whether window.swipeRefreshEnabled is falsy; the answer arrives
        // asynchronously and only updates isEnabled, so each call returns the state left by the
        // previous answer.
        binding?.swipeRefreshContainer?.setOnChildScrollUpCallback { _, _ ->
            binding?.webView?.evaluateJavascript("(function(){return !window.swipeRefreshEnabled || false;})();") { result ->
                binding?.swipeRefreshContainer?.isEnabled = result == "true"
            }
            binding?.swipeRefreshContainer?.isEnabled ?: false
        }

    }

    companion object {
        /**
         * Log tag taken from the class name.
         */
        internal val TAG = WebviewFragment::class.simpleName
    }
}
