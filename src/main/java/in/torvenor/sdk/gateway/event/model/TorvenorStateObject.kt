package `in`.torvenor.sdk.gateway.event.model

import java.io.Serializable
import org.json.JSONObject

/** The session state read from a gateway event's JSON ("screen", "state", "message"). */
class TorvenorStateObject(json: String) : Serializable {
    var screen: String? = null
    var stateCode: String? = null
    var message: String? = null

    init {
        // Text that is no JSON object gives an empty state.
        runCatching { JSONObject(json) }.getOrNull()?.let {
            screen = it.optString("screen").ifEmpty { null }
            stateCode = it.optString("state").ifEmpty { null }
            message = it.optString("message").ifEmpty { null }
        }
    }

    /** A state names a screen or a state code; a bare message is no state. */
    fun isEmpty(): Boolean = screen == null && stateCode == null
}
