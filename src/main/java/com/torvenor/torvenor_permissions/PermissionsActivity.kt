/*
 * Requests the runtime permissions named in the launching intent's "permissions" string-array
 * extra. When fine or coarse location is among them, it also makes sure device location services
 * are on before finishing with a result code. onCreate calls processPermissions, which drops
 * undeclared permissions and requests only the missing ones through permissionLauncher. That
 * callback routes to the location-settings check, to success, or, on denial, to the app-settings
 * dialog or the denial-limit check. finalPermissionsResult collects every grant plus a
 * "LocationSettings" entry, and it is kept across recreation through the saved instance state.
 */
package com.torvenor.torvenor_permissions

import android.Manifest
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority

/**
 * Finishes with RESULT_OK when everything is satisfied, RESULT_CANCELED on a denial, or
 * PERMANENTLY_DENIED when a denial limit is hit. The OK and cancel results carry the map's
 * toString in the extra, e.g. {android.permission.CAMERA=true}.
 */
class PermissionsActivity : AppCompatActivity() {

    // --- Configuration ---
    private lateinit var allRequestedPermissions: List<String>
    private lateinit var nonLocationPermissions: List<String>
    /**
     * True when fine or coarse location is among the declared requested permissions, and it
     * decides whether a full grant goes on to the location-settings check.
     */
    private var requestsLocation = false

    // --- State ---
    private val finalPermissionsResult = hashMapOf<String, Boolean>()
    /**
     * Set only when a denial round includes a permission the system will not prompt for again;
     * these names fill the settings dialog message.
     */
    private var permanentlyDeniedPermissions = listOf<String>()


