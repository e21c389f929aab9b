// Stands in for Google Play services' LocationSettingsResponse (com.google.android.gms.location): the answer of a
// satisfied settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
