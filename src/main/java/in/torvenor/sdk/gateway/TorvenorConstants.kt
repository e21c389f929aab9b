package `in`.torvenor.sdk.gateway

import `in`.torvenor.sdk.gateway.model.TorvenorCameraConfig
import org.json.JSONObject

object TorvenorConstants {
    /**
     * The CAMERA_KIT module's "config": a JSON string, the same form the page's camera object has
     * in the web flow. Null when there is no camera config.
     */
    fun setCameraConfig(cameraConfig: TorvenorCameraConfig?): String? {
        cameraConfig ?: return null
        return JSONObject()
            .put("baseUrl", cameraConfig.baseUrl)
            .put("clientId", cameraConfig.clientId)
            .put("clientSecret", cameraConfig.clientSecret)
            .put("clientToken", cameraConfig.clientToken)
            .put("statelessFlow", cameraConfig.statelessFlow)
            .toString()
    }
}
