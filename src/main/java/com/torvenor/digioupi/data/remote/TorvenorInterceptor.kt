/*
 * Adds the client key as Authorization and the SDK version to every outgoing request, plus a
 * client id header when one is given.
 */
package com.torvenor.digioupi.data.remote

import okhttp3.Interceptor
import okhttp3.Response

class TorvenorInterceptor(
    private val clientKey: String,
    private val version: String,
    private val clientId: String?
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
            .newBuilder()
            .header("Authorization", clientKey)
            .header("SDK_VERSION", version)

        // A null, empty or whitespace-only id leaves the X-Client-Id header off entirely.
        if (!clientId.isNullOrBlank()) {
            request.header("X-Client-Id", clientId)
        }
        return chain.proceed(request.build())
    }
}
