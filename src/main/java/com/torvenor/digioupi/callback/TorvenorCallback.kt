/*
 * A process-wide singleton, obtained through register(), relays SDK outcomes to observers.
 * onSuccess, onFailure and onPartial wrap the message in a TorvenorResponse and set it on
 * transaction. onEvent first sends two package-scoped broadcasts and then sets transactionEvents.
 * LiveData's value setter must run on the main thread, so every public method here needs a
 * main-thread caller.
 */
package com.torvenor.digioupi.callback

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.torvenor.digioupi.events.TorvenorEventResponse
import com.torvenor.digioupi.events.TorvenorUPIEvents
import org.json.JSONObject

class TorvenorCallback private constructor() {

    val transactionEvents: MutableLiveData<TorvenorEventResponse> = MutableLiveData()
    val transaction: MutableLiveData<TorvenorResponse> = MutableLiveData()
    fun onSuccess(message: Any) {
        transaction.value = TorvenorResponse.onSuccess(message)
    }

    fun onFailure(message: Any) {
        transaction.value = TorvenorResponse.onFailure(message)
    }

    /**
     * The broadcasts go out before the LiveData update, so receivers of the broadcast may see an
     * event before observers do.
     */
    fun onEvent(message: Any, context: Context?) {
        sendUpdateEvent(message, context)
        emitUserJourney(message, context)
        transactionEvents.value = TorvenorEventResponse.onEvent(message)

    }

    fun onPartial(message: Any) {
        transaction.value = TorvenorResponse.partial(message)
    }
    /**
     * With a null context the intent is still built but never sent; setPackage keeps delivery
     * inside the host app's own package.
     */
    private fun sendUpdateEvent(message: Any, localContext: Context?) {
        val intent = Intent()
        val jsonObject = JSONObject()
        jsonObject.put("message", message)
        intent.action = "in.torvenor.sdk.gateway.event"
        intent.putExtra("updateGatewayEvent", jsonObject.toString())
        intent.setPackage(localContext?.packageName)
        localContext?.sendBroadcast(intent)
    }

    // Broadcasts the screen/action of UPI events to the host app only.
    private fun emitUserJourney(message: Any, localContext: Context?) {
        // Only TorvenorUPIEvents messages with a non-null context produce a journey broadcast;
        // anything else returns silently.
        if (localContext == null) return
        if (message !is TorvenorUPIEvents) return
        try {
            val payloadJson = JSONObject()
                .put("screen", message.screen)
                .put("action", message.action)
                .toString()
            val intent = Intent("in.torvenor.sdk.user_journey")
            intent.putExtra("payload", payloadJson)
            intent.setPackage(localContext.packageName)
            localContext.sendBroadcast(intent)
        } catch (e: Exception) {
            // Errors are logged and swallowed, so onEvent still goes on to update
            // transactionEvents.
            Log.e("TorvenorCallback", "emitUserJourney failed: ${e.message}")
        }
    }

    companion object {
        @Volatile private var instance: TorvenorCallback? = null
        fun register(): TorvenorCallback {
            // This is double-checked locking: @Volatile makes the published instance visible to
            // all threads, and the second null check inside the lock stops two racing callers from
            // creating two instances.
            return instance ?: synchronized(this) {
                instance ?: TorvenorCallback().also { instance = it }
            }
        }

    }

}
