package `in`.torvenor.sdk.gateway.interfaces

import android.webkit.JavascriptInterface

/** Added to the WebView as "androidGatewayEventListener"; the page posts its gateway events here. */
class GatewayEventListener(private val listener: EventListener) {

    @JavascriptInterface
    fun onEvent(gatewayEvent: String) {
        listener.onEvent(gatewayEvent)
    }

    interface EventListener {
        fun onEvent(gatewayEvent: String)
    }
}
