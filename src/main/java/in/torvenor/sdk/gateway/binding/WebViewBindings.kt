/*
 * Prepares a WebView for the page: enables JavaScript, DOM storage and geolocation, registers the
 * JavaScript objects, then loads the URL if one is given.
 */
package `in`.torvenor.sdk.gateway.binding

import android.annotation.SuppressLint
import android.webkit.WebView
import `in`.torvenor.sdk.gateway.model.JSInterface

/** Adds the page's JavaScript objects to [webView], then loads [url]. */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
fun loadUrl(webView: WebView, url: String?, jsInterfaces: List<JSInterface>) {
    webView.settings.javaScriptEnabled = true
    webView.settings.domStorageEnabled = true
    webView.settings.setGeolocationEnabled(true)
    // Interfaces without an event object are skipped.
    jsInterfaces.forEach { jsInterface ->
        jsInterface.event?.let { webView.addJavascriptInterface(it, jsInterface.name) }
    }
    url?.let { webView.loadUrl(it) }
}
