/*
 * Declares the host-side callbacks that the WebView bridge forwards to, one per JavaScript action.
 * The host does the platform work, and the bridge only passes values through. Most methods return
 * Boolean and getInstalledApps returns a String, while four return Boolean?. The bridge maps null
 * to false for fetchGeolocation and closeSdk only.
 */
package `in`.torvenor.sdk.gateway.interfaces

import `in`.torvenor.sdk.gateway.event.model.GatewayEvent

interface FeatureEventListener{
    /**
     * Receives the event already parsed from JSON; the returned value goes straight back to the
     * page.
     */
    fun updateEvent(gatewayEventObj: GatewayEvent): Boolean
    fun startUpiApp(packageName: String, intentUrl: String): Boolean
    fun openPlaystorePackage(packageName: String): Boolean
    /**
     * The returned string, or null, reaches the page unchanged.
     */
    fun getInstalledApps(intentUrl: String): String?
    fun checkPermissions(permissionsList: String?): Boolean?
    fun startKycCamera(objectdata: String, featureType: String): Boolean
    fun fetchGeolocation(): Boolean?
    fun joinMeeting(twoWayVideoPayload: String): Boolean?
    fun closeSdk(): Boolean?
    fun onGatewayEventSuccess(objectdata: String): Boolean
    fun kycEventFailure(errorCode: String, payload: String, type: String): Boolean
    fun openExternalLink(url: String): Boolean
    /**
     * Arguments arrive in the order the page passed them to the bridge.
     */
    fun onOtpSigningTriggerEventTrigger(txnId: String, docId: String, xml: String, aadhaarId: String, sign: String, seedDocId: String, provider: String): Boolean
    fun onBiometricSigningTriggerEventTrigger(txnId: String, docId: String, xml: String, aadhaarId: String, sign: String, seedDocId: String, provider: String): Boolean
    /**
     * Every parameter is nullable because the bridge forwards absent values without checks.
     */
    fun onEsignFailureResponse(txnId: String?, docId: String?, data: String?, errorCode: String?): Boolean
    fun sendESignEvent(txnId: String, docId: String, message: String): Boolean
    fun openAadhaarIntent(signedJwt: String, txnId: String): Boolean

    /**
     * Starts the eKYC SETU flow.
     */
    fun startEkycSetuFlow(
        keyCode: String?, 
        xmlPayload: String?, 
        controls: String?, 
        configuration: String?, 
        salt: String?, 
        trust: String?, 
        payInfo: String?, 
        languagePref: String?,
        authMode: String?
    ): Boolean
    /**
     * The bridge calls this only with a non-blank envelope.
     */
    fun startEkycSetuFaceAuthFlow(envelope: String): Boolean
    fun triggerOkycFlow(): Boolean
}
