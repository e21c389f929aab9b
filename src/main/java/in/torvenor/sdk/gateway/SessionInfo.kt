package `in`.torvenor.sdk.gateway

import `in`.torvenor.sdk.gateway.model.TorvenorConfig

/** The config of the running session, for code that has no view model at hand. */
object SessionInfo {
    var torvenorConfig: TorvenorConfig? = null
}
