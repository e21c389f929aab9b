/*
 * Covers the ESIGN_MANDATE module, which opens a UPI app on a mandate URL and turns the app's
 * answer into a status JSON. The helper run starts the module the way the gateway does, through
 * the registered module's intent and an "extraInputs" map. If the activity launched a UPI app, run
 * replies for that app and returns the "upiFailureObj" JSON the module sends back. One test
 * follows the whole path from the gateway page's JavaScript bridge to the JavaScript call made on
 * the page. The other maps each kind of UPI answer to its status code. A UPI app exists only after
 * installUpiApp runs, so the order of calls decides which code comes back.
 */
package com.torvenor.esignMandate

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.webkit.WebView
import androidx.activity.ComponentActivity
import `in`.torvenor.sdk.gateway.R as GatewayR
import `in`.torvenor.sdk.gateway.TorvenorActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.interfaces.AndroidSdkListener
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import com.norterix.ProcessStart
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EsignMandateActivityTest {
    @Before
    fun registerModule() {
        // This runs before every test, so the getFeatureInterfaceForModuleType lookups below find
        // an ESIGN_MANDATE module instead of returning null.
        ProcessStart.createProviders()
    }

    /**
     * Package and activity of the UPI app that installUpiApp adds; run checks that the module's
     * intent names this package.
     */
    private val upiApp = ComponentName("com.example.upiapp", "com.example.upiapp.PayActivity")
    private val mandateUrl = "upi://mandate?pa=merchant@bank&pn=Merchant&am=100&tr=R1"

    /** A UPI app that answers upi:// intents, as an installed one would. */
    private fun installUpiApp() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // The activity is added only if it is missing, so calling installUpiApp again in the same
        // test adds no duplicate.
        pm.addActivityIfNotPresent(upiApp)
        pm.addIntentFilterForActivity(upiApp, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("upi")
        })
    }

    /** Starts the mandate module as the gateway does and, when it opened the UPI app, answers with [upiResponse]. */
    private fun run(extraInputs: HashMap<String, Any>?, upiResponse: String? = null): JSONObject {
        // The host activity is only the context that getModuleIntent needs; it is never run
        // further.
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val intent = AvailableFeatureRegistrationInterfaces
            .getFeatureInterfaceForModuleType(ModuleType.ESIGN_MANDATE)!!.getModuleIntent(host)!!
        // When extraInputs is null the extra is left off, which is the case run(null) checks.
        extraInputs?.let { intent.putExtra("extraInputs", it) }
        val activity = Robolectric.buildActivity(EsignMandateActivity::class.java, intent).setup().get()
        // This is null when the module opened no UPI app, as in the first call of
        // failureStatusCodes, which runs before any app is installed.
        val upiIntent = shadowOf(activity).nextStartedActivityForResult
        if (upiIntent != null) {
            assertEquals(upiApp.packageName, upiIntent.intent.`package`)
            assertEquals(mandateUrl, upiIntent.intent.data.toString())
            shadowOf(activity).receiveResult(upiIntent.intent, Activity.RESULT_OK,
                Intent().apply { upiResponse?.let { putExtra("response", it) } })
        }
        // Every outcome, success or failure, comes back as RESULT_OK; the real status is in
        // upiFailureObj.statusCode.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("ESIGN_MANDATE", shadowOf(activity).resultIntent.getStringExtra("module"))
        return JSONObject(shadowOf(activity).resultIntent.getStringExtra("upiFailureObj")!!)
    }

    private val inputs = hashMapOf<String, Any>("packageName" to upiApp.packageName, "intentUrl" to mandateUrl)

    @Test
    fun mandateAuthorisedInTheUpiApp() {
        installUpiApp()
        val gateway = Robolectric.buildActivity(TorvenorActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TorvenorActivity::class.java).putExtra("config", TorvenorConfig().apply {
                serviceMode = TorvenorServiceMode.MANDATE; requestId = "MID1"; userIdentifier = "u1"
            })).setup().get()
        val webView = gateway.findViewById<WebView>(GatewayR.id.web_view)!!
        val sdk = shadowOf(webView).getJavascriptInterface("androidSdkListener") as AndroidSdkListener
        // This calls the page's bridge method directly, as the page's JavaScript would. The true
        // it returns only means the call was accepted; the module activity is what the gateway
        // started.
        assertTrue(sdk.openUpiIntent(upiApp.packageName, mandateUrl))

        val moduleStart = shadowOf(gateway).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(EsignMandateActivity::class.java, moduleStart.intent).setup().get()
        val upiIntent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(upiApp.packageName, upiIntent.`package`)
        shadowOf(activity).receiveResult(upiIntent, Activity.RESULT_OK,
            Intent().putExtra("response", "txnId=T1&responseCode=00&Status=SUCCESS&txnRef=R1"))
        shadowOf(gateway).receiveResult(moduleStart.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        // The gateway posts the JavaScript call to the page, so the main looper must run once
        // before lastLoadedUrl shows it.
        shadowOf(Looper.getMainLooper()).idle()

        // A successful mandate reaches the page as status true with code 1103, through the same
        // getUpiFailureFromMobileSDK function that failures use.
        assertEquals("javascript:getUpiFailureFromMobileSDK({\"status\":true,\"message\":\"Mandate created successfully\",\"statusCode\":1103})",
            shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun failureStatusCodes() {
        // No UPI app is installed yet, so nothing can open the intent, and the answer is 1101.
        assertEquals(1101, run(inputs).getInt("statusCode"))
        installUpiApp()
        // A FAILURE status, a response without any Status, a reply without a response extra, and a
        // start without extraInputs all give 1104.
        assertEquals(1104, run(inputs, "txnId=T1&responseCode=ZA&Status=FAILURE&txnRef=R1").getInt("statusCode"))
        assertEquals(1104, run(inputs, "txnId=T1&responseCode=ZA").getInt("statusCode"))
        assertEquals(1104, run(inputs, null).getInt("statusCode"))
        assertEquals(1104, run(null).getInt("statusCode"))
        // An intentUrl that is only a space gives 1105.
        assertEquals(1105, run(hashMapOf("packageName" to upiApp.packageName, "intentUrl" to " ")).getInt("statusCode"))
    }
}
