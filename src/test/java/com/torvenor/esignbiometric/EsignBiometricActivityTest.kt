/*
 * Covers the ESIGN_BIOMETRICS module, which picks a signing provider's activity from the
 * "provider" input and returns a sign-completion JSON. The helper start builds the module intent
 * with an "extraInputs" map that inputs() fills in. answerFromEsp runs whichever provider activity
 * was launched and passes its result back. completion reads the answer that the module returns.
 * Other tests check the path from the gateway's JavaScript bridge to the page, the choice of
 * provider and environment, behaviour on recreation and cancel, and the face-RD-app check in FACE
 * mode. That check shows an alert which clickOk accepts once the main looper has run.
 */
package com.torvenor.esignbiometric

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import com.dalvetix.emudhraesignaar.views.VerifyASPReqAndSign
import com.norterix.ProcessStart
import com.nsdl.egov.esignaar.NsdlEsignActivity
import com.torletec.cdslxsds.ESignLibApiParams
import com.torletec.dbsekycapi.ESignActivity
import `in`.torvenor.sdk.gateway.R as GatewayR
import `in`.torvenor.sdk.gateway.TorvenorActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.interfaces.AndroidSdkListener
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EsignBiometricActivityTest {
    @Before
    fun registerModule() {
        // This runs before every test so the ESIGN_BIOMETRICS lookup in start returns a module
        // instead of null.
        ProcessStart.createProviders()
    }

    /**
     * The txn attribute equals the "TXN-1" txnId in inputs(), and the signed answer is checked to
     * echo it back.
     */
    private val request = "<Esign ver=\"2.1\" sc=\"Y\" ts=\"2026-12-16T10:00:00\" txn=\"TXN-1\" ekycIdType=\"A\" " +
        "aspId=\"ASP1\" AuthMode=\"2\" responseSigType=\"pkcs7\" responseUrl=\"https://asp.example/r\"><Docs>" +
        "<InputHash id=\"1\" hashAlgorithm=\"SHA256\" docInfo=\"Agreement\">9f86d081884c7d659a2feaa0c55ad015</InputHash>" +
        "</Docs></Esign>"

    /**
     * provider picks the signing activity; mode and env default to FP and PRODUCTION, which reach
     * the module as the "serviceMode" and "environment" entries.
     */
    private fun inputs(provider: String, mode: TorvenorServiceMode = TorvenorServiceMode.FP,
                       env: TorvenorEnvironment = TorvenorEnvironment.PRODUCTION) = hashMapOf<String, Any>(
        "txnId" to "TXN-1", "docId" to "DOC-1", "xml" to request, "aadhaarId" to "XXXX1234", "sign" to "sign",
        "seedDocId" to "", "provider" to provider, "environment" to env, "identifier" to "user@example.com",
        "serviceMode" to mode, "logo_url" to "", "primary_color" to "#112233", "secondary_color" to "",
        "font_family" to "", "font_url" to "", "language" to "en"
    )

    /** Starts the eSign module as the gateway does: the registered module's intent with "extraInputs". */
    private fun start(extraInputs: HashMap<String, Any>): EsignBiometricActivity {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val intent = AvailableFeatureRegistrationInterfaces
            .getFeatureInterfaceForModuleType(ModuleType.ESIGN_BIOMETRICS)!!.getModuleIntent(host)!!
        intent.putExtra("extraInputs", extraInputs)
        return Robolectric.buildActivity(EsignBiometricActivity::class.java, intent).setup().get()
    }

    /** Runs the ESP activity that [activity] started (a stand-in) and hands its result back. */
    private fun answerFromEsp(activity: Activity, esp: Class<out Activity>) {
        // nextStartedActivityForResult removes the intent from the queue, so each launch can be
        // answered only once.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(esp.name, started.intent.component!!.className)
        val espActivity = Robolectric.buildActivity(esp, started.intent).setup().get()
        // The provider activity's own result code and intent are passed back unchanged, so the
        // module's handling of a real provider answer is what is tested.
        shadowOf(activity).receiveResult(started.intent, shadowOf(espActivity).resultCode, shadowOf(espActivity).resultIntent)
    }

    private fun completion(activity: Activity): JSONObject {
        // A successful signing is RESULT_OK, with the JSON under "signCompletionResponse".
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("ESIGN_BIOMETRICS", shadowOf(activity).resultIntent.getStringExtra("module"))
        return JSONObject(shadowOf(activity).resultIntent.getStringExtra("signCompletionResponse")!!)
    }

    @Test
    fun signsWithNsdlAndAnswersThePage() {
        val gateway = Robolectric.buildActivity(TorvenorActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TorvenorActivity::class.java).putExtra("config", TorvenorConfig().apply {
                serviceMode = TorvenorServiceMode.FP; environment = TorvenorEnvironment.PRODUCTION
                requestId = "DID1"; userIdentifier = "user@example.com"
            })).setup().get()
        val webView = gateway.findViewById<WebView>(GatewayR.id.web_view)!!
        val sdk = shadowOf(webView).getJavascriptInterface("androidSdkListener") as AndroidSdkListener
        // The arguments map in order to txnId, docId, xml, aadhaarId, sign, seedDocId and
        // provider; "nsdl_v2" should make the module launch NsdlEsignActivity.
        assertTrue(sdk.sendBiometricSigningTriggerEvent("TXN-1", "DOC-1", request, "XXXX1234", "sign", "", "nsdl_v2"))

        val moduleStart = shadowOf(gateway).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(EsignBiometricActivity::class.java, moduleStart.intent).setup().get()
        answerFromEsp(activity, NsdlEsignActivity::class.java)
        shadowOf(gateway).receiveResult(moduleStart.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        // Running the looper lets the gateway's posted JavaScript call reach the WebView.
        shadowOf(Looper.getMainLooper()).idle()

        val call = shadowOf(webView).lastLoadedUrl
        assertTrue(call, call.startsWith("javascript:androidEsignComplete({"))
        // The argument of androidEsignComplete(...) is parsed as JSON after the call text around
        // it is stripped.
        val response = JSONObject(call.removePrefix("javascript:androidEsignComplete(").removeSuffix(")"))
        assertEquals("DOC-1", response.getString("documentId"))
        assertEquals("TXN-1", response.getString("txnId"))
        assertEquals("user@example.com", response.getString("identifier"))
        assertTrue(response.getString("msg").contains("status=\"1\" ts="))
        assertTrue(response.getString("msg").contains("txn=\"TXN-1\""))
        // The module reports progress by broadcast; each intent holds a JSON string under
        // "updateGatewayEvent", and only its "message" is checked.
        val events = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .filter { it.action == "in.torvenor.sdk.gateway.event" }
            .map { JSONObject(it.getStringExtra("updateGatewayEvent")!!).optString("message") }
        assertTrue(events.contains("Starting nsdl flow for method FP"))
    }

    @Test
    fun routesByProvider() {
        val cvl = start(inputs("cvl_v2", env = TorvenorEnvironment.SANDBOX))
        // peek leaves the launch in the queue, so answerFromEsp can still take it below. SANDBOX
        // reaches this provider as the "UAT" environment.
        val params = shadowOf(cvl).peekNextStartedActivityForResult().intent.getSerializableExtra("API_PARAMS") as ESignLibApiParams
        assertEquals("UAT", params.environment)
        assertEquals(request, params.requestXML)
        answerFromEsp(cvl, ESignActivity::class.java)
        assertTrue(completion(cvl).getString("msg").contains("<DocSignature id=\"1\""))

        // Plain "cvl" goes to the same ESignActivity as "cvl_v2", and a provider name that is not
        // recognised falls back to the NSDL activity, here with env "PROD".
        answerFromEsp(start(inputs("cvl")), ESignActivity::class.java)
        val nsdl = start(inputs("any_other"))
        assertEquals("PROD", shadowOf(nsdl).peekNextStartedActivityForResult().intent.getStringExtra("env"))
        answerFromEsp(nsdl, NsdlEsignActivity::class.java)

        val emudhra = shadowOf(start(inputs("emudra_v2"))).nextStartedActivityForResult.intent
        assertEquals(VerifyASPReqAndSign::class.java.name, emudhra.component!!.className)
        // This provider gets the whole request XML in "txnRef"; for PRODUCTION, envMode is "2".
        assertEquals(request, emudhra.getStringExtra("txnRef"))
        assertEquals("2", emudhra.getStringExtra("envMode"))
    }

    @Test
    fun recreatedActivityDoesNotLaunchTheProviderAgain() {
        val controller = Robolectric.buildActivity(EsignBiometricActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EsignBiometricActivity::class.java)
                .putExtra("extraInputs", inputs("nsdl_v2"))).setup()
        assertEquals(NsdlEsignActivity::class.java.name,
            shadowOf(controller.get()).nextStartedActivityForResult.intent.component!!.className)
        // After recreate the new instance must not launch the provider a second time while the
        // first launch is still waiting for its result.
        controller.recreate()
        assertNull(shadowOf(controller.get()).nextStartedActivityForResult)
    }

    @Test
    fun cancelledSigningIsReportedAsACancel() {
        val activity = start(inputs("nsdl_v2"))
        val started = shadowOf(activity).nextStartedActivityForResult
        // A cancel with no data becomes result code -1000, with the message and an empty
        // failing_url in "failingBundle".
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)

        assertEquals(-1000, shadowOf(activity).resultCode)
        val bundle = shadowOf(activity).resultIntent.getBundleExtra("failingBundle")!!
        assertEquals("Signing cancelled", bundle.getString("message"))
        assertEquals("", bundle.getString("failing_url"))
    }

    private fun latestAlertDialog(): AlertDialog {
        // The dialog is shown through a posted task, so the looper is run before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun clickOk() {
        latestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun missingFaceRdAppOutsideProductionEndsTheFlow() {
        // FACE mode with no face RD app installed: outside PRODUCTION, accepting the alert ends
        // the flow with 1002 and starts nothing.
        val activity = start(inputs("nsdl_v2", TorvenorServiceMode.FACE, TorvenorEnvironment.SANDBOX))
        clickOk()

        assertEquals(1002, shadowOf(activity).resultCode)
        assertEquals("Please install face rd app and try again",
            shadowOf(activity).resultIntent.getBundleExtra("failingBundle")!!.getString("message"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun missingFaceRdAppInProductionIsInstalledFromTheStoreThenSigns() {
        val controller = Robolectric.buildActivity(EsignBiometricActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), EsignBiometricActivity::class.java)
                .putExtra("extraInputs", inputs("cvl", TorvenorServiceMode.FACE))).setup()
        val activity = controller.get()
        clickOk()

        // In PRODUCTION, accepting the alert opens the store page for the face RD package and then
        // shows a waiting dialog.
        assertEquals("market://details?id=in.gov.uidai.facerd",
            shadowOf(activity).nextStartedActivityForResult.intent.data.toString())
        val waiting = latestAlertDialog()
        assertTrue(waiting.isShowing)

        // Back from the store before the install ends: the activity keeps waiting.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(waiting.isShowing)
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())

        val faceRd = ComponentName("in.gov.uidai.facerd", "in.gov.uidai.facerd.MainActivity")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(faceRd)
            // A single ACTION_MAIN activity is enough for the face RD package to count as
            // installed. Within one second of looper time after that, the dialog closes and the
            // "cvl" provider is launched.
            addIntentFilterForActivity(faceRd, IntentFilter(Intent.ACTION_MAIN))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(waiting.isShowing)
        answerFromEsp(activity, ESignActivity::class.java)
        assertEquals("DOC-1", completion(activity).getString("documentId"))
    }
}
