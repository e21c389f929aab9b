// Stands in for Google Play services' CancellationToken (com.google.android.gms.tasks); callers pass null.
package com.google.android.gms.tasks;

public abstract class CancellationToken {
}
