/*
 * Robolectric tests for WebviewFragment inside a TorvenorActivity launched in OTP mode. They cover
 * its JavaScript bridge objects, back handling, load errors, renderer loss, web and geolocation
 * permissions, the file chooser, data downloads and the mAadhaar intent. Each test calls the
 * bridge or the fragment's callbacks directly, as the page or the WebView would. Requests the
 * fragment starts are read with nextStartedActivityForResult and answered with receiveResult.
 * Outcomes come from the result intent, broadcasts or the last JavaScript evaluated on the
 * WebView.
 */
package `in`.torvenor.sdk.gateway

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.interfaces.AndroidSdkListener
import `in`.torvenor.sdk.gateway.interfaces.GatewayEventListener
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.ui.WebviewFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.annotation.Config
import com.torvenor.kyc_native_camera.ShadowFileChooserParams

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFileChooserParams::class])
class WebviewFragmentTest {
    /**
     * JUnit creates a new instance for each test method, so these fields give every test a freshly
     * set-up activity, fragment and bridge.
     */
    private val activity = Robolectric.buildActivity(
        TorvenorActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), TorvenorActivity::class.java).putExtra("config", TorvenorConfig().apply {
            serviceMode = TorvenorServiceMode.OTP; requestId = "DID1"; userIdentifier = "u1"
        })
    ).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.web_view)!!
    /**
     * single also checks that the activity holds exactly one fragment.
     */
    private val fragment = activity.supportFragmentManager.fragments.single() as WebviewFragment
    private val sdk = shadowOf(webView).getJavascriptInterface("androidSdkListener") as AndroidSdkListener
    /**
     * A getter, so each read returns the result intent as last set rather than the one present at
     * construction.
     */
    private val result get() = shadowOf(activity).resultIntent

    /**
     * Minimal chooser parameters whose createIntent is typed with the first accepted type, so at
     * least one type must be passed.
     */
    private fun params(vararg types: String) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(*types)
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType(types.first())
    }

    @Test
    fun bridgeForwardsPageEventsAndClosesTheSession() {
        // setCurrentState and onEvent both rebroadcast their JSON unchanged on the gateway event
        // action, in call order.
        assertTrue(sdk.setCurrentState("""{"screen":"otp","state":"S1"}"""))
        (shadowOf(webView).getJavascriptInterface("androidGatewayEventListener") as GatewayEventListener).onEvent("""{"screen":"kyc"}""")
        val events = shadowOf(activity.application).broadcastIntents.filter { it.action == "in.torvenor.sdk.gateway.event" }
        assertEquals(listOf("""{"screen":"otp","state":"S1"}""", """{"screen":"kyc"}"""), events.map { it.getStringExtra("updateGatewayEvent") })
        // The installed apps answer is a JSON array as text, empty here.
        assertEquals("[]", sdk.getInstalledApps("upi://pay?pa=x@y"))
        // Modules this app has no module for: the eKYC SETU, video KYC and OTP eSign calls do nothing.
        assertFalse(sdk.sendKycSetuEvent("k", "x", "c", "cf", "s", "t", "p", "en", "OTP"))
        assertEquals(false, sdk.joinMeeting("{}"))
        assertFalse(sdk.sendOtpSigningTriggerEvent("T", "D", "x", "a", "s", "sd", "p"))

        // closeSdk returns true at once; the looper is idled so the finish with 1022 and Session
        // closed has run before it is checked.
        assertTrue(sdk.closeSdk())
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
        assertEquals(1022, result.getIntExtra("errorCode", 0))
        assertEquals("Session closed", result.getStringExtra("message"))
    }

    @Test
    fun failureEventFallsBackTo1002ForAnUnusableCode() {
        // A code that is not a number, here undefined, falls back to 1002 as both the result code
        // and errorCode.
        assertTrue(sdk.sendFailureEvent("T1", "D1", "bad otp", "undefined"))
        assertEquals(1002, shadowOf(activity).resultCode)
        assertEquals(1002, result.getIntExtra("errorCode", 0))
        // A numeric code is kept as responseCode, and the first argument comes back as txn_id.
        assertTrue(sdk.sendFailureEvent("T1", "D1", "bad otp", "1010"))
        assertEquals(1010, result.getIntExtra("responseCode", 0))
        assertEquals("T1", result.getStringExtra("txn_id"))
    }

    @Test
    fun backAsksBeforeCancelling() {
        // Back shows a confirmation dialog instead of finishing.
        activity.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Are you sure you want to cancel?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button keeps the session open; further down, the negative one cancels it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)

        activity.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
        assertEquals(-1000, result.getIntExtra("responseCode", 0))
        assertEquals("User cancelled", result.getStringExtra("message"))
    }

    @Test
    fun aGatewayLoadErrorShowsTheErrorScreen() {
        // The failed URL is a script on the gateway host, not the page, yet the error screen
        // shows. -2 with ERR_NAME_NOT_RESOLVED gives the heading Server not found and the code
        // without its net:: prefix.
        fragment.onReceivedError(-2, "net::ERR_NAME_NOT_RESOLVED", "https://ext.torvenor.in/app.js")
        // Advances the main looper's clock by three seconds, so work delayed up to then runs
        // before the views are checked.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.torvenor_error_screen)!!.visibility)
        assertEquals("Server not found", activity.findViewById<TextView>(R.id.error_heading_text)!!.text)
        assertEquals("ERR_NAME_NOT_RESOLVED", activity.findViewById<TextView>(R.id.error_code_text)!!.text)
        assertEquals(View.GONE, webView.visibility)

        // A renderer gone for lack of memory offers a retry, which loads the page again.
        fragment.onRenderProcessGone(webView, null)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("The page was closed because the device ran low on memory.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("about:blank", fragment.viewModel.url.get())
    }

    @Test
    fun webPermissionsGoThroughPermissionsActivityAsAndroidPermissions() {
        var granted: Array<String>? = null
        // Records what grant receives, so the test sees which resources the fragment granted.
        val request = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://ext.torvenor.in")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>?) { granted = resources }
            override fun deny() {}
        }
        fragment.viewModel.webChromeClient.get()!!.onPermissionRequest(request)
        // Video and audio capture become CAMERA and RECORD_AUDIO in one request to the permissions
        // activity.
        val asked = shadowOf(activity).nextStartedActivityForResult.intent
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked.getStringArrayExtra("permissions"))
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent())
        // After RESULT_OK, the page's request is granted exactly the resources it asked for.
        assertArrayEquals(request.resources, granted)

        // Geolocation: asked through PermissionsActivity; once refused, a later prompt asks again.
        var allowed: Boolean? = null
        // Each call opens a new prompt; the callback keeps the allow flag it is given.
        val prompt = { fragment.viewModel.webChromeClient.get()!!.onGeolocationPermissionsShowPrompt("https://ext.torvenor.in") { _, allow, _ -> allowed = allow } }
        prompt()
        val location = shadowOf(activity).nextStartedActivityForResult.intent
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), location.getStringArrayExtra("permissions"))
        // A cancelled result, even with no intent, denies the origin.
        shadowOf(activity).receiveResult(location, Activity.RESULT_CANCELED, null)
        ShadowLooper.idleMainLooper()
        assertEquals(false, allowed)
        // With fine location already granted to the app, the next prompt is allowed without any
        // result being delivered.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        prompt()
        assertEquals(true, allowed)
    }

    @Test
    fun fileChooserWithoutModulesUsesTheSystemPicker() {
        var chosen: Array<Uri>? = null
        val callback = ValueCallback<Array<Uri>> { chosen = it }
        // A PDF-only request starts a GET_CONTENT picker.
        fragment.viewModel.webChromeClient.get()!!.onShowFileChooser(webView, callback, params("application/pdf"))
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // (A chosen file goes through FileChooserParams.parseResult, which needs the WebView engine.)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null)
        // A cancelled pick still answers the callback, with an empty array rather than null.
        assertEquals(0, chosen!!.size)
    }

    @Test
    fun dataDownloadIsSavedWhereTheUserChooses() {
        // A base64 data URL is not written at once: the fragment first asks for a destination
        // through CREATE_DOCUMENT.
        fragment.onDownloadStart("data:text/plain;base64,aGVsbG8=", null, null, "text/plain", 5)
        val create = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.action)
        val target = java.io.File(activity.cacheDir, "saved.txt")
        // Gives the content resolver an output stream for that URI, so the fragment's write lands
        // in the cache file read back below.
        shadowOf(activity.contentResolver).registerOutputStream(Uri.fromFile(target), target.outputStream())
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        assertEquals("hello", target.readText())
    }

    @Test
    fun mAadhaarResultOrMissingAppGoesBackToThePage() {
        // The JWT goes out as the request extra on the pehchaan intent action.
        assertTrue(sdk.openAadhaarIntent("JWT", "TX1"))
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("in.gov.uidai.pehchaan.INTENT_REQUEST", request.action)
        assertEquals("JWT", request.getStringExtra("request"))
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("response", "OK-XML"))
        // On RESULT_OK, the response extra reaches the page through mAadhaarIntentResponse with
        // 'true', the response and the transaction id of that call.
        assertEquals("javascript:mAadhaarIntentResponse('true',\"OK-XML\", \"TX1\")", shadowOf(webView).lastEvaluatedJavascript)

        // No mAadhaar app: Install opens the Play Store and asks again on return; Cancel tells the page.
        shadowOf(activity.application).checkActivities(true)
        val storeLink = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.gov.uidai.pehchaan"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(storeLink, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        })
        assertTrue(sdk.openAadhaarIntent("JWT", "TX2"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The store is started for a result, so its return, even when cancelled, brings the
        // install dialog back.
        val store = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("https://play.google.com/store/apps/details?id=in.gov.uidai.pehchaan", store.dataString)
        shadowOf(activity).receiveResult(store, Activity.RESULT_CANCELED, null)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Cancel reports 'false' with a fixed message and TX2, the id of the second call.
        assertEquals(
            "javascript:mAadhaarIntentResponse('false',\"User cancelled mAadhaar flow as app is not installed.\", \"TX2\")",
            shadowOf(webView).lastEvaluatedJavascript
        )
    }
}
