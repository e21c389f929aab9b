package com.torvenor.digioupi.ui.upiscreen

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torvenor.digioupi.utils.getAppIcon
import com.torvenor.digioupi.utils.getAppName
import com.torvenor.digioupi.utils.isPackageInstalled

/**
 * Lists the installed UPI apps that can open intentUrl, each by its icon and name; a tap hands the
 * app's package to onPick. The empty view shows when no app can take it.
 */
fun showUpiApps(list: LinearLayout, empty: View, intentUrl: String, onPick: (String) -> Unit) {
    val context = list.context
    val packages = context.packageManager
        .queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl)), 0)
        .map { it.activityInfo.packageName }
        .distinct()
        .filter { isPackageInstalled(it, context) }

    list.removeAllViews()
    packages.forEach { packageName ->
        list.addView(TextView(context).apply {
            text = getAppName(packageName, context)
            textSize = 18f
            setPadding(32, 32, 32, 32)
            compoundDrawablePadding = 32
            getAppIcon(context, packageName)?.let {
                val icon = BitmapDrawable(resources, it).apply { setBounds(0, 0, 96, 96) }
                setCompoundDrawables(icon, null, null, null)
            }
            setOnClickListener { onPick(packageName) }
        })
    }
    empty.visibility = if (packages.isEmpty()) View.VISIBLE else View.GONE
}
