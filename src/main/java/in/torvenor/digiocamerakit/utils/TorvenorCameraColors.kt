package `in`.torvenor.digiocamerakit.utils

/**
 * The primary colour of the running session; the screens write it from the config and tint with it.
 */
object TorvenorCameraColors {
    var ENABLE_COLOR: String = "#005BC1"
}
