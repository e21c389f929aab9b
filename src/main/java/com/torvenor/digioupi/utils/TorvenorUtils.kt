/*
 * Top-level helpers for the payment screens: they build error response objects, reformat
 * timestamps, encode client credentials into an Authorization header value, read another app's
 * icon, label and install state through PackageManager, and wrap analytics event pairs. The
 * functions keep no shared state. The only call between them is getAppIcon handing off to
 * getAppIconBitmap on Android O and later. Failure handling differs from one function to the next:
 * some fall back to a value, the icon functions return null, and getAppName lets the lookup
 * exception escape.
 */
package com.torvenor.digioupi.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.Base64

import com.torvenor.digioupi.callback.TorvenorUpiResponse
import com.torvenor.digioupi.events.TorvenorUPIEvents

import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Copies the three values onto a new TorvenorUpiResponse; crashReport may be null.
 */
fun crashResponseMaker(
    crashReport: String?,
    message: String,
    statusCode: Int
): TorvenorUpiResponse {
    val torvenorUpiResponse = TorvenorUpiResponse()
    torvenorUpiResponse.message = message
    torvenorUpiResponse.statusCode = statusCode
    torvenorUpiResponse.crashReport = crashReport
    return torvenorUpiResponse
}

/**
 * Drops the time part and reorders the date into day, short month name and year, with the month
 * name in the device locale. Input that does not begin with the input pattern makes parse throw,
 * and the caller then gets the input back unchanged.
 */
fun formatDate(inputDate: String): String {
    return try {
        // Input format
        val inputFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // Output format
        val outputFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        // Parse input date
        val date = inputFormat.parse(inputDate)
        // Format it
        outputFormat.format(date!!)
    } catch (e: Exception) {
        inputDate // fallback if parsing fails
    }
}

/**
 * Joins the two values with a colon and Base64-encodes the UTF-8 bytes with no line breaks.
 * URL_SAFE turns '+' and '/' into '-' and '_' but keeps '=' padding. For example, "a" and "b" give
 * "a:b", which yields "Bearer YTpi". Any exception yields an empty string instead of a throw.
 */
fun generateBearerToken(clientId: String, clientSecret: String): String {
    return try {
        val rawToken = "$clientId:$clientSecret"
        val encodedToken = Base64.encodeToString(
            rawToken.toByteArray(Charset.forName("UTF-8")),
            Base64.NO_WRAP or Base64.URL_SAFE
        )
        "Bearer $encodedToken"
    } catch (e: Exception) {
        ""
    }
}

/**
 * Below Android O the icon is assumed to be a BitmapDrawable. A failed cast, a missing package or
 * a null packageName all end in the catch and return null.
 */
fun getAppIcon(context: Context, packageName: String?): Bitmap? {
    val pm = context.packageManager
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        getAppIconBitmap(pm, packageName)
    } else {
        try {
            val drawable = pm.getApplicationIcon(packageName!!)
            (drawable as BitmapDrawable).bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

/**
 * Only NameNotFoundException is caught here, so a null packageName throws out of this function.
 * Icons that are neither bitmap nor adaptive drawables return null.
 */
fun getAppIconBitmap(packageManager: PackageManager, packageName: String?): Bitmap? {
    var bitmap: Bitmap? = null
    try {
        val applicationIcon = packageManager.getApplicationIcon(packageName!!)
        if (applicationIcon is BitmapDrawable) {
            bitmap = applicationIcon.bitmap
        } else if (applicationIcon is AdaptiveIconDrawable) {
            val backgroundDr = applicationIcon.background
            val foregroundDr = applicationIcon.foreground
            // The background goes in layer 0 and the foreground in layer 1, so the foreground is
            // painted on top of the background.
            val layers = arrayOfNulls<Drawable>(2)
            layers[0] = backgroundDr
            layers[1] = foregroundDr
            val layerDrawable = LayerDrawable(layers)

            // A LayerDrawable's intrinsic size is the largest of its layers' sizes, so the bitmap
            // fits both layers.
            val width = layerDrawable.intrinsicWidth
            val height = layerDrawable.intrinsicHeight

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(bitmap!!)
            // The bounds must be set before draw; without them the drawable would paint into an
            // empty rectangle.
            layerDrawable.setBounds(0, 0, canvas.width, canvas.height)
            layerDrawable.draw(canvas)
        }
    } catch (packageManagerException: PackageManager.NameNotFoundException) {
        packageManagerException.printStackTrace()
    }

    return bitmap
}

/**
 * Nothing is caught here, so a package that is not installed or not visible throws
 * NameNotFoundException to the caller.
 */
fun getAppName(packageName: String, context: Context): String {
    val pm = context.packageManager
    val appInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        pm.getApplicationInfo(
            packageName,
            PackageManager.ApplicationInfoFlags.of(0)
        )
    } else {
        pm.getApplicationInfo(packageName, 0)
    }
    return pm.getApplicationLabel(appInfo).toString()
}

/**
 * Any exception from the lookup, such as NameNotFoundException, turns into false. On Android 11
 * and later, a package hidden by package-visibility rules also reports false.
 */
fun isPackageInstalled(packageName: String, context: Context): Boolean {
    return runCatching {
        val pm = context.packageManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            pm.getApplicationInfo(packageName, 0)
        }
    }.isSuccess
}

fun mapEvent(action: String?, screen: String?): TorvenorUPIEvents {
    return TorvenorUPIEvents(action, screen)
}
