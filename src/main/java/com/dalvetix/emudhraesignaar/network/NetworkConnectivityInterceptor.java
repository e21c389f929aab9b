/*
 * OkHttp interceptor that fails each request with NoNetworkException when the device has no
 * connected network, and otherwise passes the request on unchanged.
 */
package com.dalvetix.emudhraesignaar.network;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkConnectivityInterceptor implements Interceptor {
    private Context context;
    public NetworkConnectivityInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            throw new NoNetworkException();
        }

        // Rebuilding via newBuilder() with no edits yields an equivalent request.
        Request modifiedRequest = chain
                .request()
                .newBuilder()
                .build();
        return chain.proceed(modifiedRequest);
    }
}
