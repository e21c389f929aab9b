/*
 * Static helper that reports whether the device has a connected active network; the throwing
 * private constructor stops instantiation.
 */
package com.dalvetix.emudhraesignaar.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.dalvetix.emudhraesignaar.models.response.status.StatusValueResult;

public class NetworkUtils {

    private NetworkUtils() {
        throw new UnsupportedOperationException(StatusValueResult.xorDecode(""));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(ReqMeta.xorDecode((Object) ""));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as unavailable, and so does one that is present but not
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
