package `in`.torvenor.sdk.gateway.model

/** The screen and state the session was on when it ended. */
data class LastState(val screen: String, val state: String)
