/*
 * Holds a KYC status reply as Gson reads it. Each @SerializedName ties a snake_case JSON key to
 * the property of the same name, and the nested actions array is read into a list of KycAction
 * objects.
 */
package com.torvenor.digioupi.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor that Gson can
 * use. Any key missing from the JSON leaves its property null, status is kept as a plain string,
 * and the created and updated timestamps stay as raw strings.
 */
data class KycStatusResponse(
    @SerializedName("id")
    var id:                      String?          = null,
    @SerializedName("status")
    var status:                  String?          = null,
    @SerializedName("customer_identifier")
    var customer_identifier:     String?          = null,
    @SerializedName("customer_name")
    var customer_name:           String?          = null,
    @SerializedName("reference_id")
    var reference_id:            String?          = null,
    @SerializedName("transaction_id")
    var transaction_id:          String?          = null,
    @SerializedName("workflow_name")
    var workflow_name:           String?          = null,
    @SerializedName("template_id")
    var template_id:             String?          = null,
    @SerializedName("created_at")
    var created_at:              String?          = null,
    @SerializedName("updated_at")
    var updated_at:              String?          = null,
    @SerializedName("expire_in_days")
    var expire_in_days:          Int?             = null,
    @SerializedName("reminder_registered")
    var reminder_registered:     Boolean?         = null,
    @SerializedName("auto_approved")
    var auto_approved:           Boolean?         = null,
    @SerializedName("actions")
    var actions:                 List<KycAction>? = null
)
