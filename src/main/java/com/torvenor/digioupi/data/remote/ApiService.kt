/*
 * Declares the four Retrofit endpoints the SDK calls. Each one takes a single id as a path segment
 * and returns a Call, which TorvenorRepository awaits and maps into an ApiResponse. The POST sends
 * no request body.
 */
package com.torvenor.digioupi.data.remote

import com.torvenor.digioupi.data.model.KycStatusResponse
import com.torvenor.digioupi.data.model.PaymentStatusResponse
import com.torvenor.digioupi.data.model.ReversePennyDropResponse
import com.torvenor.digioupi.data.model.UpiDataResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiService {
    /**
     * With its leading slash, this path resolves against the host of the base URL and drops any
     * path segment the base URL has. The three GET paths resolve relative to the full base URL.
     */
    @POST("/v4/client/public/kyc/{requestId}/response")
    fun checkKycStatus(
        @Path("requestId") requestId: String
    ): Call<KycStatusResponse>

    @GET("v4/client/public/upi/{referenceId}")
    fun checkPaymentStatus(
        @Path("referenceId") referenceId: String
    ): Call<PaymentStatusResponse>

    @GET("v4/client/public/kyc/reverse_penny_drop/init/{kycId}")
    fun getReversePennyDropUPIList(
        @Path("kycId") kycId: String
    ): Call<ReversePennyDropResponse>

    @GET("v4/client/public/mandate/upi/{nachId}")
    fun getUPIList(
        @Path("nachId") nachId: String
    ): Call<UpiDataResponse>
}
