/*
 * Holds a payment's id and status as Gson reads them from JSON; each stays null when its field is
 * absent.
 */
package com.torvenor.digioupi.data.model

import com.google.gson.annotations.SerializedName

data class PaymentStatusResponse(
    @SerializedName("id")
    var id:     String? = null,
    @SerializedName("status")
    var status: String? = null
)
