package `in`.torvenor.sdk.gateway.model

import android.net.Uri

/** What the host's onSuccess / onFailure receive. */
data class TorvenorSdkResponse(
    val customerIdentifier: String? = null,
    val documentId: String? = null,
    val screen: String? = null,
    val message: String? = null,
    val responseCode: Int? = null,
    val upiResponseCode: String? = null,
    val errorCode: Int? = null,
    val txnId: String? = null,
    val npciTxnId: String? = null,
    val lastState: LastState? = null,
    val shareCode: String? = null,
    val aadhaarXmlData: Uri? = null,
    val step: String? = null,
    val storkSignState: String? = null,
    val failingUrl: String? = null,
    val stackTrace: String? = null,
    val aadhaarNumber: String? = null,
    val statelessResponse: String? = null
)
