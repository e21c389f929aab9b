package com.torvenor.digioupi.data.remote

import com.torvenor.digioupi.ApiClass
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The client is built on each create() from the ApiClass values of that moment.
 */
internal interface TorvenorRetrofit {
    /**
     * TorvenorInterceptor runs before the logger, so logged requests include its headers.
     */
    companion object {

        // Interceptors; the client key is kept out of the log
        private val interceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
            .apply { redactHeader("Authorization") }

        // Create OkHttpClient
        private val okHttpClient get() = OkHttpClient.Builder()
            .addInterceptor(
                TorvenorInterceptor(
                    clientKey = ApiClass.clientKey.toString(),
                    version = ApiClass.version.toString(),
                    clientId = ApiClass.clientId
                )
            )
            .addInterceptor(interceptor)
            .build()

        // Create retrofit object
        private val retrofit get() = Retrofit.Builder()
            .baseUrl(ApiClass.baseUrl.toString())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        // Create the ApiService implementation
        fun create(): ApiService {
            // Each call returns a new proxy on a new client.
            return retrofit.create(ApiService::class.java)

        }
    }
}
