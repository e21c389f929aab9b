package `in`.torvenor.sdk.gateway.enums

/** The capture a STATELESS session runs. */
enum class TorvenorStatelessMode {
    SELFIE
}
