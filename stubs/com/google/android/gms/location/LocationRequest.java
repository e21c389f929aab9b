// Stands in for Google Play services' LocationRequest (com.google.android.gms.location): the priority a location
// settings check is made for (the interval and the accuracy wait change nothing in the stand-in's answers).
package com.google.android.gms.location;

public class LocationRequest {
    private final int priority;

    LocationRequest(int priority) {
        this.priority = priority;
    }

    int getPriority() {
        return priority;
    }

    public static class Builder {
        private final int priority;

        public Builder(int priority, long intervalMillis) {
            this.priority = priority;
        }

        public Builder setWaitForAccurateLocation(boolean waitForAccurateLocation) {
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(priority);
        }
    }
}
