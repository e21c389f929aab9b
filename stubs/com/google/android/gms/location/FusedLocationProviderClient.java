// Stands in for Google Play services' FusedLocationProviderClient (com.google.android.gms.location), which needs
// the Play services app: it answers from the platform LocationManager. The last location is the newest last known
// fix of the enabled providers; the current location is one fix from GPS (high accuracy) or network (otherwise),
// falling back to the other provider, and null when neither is enabled.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Task<Location> task = new Task<>();
        try {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
            }
            task.setResult(newest);
        } catch (SecurityException e) {
            task.setException(e);
        }
        return task;
    }

    /** The cancellation token is not used: the callers pass none. */
    public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
        Task<Location> task = new Task<>();
        boolean highAccuracy = priority == Priority.PRIORITY_HIGH_ACCURACY;
        String first = highAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        String second = highAccuracy ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        String provider = locationManager.isProviderEnabled(first) ? first
                : locationManager.isProviderEnabled(second) ? second : null;
        if (provider == null) {
            task.setResult(null);
            return task;
        }
        try {
            LocationManagerCompat.getCurrentLocation(locationManager, provider, null,
                    ContextCompat.getMainExecutor(context), task::setResult);
        } catch (SecurityException e) {
            task.setException(e);
        }
        return task;
    }
}
