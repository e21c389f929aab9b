package `in`.torvenor.sdk.gateway.interfaces

import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.model.TorvenorSdkResponse

/** The host's callbacks for a session started through Torvenor. */
interface TorvenorSuccessFailureInterface {
    fun onSuccess(response: TorvenorSdkResponse)

    fun onFailure(response: TorvenorSdkResponse)

    fun onUpdateEvent(gatewayEvent: GatewayEvent?)
}
