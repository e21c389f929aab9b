// Stands in for Google Play services' Status (com.google.android.gms.common.api): carries the resolution of a
// failed check.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class Status {
    private final PendingIntent resolution;

    public Status(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
