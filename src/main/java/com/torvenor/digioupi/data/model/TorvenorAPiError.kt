/*
 * Holds the message field that Gson reads from an API error body; it stays null when that field is
 * absent.
 */
package com.torvenor.digioupi.data.model

import com.google.gson.annotations.SerializedName

data class TorvenorAPiError(
    @SerializedName("message")
    var message: String? = null
)
