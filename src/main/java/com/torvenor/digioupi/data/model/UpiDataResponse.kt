package com.torvenor.digioupi.data.model

import com.google.gson.annotations.SerializedName

/**
 * A mandate: its state and the upi:// intent that a UPI app opens to authorise it.
 */
data class UpiDataResponse(
    @SerializedName("id")
    var id:         String? = null,
    @SerializedName("status")
    var status:     String? = null,
    @SerializedName("intent_url")
    var intent_url: String? = null
)
