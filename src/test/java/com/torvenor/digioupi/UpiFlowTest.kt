/*
 * Drives TorvenorPaymentActivity against a local PaymentsServer, one server per test, started in
 * setUp with a client key pair and stopped in tearDown. start builds the launch intent from
 * default extras plus per-test overrides. payWithUpiApp picks the single listed UPI app and sets
 * the server's final state before the app returns. answer waits for the activity to finish and
 * returns its upiResponse bundle. The tests cover picker-driven flows, host-controlled flows with
 * a given PSP package and UPI URI, failures reported by the server or found before launch, a
 * main-thread crash, and back.
 */
package com.torvenor.digioupi

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import com.torvenor.digioupi.callback.TorvenorCallback
import com.torvenor.digioupi.server.PaymentsServer
import com.torvenor.digioupi.ui.TorvenorPaymentActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Drives TorvenorPaymentActivity against the local payments server, with a stand-in UPI app. */
@RunWith(RobolectricTestRunner::class)
class UpiFlowTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and its own
     * mandate and KYC tables.
     */
    private val server = PaymentsServer()
    private val upiApp = "com.example.upiapp"

    @Before
    fun setUp() {
        // The client is registered before start, so requests made with "client" and "secret" are
        // accepted.
        server.addClient("client", "secret")
        server.start()
        System.setProperty("torvenor.upi.baseUrl", server.baseUrl)
    }

    @After
    fun tearDown() {
        // The property is cleared so that later tests in the same JVM do not pick up this server's
        // stopped address.
        System.clearProperty("torvenor.upi.baseUrl")
        server.stop()
    }

    /** Installs another app that opens upi:// intents (a UPI app). */
    private fun installUpiApp(packageName: String = upiApp) {
        val component = ComponentName(packageName, "$packageName.PayActivity")
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("upi") })
        pm.setApplicationIcon(packageName, ColorDrawable(Color.rgb(0, 120, 90)))
    }

    private fun start(vararg extras: Pair<String, String>): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), TorvenorPaymentActivity::class.java)
            .putExtra("env", "SANDBOX").putExtra("clientId", "client").putExtra("clientSecret", "secret")
            .putExtra("aarVersion", "5.1.23")
        // The overrides are put after the defaults, and putExtra replaces an existing key. For
        // example, "clientSecret" to "other" replaces "secret".
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(TorvenorPaymentActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper (and its clock) until the condition holds; the server answers on other threads. */
    private fun idleUntil(condition: () -> Boolean) {
        // 400 rounds give 100 seconds of looper time and at least 4 seconds of real sleep before
        // the timeout error.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun answer(activity: Activity): Bundle {
        idleUntil { activity.isFinishing }
        // RESULT_OK is required even for failed or cancelled flows, because the outcome is carried
        // in the bundle's upiResponseCode.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent.getBundleExtra("upiResponse")!!
    }

    /** Picks the stand-in UPI app on the screen, lets the run change the server, and returns from the app. */
    private fun payWithUpiApp(activity: Activity, expectedUri: String, onServer: () -> Unit) {
        val list = activity.findViewById<LinearLayout>(R.id.upi_app_list)!!
        idleUntil { list.childCount > 0 }
        // Exactly one row is expected, because installUpiApp registers one app.
        assertEquals(1, list.childCount)
        list.getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(upiApp, started.intent.`package`)
        assertTrue(started.intent.dataString, started.intent.dataString!!.startsWith(expectedUri))
        onServer()
        // The empty Intent returned by the app carries nothing. The outcome comes from the server
        // state set in onServer.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
    }

    @Test
    fun mandateIsApprovedInThePickedUpiApp() {
        installUpiApp()
        server.mandates["m1"] = "partial"
        val activity = start("serviceMode" to "MANDATE", "requestId" to "m1")
        payWithUpiApp(activity, "upi://mandate?pa=payee@upi&tr=m1") { server.mandates["m1"] = "register_success" }
        val answer = answer(activity)
        assertEquals("COMPLETE", answer.getString("upiResponseCode"))
        assertEquals("UPI", answer.getString("module"))
        // The message carries the final status with code 1103, and it reports the request id as
        // nachId.
        assertTrue(answer.getString("message"), answer.getString("message")!!.contains("statusCode=1103, status=register_success, nachId=m1"))
    }

    @Test
    fun reversePennyDropIsPaidInThePickedUpiApp() {
        installUpiApp()
        server.kycRequests["k1"] = "pending"
        val activity = start("serviceMode" to "REVERSE_PENNY_DROP", "requestId" to "k1")
        payWithUpiApp(activity, "upi://pay?pa=payee@upi&am=1.00") { server.kycRequests["k1"] = "completed" }
        val answer = answer(activity)
        assertEquals("COMPLETE", answer.getString("upiResponseCode"))
        assertTrue(answer.getString("message")!!.contains("statusCode=1103, status=completed, nachId=k1"))
    }

    /**
     * No UPI app is installed, so both flows end on the server's answer without reaching the
     * picker. An unknown id gives code 1104 with the server's "not found" message. A wrong secret
     * gives Unauthorized.
     */
    @Test
    fun unknownIdOrWrongKeysFailWithTheServersMessage() {
        server.mandates["m1"] = "partial"
        val unknown = answer(start("serviceMode" to "MANDATE", "requestId" to "nope"))
        assertEquals("FAILURE", unknown.getString("upiResponseCode"))
        assertTrue(unknown.getString("message")!!.contains("message=Mandate nope not found, statusCode=1104"))
        val wrongKeys = answer(start("serviceMode" to "MANDATE", "requestId" to "m1", "clientSecret" to "other"))
        assertTrue(wrongKeys.getString("message")!!.contains("message=Unauthorized"))
    }

    @Test
    fun unknownServiceModeFailsAtOnce() {
        // An unknown mode ends with 1111 invalid_config without any UPI app being needed.
        val answer = answer(start("serviceMode" to "OTHER", "requestId" to "m1"))
        assertEquals("FAILURE", answer.getString("upiResponseCode"))
        assertTrue(answer.getString("message")!!.contains("statusCode=1111, status=invalid_config"))
    }

    @Test
    fun aMainThreadCrashFailsTheFlowThenGoesToTheEarlierHandler() {
        val earlier = Thread.getDefaultUncaughtExceptionHandler()
        val passedOn = mutableListOf<Throwable>()
        // The collecting handler is installed before the activity starts, which makes it the
        // earlier handler the flow is expected to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn += e }
        try {
            server.mandates["m1"] = "partial"
            val activity = start("serviceMode" to "MANDATE", "requestId" to "m1")
            val crash = IllegalStateException("boom")
            // Calling the handler now in place, on behalf of the main thread, stands for a crash
            // there. The flow is expected to end with 1107 and to hand the same throwable on
            // exactly once.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Looper.getMainLooper().thread, crash)
            assertTrue(answer(activity).getString("message")!!.contains("statusCode=1107"))
            assertEquals(listOf(crash), passedOn)
        } finally {
            // The handler from before the test is put back even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(earlier)
        }
    }

    @Test
    fun standaloneEntryStartsThePickerAndBackCancels() {
        installUpiApp()
        server.mandates["m2"] = "partial"
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        Torvenor.Builder().setId("m2").clientKeys("client", "secret").environment(TorvenorEnvironment.SANDBOX)
            .serviceType(TorvenorService.MANDATE).build().start(host)
        val activity = Robolectric.buildActivity(TorvenorPaymentActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = activity.findViewById<LinearLayout>(R.id.upi_app_list)!!
        idleUntil { list.childCount == 1 }

        activity.onBackPressedDispatcher.onBackPressed()
        // Back gives CANCELLED in the bundle, while the callback's transaction is recorded with
        // type FAILURE.
        assertEquals("CANCELLED", answer(activity).getString("upiResponseCode"))
        assertEquals("FAILURE", TorvenorCallback.register().transaction.value!!.type)
    }

    @Test
    fun hostControlledPspIsLaunchedThenPolled() {
        installUpiApp()
        server.kycRequests["k1"] = "pending"
        val activity = start("pspMode" to "HOST_CONTROLLED", "serviceMode" to "REVERSE_PENNY_DROP", "requestId" to "k1",
            "pspPackage" to upiApp, "upiIntentUri" to "upi://pay?pa=payee@upi&am=1.00&tr=k1")
        // In host-controlled mode the given PSP package is started straight away, with no picker.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(upiApp, started.intent.`package`)
        server.kycRequests["k1"] = "success"
        // The PSP returns RESULT_CANCELED with no data, yet the answer is COMPLETE, because the
        // outcome follows the server status ("success") found when polling.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        val answer = answer(activity)
        assertEquals("COMPLETE", answer.getString("upiResponseCode"))
        assertTrue(answer.getString("message")!!.contains("statusCode=1103, status=success, nachId=k1"))
    }

    @Test
    fun hostControlledMandateStillPartialAfterTheLastPoll() {
        installUpiApp()
        server.mandates["m1"] = "partial"
        val activity = start("pspMode" to "HOST_CONTROLLED", "serviceMode" to "MANDATE", "requestId" to "m1",
            "pspPackage" to upiApp, "upiIntentUri" to "upi://mandate?pa=payee@upi&tr=m1")
        // The PSP start is waited for, because it is not there when setup returns.
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        val answer = answer(activity)
        assertEquals("PARTIAL", answer.getString("upiResponseCode"))
        // The mandate stays partial on the server, so polling ends with PARTIAL and code 1108.
        assertTrue(answer.getString("message")!!.contains("statusCode=1108, status=partial"))
    }

    @Test
    fun hostControlledPreflightFailures() {
        installUpiApp()
        val base = arrayOf("pspMode" to "HOST_CONTROLLED", "serviceMode" to "REVERSE_PENNY_DROP", "requestId" to "k1",
            "pspPackage" to upiApp, "upiIntentUri" to "upi://pay?pa=payee@upi")
        // Each case replaces one key of base, because the pair is spread last. A blank package or
        // an empty request id gives 1111, a non-upi URI gives 1110, and a package that is not
        // installed gives 1109.
        val cases = listOf(
            ("pspPackage" to " ") to "statusCode=1111, status=invalid_config",
            ("requestId" to "") to "statusCode=1111, status=invalid_config",
            ("upiIntentUri" to "https://pay.example/") to "statusCode=1110, status=invalid_upi_uri",
            ("pspPackage" to "com.example.absent") to "statusCode=1109, status=psp_not_installed",
        )
        cases.forEach { (change, expected) ->
            val answer = answer(start(*base, change))
            assertEquals("FAILURE", answer.getString("upiResponseCode"))
            assertTrue(answer.getString("message"), answer.getString("message")!!.contains(expected))
        }
    }
}
