/*
 * Mirrors web page load progress (0 to 100) in a WebviewFragment's UI: below 100 the linear bar
 * stays shown and animating, and at 100 the refresh spinner, loading overlay, message and timeout
 * are shut down, and the origin and user agent are saved.
 */
package `in`.torvenor.sdk.gateway.ui

import android.view.View

internal fun updateProgress(webviewFragment: WebviewFragment, progress: Int) {
    webviewFragment.binding?.progressBar?.setProgress(progress.toFloat());
    // setProgress keeps progress/100, so 40 becomes 0.4 and this then animates from 0.4 up to 1.0
    // over one second.
    webviewFragment.binding?.progressBar?.startProgressAnimation(
        duration = 1000,
        toProgress = 1f
    )
    webviewFragment.binding?.progressBar?.visibility = if (progress < 100) View.VISIBLE else View.GONE
    if(progress < 100) {
        webviewFragment.binding?.progressBarLayout?.let {
            if (webviewFragment.isTorvenorPage())
                it.visibility = View.GONE
        }
    } else {

        webviewFragment.binding?.swipeRefreshContainer?.let {
            it.isRefreshing = false
            it.isEnabled = false
        }
        webviewFragment.binding?.progressBarLayout?.visibility = View.GONE
        webviewFragment.binding?.loadingMsgTxtV?.text = ""
        webviewFragment.timeout?.cancel()
        webviewFragment.torvenorViewModel.origin = webviewFragment.getOriginFromUrl(webviewFragment.viewModel.url.get())
        webviewFragment.binding?.webView?.settings?.let {
            webviewFragment.torvenorViewModel.agent = it.userAgentString
        }
    }
}
