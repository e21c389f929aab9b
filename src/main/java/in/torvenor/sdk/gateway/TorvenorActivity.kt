package `in`.torvenor.sdk.gateway

import android.app.Activity
import android.os.Build

/*
On Android 14 (API 34) and above, overrideActivityTransition(...) is used to customize the transition.
Older versions fall back to overridePendingTransition(...).
*/

fun Activity.enterAnimation() {
    // API 34 added overrideActivityTransition. Older versions use the deprecated
    // overridePendingTransition with the same fade animations.
    if (Build.VERSION.SDK_INT >= 34) {
        overrideActivityTransition(
            Activity.OVERRIDE_TRANSITION_OPEN,
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
    } else {
        //Below API level 34
        @Suppress("DEPRECATION")
        overridePendingTransition(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
    }
}
