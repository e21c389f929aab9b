package `in`.torvenor.digiocamerakit.utils

import android.util.Base64

object TorvenorCamConstant {

    /**
     * HTTP basic credentials for the liveness API: "Basic " and the Base64 of "clientId:clientSecret".
     */
    fun generateBasicToken(clientId: String, clientSecret: String): String =
        "Basic " + Base64.encodeToString("$clientId:$clientSecret".toByteArray(), Base64.NO_WRAP)
}
