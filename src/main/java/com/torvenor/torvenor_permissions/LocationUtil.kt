/*
 * Fetches a one-off device location through Google Play services' fused provider and hands it to a
 * callback. The function checks the fine and coarse location grants itself and picks an accuracy
 * level from the one that is held. It then requests a current fix and falls back to the last
 * cached location when that fix comes back empty. The callback receives null on any failure or
 * when neither grant is held.
 */
package com.torvenor.torvenor_permissions

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.util.Log

import androidx.core.app.ActivityCompat

import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

@SuppressLint("MissingPermission") // Permissions are checked before calling.
fun getCurrentLocationNative(activity: Activity, onResult: (Location?) -> Unit) {
    val fineLocationGranted = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    val coarseLocationGranted = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    // Either grant is enough; with neither, no request is made and the caller gets null at once.
    if (!fineLocationGranted && !coarseLocationGranted) {
        Log.e("LocationUtils", "Cannot get location: Location permissions are not granted.")
        onResult(null)
        return
    }

    val fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
    // A fine grant selects high accuracy, while a coarse grant alone selects balanced power
    // accuracy.
    val priority = if (fineLocationGranted) Priority.PRIORITY_HIGH_ACCURACY else Priority.PRIORITY_BALANCED_POWER_ACCURACY

    // No cancellation token is passed, and each branch below ends in exactly one onResult call.
    fusedLocationClient.getCurrentLocation(priority, null)
        .addOnSuccessListener { location ->
            if (location != null) {
                Log.d("LocationUtils", "GMS location fetched successfully: Lat ${location.latitude}, Lon ${location.longitude}")
                onResult(location)
            } else {
                // The cached location used as a fallback may also be null, and it is passed to
                // onResult unchanged.
                Log.w("LocationUtils", "GMS location returned null. Attempting to get last known location as fallback.")
                // As a fallback, attempt to get the last known location.
                fusedLocationClient.lastLocation
                .addOnSuccessListener { lastLocation -> onResult(lastLocation) }
                .addOnFailureListener { e ->
                    Log.e("LocationUtils", "GMS fallback to last location failed.", e)
                    onResult(null)
                }
            }
        }
        .addOnFailureListener { e ->
            Log.e("LocationUtils", "GMS failed to get current location.", e)
            onResult(null)
        }
}
