package `in`.torvenor.sdk.gateway.util

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Lifts the screen above the soft keyboard (edge-to-edge windows get no resize for it). */
object TorvenorKeyboardInsetsHandler {
    fun attachToRoot(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, ime.bottom)
            insets
        }
    }
}
