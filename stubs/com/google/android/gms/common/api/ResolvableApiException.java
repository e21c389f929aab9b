// Stands in for Google Play services' ResolvableApiException (com.google.android.gms.common.api): a failure the
// user can fix through the screen its resolution opens.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class ResolvableApiException extends Exception {
    private final Status status;

    public ResolvableApiException(Status status) {
        super("Resolution required");
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public PendingIntent getResolution() {
        return status.getResolution();
    }
}
