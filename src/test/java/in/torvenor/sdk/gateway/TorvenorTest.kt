/*
 * Robolectric tests for Torvenor, the object a host activity uses to run a session. initSession
 * registers the host with a result listener and toolbar callbacks, and startSession then launches
 * TorvenorActivity for a result. The activity's result, gateway event broadcasts and toolbar click
 * broadcasts come back to those callbacks, which append to calls so tests can check kind, argument
 * and order. The session helper calls initSession while the host is only created and startSession
 * once it is resumed.
 */
package `in`.torvenor.sdk.gateway

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.event.model.TorvenorStateObject
import `in`.torvenor.sdk.gateway.interfaces.AdditionalFunctionalInterfaces
import `in`.torvenor.sdk.gateway.interfaces.TorvenorSuccessFailureInterface
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.model.TorvenorSdkResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TorvenorTest {
    private val calls = mutableListOf<Pair<String, Any?>>()
    private val listener = object : TorvenorSuccessFailureInterface {
        override fun onSuccess(response: TorvenorSdkResponse) { calls += "success" to response }
        override fun onFailure(response: TorvenorSdkResponse) { calls += "failure" to response }
        override fun onUpdateEvent(gatewayEvent: GatewayEvent?) { calls += "event" to gatewayEvent }
    }
    private val toolbar = object : AdditionalFunctionalInterfaces<TorvenorStateObject> {
        override fun onFaqClick(state: TorvenorStateObject?) { calls += "faq" to state }
        override fun onCloseClick(state: TorvenorStateObject?) { calls += "close" to state }
    }

    /** A host that has called initSession and startSession; returns it and the intent that was started. */
    private fun session(): Pair<ComponentActivity, Intent> {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val torvenor = Torvenor()
        torvenor.initSession(controller.get(), listener, toolbar)
        controller.start().resume()
        torvenor.startSession(TorvenorConfig().apply { serviceMode = TorvenorServiceMode.OTP; requestId = "DID1" }, listener)
        // Returns the intent that startSession launched; finish answers it later.
        return controller.get() to shadowOf(controller.get()).nextStartedActivityForResult.intent
    }

    private fun finish(host: ComponentActivity, started: Intent, code: Int, result: Intent) {
        // Delivers the result as if TorvenorActivity had finished, then idles the main looper so
        // anything the handling queued runs before calls is read.
        shadowOf(host).receiveResult(started, code, result)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun sessionStartsTheActivityAndReportsItsResult() {
        val (host, started) = session()
        assertEquals(TorvenorActivity::class.java.name, started.component!!.className)
        // startSession fills aarVersion into the config it sends.
        assertEquals("5.1.23", (started.getSerializableExtra("config") as TorvenorConfig).aarVersion)

        // RESULT_OK with responseCode 1001 gives a success with a fixed message. npciTxnId is read
        // from the JSON in the message extra, and the document id is passed through.
        finish(host, started, Activity.RESULT_OK, Intent()
            .putExtra("message", """{"npci_txn_id":"NP1"}""").putExtra("document_id", "DID1").putExtra("responseCode", 1001))
        val (kind, response) = calls.single()
        assertEquals("success", kind)
        response as TorvenorSdkResponse
        assertEquals("Authentication Success", response.message)
        assertEquals("NP1", response.npciTxnId)
        assertEquals(1001, response.responseCode)
        assertEquals("DID1", response.documentId)
    }

    @Test
    fun failureTakesANumericErrorCodeEvenAsText() {
        val (host, started) = session()
        // Result code 1002 gives a failure. errorCode arrives as the text 1005 yet is parsed into
        // both responseCode and errorCode, and the message JSON is kept as is.
        finish(host, started, 1002, Intent().putExtra("errorCode", "1005").putExtra("message", """{"a":1}"""))
        val response = calls.single().second as TorvenorSdkResponse
        assertEquals(1005, response.responseCode)
        assertEquals(1005, response.errorCode)
        assertEquals("""{"a":1}""", response.message)

    }

    @Test
    fun startWithoutInitFailsWithInitNotCalled() {
        // With no initSession, startSession reports failure 1008 to the listener straight away.
        Torvenor().startSession(TorvenorConfig(), listener)
        val response = calls.single().second as TorvenorSdkResponse
        assertEquals(1008, response.errorCode)
        assertEquals("initSession must be called before startSession", response.message)
    }

    @Test
    fun eventsReachTheListenerAndToolbarClicksGetTheLastState() {
        val (host, started) = session()
        // Both broadcasts are limited to the host's package; the first carries gateway event JSON,
        // the second a faq toolbar click.
        host.sendBroadcast(Intent("in.torvenor.sdk.gateway.event").setPackage(host.packageName)
            .putExtra("updateGatewayEvent", """{"screen":"otp","state":"OTP_SENT","txn_id":"T9"}"""))
        host.sendBroadcast(Intent("toolbar_item_click").setPackage(host.packageName).putExtra("itemClick", "faq"))
        ShadowLooper.idleMainLooper()
        // The listener gets the event with txn_id as txnId. The faq click then hands the toolbar a
        // state built from that event, with its state as stateCode.
        assertEquals("T9", (calls[0].second as GatewayEvent).txnId)
        assertEquals("faq", calls[1].first)
        assertEquals("OTP_SENT", (calls[1].second as TorvenorStateObject).stateCode)

        // A result without those fields falls back to the last event and state.
        finish(host, started, 0, Intent())
        // Here T9 and screen otp come from the event broadcast above; ifEmpty lets one assertion
        // accept npciTxnId as either null or empty.
        val response = calls[2].second as TorvenorSdkResponse
        assertEquals("T9", response.txnId)
        assertEquals("otp", response.lastState!!.screen)
        assertNull(response.npciTxnId?.ifEmpty { null })
    }
}
