/*
 * Exposes Android-side actions to JavaScript running in a WebView. Each @JavascriptInterface
 * method takes string arguments from the page, forwards them to the FeatureEventListener given at
 * construction, and returns that listener's answer to the script. Only setCurrentState does more
 * than pass values through, by parsing JSON into a GatewayEvent; a few others turn a null reply or
 * missing input into false. WebView invokes these methods on its own background thread rather than
 * the main thread, so listener code that touches views has to post to the UI thread.
 */
package `in`.torvenor.sdk.gateway.interfaces

import android.util.Log
import android.webkit.JavascriptInterface
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import org.json.JSONObject

class AndroidSdkListener(
    private val featureEventListener: FeatureEventListener
) {
    //functions accessible by the JS via JS interface; each one is handled by the
    //FeatureEventListener passed in by the owner of this object.


    /*
    handles Gateway event update to be sent back to client.

    @param: stringified event object.

    @return true: success; false: failed
     */
    @JavascriptInterface
    fun setCurrentState(state: String): Boolean{
        Log.e("TestFlow", "setCurrentState " + state)
        // A string that is not a JSON object makes JSONObject throw JSONException, which leaves
        // this method instead of returning false.
        val jsObj = JSONObject(state)
        val eventObj = GatewayEvent(jsObj)
        return featureEventListener.updateEvent(eventObj)
    }

    @JavascriptInterface
    fun openUpiIntent(packageName: String, intentUrl: String): Boolean{
        // Both strings reach the listener unchanged, and its launch result is what the page sees.
        return featureEventListener.startUpiApp(packageName, intentUrl)
    }

    @JavascriptInterface
    fun openPlayStorePackage(packageName: String): Boolean{
        return featureEventListener.openPlaystorePackage(packageName)
    }


    @JavascriptInterface
    fun getInstalledApps(intentUrl: String): String?{
        return featureEventListener.getInstalledApps(intentUrl)
    }



    @JavascriptInterface
    fun checkPermissions(permissionsList: String?): Boolean?{
        // Null can pass in both directions, and the list string is forwarded unparsed, so its
        // format is set by the listener.
        return featureEventListener.checkPermissions(permissionsList)
    }

    @JavascriptInterface
    fun startKycCamera(objectdata: String, featureType: String): Boolean{
        return featureEventListener.startKycCamera(objectdata, featureType)
    }


    @JavascriptInterface
    fun fetchLocation(): Boolean{
        // A null reply from the listener becomes false, so the script always receives a boolean
        // here.
        return featureEventListener.fetchGeolocation() ?: false
    }

    @JavascriptInterface
    fun joinMeeting(twoWayVideoPayload: String?): Boolean? {
        // A missing payload returns false without calling the listener, whose parameter is
        // non-null.
        if (twoWayVideoPayload == null) return false
        return featureEventListener.joinMeeting(twoWayVideoPayload)
    }

    @JavascriptInterface
    fun closeSdk(): Boolean {
        // Uses the same null-to-false mapping as fetchLocation.
        return featureEventListener.closeSdk() ?: false
    }

    @JavascriptInterface
    fun onGatewayEventSuccess(objectdata: String): Boolean{
        return featureEventListener.onGatewayEventSuccess(objectdata)
    }

    @JavascriptInterface
    fun kycEventFailure(errorCode: String, payload: String, type: String): Boolean{
        return featureEventListener.kycEventFailure(errorCode, payload, type)
    }

    @JavascriptInterface
    fun openExternalLink(url: String): Boolean{
        return featureEventListener.openExternalLink(url)
    }

    @JavascriptInterface
    fun sendOtpSigningTriggerEvent(txnId: String, docId: String, xml: String, aadhaar_id: String, sign: String, seed_doc_id: String, provider: String): Boolean {
        // The snake_case arguments from the page reach the listener in the same order under its
        // camelCase names.
        return featureEventListener.onOtpSigningTriggerEventTrigger(txnId, docId, xml, aadhaar_id, sign, seed_doc_id, provider)
    }

    @JavascriptInterface
    fun sendBiometricSigningTriggerEvent(txnId: String, docId: String, xml: String, aadhaar_id: String, sign: String, seed_doc_id: String, provider: String): Boolean {
        return featureEventListener.onBiometricSigningTriggerEventTrigger(txnId, docId, xml, aadhaar_id, sign, seed_doc_id, provider)
    }

    @JavascriptInterface
    fun sendFailureEvent(txnId: String?, docId: String?, data: String?, errorCode: String?): Boolean {
        // All four values may be null and are forwarded as they are; the listener decides how to
        // treat missing ids.
        return featureEventListener.onEsignFailureResponse(txnId, docId, data, errorCode)
    }

    @JavascriptInterface
    fun sendESignEvent(txnId: String, docId: String, message: String): Boolean {
        return featureEventListener.sendESignEvent(txnId, docId, message)
    }

    @JavascriptInterface
    fun openAadhaarIntent(signedJwt: String, txnId: String): Boolean {
        // Only txnId is logged; the signed JWT goes straight to the listener.
        Log.d("TAG", "openAadhaarIntent: $txnId")
        return featureEventListener.openAadhaarIntent(signedJwt, txnId)
    }

    @JavascriptInterface
    fun sendKycSetuEvent(keyCode: String?, xmlPayload: String?, controls: String?, configuration: String?, salt: String?, trust: String?, payInfo: String?, languagePref: String?, authMode: String?): Boolean {
        Log.e("CheckMode", "sendKycSetuEvent $authMode ")
        // Every argument, including nulls, reaches the listener unchanged; authMode is logged
        // first so the chosen mode shows up in logcat.
        return featureEventListener.startEkycSetuFlow(keyCode, xmlPayload, controls, configuration, salt, trust, payInfo, languagePref, authMode)
    }

    /** Starts the eKYC SETU face auth flow with the given envelope. */
    @JavascriptInterface
    fun sendKycSetuFaceAuthEvent(envelope: String?): Boolean {
        Log.e("CheckMode", "sendKycSetuFaceAuthEvent $envelope")
        // A null, empty or whitespace-only envelope returns false. After this check the compiler
        // treats envelope as a non-null String for the listener call.
        if (envelope.isNullOrBlank()) return false
        return featureEventListener.startEkycSetuFaceAuthFlow(envelope)
    }

    @JavascriptInterface
    fun triggerOkycFlow(): Boolean {
        // Takes no input from the page; the listener alone decides whether the flow starts.
        return featureEventListener.triggerOkycFlow()
    }
}
