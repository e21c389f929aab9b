package `in`.torvenor.digiocamerakit

/**
 * Stored by name in TorvenorCameraResult parcels, so names must stay stable.
 */
enum class TorvenorCameraResultStatus {
    SUCCESS,
    CANCEL,
    FAILED
}
