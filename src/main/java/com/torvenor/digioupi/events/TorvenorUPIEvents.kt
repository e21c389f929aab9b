/*
 * Holds an action name and a screen name as one event value; either one may be null.
 */
package com.torvenor.digioupi.events

data class TorvenorUPIEvents(val action: String?, val screen: String?)
