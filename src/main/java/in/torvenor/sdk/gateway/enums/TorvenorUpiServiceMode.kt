package `in`.torvenor.sdk.gateway.enums

/** Sent by name as the UPI module's "serviceMode" extra; these are the names TorvenorPaymentActivity knows. */
enum class TorvenorUpiServiceMode {
    MANDATE,
    REVERSE_PENNY_DROP
}
