package `in`.torvenor.sdk.gateway.model

import java.io.Serializable

/**
 * The camera settings of a STATELESS selfie session. TorvenorActivity fills the connection fields
 * from the session config; TorvenorConstants.setCameraConfig turns it into the CAMERA_KIT "config".
 */
class TorvenorCameraConfig : Serializable {
    var baseUrl: String? = null
    var clientId: String? = null
    var clientSecret: String? = null
    var clientToken: String? = null
    var statelessFlow: Boolean = false
}
