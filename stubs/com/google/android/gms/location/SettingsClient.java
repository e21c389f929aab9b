// Stands in for Google Play services' SettingsClient (com.google.android.gms.location), which needs the Play
// services app: it checks the requests against the platform LocationManager's location switch and providers
// (GPS for high accuracy, GPS or network otherwise). An unmet request fails with a ResolvableApiException whose
// resolution opens the device's location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final Context context;
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        Task<LocationSettingsResponse> task = new Task<>();
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            if (!isSatisfied(locationRequest)) {
                PendingIntent resolution = PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                task.setException(new ResolvableApiException(new Status(resolution)));
                return task;
            }
        }
        task.setResult(new LocationSettingsResponse());
        return task;
    }

    private boolean isSatisfied(LocationRequest request) {
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) return false;
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (request.getPriority() == Priority.PRIORITY_HIGH_ACCURACY) return gps;
        return gps || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
