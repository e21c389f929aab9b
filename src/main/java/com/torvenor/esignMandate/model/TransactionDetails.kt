package com.torvenor.esignMandate.model

enum class TransactionStatus {
    SUCCESS,
    FAILURE
}

/** The outcome of a UPI app's answer. */
data class TransactionDetails(val transactionStatus: TransactionStatus)

/**
 * Parses the "response" extra of a UPI app ("txnId=..&responseCode=..&Status=..&txnRef=..").
 * The key is matched without regard to case; a status other than SUCCESS counts as FAILURE, and an
 * answer with no status throws.
 */
fun getTransactionDetails(response: String): TransactionDetails {
    val status = response.split("&").map { it.split("=", limit = 2) }
        .firstOrNull { it.size == 2 && it[0].trim().equals("status", true) }?.get(1)?.trim()
        ?: throw IllegalArgumentException("No status in UPI response")
    return TransactionDetails(
        if (status.equals("SUCCESS", true)) TransactionStatus.SUCCESS else TransactionStatus.FAILURE
    )
}
