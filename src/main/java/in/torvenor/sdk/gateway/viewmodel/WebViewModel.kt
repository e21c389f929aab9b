/*
 * Holds the gateway screen's state as data-binding observables, and builds the WebView clients and
 * the page address. Each client override forwards to webViewCallback, which the screen sets. While
 * webViewCallback is null, events go nowhere and shouldOverrideUrlLoading answers false, so the
 * WebView follows the link itself. Page progress is the one event kept here, in progress. getUrl
 * reads TorvenorViewModel at call time, so fields set there later are not in the address.
 */
package `in`.torvenor.sdk.gateway.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.ViewModel
import `in`.torvenor.sdk.gateway.R
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.model.JSInterface
import `in`.torvenor.sdk.gateway.ui.WebViewCallback
import java.io.File

/** State of the gateway web screen; its WebView clients hand every event on to [webViewCallback]. */
class WebViewModel : ViewModel() {
    /**
     * WebviewEvents sets this to about:blank when the network comes back while the error screen is
     * showing.
     */
    val url = ObservableField<String>()
    val loading = ObservableBoolean()
    val loadingMessage = ObservableField<String>()
    /**
     * Starts true, so the page counts as online until a network callback says otherwise.
     */
    val internet = ObservableBoolean(true)
    val progress = ObservableInt()
    var retry = 0
    var timedOut = false
    var cancelMessage: CharSequence = "Are you sure you want to cancel?"

    var webViewCallback: WebViewCallback? = null
    val jsInterfaces = mutableListOf<JSInterface>()

    /**
     * Slots for the pending answers to the file chooser, geolocation and permission prompts;
     * nothing in this class reads or writes them.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    var fileChooserParams: WebChromeClient.FileChooserParams? = null
    var geoLocationPermissionCallback: GeolocationPermissions.Callback? = null
    var geoLocationOrigin: String? = null
    var callbackPermissionRequest: PermissionRequest? = null

    var okycFlow = false
    var cameraObject: String? = null
    var featureType: ModuleType? = null
    var downloadedFile: File? = null

    /** Headings of the error screen, by WebViewClient.ERROR_* code. */
    val errorHeadingTextMap: Map<Int, String> = mapOf(
        WebViewClient.ERROR_UNKNOWN to "Something went wrong",
        WebViewClient.ERROR_HOST_LOOKUP to "Server not found",
        WebViewClient.ERROR_CONNECT to "Unable to connect",
        WebViewClient.ERROR_IO to "Network error",
        WebViewClient.ERROR_TIMEOUT to "Connection timed out",
        WebViewClient.ERROR_FAILED_SSL_HANDSHAKE to "Secure connection failed",
        WebViewClient.ERROR_BAD_URL to "Invalid address",
        WebViewClient.ERROR_TOO_MANY_REQUESTS to "Too many requests"
    )
    /**
     * Has the same eight codes as the headings and maps each one to the same drawable, so a code
     * without a heading also has no icon.
     */
    val errorIconMap: Map<Int, Int> = errorHeadingTextMap.mapValues { R.drawable.ic_page_load_error }

    val webViewClient = ObservableField<WebViewClient>(object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
            webViewCallback?.shouldOverrideUrlLoading(view, request) ?: false

        // Only reports the request; returning null lets the WebView fetch the resource itself.
        // WebView calls this off the main thread.
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            webViewCallback?.shouldInterceptRequest(request, null)
            return null
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            webViewCallback?.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            webViewCallback?.onPageFinished(url)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // A null error becomes ERROR_UNKNOWN, whose heading is "Something went wrong".
            webViewCallback?.onReceivedError(
                error?.errorCode ?: ERROR_UNKNOWN, error?.description?.toString(), request?.url?.toString()
            )
        }

        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            webViewCallback?.onRenderProcessGone(view, detail)
            // True tells the WebView the crash is handled, so the app process is not killed with
            // it; the dead WebView can't be used again.
            return true
        }

        override fun onSafeBrowsingHit(
            view: WebView?, request: WebResourceRequest?, threatType: Int, callback: SafeBrowsingResponse?
        ) {
            webViewCallback?.onSafeBrowsingHit(request, threatType, callback)
        }
    })

    val webChromeClient = ObservableField<WebChromeClient>(object : WebChromeClient() {
        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            // A tapped link names its target; a script's window.open does not and gets a popup WebView.
            val link = view?.hitTestResult?.extra?.let { Uri.parse(it) }
            webViewCallback?.onCreateWindow(link, resultMsg)
            // Returning true tells the WebView a new window is coming, to be completed through
            // resultMsg.
            return true
        }

        override fun onCloseWindow(window: WebView?) {
            webViewCallback?.onCloseWindow()
        }

        override fun onPermissionRequest(request: PermissionRequest?) {
            webViewCallback?.onRequestPermission(request)
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
            webViewCallback?.onGeolocationPermissionsShowPrompt(origin, callback)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            progress.set(newProgress)
        }

        override fun onShowFileChooser(
            webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?
        ): Boolean {
            webViewCallback?.onShowFileChooser(filePathCallback, fileChooserParams)
            // True commits to calling filePathCallback later, with null if the user cancels.
            return true
        }
    })

    /** The gateway page for this session: environment host, then document, token and user, then the details. */
    fun getUrl(torvenorViewModel: TorvenorViewModel, context: Context): String {
        // Only PRODUCTION goes to the app host; every other value, null included, goes to the ext
        // host.
        val host = when (torvenorViewModel.config?.environment) {
            TorvenorEnvironment.PRODUCTION -> "https://app.torvenor.in"
            else -> "https://ext.torvenor.in"
        }
        // Example: with documentId "D1", tokenId "T1", identifier "U1", mode "m", an empty company
        // and aarVersion "9" outside production, the path is gateway/login/D1/T1/U1 and the query
        // is mode=m&company=<package name>&sdk_version=9&platform=android. Each value is
        // percent-encoded.
        val builder = Uri.parse(host).buildUpon()
            .appendPath("gateway").appendPath("login")
            .appendPath(torvenorViewModel.documentId)
            .appendPath(torvenorViewModel.tokenId)
            .appendPath(torvenorViewModel.identifier)
            .appendQueryParameter("mode", torvenorViewModel.mode)
            .appendQueryParameter("company", torvenorViewModel.company.ifEmpty { context.packageName })
            .appendQueryParameter("sdk_version", torvenorViewModel.aarVersion)
            .appendQueryParameter("platform", "android")
        // Extra keys come after the fixed ones, in HashMap order, which is not defined. Each value
        // goes in as its toString(), and a key that matches a fixed one is added a second time
        // rather than replacing it.
        torvenorViewModel.additionalData.forEach { (key, value) ->
            builder.appendQueryParameter(key, value.toString())
        }
        return builder.build().toString()
    }
}
