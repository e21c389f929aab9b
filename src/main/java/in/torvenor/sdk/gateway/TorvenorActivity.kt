/*
 * Hosts one gateway session. It reads the TorvenorConfig passed by Torvenor.startSession, copies
 * it into the view model, and picks a flow from its service mode: a WebviewFragment with toolbar
 * buttons, a separate feature module launched for a result, or the camera module for stateless
 * selfie capture. Results are built by sendIntentResult, which takes the result code from the
 * bundle's "response_code", and are followed by finish. Toolbar clicks are also broadcast back to
 * the Torvenor receiver. While the activity lives, an uncaught exception becomes a 1004 result;
 * onStop restores the earlier handler.
 */
package `in`.torvenor.sdk.gateway

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.enums.TorvenorStatelessMode
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import `in`.torvenor.sdk.gateway.ui.WebviewFragment
import `in`.torvenor.sdk.gateway.viewmodel.TorvenorViewModel
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import org.json.JSONArray
import org.json.JSONObject

/*
On Android 14 (API 34) and above, overrideActivityTransition(...) is used to customize the transition.
Older versions fall back to overridePendingTransition(...).
*/

fun Activity.enterAnimation() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        overrideActivityTransition(
            Activity.OVERRIDE_TRANSITION_OPEN,
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
    } else {
        //Below API level 34
        @Suppress("DEPRECATION")
        overridePendingTransition(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
    }
}


class TorvenorActivity : AppCompatActivity(R.layout.torvenor_activity) {

    /**
     * Holds the config and the session values that sendIntentResult reads back.
     */
    private val viewModel: TorvenorViewModel by viewModels()

    private var closeButton: ImageView? = null
    private var faqButton: ImageView? = null

    /**
     * Captured when the activity is constructed, before onCreate installs its own handler, so
     * onStop can restore it.
     */
    private val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

    /**
     * Result launchers are registered as property initializers so registration happens before the
     * activity is STARTED, as AndroidX requires. A missing bundle becomes an empty one, whose
     * absent "response_code" gives result code 0 (RESULT_CANCELED).
     */
    private val okycResultListener =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val okycResponse =
                result.data?.getBundleExtra("okycResponse") ?: Bundle()

