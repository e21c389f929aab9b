/*
 * Wraps each ApiService call in a cold Flow that emits exactly one ApiResponse. A 2xx reply gives
 * a success with the body and HTTP code. Any other reply gives an error parsed from the error
 * body. A thrown exception gives an error with code 0. Nothing is sent until the Flow is
 * collected, and each collection builds and sends a new request.
 */
package com.torvenor.digioupi.data.repository

import com.torvenor.digioupi.data.model.TorvenorAPiError
import com.torvenor.digioupi.data.remote.ApiResponse
import com.torvenor.digioupi.data.remote.ApiService
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Response
import retrofit2.awaitResponse

class TorvenorRepository(private val apiService: ApiService) {

    /**
     * Reads the error body as TorvenorAPiError and reports its message with the reply's HTTP code.
     * If parsing or the field access throws, the exception text is reported with the same code
     * instead.
     */
    private fun <T> errorHandler(response: Response<T>): ApiResponse {
        return try {

            val errorResponse = Gson().fromJson(response.errorBody()?.charStream(), TorvenorAPiError::class.java)

            ApiResponse.error(errorResponse.message.toString(), response.code())
        } catch (e: Exception) {
            ApiResponse.error(e.message ?: e.toString(), response.code())
        }
    }

    suspend fun checkKycStatus(requestId: String): Flow<ApiResponse> = flow {
        try {
            val response = apiService.checkKycStatus(requestId = requestId).awaitResponse()
            if (response.isSuccessful) {
                // body() may be null for an empty successful reply, and it is passed on unchanged.
                emit(ApiResponse.success(response.body(), response.code()))
            } else {
                emit(errorHandler(response))
            }
        } catch (e: Exception) {
            // Code 0 marks failures where no HTTP reply arrived, such as network errors, so they
            // stay distinct from real status codes like 404 or 500.
            emit(ApiResponse.error(e.message ?: e.toString(), 0))
        }
    }

    suspend fun checkPaymentStatus(referenceId: String): Flow<ApiResponse> = flow {
        try {
            val response = apiService.checkPaymentStatus(referenceId = referenceId).awaitResponse()
            if (response.isSuccessful) {
                emit(ApiResponse.success(response.body(), response.code()))
            } else {
                emit(errorHandler(response))
            }
        } catch (e: Exception) {
            emit(ApiResponse.error(e.message ?: e.toString(), 0))
        }
    }

    suspend fun getReversePennyDropUPIList(kycId: String): Flow<ApiResponse> = flow {
        try {
            val response = apiService.getReversePennyDropUPIList(kycId = kycId).awaitResponse()
            if (response.isSuccessful) {
                emit(ApiResponse.success(response.body(), response.code()))
            } else {
                emit(errorHandler(response))
            }
        } catch (e: Exception) {
            emit(ApiResponse.error(e.message ?: e.toString(), 0))
        }
    }

    /**
     * The same one-emission pattern serves the mandate UPI list, keyed by nachId.
     */
    suspend fun getUPIList(nachId: String): Flow<ApiResponse> = flow {
        try {
            val response = apiService.getUPIList(nachId).awaitResponse()
            if (response.isSuccessful) {
                emit(ApiResponse.success(response.body(), response.code()))
            } else {
                emit(errorHandler(response))
            }
        } catch (e: Exception) {
            // e.message can be null, so toString() keeps the error text non-null.
            emit(ApiResponse.error(e.message ?: e.toString(), 0))
        }
    }
}
