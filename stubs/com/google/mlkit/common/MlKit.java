// Stands in for ML Kit's MlKit (com.google.mlkit:common), which the registry does not serve: the on-device models
// of the face stand-in need no set-up, so initialize only keeps the context.
package com.google.mlkit.common;

import android.content.Context;

public final class MlKit {
    private static Context appContext;

    private MlKit() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
