package com.torvenor.digioupi.callback

/**
 * toString() is the "message" of the upiResponse bundle.
 */
data class TorvenorUpiResponse(
    var message: String? = null,
    var statusCode: Int? = null,
    var status: String? = null,
    var nachId: String? = null,
    var crashReport: String? = null
)
