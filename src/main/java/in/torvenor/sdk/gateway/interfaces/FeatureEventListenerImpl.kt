/*
 * Bridges events from the web layer to native actions on a TorvenorActivity. Some methods look up
 * a module in AvailableFeatureRegistrationInterfaces, ask it for an Intent, attach inputs under
 * the "extraInputs" extra and start it through the shared ActivityResultLauncher. Others put a
 * result Intent on the activity and finish it, only set fields on WebViewModel, call a lambda the
 * host passed in, send a broadcast limited to the app's own package, or ask the PackageManager
 * which apps can handle a URL. Configuration comes from torvenorViewModel.config or the global
 * SessionInfo.torvenorConfig depending on the method, with defaults such as PRODUCTION, OTP mode
 * and empty strings when it is null. Most methods catch exceptions and turn them into a false or
 * null result.
 */
package `in`.torvenor.sdk.gateway.interfaces

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import `in`.torvenor.sdk.gateway.TorvenorActivity
import `in`.torvenor.sdk.gateway.SessionInfo
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.event.model.ALL_UPI_PACKAGE_LIST
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.event.model.PackageInfo
import `in`.torvenor.sdk.gateway.event.model.toJSONArray
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import `in`.torvenor.sdk.gateway.viewmodel.TorvenorViewModel
import `in`.torvenor.sdk.gateway.viewmodel.WebViewModel
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Handles web-side events by launching registered feature modules or finishing TorvenorActivity with
 * a result. Exceptions are caught so each method reports false, or null for getInstalledApps.
 */
