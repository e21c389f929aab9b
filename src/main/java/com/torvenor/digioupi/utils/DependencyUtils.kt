package com.torvenor.digioupi.utils

/**
 * True when the gateway SDK, whose registry the UPI module registers with, is in the app.
 */
fun isDependencyFullfilled(): Boolean {
    return runCatching {
        Class.forName("in.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces")
    }.isSuccess
}
