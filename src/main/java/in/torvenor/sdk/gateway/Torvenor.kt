/*
 * Wraps the gateway activity for a host app. initSession creates the launch intent, stores the
 * listeners, registers one broadcast receiver for gateway events and toolbar clicks, and registers
 * a result launcher. startSession then puts the config on that intent and launches it. While the
 * activity runs, the receiver caches the latest GatewayEvent and the latest non-empty state object
 * and forwards them to the listeners. When the activity returns, the result callback merges its
 * extras with those cached values into a TorvenorSdkResponse and calls onSuccess or onFailure, so
 * initSession must run before startSession.
 */
package `in`.torvenor.sdk.gateway

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.event.model.TorvenorStateObject
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.interfaces.AdditionalFunctionalInterfaces
import `in`.torvenor.sdk.gateway.interfaces.TorvenorSuccessFailureInterface
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.model.TorvenorSdkResponse
import `in`.torvenor.sdk.gateway.model.LastState
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

class Torvenor {
    /**
     * Built by initSession and reused by every startSession call, which replaces its "config"
     * extra each time.
     */
    private var torvenorActivityIntent: Intent? = null
    private var torvenorActivityLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Held weakly, so gateway update events stop reaching the listener once the host drops it; the
     * result callback instead uses the strong reference captured in initLauncher.
     */
    private var torvenorSuccessFailureInterfaceWeakRef: WeakReference<TorvenorSuccessFailureInterface>? = null
    /**
     * Only the three-argument initSession sets this; on a fresh instance it is otherwise null, the
     * get() calls below yield null, and toolbar clicks are dropped.
     */
    private var additionalFunctionalInterfaces: WeakReference<AdditionalFunctionalInterfaces<TorvenorStateObject>>? = null
    /**
     * The last gateway event and the last non-empty state are written by the receiver and read
     * back in the result callback as fallbacks when the returned intent lacks a value.
     */
    private var gatewayObj: GatewayEvent? = null
    private var currentState : TorvenorStateObject? = null
    /**
     * One receiver serves both actions registered in initSession: an intent carrying
     * "updateGatewayEvent" is a gateway update, and anything else is treated as a toolbar click.
     */
    private val eventBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.hasExtra("updateGatewayEvent") == true) {
                // A missing value parses as an empty object. The event is cached even when empty,
                // but the state replaces the cache only when non-empty, so an empty update keeps
                // the last known screen.
                val gatewayEventJson = intent.getStringExtra("updateGatewayEvent") ?: "{}"
                gatewayObj = GatewayEvent(JSONObject(gatewayEventJson))
                val stateObject = TorvenorStateObject(gatewayEventJson)
                if (!stateObject.isEmpty()) this@Torvenor.currentState = stateObject
                torvenorSuccessFailureInterfaceWeakRef?.get()?.onUpdateEvent(gatewayObj)
            } else {
                // The click broadcast from TorvenorActivity puts the state as a Serializable; the
                // typed getter exists only from API 33, and older versions cast and get null on a
                // mismatch.
                var currentState =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent?.getSerializableExtra("currentState", TorvenorStateObject::class.java)
                    } else {
                        intent?.getSerializableExtra("currentState") as? TorvenorStateObject
                    }
                // When the click carries no state, the cached one from the last gateway update is
                // used if it holds data.
                if(currentState == null && this@Torvenor.currentState?.isEmpty() == false) currentState = this@Torvenor.currentState
                // Only "faq" and "close" are acted on; any other itemClick value is ignored.
                if(intent?.getStringExtra("itemClick") == "faq"){
                    additionalFunctionalInterfaces?.get()?.onFaqClick(currentState)
                }else if(intent?.getStringExtra("itemClick") == "close"){
                    additionalFunctionalInterfaces?.get()?.onCloseClick(currentState)
                }
            }
        }
    }

    /**
     * Splits a result message three ways: null or blank input gives a null message; a JSON object
     * gives "Authentication Success" plus its npci_txn_id; any other text is returned as the
     * message with no id. For example "Timed out" stays "Timed out" with no id.
     */
    private fun getNpciTxnId(input: String?): Map<String, String?> {
        val result = mutableMapOf<String, String?>()
        if (input.isNullOrBlank()) {
            result["message"] = null
            return result
        }
        if (isJson(input)) {
            try {
                val jsonObject = JSONObject(input)
                result["npci_txn_id"] = if(jsonObject.has("npci_txn_id")) jsonObject.optString("npci_txn_id", null) else null
                result["message"] = "Authentication Success" // Always this message if JSON
            } catch (e: JSONException) {
                // Shouldn't happen, but fallback
                result["message"] = input
            }
        } else {
            result["message"] = input
        }
        return result
    }

    /**
     * registerForActivityResult must run before the host activity reaches STARTED, or AndroidX
     * throws, which is why it happens inside initSession rather than startSession. Each field in
     * the callback prefers the returned extra, then the cached gateway event or state, then an
     * empty string.
     */
    private fun initLauncher(activity: ComponentActivity, torvenorSuccessFailureInterface: TorvenorSuccessFailureInterface){
        torvenorActivityLauncher =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val data = result.data
                val documentId = data?.getStringExtra("document_id") ?: gatewayObj?.documentId ?: ""
                val screen = data?.getStringExtra("screen") ?: currentState?.screen ?: ""
                val state = data?.getStringExtra("state") ?: currentState?.stateCode ?: ""
                val step = data?.getStringExtra("step") ?: ""
                val permissions = data?.getStringExtra("permissions")
                val txnId = data?.getStringExtra("txn_id") ?: gatewayObj?.txnId ?: ""
                val customerIdentifier =
                    data?.getStringExtra("customer_identifier") ?: gatewayObj?.identifier ?: ""
                val tokenId = data?.getStringExtra("token_id")
                // Null only when no result intent came back; otherwise 0 if the extra is absent.
                var responseCode: Int? = data?.getIntExtra("responseCode", 0)
                val upiResponseCode = data?.getStringExtra("upiResponseCode") ?: ""
                val message = data?.getStringExtra("message") ?: currentState?.message ?: ""
                val statelessResponse = data?.getStringExtra("statelessResponse")
                val stackTrace = data?.getStringExtra("stack_trace") ?: ""
                // The error code may arrive as an Int or a String: 1004 and "1004" both give 1004,
                // while "x1" or any other type gives 0.
                val rawErrorCode = data?.extras?.get("errorCode")
                val errorCode = when (rawErrorCode) {
                    is Int -> rawErrorCode
                    is String -> rawErrorCode.toIntOrNull() ?: 0
                    else -> 0
                }
                val failingUrl = data?.getStringExtra("failingUrl") ?: ""
                val aadhaarXmlData =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        data?.getParcelableExtra("aadhaar_xml", Uri::class.java)
                    } else {
                        data?.getParcelableExtra<Uri>("aadhaar_xml")
                    }
                val aadharNumber = data?.getStringExtra("aadharNumber")
                val shareCode = data?.getStringExtra("share_code")

                // A non-zero error code takes the place of the response code
                if(errorCode != 0) responseCode = errorCode
                // Only RESULT_OK counts as success. TorvenorActivity takes the code from its
                // bundle's "response_code", so a bundle without that key comes back as 0
                // (RESULT_CANCELED) and lands in onFailure; with errorCode 1004 and responseCode
                // 0, 1004 is reported.
                if (result.resultCode == Activity.RESULT_OK) {
                    // Only the success path runs the message through getNpciTxnId; an empty
                    // message becomes null there.
                    val npciTxnIdParsedResponse = getNpciTxnId(message)
                    val parsedMessage = npciTxnIdParsedResponse["message"]
                    val npciTxnId = npciTxnIdParsedResponse["npci_txn_id"]
                    val lastState = LastState(screen, state)
                    torvenorSuccessFailureInterface.onSuccess(
                        TorvenorSdkResponse(
                            customerIdentifier,
                            documentId,
                            screen,
                            parsedMessage,
                            responseCode,
                            upiResponseCode,
                            responseCode,
                            txnId,
                            npciTxnId,
                            lastState,
                            shareCode,
                            aadhaarXmlData,
                            step,
                            storkSignState = null,
                            failingUrl = failingUrl,
                            stackTrace = stackTrace,
                            aadhaarNumber = null,
                            statelessResponse= statelessResponse
                        )
                    )
                } else {
                    // The failure response passes the message unparsed and an empty npci id.
                    val lastState = LastState(screen, state)
                    torvenorSuccessFailureInterface.onFailure(
                        TorvenorSdkResponse(
                            customerIdentifier,
                            documentId,
                            screen,
                            message,
                            responseCode,
                            upiResponseCode,
                            responseCode,
                            txnId,
                            "",
                            lastState,
                            shareCode,
                            aadhaarXmlData,
                            step,
                            storkSignState = null,
                            failingUrl = failingUrl,
                            stackTrace = stackTrace,
                            aadhaarNumber = null
                        )
                    )
                }
            }
    }

    /**
     * Registering the same receiver under two actions routes both event and toolbar broadcasts to
     * it. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which
     * TorvenorActivity targets with setPackage.
     */
    fun initSession(
        activity: ComponentActivity,
        torvenorSuccessFailureInterface: TorvenorSuccessFailureInterface,
        additionalFunctionalInterface: AdditionalFunctionalInterfaces<TorvenorStateObject>? = null
    ) {
        torvenorActivityIntent = Intent(activity, TorvenorActivity::class.java)
        this.torvenorSuccessFailureInterfaceWeakRef =
            WeakReference(torvenorSuccessFailureInterface)
        this.additionalFunctionalInterfaces = WeakReference(additionalFunctionalInterface)
        ContextCompat.registerReceiver(
            activity,
            eventBroadcastReceiver,
            IntentFilter("in.torvenor.sdk.gateway.event"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            activity,
            eventBroadcastReceiver,
            IntentFilter("toolbar_item_click"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        initLauncher(activity, torvenorSuccessFailureInterface)
    }

    private fun isJson(message: String): Boolean {
        return try {
            JSONObject(message)
            true
        } catch (_: JSONException) {
            false
        }
    }

    /**
     * Stamps the SDK version onto the caller's config before it is serialized into the intent
     * extra. If initSession was not called, the listener gets INIT_NOT_CALLED and nothing is
     * launched, because the intent or the launcher is null.
     */
    fun startSession(torvenorConfig: TorvenorConfig, torvenorSuccessFailureInterface: TorvenorSuccessFailureInterface) {
        try {
            val aarVersion = "5.1.23"
            torvenorConfig.aarVersion = aarVersion
            torvenorActivityIntent?.putExtra("config", torvenorConfig)
            if (torvenorActivityIntent == null || torvenorActivityLauncher == null) {
                torvenorSuccessFailureInterface.onFailure(
                    TorvenorSdkResponse(
                        errorCode = TorvenorErrorCode.INIT_NOT_CALLED.errorCode,
                        message = TorvenorErrorCode.INIT_NOT_CALLED.message,
                    )
                )
            }
            val intent = torvenorActivityIntent
            if (intent != null)
                torvenorActivityLauncher?.launch(intent)
        } catch (e: Exception) {
            // Any exception during setup or launch is reported as a failure response built from
            // default values.
            Log.e("Stateless", "startSession exception ${e.message}")
            e.printStackTrace()
            torvenorSuccessFailureInterface.onFailure(
                TorvenorSdkResponse(
                )
            )
        }
    }

    /**
     * Kotlin resolves two-argument calls to this overload because it needs no default values. It
     * leaves the toolbar listener reference untouched, so callbacks set earlier stay in place.
     */
    fun initSession(
        activity: ComponentActivity,
        torvenorSuccessFailureInterface: TorvenorSuccessFailureInterface
    ) {
        torvenorActivityIntent = Intent(activity, TorvenorActivity::class.java)
        this.torvenorSuccessFailureInterfaceWeakRef =
            WeakReference(torvenorSuccessFailureInterface)
        ContextCompat.registerReceiver(
            activity,
            eventBroadcastReceiver,
            IntentFilter("in.torvenor.sdk.gateway.event"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            activity,
            eventBroadcastReceiver,
            IntentFilter("toolbar_item_click"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        initLauncher(activity, torvenorSuccessFailureInterface)
    }
}
