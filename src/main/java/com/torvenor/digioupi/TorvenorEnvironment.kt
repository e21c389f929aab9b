/*
 * Lists the two backends the UPI flow can run against: production and sandbox.
 */
package com.torvenor.digioupi

enum class TorvenorEnvironment {
    PRODUCTION,
    SANDBOX
}
