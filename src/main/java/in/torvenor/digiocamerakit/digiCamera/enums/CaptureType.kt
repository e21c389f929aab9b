package `in`.torvenor.digiocamerakit.digiCamera.enums

/**
 * What the camera screen captures; permissionsRequest picks the permissions from it.
 */
enum class CaptureType {
    FACE,
    FRAME,
    QRCODE,
    VIDEO,
    NONE
}
