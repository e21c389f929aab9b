package com.torvenor.digioupi.data.remote

/**
 * One answer of the repository: the body on success, or the error message; code is the HTTP status
 * (0 when no response arrived).
 */
data class ApiResponse(val status: Status, val data: Any?, val message: String?, val code: Int) {
    companion object {
        fun success(data: Any?, code: Int) = ApiResponse(Status.SUCCESS, data, null, code)
        fun error(message: String, code: Int) = ApiResponse(Status.ERROR, null, message, code)
    }
}
