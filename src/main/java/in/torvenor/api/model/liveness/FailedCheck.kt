/*
 * Holds one check's group, type, result, optional score and JSON details.
 */
package `in`.torvenor.api.model.liveness

import org.json.JSONObject

data class FailedCheck(
    val group: String,
    val type: String,
    val result: String,
    val score: Double?,
    val details: JSONObject?
)