    /**
     * Launchers are registered as field initializers, before the activity starts, as the Activity
     * Result API requires.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            finalPermissionsResult.putAll(grants)
            // Only permissions denied in this round count here; ones already held were stored as
            // true in processPermissions.
            val denied = grants.filter { !it.value }.keys
            if (denied.isNotEmpty()) {
                // After a denial, a false rationale flag means the system will not show the prompt
                // again, so one such permission sends the whole denied set to the settings dialog.
                val permanentlyDenied = denied.any { !shouldShowRequestPermissionRationale(it) }
                // Every denied permission is counted before a branch is chosen, so both the
                // settings path and the limit check see the new totals.
                denied.forEach { PermissionCounter.incrementDenialCount(this, it) }
                if(permanentlyDenied) {
                    Log.d("PermissionsActivity", "A permission was permanently denied. Opening settings.")
                    permanentlyDeniedPermissions = denied.toList()
                    openAppSettings()
                    return@registerForActivityResult
                }
                Log.d("PermissionsActivity", "A required permission was denied.")
                // checkMaxDenials finishes the activity itself when a limit is reached; otherwise
                // a plain cancellation follows.
                if (!checkMaxDenials(denied.toList()))
                    permissionDenied()
                return@registerForActivityResult
            }

            // After permissions, either check location settings or finish.
            if (requestsLocation) {
                // Every requested permission is granted at this point, so handleLocationPermission
                // finds a true entry for whichever location permission was asked for.
                handleLocationPermission()
            } else {
                // No location permission requested, and all others are granted.
                permissionsSuccess()
            }
        }

    // For opening Settings if permission is permanently denied
    private val appSettingsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            // When the user returns, re-check all original permissions.
            recheckPermissions()
        }

    /**
     * Started by promptToEnableLocationSettings. The result code is ignored and
     * checkLocationSettings runs again, so the prompt repeats while isLocationSettingEnabled
     * returns false.
     */
    private val locationSettingLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            checkLocationSettings()
        }

    /**
     * Kept as a field, so each call to checkLocationSettingsGms adds one more request to this same
     * builder.
     */
    private val locationSettingBuilder: LocationSettingsRequest.Builder = LocationSettingsRequest.Builder()
    private val locationSettingLauncherGms: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            // RESULT_OK means the user accepted the Play services resolution dialog; any other
            // code ends the flow as denied.
            if (it.resultCode == RESULT_OK) {
                finalPermissionsResult["LocationSettings"] = true
                permissionsSuccess()
            } else {
                // This was a required permission, so the whole flow fails.
                finalPermissionsResult["LocationSettings"] = false
                permissionDenied()
            }
        }

    /**
     * Custom result code for the caller, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    private val PERMANENTLY_DENIED = 6001;

    /**
     * Two stages: first the device-level switch via isLocationSettingEnabled, then the Play
     * services settings check in checkLocationSettingsGms.
     */
    private fun checkLocationSettings() {
        if (isLocationSettingEnabled(this)) {
            Log.d("PermissionsActivity", "Location services are already enabled.")
            checkLocationSettingsGms()
        } else {
            Log.d("PermissionsActivity", "Location services are disabled. Prompting user.")
            // The result of the prompt will be handled by the existing locationSettingLauncher.
            // We just need to call the helper to show the prompt.
            promptToEnableLocationSettings(this, locationSettingLauncher)
        }
    }

    private fun checkLocationSettingsGms() {
        val settingsClient = LocationServices.getSettingsClient(this)
        // Low-power priority with a 60000 ms interval; the request is used only for the settings
        // check and never to receive updates here.
        val request = LocationRequest.Builder(Priority.PRIORITY_LOW_POWER, 60000).apply {
            setWaitForAccurateLocation(false)
        }.build()

        locationSettingBuilder.addLocationRequest(request)
        // Marks location as required for the resolution dialog that Play services may show.
        locationSettingBuilder.setAlwaysShow(true)
        val task = settingsClient.checkLocationSettings(locationSettingBuilder.build())

        // Success means the current settings already satisfy the request; Play services calls one
        // of the two listeners attached here.
        task.addOnSuccessListener {
            finalPermissionsResult["LocationSettings"] = true
            permissionsSuccess()
        }

        task.addOnFailureListener {
            // Only a resolvable failure can be fixed by the user through a system dialog. Any
            // other failure, a missing resolution, or a failed send ends in permissionDenied with
            // LocationSettings set to false.
            if (it is ResolvableApiException) {
                try {
                    val intentSender = it.status.resolution?.intentSender
                    if (intentSender != null) {
                        // The user's answer arrives in locationSettingLauncherGms.
                        locationSettingLauncherGms.launch(IntentSenderRequest.Builder(intentSender).build())
                    } else {
                        finalPermissionsResult["LocationSettings"] = false
                        permissionDenied()
                    }
                } catch (sendEx: IntentSender.SendIntentException){
                    finalPermissionsResult["LocationSettings"] = false
                    permissionDenied()
                }
            } else {
                finalPermissionsResult["LocationSettings"] = false
                permissionDenied()
            }
        }
    }

    /**
     * Only the first permission at its limit is reported, and the activity finishes there; the
     * answer tells the caller whether it did.
     */
    private fun checkMaxDenials(permissions: List<String>): Boolean {
        // Give feedback when the user has reached the max denial count
        for (permission in permissions) {
            // Checked in list order, e.g. for [CAMERA, RECORD_AUDIO] with only RECORD_AUDIO at its
            // limit, the second pass reports it and stops.
            if (PermissionCounter.hasReachedMaxDenials(this, permission)) {
                Log.d("PermissionCheck", "Max denials reached. Showing final message and finishing.")
                permissionPermanentlyDenied(permission)
                return true
            }
        }
        return false
    }

    private fun handleLocationPermission() {
        // A missing entry counts as not granted, so a true value under either key is enough.
        val fineGranted = finalPermissionsResult[Manifest.permission.ACCESS_FINE_LOCATION] == true
        val coarseGranted = finalPermissionsResult[Manifest.permission.ACCESS_COARSE_LOCATION] == true

        if (fineGranted || coarseGranted)
            checkLocationSettings()
        else {
            Log.d("PermissionsActivity", "Location permission was denied by the user.")
            permissionDenied()
        }
    }


    /**
     * The dialog is not cancelable, so back or an outside touch cannot close it; the user must
     * pick a button.
     */
    private fun openAppSettings() {
        // Dynamic message based on which permissions were denied.
        val readablePermissions = permanentlyDeniedPermissions.joinToString(", ") { permission ->
            val cleanName = permission.substringAfterLast('.')
            // For example, android.permission.ACCESS_FINE_LOCATION becomes "Access fine location".
            cleanName.replace("_", " ").lowercase().replaceFirstChar { it.uppercase() }
        }

        AlertDialog.Builder(this)
            .setTitle("Permission Required")
            .setMessage("To continue, please enable $readablePermissions access in your device Settings.")
            .setPositiveButton("Go to Settings") { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", packageName, null)
                }
                // resetDenialCount runs before Settings opens. On return, appSettingsLauncher
                // re-runs processPermissions on the original list.
                PermissionCounter.resetDenialCount(this)
                appSettingsLauncher.launch(intent)
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
                // Cancel checks every key collected so far against the denial limit, including
                // granted ones and LocationSettings, before falling back to a plain cancellation.
                if (!checkMaxDenials(finalPermissionsResult.keys.toList()))
                    permissionDenied()
            }
            .setCancelable(false)
            .show()
    }

    private fun permissionDenied() {
        Log.d("PermissionsActivity", "A required permission or setting was denied.")
        val resultIntent = Intent().apply {
            // The extra is the map's string form, not a structured value, so a caller must parse
            // it.
            putExtra("permissions", finalPermissionsResult.toString())
        }
        setResult(RESULT_CANCELED, resultIntent)
        finish()
    }

    private fun permissionPermanentlyDenied(permission: String) {
        Log.d("PermissionsActivity", "A required permission or setting was denied.")
        val resultIntent = Intent().apply {
            // Here the extra holds the single permission name, unlike the map string in the other
            // two results.
            putExtra("permissions", permission)
        }
        setResult(PERMANENTLY_DENIED, resultIntent)
        finish()
    }

    private fun permissionsSuccess() {
        Log.d("PermissionsActivity", "All requested permissions and settings are satisfied.")
        val resultIntent = Intent().apply {
            putExtra("permissions", finalPermissionsResult.toString())
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun processPermissions(permissions: Array<String>) {
        //check if permission exists in manifest, proceed with requesting without ones that don't
        val manifestPermissions = getDeclaredPermissions(this)
        // Keeps the caller's order and drops duplicates, e.g. [CAMERA, CAMERA, UNDECLARED] gives
        // [CAMERA].
        this.allRequestedPermissions = permissions.filter { it in manifestPermissions }.distinct()

        // This also covers an absent or empty intent extra; RESULT_CANCELED is set with no data
        // intent.
        if (this.allRequestedPermissions.isEmpty()) {
            Log.w("PermissionsActivity", "No requested permissions are declared in the manifest. Finishing.")
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        val locationPermissions = this.allRequestedPermissions.filter { it == Manifest.permission.ACCESS_FINE_LOCATION || it == Manifest.permission.ACCESS_COARSE_LOCATION }
        this.nonLocationPermissions = this.allRequestedPermissions.filterNot { it in locationPermissions.toSet() }
        this.requestsLocation = locationPermissions.isNotEmpty()

        // Check which permissions still need to be requested.
        val permissionsToRequest = this.allRequestedPermissions.filter {
            // Only missing permissions go to the system dialog, e.g. with location held and camera
            // missing, only camera is requested.
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }

        if (permissionsToRequest.isEmpty()) {
            Log.d("PermissionsActivity", "All permissions already granted.")
            this.allRequestedPermissions.forEach { finalPermissionsResult[it] = true }

            // If location permission was requested, proceed to check its settings.
            // Otherwise, all work is done.
            if (requestsLocation)
                // Even when location is already granted, the device setting still has to be
                // checked.
                checkLocationSettings()
            else
                permissionsSuccess()
        } else {
            Log.d("PermissionsActivity", "Requesting permissions: ${permissionsToRequest.joinToString()}")
            // Those already held count as granted, so the location check sees an earlier grant.
            (this.allRequestedPermissions - permissionsToRequest.toSet()).forEach { finalPermissionsResult[it] = true }
            permissionLauncher.launch(permissionsToRequest.toTypedArray())
        }
    }


    /**
     * Re-checks the original set of permissions after the user returns from settings.
     */
    private fun recheckPermissions() {
        // Reuses the filtered list from the first pass. finalPermissionsResult is not cleared, so
        // its entries are overwritten key by key.
        processPermissions(allRequestedPermissions.toTypedArray())
    }


    // --- Activity Lifecycle ---

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty array, which processPermissions ends with
        // RESULT_CANCELED.
        val permissions = intent?.extras?.getStringArray("permissions") ?: arrayOf()
        // Skipped on recreation so the request is not launched twice. A pending result goes to the
        // launchers registered above, with the state saved in onSaveInstanceState.
        if (savedInstanceState == null)
            processPermissions(permissions)
        else {
            // Restores the state the launcher callbacks read: the list for a settings recheck, the
            // location flag and the collected results.
            allRequestedPermissions = savedInstanceState.getStringArrayList("allRequestedPermissions").orEmpty()
            requestsLocation = savedInstanceState.getBoolean("requestsLocation")
            @Suppress("DEPRECATION", "UNCHECKED_CAST")
            finalPermissionsResult.putAll(savedInstanceState.getSerializable("finalPermissionsResult") as HashMap<String, Boolean>)
        }
    }

    /**
     * These keys must match the ones onCreate reads back on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList("allRequestedPermissions", ArrayList(allRequestedPermissions))
        outState.putBoolean("requestsLocation", requestsLocation)
        outState.putSerializable("finalPermissionsResult", finalPermissionsResult)
    }
}