            sendIntentResult(bundle = okycResponse)
            finish()
        }

    /**
     * Only the string "COMPLETE" is turned into RESULT_OK (-1); any other status keeps the
     * "response_code" the module supplied, or 0.
     */
    private val upiResultListener =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val upiResponse =
                result.data?.getBundleExtra("upiResponse") ?: Bundle()
            // A completed payment is a success for the caller.
            if (upiResponse.getString("upiResponseCode") == "COMPLETE") upiResponse.putInt("response_code", RESULT_OK)

            sendIntentResult(bundle = upiResponse)

            finish()
        }

    /**
     * Forwards the module's "encryptedAadhaar" bundle as the result unchanged.
     */
    private val ekycSetuResultListener =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val ekycSetuResponse =
                result.data?.getBundleExtra("encryptedAadhaar") ?: Bundle()

            Log.e("CheckMode", "ekycSetuResultListener E_KYC_SETU")

            sendIntentResult(bundle = ekycSetuResponse)

            finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        enterAnimation()

        // Pads the root content by the system bar insets so the edge-to-edge layout does not draw
        // under the bars. Returning the insets unconsumed lets child views see them too.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )

            insets
        }

        // The typed getter exists only from API 33; older versions cast and get null on a type
        // mismatch, which is then handled as a parse failure.
        val torvenorConfig = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("config", TorvenorConfig::class.java)
        } else {
            intent.getSerializableExtra("config") as? TorvenorConfig
        }

        when (torvenorConfig) {
            null -> {
                // 1004 is not RESULT_OK, so Torvenor's launcher takes the failure path and,
                // through "errorCode", reports responseCode 1004.
                sendIntentResult(
                    bundle = bundleOf(
                        Pair(
                            "response_code",
                            1004
                        ),
                        Pair("message", "Failed to parse config input"),
                        Pair("errorCode", 1004)
                    )
                )
                finish()
                return
            }

            else -> {}
        }

        viewModel.config = torvenorConfig
        viewModel.additionalData = viewModel.config?.additionalData ?: hashMapOf()

        viewModel.company = applicationInfo.packageName
        viewModel.aarVersion = viewModel.config?.aarVersion ?: ""
        viewModel.documentId = viewModel.config?.requestId ?: ""
        viewModel.identifier = viewModel.config?.userIdentifier ?: ""
        viewModel.tokenId = viewModel.config?.gToken ?: ""
        // A null service mode becomes the text "null" here; the null case itself is rejected
        // further down.
        viewModel.mode = viewModel.config?.serviceMode.toString()

        SessionInfo.torvenorConfig = viewModel.config

        // Replaces the process-wide handler, so a crash on any thread while this activity is alive
        // is reported as a 1004 result carrying the stack trace, and the activity finishes.
        Thread.setDefaultUncaughtExceptionHandler { _, e ->
            var stackTraceString = ""

            try {
                // If writing the trace fails, the result is still sent with an empty stack trace.
                val sw = StringWriter()
                val pw = PrintWriter(sw)
                pw.also { e.printStackTrace(it) }
                stackTraceString = sw.toString()
            } catch (ex: Exception) {
            }

            sendIntentResult(
                bundleOf(
                    Pair("response_code", 1004),
                    Pair("message", e.message),
                    Pair("stack_trace", stackTraceString),
                    Pair("errorCode", 1004)
                )
            )
            finish()
        }

        // "torvenor_result" is the key the hosted fragment uses to report its final bundle. Cached
        // files under cacheDir/torvenor are removed only after the result is set, and a failed delete
        // does not stop finish.
        supportFragmentManager.setFragmentResultListener("torvenor_result", this) { _, bundle ->
            sendIntentResult(bundle)

            // Delete all cached files in the torvenor sub directory
            try {
                File(cacheDir.path + File.separator + "torvenor").deleteRecursively()
            } catch (e: Exception) {}

            finish()
        }

        // With no service mode the result carries only a message, so its result code is 0 and the
        // caller sees a failure.
        when (viewModel.config?.serviceMode) {
            null -> {
                sendIntentResult(bundleOf(Pair("message", "Service mode invalid")))
                finish()
                return
            }

            // Stateless mode is routed only for SELFIE; a null statelessMode is rejected the same
            // way as a null service mode.
            TorvenorServiceMode.STATELESS -> {
                when (viewModel.config?.statelessMode) {
                    TorvenorStatelessMode.SELFIE -> {
                        startSelfieCapture()
                        return
                    }

                    null -> {
                        sendIntentResult(bundleOf(Pair("message", "Service mode invalid")))
                        finish()
                        return
                    }

                    else -> {}
                }
            }

            // These modes run in the WebviewFragment under the toolbar, and their result arrives
            // through the "torvenor_result" fragment result listener above.
            TorvenorServiceMode.OTP,
            TorvenorServiceMode.FP,
            TorvenorServiceMode.IRIS,
            TorvenorServiceMode.FACE,
            TorvenorServiceMode.KYC,
            TorvenorServiceMode.MANDATE -> {
                initNavigationButtons()
                supportFragmentManager.beginTransaction()
                    .replace(R.id.nav_host_fragment_container_gateway, WebviewFragment())
                    .commit()
            }

            // Feature modules are looked up by module type. The returned intent gets the config
            // and is launched with its own result listener, whose callback sets this activity's
            // result and finishes.
            TorvenorServiceMode.OKYC -> {
                AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(
                    ModuleType.KYC_OFFLINE
                )?.also { okycModuleInterface ->
                    val intent = okycModuleInterface.getModuleIntent(this@TorvenorActivity)
                    intent?.putExtra("config", viewModel.config)

                    intent?.let {
                        okycResultListener.launch(intent)
                    }
                }
            }

            // The UPI module receives the config both as one object and as separate extras; enum
            // values go as their names.
            TorvenorServiceMode.UPI -> {
                AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(
                    ModuleType.UPI
                )?.also {
                    val intent = it.getModuleIntent(this@TorvenorActivity)

                    intent?.putExtra("config", viewModel.config)
                    intent?.putExtra("nach_id", viewModel.config?.requestId)
                    intent?.putExtra("logo", viewModel.config?.logo)
                    intent?.putExtra("env", viewModel.config?.environment?.name)
                    intent?.putExtra("clientId", viewModel.config?.clientId)
                    intent?.putExtra("clientSecret", viewModel.config?.clientSecret)
                    intent?.putExtra("requestId", viewModel.config?.requestId)
                    intent?.putExtra(
                        "serviceMode",
                        viewModel.config?.upiServiceMode?.name
                    )
                    intent?.putExtra("aarVersion", viewModel.config?.aarVersion)

                    intent?.let {
                        upiResultListener.launch(intent)
                    }

                }
            }

            TorvenorServiceMode.E_KYC_SETU -> {
                AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(
                    ModuleType.E_KYC_SETU
                )?.also {
                    val intent = it.getModuleIntent(this@TorvenorActivity)

                    intent?.putExtra("config", viewModel.config)
                    intent?.putExtra("nach_id", viewModel.config?.requestId)
                    intent?.putExtra("logo", viewModel.config?.logo)

                    // Launch errors are caught and printed here.
                    try {
                        intent?.let {
                            ekycSetuResultListener.launch(intent)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            else -> {}
        }
    }

    override fun onStop() {
        // Restores the handler captured at construction, so crashes after the activity stops go to
        // the previous handler again.
        Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler)
        super.onStop()
    }

    private fun getUrl(): String {
        // The setting torvenor.gateway.baseUrl, when set, points the gateway's server at another host
        // (runs point it at this machine). A null environment falls to the default URL, the same as
        // any environment not listed.
        System.getProperty("torvenor.gateway.baseUrl")?.let { return it }
        return when (viewModel.config?.environment) {
            TorvenorEnvironment.DEVELOPMENT -> {
                "https://dev.gateway.example:444/"
            }
            TorvenorEnvironment.SANDBOX -> {
                "https://ext.gateway.example:444/"
            }
            else -> {
                "https://api.gateway.example/v1/"
            }
        }
    }

    /**
     * Shows the toolbar and wires each button only when the config supplies a drawable resource
     * for it; otherwise that button is hidden.
     */
    private fun initNavigationButtons() {

        findViewById<View>(R.id.top_tool_bar).visibility = View.VISIBLE

        closeButton = findViewById(R.id.toolbar_close)
        faqButton = findViewById(R.id.toolbar_faq)

        if (viewModel.config?.faqButton != null) {
            faqButton?.setBackgroundResource(viewModel.config?.faqButton!!)
            faqButton?.visibility = View.VISIBLE

            faqButton?.setOnClickListener {
                // The broadcast is limited to this app's package so it reaches the
                // RECEIVER_NOT_EXPORTED receiver registered by Torvenor.initSession, and it
                // carries the view model's current state for the FAQ callback.
                val intent = Intent("toolbar_item_click")
                intent.putExtra("itemClick", "faq")
                intent.putExtra("currentState", viewModel.currentState.get())
                intent.setPackage(this@TorvenorActivity.packageName)
                sendBroadcast(intent)
            }
        }else{
            faqButton?.visibility = View.GONE
        }

        if (viewModel.config?.closeButton != null) {
            closeButton?.setBackgroundResource(viewModel.config?.closeButton!!)
            closeButton?.visibility = View.VISIBLE

            // Close both notifies the host and ends the session. The bundle sets "responseCode"
            // -1000 but no "response_code", so setResult gets 0 (RESULT_CANCELED) and the caller's
            // onFailure sees responseCode -1000.
            closeButton?.setOnClickListener {
                val intent = Intent("toolbar_item_click")
                intent.putExtra("itemClick", "close")
                intent.putExtra("currentState", viewModel.currentState.get())
                intent.setPackage(this@TorvenorActivity.packageName)
                sendBroadcast(intent)

                sendIntentResult(
                    bundle = bundleOf(
                        Pair(
                            "responseCode",
                            -1000
                        ),
                        Pair(
                            "message",
                            resources.getString(R.string.user_cancel)
                        )
                    )
                )

                finish()
            }
        }else{
            closeButton?.visibility = View.GONE
        }
    }

    /**
     * Reuses the launching intent, which still holds the "config" extra, as the result intent.
     * Session values are added first, preferring any already on the intent, and the bundle is
     * merged last so its keys win; for example, onCancelWithResult's "document_id" replaces the
     * one set here. The result code is the bundle's "response_code", or 0 when absent.
     */
    private fun sendIntentResult(bundle: Bundle) {
        val resultIntent = intent

        resultIntent.putExtra(
            "document_id",
            intent.getStringExtra("document_id") ?: viewModel.documentId
        )
        // txn_id always comes from the view model, unlike the other session values.
        resultIntent.putExtra("txn_id", viewModel.txnId)
        resultIntent.putExtra(
            "customer_identifier",
            intent.getStringExtra("customer_identifier") ?: viewModel.identifier
        )
        resultIntent.putExtra(
            "token_id",
            intent.getStringExtra("token_id") ?: viewModel.tokenId
        )
        resultIntent.putExtra(
            "mode",
            intent.getStringExtra("mode") ?: viewModel.mode
        )
        resultIntent.putExtras(bundle)

        setResult(bundle.getInt("response_code"), resultIntent)
    }

    /**
     * Fills the camera config from the session config, then launches the camera module with a
     * completion callback and two cancel callbacks, each of which sets a result and finishes. The
     * camera config is changed in place, so the view model's copy carries the same URL and
     * credentials.
     */
    fun startSelfieCapture() {
        AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.CAMERA_KIT)
            ?.also { cameraKitModule ->
                // setup camera services here
                val torvenorCameraConfig = viewModel.config?.cameraConfig
                torvenorCameraConfig?.baseUrl = getUrl()
                torvenorCameraConfig?.clientId = viewModel.config?.clientId
                torvenorCameraConfig?.clientSecret = viewModel.config?.clientSecret
                torvenorCameraConfig?.clientToken = viewModel.config?.clientToken
                torvenorCameraConfig?.statelessFlow = true


                val config = TorvenorConstants.setCameraConfig(torvenorCameraConfig)

                Log.e("Stateless", "startSelfieCapture")

                cameraKitModule.launchModule(activity = this@TorvenorActivity,
                    config = mapOf<String, Any?>(
                        "mode" to "face",
                        "config" to config,
                        "completion" to { imagePath: String?,
                                          videoPath: String?,
                                          croppedImagePath: String?,
                                          latitude: Double?,
                                          longitude: Double?,
                                          imageRect: Rect?,
                                          statelessResponse: String? ->
                            val statelessResponseArray = JSONArray()
                            // The stateless response is wrapped in a JSON array, so an absent or
                            // empty response (no token, no check run) still gives "[]".
                            if (!statelessResponse.isNullOrEmpty()) {
                                // A non-empty response must parse as one JSON object; for example
                                // {"status":"ok"} is sent as [{"status":"ok"}].
                                statelessResponseArray.put(JSONObject(statelessResponse))
                            }
                            val statelessResponses = statelessResponseArray.toString()

                            // RESULT_OK makes Torvenor call onSuccess. With no "message" extra,
                            // the success message comes from the cached state or is empty, and an
                            // empty one becomes null.
                            sendIntentResult(
                                bundle = bundleOf(
                                    Pair("response_code", RESULT_OK),
                                    Pair("responseCode", 1001),
                                    Pair("image", imagePath),
                                    Pair("video", videoPath),
                                    Pair("croppedImage", croppedImagePath),
                                    Pair("latitude", latitude),
                                    Pair("longitude", longitude),
                                    Pair("statelessResponse", statelessResponses)
                                )
                            )

                            finish()
                        },
                        "onCancel" to fun() {
                            Log.e("Stateless", "Camera module onCancel")
                            sendIntentResult(
                                bundle = bundleOf(
                                    Pair("response_code", RESULT_CANCELED),
                                    Pair("responseCode", -1000),
                                    Pair("message", resources.getString(R.string.user_cancel))
                                )
                            )

                            finish()
                        },
                        "onCancelWithResult" to { result: String? ->
                            sendIntentResult(
                                bundle = bundleOf(
                                    Pair("response_code", RESULT_CANCELED),
                                    Pair("responseCode", -1000),
                                    Pair("message", resources.getString(R.string.user_cancel)),
                                    Pair("document_id", result)
                                )
                            )

                            finish()
                        },
                    )
                )
                return
            }
        Log.e("Stateless", "Camera module not available")
    }

}
