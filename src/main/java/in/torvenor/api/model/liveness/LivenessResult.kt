/*
 * A liveness outcome; only success is required, and the rest default to null.
 */
package `in`.torvenor.api.model.liveness

data class LivenessResult(
    val success: Boolean,
    val requestId: String? = null,
    val errorMessage: String? = null,
    val message: String? = null,
    val code: String? = null
)
