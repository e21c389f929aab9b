/*
 * Declares the events that WebViewModel's WebViewClient and WebChromeClient forward to the screen,
 * one method per override, mostly with the WebView's own arguments. Only shouldOverrideUrlLoading
 * answers at once, and its result goes straight back to the WebView. File choosing, geolocation,
 * permission and safe-browsing prompts are answered later through the callback objects passed in.
 */
package `in`.torvenor.sdk.gateway.ui

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/** What WebViewModel's WebViewClient and WebChromeClient hand on to the screen. */
interface WebViewCallback {
    fun onCreateWindow(url: Uri?, result: Message?)
    fun onCloseWindow()
    fun onRequestPermission(request: PermissionRequest?)
    /**
     * WebViewModel always passes null for url here, so this only reports which request is being
     * loaded.
     */
    fun shouldInterceptRequest(request: WebResourceRequest?, url: WebResourceResponse?)
    fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?)
    fun onPageFinished(url: String?)
    fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?)
    fun onReceivedError(errorCode: Int, description: String?, url: String?)
    fun onSafeBrowsingHit(request: WebResourceRequest?, threatType: Int, callback: SafeBrowsingResponse?)
    fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    )
}
