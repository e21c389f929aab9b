package `in`.torvenor.sdk.gateway.model

/** An object added to the WebView with addJavascriptInterface under [name]. */
data class JSInterface(val name: String, val event: Any?)
