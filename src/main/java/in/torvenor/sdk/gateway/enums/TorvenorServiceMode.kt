package `in`.torvenor.sdk.gateway.enums

/** What a session does; TorvenorActivity dispatches on it. */
enum class TorvenorServiceMode {
    STATELESS,
    OTP,
    FP,
    IRIS,
    FACE,
    KYC,
    MANDATE,
    OKYC,
    UPI,
    E_KYC_SETU
}
