package `in`.torvenor.sdk.gateway.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** Keeps its inflated view across view re-creation, so the WebView and its page survive. */
open class BaseFragment(layoutId: Int) : Fragment(layoutId) {
    var hasInitializedRootView = false
    private var persistentView: View? = null

    fun getPersistentView(inflater: LayoutInflater, container: ViewGroup?, layoutId: Int): View? {
        val view = persistentView
        if (view == null) {
            persistentView = inflater.inflate(layoutId, container, false)
        } else {
            (view.parent as? ViewGroup)?.removeView(view)
        }
        return persistentView
    }
}
