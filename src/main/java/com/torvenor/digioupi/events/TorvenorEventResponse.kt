/*
 * Wraps an event payload of any type; onEvent is a named shortcut for the constructor.
 */
package com.torvenor.digioupi.events

data class TorvenorEventResponse(val message: Any) {
    companion object {
        fun onEvent(message: Any) = TorvenorEventResponse(message)
    }
}
