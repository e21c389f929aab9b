package `in`.torvenor.sdk.gateway.model

import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.enums.TorvenorStatelessMode
import `in`.torvenor.sdk.gateway.enums.TorvenorUpiServiceMode
import java.io.Serializable

/** The session input the host passes to Torvenor.startSession; it travels as the "config" extra. */
class TorvenorConfig : Serializable {
    var aarVersion: String? = null
    var additionalData: HashMap<String, Any>? = null
    var requestId: String? = null
    var userIdentifier: String? = null
    var gToken: String? = null
    var logo: String? = null
    var clientId: String? = null
    var clientSecret: String? = null
    var clientToken: String? = null
    var serviceMode: TorvenorServiceMode? = null
    var statelessMode: TorvenorStatelessMode? = null
    var environment: TorvenorEnvironment? = null
    var upiServiceMode: TorvenorUpiServiceMode? = null
    var cameraConfig: TorvenorCameraConfig? = null
    /** Drawable resource ids for the toolbar buttons; a null id leaves that button hidden. */
    var faqButton: Int? = null
    var closeButton: Int? = null
    var theme: TorvenorTheme? = null
}
