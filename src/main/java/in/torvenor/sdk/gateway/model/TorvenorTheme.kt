package `in`.torvenor.sdk.gateway.model

import java.io.Serializable

/** Colours and font the screens take from the host. */
class TorvenorTheme : Serializable {
    /** A colour resource id; used when above 0. */
    var primaryColor: Int? = null
    var primaryColorHex: String? = null
    var secondaryColorHex: String? = null
    var fontFamily: String? = null
    var fontUrl: String? = null
}
