package `in`.torvenor.digiocamerakit.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.Location
import android.location.LocationManager
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Helper class for managing location operations in the Torvenor Camera Kit.
 *
 * This object provides methods for:
 * - Checking if location services are enabled
 * - Prompting the user to enable location services if disabled
 * - Retrieving the current device location coordinates
 */
object TorvenorLocationHelper {

    /**
     * Checks if location is enabled on the device and prompts the user to enable it if disabled.
     *
     * This method uses Google's Play Services Location API to check location settings,
     * and displays a system dialog if location is not enabled.
     *
     * @param activity The AppCompatActivity instance to use for location settings checks
     * @return Boolean indicating whether location is now enabled (true) or not (false)
     */
    @Suppress("InlinedApi")
    @SuppressLint("InlinedApi")
    suspend fun checkAndPromptLocation(activity: AppCompatActivity): Boolean =
        suspendCancellableCoroutine { cont ->

            // Modern Location Request
            val locationRequest =
                LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L).build()

            // Build Settings Request
            val settingsRequest = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .build()

            val settingsClient = LocationServices.getSettingsClient(activity)

            // Activity Result Launcher
            val resultLauncher =
                activity.activityResultRegistry.register(
                    "dCamlocationRequestKey_${System.currentTimeMillis()}",
                    ActivityResultContracts.StartIntentSenderForResult()
                ) { result ->
                    when (result.resultCode) {
                        // Resuming an already-cancelled continuation is ignored, so a dialog
                        // result arriving after the caller cancelled is dropped.
                        Activity.RESULT_OK -> cont.resume(
                            true,
                            onCancellation = { _ -> }
                        ) // GPS enabled
                        Activity.RESULT_CANCELED -> cont.resume(
                            false,
                            onCancellation = { _ -> }
                        ) // User cancelled
                    }
                }

            // Check Settings
            settingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener {
                    // Success means current settings already satisfy the high-accuracy request, so
                    // no dialog is shown and the launcher is never launched.
                    cont.resume(true, onCancellation = { _ -> }) // Location already enabled
                }
                .addOnFailureListener { exception ->
                    if (exception is ResolvableApiException) {
                        // A resolvable failure carries a PendingIntent that the user can act on to
                        // change the settings.
                        try {
                            val intentSenderRequest =
                                IntentSenderRequest.Builder(exception.resolution).build()
                            // Launching shows the system enable-location dialog; the coroutine
                            // stays suspended until the launcher callback resumes it with the
                            // dialog result.
                            resultLauncher.launch(intentSenderRequest)
                        } catch (e: IntentSender.SendIntentException) {
                            // The dialog could not be started, so location is reported as still
                            // disabled.
                            cont.resume(false, onCancellation = { _ -> })
                        }
                    } else {
                        // Any other failure cannot be fixed through a dialog, so false is returned
                        // right away.
                        cont.resume(
                            false,
                            onCancellation = { _ -> }
                        ) // Not resolvable issue
                    }
                }

            cont.invokeOnCancellation { }
        }

    /**
     * Gets the current device location coordinates.
     *
     * This method attempts to retrieve the location using two strategies:
     * 1. First tries to get the last known location (faster)
     * 2. If the last known location is unavailable or fails, requests a fresh location
     *
     * @param context Android context for accessing the location services
     * @return Result containing a Pair of (latitude, longitude) if successful, or an exception if failed
     */
    @Suppress("InlinedApi")
    @SuppressLint("MissingPermission", "InlinedApi")
    suspend fun getCurrentLatLng(context: Context): Result<Pair<Double, Double>> {
        // Location permission is assumed (MissingPermission is suppressed); without it the calls
        // below fail and the error lands in the returned failure.
        val fusedLocationClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(context)
        
        // First try to get last known location (faster)
        try {
            // The cached fix can be null, for example when no location has been recorded yet; null
            // is turned into an exception so the catch below moves on to a fresh request.
            val location = suspendCancellableCoroutine<Location> { cont ->
                fusedLocationClient.lastLocation
                    .addOnSuccessListener { loc: Location? ->
                        loc?.let {
                            cont.resume(it)
                        } ?: cont.resumeWithException(Exception("Last known location is null"))
                    }
                    .addOnFailureListener { e ->
                        cont.resumeWithException(e)
                    }
            }
            // The cached fix is returned as-is, with no check on its age or accuracy.
            return Result.success(
                Pair(
                    location.latitude,
                    location.longitude
                )
            )
        } catch (e: Exception) {
            // Last known location failed, try to get fresh location
            try {
                // Requests a new high-accuracy fix; null is passed as the cancellation token.
                val freshLocation = suspendCancellableCoroutine<Location> { cont ->
                    fusedLocationClient.getCurrentLocation(
                        Priority.PRIORITY_HIGH_ACCURACY,
                        null
                    )
                        .addOnSuccessListener { loc: Location? ->
                            loc?.let {
                                cont.resume(it)
                            } ?: cont.resumeWithException(Exception("Current location is null"))
                        }
                        .addOnFailureListener { e ->
                            cont.resumeWithException(e)
                        }
                }
                return Result.success(
                    Pair(
                        freshLocation.latitude,
                        freshLocation.longitude
                    )
                )
            } catch (e: Exception) {
                // Only the second error is returned; the error from the cached-location attempt is
                // discarded.
                return Result.failure(e)
            }
        }
    }

    /**
     * Checks if location services (GPS or network) is enabled on the device.
     * 
     * This is a lightweight check that doesn't prompt the user to enable location,
     * it only checks the current state of location services.
     * 
     * @param context The Android context
     * @return Boolean indicating whether location services are enabled (true) or not (false)
     */
    fun isLocationEnabled(context: Context): Boolean {
        val locationManager: LocationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // True if either provider is on, so network-only mode counts as enabled even though it may
        // not meet the high-accuracy request above.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
