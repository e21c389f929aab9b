package com.torvenor.digioupi.data.model

import com.google.gson.annotations.SerializedName

/**
 * The reverse penny drop of a KYC request: the upi:// payment intent the user pays with.
 */
data class ReversePennyDropResponse(
    @SerializedName("id")
    var id:         String? = null,
    @SerializedName("intent_url")
    var intent_url: String? = null
)
