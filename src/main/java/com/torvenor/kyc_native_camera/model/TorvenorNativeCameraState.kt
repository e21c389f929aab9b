package com.torvenor.kyc_native_camera.model

import org.json.JSONObject
import java.io.Serializable

/**
 * The page's camera object (the "cameraObject" JSON), read with the key names the camera kit's
 * config uses. A key the JSON lacks stays null.
 */
class TorvenorNativeCameraState private constructor(data: JSONObject) : Serializable {
    constructor(json: String) : this(JSONObject(json))

    val otp: String? = data.optString("otp").takeIf { data.has("otp") }
    val type: String? = data.optString("type").takeIf { data.has("type") }
    val step: String? = data.optString("step").takeIf { data.has("step") }
    val isPreviewSkip: Boolean? = data.optBoolean("isPreviewSkip").takeIf { data.has("isPreviewSkip") }
    val videoLength: Int? = data.optInt("videoLength").takeIf { data.has("videoLength") }
}
