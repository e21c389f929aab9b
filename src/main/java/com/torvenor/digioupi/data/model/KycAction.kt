/*
 * Holds one KYC action as Gson maps it from JSON. Each property is bound to its snake_case key
 * through @SerializedName. All properties are nullable and default to null, so keys absent from
 * the payload stay null. details and validation_result are kept as raw JsonElement values, which
 * leaves their interpretation to the code that reads them.
 */
package com.torvenor.digioupi.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor, which
 * Gson can use when it creates instances.
 */
data class KycAction(

    @SerializedName("id")
    var id: String? = null,

    @SerializedName("action_ref")
    var action_ref: String? = null,

    @SerializedName("type")
    var type: String? = null,

    @SerializedName("status")
    var status: String? = null,

    @SerializedName("execution_request_id")
    var execution_request_id: String? = null,

    @SerializedName("details")
    var details: JsonElement? = null,

    @SerializedName("validation_result")
    var validation_result: Map<String, JsonElement>? = null,

    @SerializedName("completed_at")
    var completed_at: String? = null,

    @SerializedName("face_match_obj_type")
    var face_match_obj_type: String? = null,

    @SerializedName("face_match_status")
    var face_match_status: String? = null,

    @SerializedName("obj_analysis_status")
    var obj_analysis_status: String? = null,

    @SerializedName("processing_done")
    var processing_done: Boolean? = null,

    @SerializedName("retry_count")
    var retry_count: Int? = null,

)
