package com.torvenor.torvenor_permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings

import androidx.activity.result.ActivityResultLauncher
import androidx.core.location.LocationManagerCompat

/** True when the device location switch is on. */
fun isLocationSettingEnabled(ctx: Context): Boolean {
    val locationManager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return LocationManagerCompat.isLocationEnabled(locationManager)
}

/** Opens the device location settings; the launcher's callback runs when the user comes back. */
fun promptToEnableLocationSettings(activity: Activity, launcher: ActivityResultLauncher<Intent>) {
    launcher.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
}

/** The permissions the app's manifest declares with uses-permission. */
fun getDeclaredPermissions(ctx: Context): List<String> =
    ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_PERMISSIONS)
        .requestedPermissions?.toList() ?: emptyList()
