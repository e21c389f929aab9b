package `in`.torvenor.sdk.gateway.event.model

import org.json.JSONObject

/** A gateway event as the page (or a module) reports it; toString() is its JSON. */
class GatewayEvent(val data: JSONObject) {
    val documentId: String? get() = data.optString("document_id").ifEmpty { null }
    val txnId: String? get() = data.optString("txn_id").ifEmpty { null }
    val identifier: String? get() = data.optString("identifier").ifEmpty { null }

    override fun toString(): String = data.toString()
}
