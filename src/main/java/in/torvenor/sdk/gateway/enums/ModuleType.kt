package `in`.torvenor.sdk.gateway.enums

/**
 * The feature modules that can register with the gateway. Modules send `toString()` (the name) back
 * in the "module" result extra, and the page names one through `valueOf`.
 */
enum class ModuleType {
    KYC_OFFLINE,
    UPI,
    E_KYC_SETU,
    CAMERA_KIT,
    ESIGN_OTP,
    ESIGN_BIOMETRICS,
    TWO_WAY_VIDEO_KYC,
    KYC_NATIVE,
    ESIGN_MANDATE,
    CROP_IMAGE,
    KYC_ML
}
