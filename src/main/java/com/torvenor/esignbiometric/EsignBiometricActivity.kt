/*
 * Runs one biometric e-sign attempt. It reads the inputs from the launching intent's "extraInputs"
 * map and saves them in the view model. In FACE mode it first makes sure the Face RD service app
 * is installed. It then starts one provider's signing screen through an activity-result launcher.
 * Each launcher passes its result to completeEsign, which returns a JSON summary with RESULT_OK,
 * or to close, which returns an error bundle under a numeric result code; both finish the
 * activity. The esignLaunched and installInitiated flags live in the view model and survive
 * recreation, while installationAwaiting, torvenorEnvironment and progressDialog coordinate the
 * Play Store round trip with onResume.
 */
package com.torvenor.esignbiometric

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.torvenor.esignbiometric.model.EsignEvent
import com.torvenor.esignbiometric.viewmodel.EsignViewModel
import com.torletec.cdslxsds.ESignLibApiParams
import com.torletec.cdslxsds.ThemeManager
import com.torletec.dbsekycapi.ESignActivity
import com.dalvetix.emudhraesignaar.views.VerifyASPReqAndSign
import com.nsdl.egov.esignaar.NsdlEsignActivity
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class EsignBiometricActivity : AppCompatActivity() {
    /**
     * Holds the install prompt built in showDownloadRdServiceDialog; it is assigned when that
     * prompt is shown.
     */
    private var rdServiceInstallDialog: AlertDialog? = null
    private val esignViewModel: EsignViewModel by viewModels()

    /**
     * Launchers are registered while the activity is constructed, as registerForActivityResult
     * requires before the activity starts, so a result that arrives after recreation still reaches
     * the new instance.
     */
    private val nsdlActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            sendUpdateEvent("Received response from nsdl with result ${result.resultCode}")
            // The "signedResponse" extra is passed on even when it is absent, as null; result
            // codes other than RESULT_OK and RESULT_CANCELED take neither branch.
            if (result.resultCode == Activity.RESULT_OK) {
                val signedResponseXml = result.data?.getStringExtra("signedResponse")
                completeEsign(signedResponseXml)
            } else if (result.resultCode == Activity.RESULT_CANCELED) {
                // The cancel path reports -1000 both as the activity result code and as the error
                // code in the bundle.
                close(
                    responseCode = -1000,
                    message = "Signing cancelled",
                    errorCode = -1000,
                    failingUrl = ""
                )
            }
        }

    private val cvlActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            sendUpdateEvent("Received response from cvl with result ${result.resultCode}")
            if (result.resultCode == Activity.RESULT_OK) {
                val signedResponseXml =
                    if (result.data?.getBooleanExtra("ERROR", false) == true) {
                        result.data?.getStringExtra("ESIGN_ERROR_XML")
                    } else {
                        result.data?.getStringExtra("ESIGN_RESPONSE_XML")
                    }
                completeEsign(signedResponseXml)
            } else {
                // A non-OK result also goes to completeEsign, using the normal response extra, so
                // this launcher never calls close.
                val xml = result.data?.getStringExtra("ESIGN_RESPONSE_XML")
                completeEsign(xml)
            }
        }

    private val dalvetixLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val status = result.data?.getStringExtra("status") ?: "-1"
            val errorMsg = if (result.data != null) {
                result.data?.getStringExtra("errorMsg")
            } else {
                "Verification failed. Please try again."
            }
            val responseXML = result.data?.getStringExtra("responseXML")
            sendUpdateEvent("Received response from dalvetix with result $status")
            Log.e(
                "TestDalvetix",
                "ActivityResult status " + status + " errorMsg " + errorMsg + " \n responseXML " + responseXML
            )
            completeEsign(responseXML)
        }

    /**
     * Branding inputs are set in onCreate and read only by invokeCvlEsign; all but logo hold the
     * text "null" when their key is missing.
     */
    private var logo: String? = null
    private var primaryColor: String? = null
    private var secondaryColor: String? = null
    private var fontFamily: String? = null
    private var fontUrl: String? = null
    private var language: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_esign_biometric)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // From API 33 the typed getSerializable overload is used; older versions use the untyped
        // call and a cast.
        val extraInputs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.extras?.getSerializable(
                "extraInputs", HashMap::class.java
            )
        } else {
            intent?.extras?.getSerializable("extraInputs") as HashMap<*, *>
        }

        sendUpdateEvent("Starting signing flows")
        // Calling toString on a missing key or a null map gives the text "null", not Kotlin null.
        // Every value read this way is non-null text; only the logo stays null when it is missing.
        val txnId = extraInputs?.get("txnId").toString()
        val docId = extraInputs?.get("docId").toString()
        val xml = extraInputs?.get("xml").toString()
        val aadhaarId = extraInputs?.get("aadhaarId").toString()
        val sign = extraInputs?.get("sign").toString()
        val sdi = extraInputs?.get("seedDocId").toString()
        val provider = extraInputs?.get("provider").toString()

        // Kept in a field so the progress messages in each invoke method can include the mode.
        this.serviceMode = extraInputs?.get("serviceMode") as TorvenorServiceMode?
        val environment = extraInputs?.get("environment") as TorvenorEnvironment?

        val identifier: String? = extraInputs?.get("identifier").toString()

        // The safe call before toString keeps a missing logo_url as null, which lets
        // invokeCvlEsign skip setLogoUrl.
        this.logo = extraInputs?.get("logo_url")?.toString()
        this.primaryColor = extraInputs?.get("primary_color").toString()
        this.secondaryColor = extraInputs?.get("secondary_color").toString()
        this.fontFamily = extraInputs?.get("font_family").toString()
        this.fontUrl = extraInputs?.get("font_url").toString()
        this.language = extraInputs?.get("language").toString()

        // Missing mode and environment fall back to FP and SANDBOX. After a recreation (rotation) the
        // provider screen already launched answers through its launcher, so it is not launched again.
        if (!esignViewModel.esignLaunched) onEsignEvent(
            txnId,
            docId,
            xml,
            aadhaarId,
            sdi,
            provider,
            sign,
            serviceMode ?: TorvenorServiceMode.FP,
            environment ?: TorvenorEnvironment.SANDBOX,
            identifier
        )
    }

    private var serviceMode: TorvenorServiceMode? = null
    private var torvenorEnvironment: TorvenorEnvironment? = null
    private var progressDialog: AlertDialog? = null
    /**
     * Set once the waiting dialog is shown, and consumed by the next onResume to start polling.
     */
    private var installationAwaiting = false

    private fun onEsignEvent(
        txnId: String?,
        docId: String?,
        xml: String?,
        aadhaarId: String?,
        sdi: String?,
        provider: String?,
        type: String,
        serviceMode: TorvenorServiceMode?,
        environment: TorvenorEnvironment,
        identifier: String?
    ) {
        // The event is stored before any flow starts, because the invoke methods and completeEsign
        // read it from the view model, not from these parameters.
        esignViewModel.esignEvent = EsignEvent(
            txnId = txnId,
            docId = docId,
            xml = xml,
            aadhaarId = aadhaarId,
            type = type,
            sdi = sdi,
            provider = provider,
            identifier = identifier
        )
        Log.e("TestDalvetix", "onEsignEvent " + provider)

        // Example: "cvl" starts the cvl flow, while an unknown provider, or the text "null" from a
        // missing key, falls to the nsdl flow.
        when (provider) {
            "nsdl_v2" -> {
                runRdServiceInstalledCheck(serviceMode, environment, provider) {
                    invokeNsdlEsign(environment)
                }
            }

            "cvl_v2", "cvl" -> {
                runRdServiceInstalledCheck(serviceMode, environment, provider) {
                    invokeCvlEsign(environment)
                }
            }

            "emudra_v2" -> {
                runRdServiceInstalledCheck(serviceMode, environment, provider) {
                    invokeEmudhara(environment)
                }
            }

            else -> {
                // An empty provider is passed, which also leads the install dialog's provider
                // switch to its nsdl default.
                runRdServiceInstalledCheck(serviceMode, environment, "") {
                    invokeNsdlEsign(environment)
                }
            }
        }
    }

    private fun runRdServiceInstalledCheck(
        serviceMode: TorvenorServiceMode?,
        environment: TorvenorEnvironment,
        provider: String?,
        callback: () -> Unit,
    ) {
        // Only FACE mode needs the RD app; FP or a null mode runs the callback at once. FACE with
        // the app present also runs it; FACE without it shows the prompt.
        if (serviceMode != TorvenorServiceMode.FACE || isFaceRdServiceInstalled(environment)) {
            callback()
        } else {
            sendUpdateEvent("Checking for rd service installation")
            showDownloadRdServiceDialog(environment, provider, callback)
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun isFaceRdServiceInstalled(environment: TorvenorEnvironment): Boolean {
        // Each environment checks its own package; any value other than PRODUCTION or SANDBOX
        // checks the nonprod one.
        val packageName = when (environment) {
            TorvenorEnvironment.PRODUCTION -> "in.gov.uidai.facerd"
            TorvenorEnvironment.SANDBOX -> "in.gov.uidai.facerd.preprod"
            else -> "in.gov.uidai.facerd.nonprod"
        }
        // The intent names only a package, and a non-empty query result is taken to mean the app
        // is installed.
        val intent = Intent().apply { setPackage(packageName) }

        fun ComponentActivity.resolveInfos(intent: Intent): List<ResolveInfo>? {
            val packageManager = applicationContext?.packageManager
            // API 33 and later use the ResolveInfoFlags overload; earlier versions use the
            // deprecated int-flags overload.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager?.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                packageManager?.queryIntentActivities(intent, 0)
            }
        }

        return if (resolveInfos(intent)?.isNotEmpty() == true) {
            sendUpdateEvent("Face Rd service found")
            true
        } else {
            // During onResume polling this broadcast repeats on every failed check, about once a
            // second.
            sendUpdateEvent("Face Rd service not found. Installing")
            false
        }
    }

    private fun invokeNsdlEsign(environment: TorvenorEnvironment) {
        try {
            // Only PRODUCTION maps to "PROD"; SANDBOX and every other value become "PREPROD".
            val nsdlEnv = if (environment == TorvenorEnvironment.PRODUCTION) "PROD" else "PREPROD"

            val intent = Intent(this, NsdlEsignActivity::class.java)
            intent.action = ACTION_ESIGNRESPONSE
            intent.putExtra("msg", esignViewModel.esignEvent?.xml)
            intent.putExtra("env", nsdlEnv)
            intent.putExtra("returnUrl", "com.torvenor.in.esign2sdk")

            sendUpdateEvent("Starting nsdl flow for method $serviceMode")
            // Set just before launch, so that after a recreation onCreate sees the flag and does
            // not launch a second signing screen.
            esignViewModel.esignLaunched = true
            nsdlActivityLauncher.launch(intent)
        } catch (exception: Exception) {
            sendUpdateEvent("Failed to start nsdl flow for method $serviceMode")
            val espAppNotInstalledError = TorvenorErrorCode.ESP_APP_NOT_INSTALLED
            Toast.makeText(this, espAppNotInstalledError.message, Toast.LENGTH_SHORT).show()
            close(
                responseCode = 1002,
                message = espAppNotInstalledError.message,
                errorCode = espAppNotInstalledError.errorCode,
                failingUrl = ""
            )
        }
    }

    private fun invokeCvlEsign(torvenorEnvironment: TorvenorEnvironment) {
        try {
            val cvlParams = ESignLibApiParams()

            logo?.let {
                cvlParams.setLogoUrl(it)
            }

            // Invalid or missing colours fall back to defaults. Example: the text "null" makes
            // parseColor throw, giving null, so "#046dc4" is stored.
            val parsedPrimaryColor = parseColorSafely(primaryColor)
            this.primaryColor = parsedPrimaryColor ?: "#046dc4"

            val parsedSecondaryColor = parseColorSafely(secondaryColor)
            this.secondaryColor = parsedSecondaryColor ?: "#d6d6d6"

            val typeface: Typeface? = Typeface.create(fontFamily, Typeface.NORMAL)

            // ThemeManager receives the resolved colours, the typeface and the language text,
            // which is "null" when the key is missing.
            ThemeManager.init(this.primaryColor, this.secondaryColor, typeface, language)

            // A missing request XML is sent as an empty string rather than null.
            cvlParams.setRequestXML(esignViewModel.esignEvent?.xml ?: "")
            val intent = Intent(this, ESignActivity::class.java)
            // PRODUCTION maps to "PROD"; every other environment maps to "UAT".
            cvlParams.setEnvironment(if (torvenorEnvironment == TorvenorEnvironment.PRODUCTION) "PROD" else "UAT")

            intent.putExtra("API_PARAMS", cvlParams)
            sendUpdateEvent("Starting cvl flow for method $serviceMode")
            esignViewModel.esignLaunched = true
            cvlActivityLauncher.launch(intent)

        } catch (exception: Exception) {
            sendUpdateEvent("Failed to start cvl flow for method $serviceMode")
            val espAppNotInstalledError = TorvenorErrorCode.ESP_APP_NOT_INSTALLED
            Toast.makeText(this, espAppNotInstalledError.message, Toast.LENGTH_SHORT).show()
            close(
                responseCode = 1002,
                message = espAppNotInstalledError.message,
                errorCode = espAppNotInstalledError.errorCode,
                failingUrl = ""
            )
        }
    }

    /**
     * Returns the original string when Color.parseColor accepts it and discards the parsed int.
     * Example: "#ff0000" comes back unchanged; "123" throws IllegalArgumentException and yields
     * null.
     */
    private fun parseColorSafely(colorString: String?): String? {
        if (colorString.isNullOrEmpty()) return null
        return try {
            Color.parseColor(colorString)
            colorString
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    fun invokeEmudhara(environment: TorvenorEnvironment) {
        try {
            // PRODUCTION maps to "2" and every other environment to "1"; the stored request XML is
            // sent as the "txnRef" extra.
            val env = if (environment == TorvenorEnvironment.PRODUCTION) "2" else "1"
            val txnRef = esignViewModel.esignEvent?.xml
            Log.e("TestDalvetix", "invokeEmudhara " + env + " txnRef " + txnRef)
            sendUpdateEvent("Starting dalvetix flow for method $serviceMode")
            val intent = Intent(this, VerifyASPReqAndSign::class.java).apply {
                putExtra("txnRef", txnRef)
                putExtra("envMode", env)
            }
            esignViewModel.esignLaunched = true
            dalvetixLauncher.launch(intent)
        } catch (e: Exception) {
            // Any launch failure reports 1002 and ESP_APP_NOT_INSTALLED, the same as the other two
            // flows.
            e.printStackTrace()
            sendUpdateEvent("Failed to start dalvetix flow for method $serviceMode")
            val espAppNotInstalledError = TorvenorErrorCode.ESP_APP_NOT_INSTALLED
            Toast.makeText(this, espAppNotInstalledError.message, Toast.LENGTH_SHORT).show()
            close(
                responseCode = 1002,
                message = espAppNotInstalledError.message,
                errorCode = espAppNotInstalledError.errorCode,
                failingUrl = ""
            )
        }
    }

    /**
     * responseCode becomes the activity result code and is also stored in the bundle; screen_name
     * and esign_state are always null here.
     */
    private fun close(responseCode: Int, message: String?, errorCode: Int, failingUrl: String?) {
        val bundle = bundleOf(
            "message" to message,
            "response_code" to responseCode,
            "screen_name" to null,
            "esign_state" to null,
            "error_code" to errorCode,
            "failing_url" to failingUrl,
        )

        // A message that parses as a JSON object is replaced by "Authentication Success", and its
        // npci_txn_id is copied when present. Plain text such as "Signing cancelled" is kept as
        // given.
        if (isJson(message)) {
            try {
                val jsonObject = JSONObject(message)

                if (jsonObject.has("npci_txn_id")) {
                    bundle.putString("npci_txn_id", jsonObject.getString("npci_txn_id"))
                }

                bundle.putString("message", "Authentication Success")
            } catch (ex: JSONException) {

            }
        } else {
            bundle.putString("message", message)
        }

        val intent = Intent()
        intent.putExtra("module", ModuleType.ESIGN_BIOMETRICS.toString())
        intent.putExtra("failingBundle", bundle)
        setResult(responseCode, intent)
        finish()
    }

    /**
     * True only when the whole text parses as a JSON object; a JSON array or plain text gives
     * false.
     */
    private fun isJson(message: String?): Boolean {
        return try {
            JSONObject(message)
            true
        } catch (e: JSONException) {
            false
        }
    }

    /**
     * Builds the success payload from the stored event; org.json's put with a null value leaves
     * that key out, so missing inputs are absent from the JSON rather than null.
     */
    private fun completeEsign(signedResponseXml: String?) {
        try {
            val response = JSONObject()
            // Example: a "sign" input of "seed" reports the seedDocId as documentId with seeding
            // true; any other value reports docId with seeding false.
            if (esignViewModel.esignEvent?.type == "seed") {
                response.put("documentId", esignViewModel.esignEvent?.sdi)
                response.put("seeding", true)
            } else {
                response.put("documentId", esignViewModel.esignEvent?.docId)
                response.put("seeding", false)
            }
            response.put("msg", signedResponseXml)
            response.put("identifier", esignViewModel.esignEvent?.identifier)
            response.put("obj", esignViewModel.esignEvent?.aadhaarId)
            response.put("txnId", esignViewModel.esignEvent?.txnId)
            // The method field is fixed to "FP" here, whatever service mode was used.
            response.put("method", "FP")
            response.put("provider", esignViewModel.esignEvent?.provider)

            val intent = Intent()
            intent.putExtra("signCompletionResponse", response.toString())
            intent.putExtra("module", ModuleType.ESIGN_BIOMETRICS.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        } catch (_: Exception) { }
    }

    private fun showDownloadRdServiceDialog(
        environment: TorvenorEnvironment, provider: String?, callback: () -> Unit
    ) {
        sendUpdateEvent("Showing popup for downloading rd service")
        // The OK button is the only action on this prompt. In PRODUCTION it checks the install
        // again, either opening the store with the callback or picking the provider directly; any
        // other environment closes with code 1002.
        CoroutineScope(Dispatchers.Main).launch {
            val dialogBuilder = AlertDialog.Builder(this@EsignBiometricActivity)
            dialogBuilder.setTitle(R.string.download_rd)
            val messageRes = if (environment == TorvenorEnvironment.PRODUCTION) {
                R.string.rd_service_msg_prod
            } else {
                R.string.rd_service_msg
            }
            dialogBuilder.setMessage(messageRes)
            dialogBuilder.setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
                if (environment == TorvenorEnvironment.PRODUCTION) {
                    if (!isFaceRdServiceInstalled(environment)) {
                        openRdServiceInstallation(callback, environment)
                        return@setPositiveButton
                    }
                    // Both the "NSDL_V2" branch and the else branch start the nsdl flow, so
                    // "nsdl_v2" and the empty provider also end there.
                    when (provider) {
                        "NSDL_V2" -> {
                            invokeNsdlEsign(environment)
                        }

                        "cvl_v2", "cvl" -> {
                            invokeCvlEsign(environment)
                        }

                        "emudra_v2" -> {
                            invokeEmudhara(environment)
                        }

                        else -> {
                            invokeNsdlEsign(environment)
                        }
                    }
                } else {
                    close(1002, "Please install face rd app and try again", 1002, "")
                }
            }
            rdServiceInstallDialog = dialogBuilder.show()
        }
    }

    private fun openRdServiceInstallation(callback: () -> Unit, environment: TorvenorEnvironment) {
        // The flag is cleared again in the waiting dialog's dismiss listener.
        esignViewModel.installInitiated = true
        sendUpdateEvent("Opening playstore for face rd service installation")
        try {
            // Reached only from the PRODUCTION path, so the store page is for the production
            // package. If no app handles the market scheme, the web store link is opened instead.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    "market://details?id=in.gov.uidai.facerd".toUri()
                )
            )
            showInstallProgressDialog(callback, environment)
        } catch (_: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    "https://play.google.com/store/apps/details?id=in.gov.uidai.facerd".toUri()
                )
            )
            showInstallProgressDialog(callback, environment)
        }
    }

    private fun showInstallProgressDialog(
        callback: () -> Unit,
        environment: TorvenorEnvironment
    ) {
        try {
            // The dismiss listener is the handoff back to signing: it clears installInitiated and
            // runs the callback from onEsignEvent, which starts the chosen provider.
            CoroutineScope(Dispatchers.Main).launch {
                val builder = AlertDialog.Builder(this@EsignBiometricActivity)
                builder.setView(R.layout.dialog_for_waiting)
                progressDialog = builder.create()
                progressDialog?.setOnDismissListener {
                    esignViewModel.installInitiated = false
                    callback()
                }
                progressDialog?.show()
                // Saving the environment lets onResume check the same package that was looked for
                // here.
                installationAwaiting = true
                torvenorEnvironment = environment
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // When the user returns from the store, this polls once a second, for as long as the
        // activity lives, until the package resolves, then dismisses the waiting dialog. The
        // dismiss listener then runs the provider callback.
        if (installationAwaiting) {
            // Cleared before polling starts, so later resumes do not start a second polling loop.
            installationAwaiting = false
            // lifecycleScope cancels the loop when the activity is destroyed.
            lifecycleScope.launch {
                if (torvenorEnvironment != null) {
                    // Poll until the Face RD service has been installed
                    while (!isFaceRdServiceInstalled(torvenorEnvironment!!)) {
                        delay(1000)
                    }
                    // Dismissing triggers the listener set in showInstallProgressDialog, which
                    // launches the provider flow.
                    progressDialog?.dismiss()
                }
            }
        }
    }

    private fun sendUpdateEvent(message: String) {
        val intent = Intent()
        // The message is wrapped as a JSON object with a single "message" key inside a
        // GatewayEvent.
        val gatewayEvent = GatewayEvent(JSONObject().apply {
            put("message", message)
        })
        intent.action = "in.torvenor.sdk.gateway.event"
        intent.putExtra("updateGatewayEvent", gatewayEvent.toString())
        // Setting the package limits delivery of the broadcast to receivers in this app's own
        // package.
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }
}