class FeatureEventListenerImpl(
    private val activityLauncher: ActivityResultLauncher<Intent>,
    private val activity: TorvenorActivity,
    private val viewModel: WebViewModel,
    private val torvenorViewModel: TorvenorViewModel,
    private val fetchGeoLocationWeb: () -> Unit,
    private val closeSdk: () -> Unit,
    private val startAadhaarFlow: (String, String) -> Unit
) : FeatureEventListener {

    /**
     * Launches the offline KYC module and returns true only once the launch call returns. A
     * missing registration falls through to the final false, just as a null Intent or a thrown
     * exception does. It is not an override, so only code holding this concrete type can reach it.
     */
    fun startOkycFlow(): Boolean {
        try {
            val feature =
                AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.KYC_OFFLINE)
            if (feature != null) {
                val intent = feature.getModuleIntent(activity)
                if (intent != null) {
                    activityLauncher.launch(intent)
                    return true
                } else {
                    return false
                }
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

    override fun openExternalLink(url: String): Boolean {
        return try {
            // Any URL containing "offline-ekyc", in any letter case, is refused with false, so a
            // path with Offline-EKYC in it is never handed to another app.
            if (url.contains("offline-ekyc", true)) {
                // Offline eKYC links are not opened externally
                false
            } else {
                // Other URLs go to whatever app resolves ACTION_VIEW. If no app does,
                // startActivity throws ActivityNotFoundException, which the catch turns into
                // false.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                activity.startActivity(intent)
                true
            }
        } catch (e: Exception) {
            false
        }
    }

    override fun openPlaystorePackage(packageName: String): Boolean {
        try {
            // Tries the Play Store app first by pinning the intent to its package. If that app is
            // absent, startActivity throws and the catch retries with the web listing for the same
            // package id.
            val playStoreIntent =
                Intent(Intent.ACTION_VIEW, "market://details?id=$packageName".toUri())
            playStoreIntent.setPackage("com.android.vending")
            activity.startActivity(playStoreIntent)

        } catch (e: Exception) {
            // The method reports false only when this web fallback also fails; a successful start
            // from either attempt reaches the final true.
            try {
                val browserIntent = Intent(
                    Intent.ACTION_VIEW,
                    "https://play.google.com/store/apps/details?id=$packageName".toUri()
                )
                activity.startActivity(browserIntent)

            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return true
    }


    /**
     * Ends the activity with RESULT_OK and the code 1001 in both errorCode and responseCode,
     * carrying the document id, message and transaction id back to whoever started the activity.
     * setResult has to come before finish for the result to be delivered.
     */
    override fun sendESignEvent(txnId: String, docId: String, message: String): Boolean {
        return try {
            val responseIntent = Intent()
            responseIntent.putExtra("document_id", docId)
            responseIntent.putExtra("message", message)
            responseIntent.putExtra("txn_id", txnId)
            responseIntent.putExtra("errorCode", 1001)
            responseIntent.putExtra("responseCode", 1001)
            activity.setResult(Activity.RESULT_OK, responseIntent)
            activity.finish()
            true
        } catch (e: Exception) {
            false
        }
    }


    /**
     * Starts the OTP eSign module. The signing data, environment, identifier and service mode are
     * packed into one HashMap. HashMap is Serializable, which is why putExtra accepts the whole
     * map as a single extra.
     */
    override fun onOtpSigningTriggerEventTrigger(
        txnId: String,
        docId: String,
        xml: String,
        aadhaarId: String,
        sign: String,
        seedDocId: String,
        provider: String
    ): Boolean {
        try {
            val extraInputs = HashMap<String, Any>()
            extraInputs["txnId"] = txnId
            extraInputs["docId"] = docId
            extraInputs["xml"] = xml
            extraInputs["aadhaarId"] = aadhaarId
            extraInputs["sign"] = sign
            extraInputs["seedDocId"] = seedDocId
            extraInputs["provider"] = provider
            // OTP signing reads SessionInfo.torvenorConfig, whereas biometric signing reads
            // torvenorViewModel.config. With no config the defaults are PRODUCTION, an empty
            // identifier and OTP mode.
            extraInputs["environment"] =
                SessionInfo.torvenorConfig?.environment ?: TorvenorEnvironment.PRODUCTION
            extraInputs["identifier"] = SessionInfo.torvenorConfig?.userIdentifier ?: ""
            extraInputs["serviceMode"] =
                SessionInfo.torvenorConfig?.serviceMode ?: TorvenorServiceMode.OTP

            // Same lookup-and-launch shape as startOkycFlow: it returns true only after the
            // launch, and false when the module is unregistered, yields no Intent, or something
            // throws.
            val feature =
                AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.ESIGN_OTP)
            if (feature != null) {
                val intent = feature.getModuleIntent(activity)
                if (intent != null) {
                    intent.putExtra("extraInputs", extraInputs)
                    activityLauncher.launch(intent)
                    return true
                } else {
                    return false
                }
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }


    /**
     * Biometric signing reads torvenorViewModel.config. Beyond the OTP fields, it also passes
     * branding: logo URL, primary and secondary colour, font family and font URL, each empty when
     * config or its theme is null. Language is fixed to "en" here rather than read from config.
     */
    override fun onBiometricSigningTriggerEventTrigger(
        txnId: String,
        docId: String,
        xml: String,
        aadhaarId: String,
        sign: String,
        seedDocId: String,
        provider: String
    ): Boolean {
        try {
            val extraInputs = HashMap<String, Any>()
            extraInputs["txnId"] = txnId
            extraInputs["docId"] = docId
            extraInputs["xml"] = xml
            extraInputs["aadhaarId"] = aadhaarId
            extraInputs["sign"] = sign
            extraInputs["seedDocId"] = seedDocId
            extraInputs["provider"] = provider
            extraInputs["environment"] =
                torvenorViewModel.config?.environment ?: TorvenorEnvironment.PRODUCTION
            extraInputs["identifier"] = torvenorViewModel.config?.userIdentifier ?: ""
            extraInputs["serviceMode"] =
                torvenorViewModel.config?.serviceMode ?: TorvenorServiceMode.OTP
            extraInputs["logo_url"] = torvenorViewModel.config?.logo ?: ""
            extraInputs["primary_color"] = torvenorViewModel.config?.theme?.primaryColorHex ?: ""
            extraInputs["secondary_color"] = torvenorViewModel.config?.theme?.secondaryColorHex ?: ""
            extraInputs["font_family"] = torvenorViewModel.config?.theme?.fontFamily ?: ""
            extraInputs["font_url"] = torvenorViewModel.config?.theme?.fontUrl ?: ""
            extraInputs["language"] = "en"
            val feature =
                AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.ESIGN_BIOMETRICS)
            if (feature != null) {
                val intent = feature.getModuleIntent(activity)
                if (intent != null) {
                    intent.putExtra("extraInputs", extraInputs)
                    activityLauncher.launch(intent)
                    return true
                } else {
                    return false
                }
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

    /**
     * Delegates to the host's closeSdk lambda. The property and this override share a name; inside
     * the body, closeSdk.invoke() resolves to the function-typed constructor property, not to this
     * method.
     */
    override fun closeSdk(): Boolean? {
        return try {
            closeSdk.invoke()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Only sets the flag on WebViewModel and always returns true; whatever observes okycFlow acts
     * on it. startKycCamera clears the same flag.
     */
    override fun triggerOkycFlow(): Boolean {
        viewModel.okycFlow = true
        return true
    }


    override fun onEsignFailureResponse(
        txnId: String?,
        docId: String?,
        data: String?,
        errorCode: String?
    ): Boolean {
        return try {
            // The error code is kept only when it is non-blank, is not the text "undefined" in any
            // letter case, and parses as an Int; otherwise 1002 is used. For example, "1105" gives
            // 1105, while "", "UNDEFINED" or "E12" all give 1002.
            val apiCode =
                errorCode?.takeIf { it.isNotBlank() && it.lowercase(Locale.ROOT) != "undefined" }?.toIntOrNull()
                    ?: 1002
            val responseIntent = Intent().apply {
                putExtra("document_id", docId)
                putExtra("message", data)
                putExtra("txn_id", txnId)
                putExtra("errorCode", apiCode)
                putExtra("responseCode", apiCode)
            }
            // The activity result code is the literal 1002, not RESULT_OK, which sets it apart
            // from the success paths that use RESULT_OK.
            activity.setResult(1002, responseIntent)
            activity.finish()
            true
        } catch (e: Exception) {
            false
        }
    }


    /**
     * Hands the permission list to the two-way video KYC module as the "permission" extra. A
     * missing module or Intent returns early through the elvis. Every path returns false,
     * including after a launch.
     */
    override fun checkPermissions(permissionsList: String?): Boolean? {
        return try {
            val videoKycFeatureInterface =
                AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.TWO_WAY_VIDEO_KYC)
            val intent = videoKycFeatureInterface?.getModuleIntent(activity) ?: return false
            intent.putExtra("permission", permissionsList)
            activityLauncher.launch(intent)
            false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Runs the host's geolocation callback synchronously; true means only that the callback
     * returned without throwing.
     */
    override fun fetchGeolocation(): Boolean? {
        return try {
            fetchGeoLocationWeb.invoke()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Accepts the request when either the camera kit or the native KYC module is registered, then
     * stores the payload and feature type on WebViewModel. ModuleType.valueOf needs the exact,
     * case-sensitive enum constant name. An unknown name throws IllegalArgumentException and
     * yields false, but only after cameraObject has already been assigned.
     */
    override fun startKycCamera(objectdata: String, featureType: String): Boolean {
        try {
            if (AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(
                    ModuleType.CAMERA_KIT
                ) != null
                ||
                AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(
                    ModuleType.KYC_NATIVE
                ) != null
            ) {
                viewModel.cameraObject = objectdata
                viewModel.featureType = ModuleType.valueOf(featureType)
                viewModel.okycFlow = false
                return true
            } else return false
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Passes the UPI package and intent URL to the mandate eSign module as inputs, instead of
     * starting the UPI app directly.
     */
    override fun startUpiApp(packageName: String, intentUrl: String): Boolean {
        try {
            val extraInputs = HashMap<String, Any>()
            extraInputs["packageName"] = packageName
            extraInputs["intentUrl"] = intentUrl


            val feature =
                AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.ESIGN_MANDATE)
            if (feature != null) {
                val intent = feature.getModuleIntent(activity)
                if (intent != null) {
                    intent.putExtra("extraInputs", extraInputs)
                    activityLauncher.launch(intent)
                    return true
                } else {
                    return false
                }
            }
        } catch (e: Exception) {
            return false
        }

        return false
    }

    /**
     * Builds the module's own PackageInfo model, not Android's, holding the label, version name
     * and version code. getApplicationInfo and getPackageInfo throw NameNotFoundException for a
     * package that is not installed, and that exception propagates up to getInstalledApps.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    private fun getPackageInfo(packageName: String) = PackageInfo().apply {
        this.packageName = packageName

        // API 33 and above use the flags-object overload; older levels use the int overload. If
        // packageManager is null the whole expression is null, and toString then stores the text
        // "null".
        name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.packageManager?.getApplicationInfo(
                packageName,
                PackageManager.ApplicationInfoFlags.of(0)
            )?.let {
                activity.packageManager?.getApplicationLabel(it)
            }
        } else {
            activity.packageManager?.getApplicationInfo(
                packageName,
                0
            )?.let {
                activity.packageManager?.getApplicationLabel(it)
            }
        }.toString()

        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.packageManager?.getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            activity.packageManager?.getPackageInfo(
                packageName,
                0
            )
        }
        // A null versionName, or a null packageInfo, is stored as the text "null" because toString
        // is called on the nullable value.
        versionName = packageInfo?.versionName.toString()
        // longVersionCode exists from API 28; below that, the int versionCode is widened to Long.
        versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo?.longVersionCode
        } else {
            packageInfo?.versionCode?.toLong()
        }
    }

    /**
     * Lists the activities that can handle the intent, using the flags overload on API 33 and
     * above. From API 30, the result also depends on the app's declared package visibility.
     */
    private fun resolveInfos(intent: Intent): MutableList<ResolveInfo>? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.packageManager?.queryIntentActivities(
                intent,
                PackageManager.ResolveInfoFlags.of(0)
            )
        } else {
            activity.packageManager?.queryIntentActivities(
                intent,
                0
            )
        }
    }

    /**
     * Returns a JSON array string describing the apps that can open the URL, or null on any
     * exception. Entries go into a set, so whether a package found twice is listed once depends on
     * PackageInfo's equality.
     */
    override fun getInstalledApps(intentUrl: String): String? {
        return try {
            val apps = mutableSetOf<PackageInfo>()
            val intent = Intent(Intent.ACTION_VIEW, intentUrl.toUri())
            // On API 30 and later this flag makes resolution skip browsers, so only non-browser
            // handlers are listed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent.flags = Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER
            }
            resolveInfos(intent)?.iterator()?.forEach { apps.add(getPackageInfo(it.activityInfo.packageName)) }

            // For mandate URLs, each package in ALL_UPI_PACKAGE_LIST is queried explicitly by
            // pinning the intent to it, which adds handlers the general query did not return. The
            // same intent object is reused, so it stays pinned to the last package after the loop.
            if (intentUrl.contains("upi://mandate")) {
                ALL_UPI_PACKAGE_LIST.forEach { upiPackage ->
                    intent.setPackage(upiPackage)
                    resolveInfos(intent)?.iterator()
                        ?.forEach { apps.add(getPackageInfo(it.activityInfo.packageName)) }
                }
            }
            return apps.toJSONArray().toString()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Sends the event's string form as a broadcast. setPackage limits delivery to receivers inside
     * this app's own package.
     */
    override fun updateEvent(gatewayEventObj: GatewayEvent): Boolean {
        return try {
            val intent = Intent()
            intent.action = "in.torvenor.sdk.gateway.event"
            intent.putExtra("updateGatewayEvent", gatewayEventObj.toString())
            intent.setPackage(activity.packageName)
            activity.sendBroadcast(intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Sets result code 1002 and puts the error code in as a String extra, unlike
     * onEsignFailureResponse, which sends an Int. finish waits one second on the activity's
     * lifecycleScope; if the activity is destroyed first, the coroutine is cancelled and this
     * finish never runs.
     */
    override fun kycEventFailure(errorCode: String, payload: String, type: String): Boolean {
        return try {
            val resultIntent = Intent()
            resultIntent.putExtra("message", payload)
            resultIntent.putExtra("errorCode", errorCode)
            activity.setResult(1002, resultIntent)
            activity.lifecycleScope.launch {
                delay(1000)
                activity.finish()
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Launches the two-way video KYC module with the payload plus the origin and agent from
     * TorvenorViewModel. It returns false whether or not the launch happened, so the result does
     * not report success.
     */
    override fun joinMeeting(twoWayVideoPayload: String): Boolean? {
        try {
            val videoKycFeatureInterface =
                AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.TWO_WAY_VIDEO_KYC)
            val intent = videoKycFeatureInterface?.getModuleIntent(activity)
            if (intent != null) {
                intent.putExtra("twoWayVideoPayload", twoWayVideoPayload)
                intent.putExtra("origin", torvenorViewModel.origin)
                intent.putExtra("agent", torvenorViewModel.agent)
                activityLauncher.launch(intent)
                return false
            } else {
                return false
            }
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Passes the signed token and transaction id to the host lambda; true means only that the call
     * returned without throwing.
     */
    override fun openAadhaarIntent(signedJwt: String, txnId: String): Boolean {
        return try {
            startAadhaarFlow.invoke(signedJwt, txnId)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Success result with code 1001. It carries the message, the request id as document_id and the
     * user identifier from torvenorViewModel.config, both empty if config is null. Finishing is
     * delayed one second on lifecycleScope, so true returns to the web caller before the activity
     * closes.
     */
    override fun onGatewayEventSuccess(
        objectdata: String
    ): Boolean {
        return try {
            val resultIntent = Intent()
            resultIntent.putExtra("message", objectdata)
            resultIntent.putExtra("document_id", torvenorViewModel.config?.requestId ?: "")
            resultIntent.putExtra(
                "customer_identifier",
                torvenorViewModel.config?.userIdentifier ?: ""
            )
            resultIntent.putExtra("responseCode", 1001)
            resultIntent.putExtra("errorCode", 1001)
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.lifecycleScope.launch {
                delay(1000)
                activity.finish()
            }
            true
        } catch (e: Exception) {
            false
        }
    }


    /**
     * Every argument is stored through toString, so a null argument becomes the text "null", not
     * an empty string. Only the environment is read from SessionInfo.torvenorConfig.
     */
    override fun startEkycSetuFlow(
        keyCode: String?,
        xmlPayload: String?,
        controls: String?,
        configuration: String?,
        salt: String?,
        trust: String?,
        payInfo: String?,
        languagePref: String?,
        authMode: String?
    ): Boolean {
        try {
            Log.e("CheckMode","startEkycSetuFlow "+keyCode +" "+authMode)
            val extraInputs = HashMap<String, Any>()
            extraInputs["keyCode"] = keyCode.toString()
            extraInputs["xmlPayload"] = xmlPayload.toString()
            extraInputs["controls"] = controls.toString()
            extraInputs["configuration"] = configuration.toString()
            extraInputs["salt"] = salt.toString()
            extraInputs["trust"] = trust.toString()
            extraInputs["payInfo"] = payInfo.toString()
            extraInputs["languagePref"] = languagePref.toString()
            extraInputs["authMode"] = authMode.toString()
            extraInputs["environment"] =
                SessionInfo.torvenorConfig?.environment ?: TorvenorEnvironment.PRODUCTION
            val feature =
                AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.E_KYC_SETU)
            if (feature != null) {
                val intent = feature.getModuleIntent(activity)
                if (intent != null) {
                    intent.putExtra("extraInputs", extraInputs)
                    activityLauncher.launch(intent)
                    return true
                } else {
                    return false
                }
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

    /**
     * Parses the envelope as JSON, and malformed text throws JSONException, giving false. Both the
     * aadhaarAuth and faceAuth objects must be present, or the method returns false before
     * launching. Fields missing from the JSON become empty strings through optString. authMode is
     * always FACE_AUTH, and face fields use separate keys so both sets of controls, configuration
     * and salt reach the same E_KYC_SETU module.
     */
    override fun startEkycSetuFaceAuthFlow(envelope: String): Boolean {
        try {
            Log.e("CheckMode","startEkycSetuFaceAuthFlow")
            val root = JSONObject(envelope)
            val aadhaarAuth = root.optJSONObject("aadhaarAuth") ?: return false
            val faceAuth = root.optJSONObject("faceAuth") ?: return false
            val extraInputs = HashMap<String, Any>()
            extraInputs["keyCode"] = root.optString("keyCode")
            extraInputs["xmlPayload"] = root.optString("xmlPayload")
            extraInputs["trust"] = root.optString("trust")
            extraInputs["payInfo"] = root.optString("payInfo")
            extraInputs["languagePref"] = root.optString("languagePref")
            extraInputs["authMode"] = "FACE_AUTH"
            extraInputs["controls"] = aadhaarAuth.optString("controls")
            extraInputs["configuration"] = aadhaarAuth.optString("configuration")
            extraInputs["salt"] = aadhaarAuth.optString("salt")
            extraInputs["controlsFace"] = faceAuth.optString("controls")
            extraInputs["configurationFace"] = faceAuth.optString("configuration")
            extraInputs["saltFace"] = faceAuth.optString("salt")
            extraInputs["facePidOptions"] = faceAuth.optString("pidOptions")
            extraInputs["environment"] =
                SessionInfo.torvenorConfig?.environment ?: TorvenorEnvironment.PRODUCTION

            val feature =
                AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.E_KYC_SETU)
            // Unlike the other launchers there is no explicit else here; a null Intent falls
            // through to the final false.
            if (feature != null) {
                val intent = feature.getModuleIntent(activity)
                if (intent != null) {
                    intent.putExtra("extraInputs", extraInputs)
                    activityLauncher.launch(intent)
                    return true
                }
            }
        } catch (e: Exception) {
            Log.e("CheckMode","startEkycSetuFaceAuthFlow failed: ${e.message}" )
            return false
        }
        return false
    }
}
