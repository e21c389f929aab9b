package `in`.torvenor.sdk.gateway.ui

import android.location.Location
import android.view.View
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResult
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean

/*
What WebviewFragment does when its view model's observables change, the network comes and goes, and
the location prompts end. Location goes back to the page as androidLocationResult(granted, latitude, longitude).
*/

internal fun onLoadingChanged(observable: Observable?, fragment: WebviewFragment) {
    val loading = (observable as? ObservableBoolean)?.get() ?: return
    fragment.binding?.progressBarLayout?.visibility = if (loading) View.VISIBLE else View.GONE
}

internal fun onLoadingMessageChanged(fragment: WebviewFragment, message: String) {
    fragment.binding?.loadingMsgTxtV?.text = message
}

internal fun onInternetChanged(observable: Observable?, fragment: WebviewFragment) {
    val connected = (observable as? ObservableBoolean)?.get() ?: return
    if (connected) {
        // Back online after an error screen: load the page again.
        if (fragment.binding?.torvenorErrorScreen?.errorScreenMain?.visibility == View.VISIBLE) {
            fragment.viewModel.url.set("about:blank")
        }
    } else {
        fragment.showWebViewError(WebViewClient.ERROR_CONNECT, "net::ERR_INTERNET_DISCONNECTED")
    }
}

internal fun onNetworkAvailable(fragment: WebviewFragment) {
    fragment.viewModel.internet.set(true)
}

internal fun onNetworkLost(fragment: WebviewFragment) {
    fragment.viewModel.internet.set(fragment.isConnected())
}

internal fun locationPermissionDenied(fragment: WebviewFragment, result: ActivityResult) {
    // The page was told no; a later prompt may ask again.
    fragment.isAwaitingPermissionsResponse = false
}

internal fun locationDenied(fragment: WebviewFragment, result: ActivityResult) {
    sendLocation(fragment, null)
}

internal fun currentLocationCallback(fragment: WebviewFragment, result: ActivityResult): (Location?) -> Unit =
    { location -> sendLocation(fragment, location) }

private fun sendLocation(fragment: WebviewFragment, location: Location?) {
    fragment.binding?.webView?.loadUrl(
        "javascript:androidLocationResult(${location != null}, ${location?.latitude}, ${location?.longitude})"
    )
}
