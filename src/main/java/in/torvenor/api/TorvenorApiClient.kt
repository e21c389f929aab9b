/*
 * Posts a selfie image as a multipart form to a path resolved against the base URL, with the
 * Authorization header set to basicToken as given. post builds the body and the request for both
 * endpoints, and Call.await turns OkHttp's enqueue callback into a suspending call that cancels
 * the HTTP call if the coroutine is cancelled. build chooses the base URL and sets the timeouts
 * and optional logging.
 */
package `in`.torvenor.api

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The selfie liveness API: the check (v3) and the check with a per-check verdict (v4), each a multipart upload of
 * the face image with HTTP basic credentials.
 */
class TorvenorApiClient private constructor(private val baseUrl: HttpUrl, private val http: OkHttpClient) {

    /**
     * Only this endpoint can send X-Client-Id; a blank clientId leaves the header out.
     */
    suspend fun selfieLivenessCheck(
        image: MultipartBody.Part,
        basicToken: String,
        clientId: String,
        requestId: RequestBody?
    ): Response = post("v3/selfie/liveness", basicToken, image, requestId, clientId)

    suspend fun checkSelfieLivenessV4(
        faceImage: MultipartBody.Part,
        basicToken: String,
        requestId: RequestBody?
    ): Response = post("v4/selfie/liveness", basicToken, faceImage, requestId, null)

    private suspend fun post(
        path: String,
        basicToken: String,
        image: MultipartBody.Part,
        requestId: RequestBody?,
        clientId: String?
    ): Response {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addPart(image).apply {
            // request_id is sent as a plain form field with no filename, and only when it is
            // given.
            if (requestId != null) addFormDataPart("request_id", null, requestId)
        }.build()
        val request = Request.Builder()
            .url(baseUrl.resolve(path)!!)
            .header("Authorization", basicToken)
            .apply { if (!clientId.isNullOrBlank()) header("X-Client-Id", clientId) }
            .post(body)
            .build()
        // An HTTP error status still returns a Response, which the caller must close; only a
        // transport failure throws.
        return http.newCall(request).await()
    }

    private suspend fun Call.await(): Response = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { cancel() }
        enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) = cont.resume(response)
            override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
        })
    }

    companion object {
        /**
         * A blank or unusable baseUrl falls back to https://[defaultHost]/. With isLoggingEnabled the calls are
         * written to logger.
         */
        fun build(
            baseUrl: String,
            logger: (String) -> Unit,
            isLoggingEnabled: Boolean,
            defaultHost: String
        ): TorvenorApiClient {
            // toHttpUrlOrNull needs an http or https scheme, so a blank string or a bare api.host
            // falls back to the default host.
            val url = baseUrl.toHttpUrlOrNull() ?: "https://$defaultHost/".toHttpUrlOrNull()!!
            val http = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .apply {
                    if (isLoggingEnabled) {
                        // BASIC logs the request and response lines only, not headers or bodies.
                        addInterceptor(HttpLoggingInterceptor { logger(it) }.setLevel(HttpLoggingInterceptor.Level.BASIC))
                    }
                }
                .build()
            return TorvenorApiClient(url, http)
        }
    }
}
