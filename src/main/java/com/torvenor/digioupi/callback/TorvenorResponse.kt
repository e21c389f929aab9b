package com.torvenor.digioupi.callback

/**
 * The outcome TorvenorCallback publishes: its kind (SUCCESS, FAILURE or PARTIAL) and its data.
 */
data class TorvenorResponse(val type: String, val data: Any) {
    companion object {
        fun onSuccess(data: Any) = TorvenorResponse("SUCCESS", data)
        fun onFailure(data: Any) = TorvenorResponse("FAILURE", data)
        fun partial(data: Any) = TorvenorResponse("PARTIAL", data)
    }
}
