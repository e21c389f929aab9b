/*
 * Robolectric tests that launch TorvenorActivity with a TorvenorConfig in the config extra, then
 * check what it shows and what result it finishes with. The start helper builds each activity. The
 * tests then read its views, loaded URL, result intent and broadcasts through Robolectric shadows.
 * The cases are web mode with a close button, a missing config, an uncaught exception, a module
 * mode without its module, and a config with no service mode.
 */
package `in`.torvenor.sdk.gateway

import android.content.Intent
import android.view.View
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TorvenorActivityTest {
    /**
     * setup runs the activity through create, start and resume, so whatever it does on launch,
     * finishing included, has already happened when start returns.
     */
    private fun start(config: TorvenorConfig?) = Robolectric.buildActivity(
        TorvenorActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), TorvenorActivity::class.java).putExtra("config", config)
    ).setup().get()

    @Test
    fun webModeHostsTheGatewayPageAndTheToolbar() {
        val activity = start(TorvenorConfig().apply {
            serviceMode = TorvenorServiceMode.OTP; requestId = "DID1"; gToken = "GT1"; userIdentifier = "u@x.in"
            closeButton = android.R.drawable.ic_menu_close_clear_cancel
        })
        // Runs the work queued on the main looper, so the page load has happened before the loaded
        // URL is read.
        ShadowLooper.idleMainLooper()
        val webView = activity.findViewById<WebView>(R.id.web_view)!!
        // requestId, gToken and userIdentifier become path segments, with the @ encoded as %40,
        // and the service mode becomes the mode parameter.
        assertEquals(
            "https://ext.torvenor.in/gateway/login/DID1/GT1/u%40x.in?mode=OTP&company=com.norterix&sdk_version=&platform=android",
            shadowOf(webView).lastLoadedUrl
        )
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar_close)!!.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbar_faq)!!.visibility)

        // Close finishes with responseCode -1000 and the requestId as document_id. It also
        // broadcasts itemClick close, which a host hears as a toolbar click.
        activity.findViewById<View>(R.id.toolbar_close)!!.performClick()
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        assertEquals(-1000, result.getIntExtra("responseCode", 0))
        assertEquals("DID1", result.getStringExtra("document_id"))
        assertEquals("close", shadowOf(activity.application).broadcastIntents.last().getStringExtra("itemClick"))
    }

    @Test
    fun missingConfigAndCrashesEndWithCode1004() {
        val noConfig = start(null)
        assertEquals(1004, shadowOf(noConfig).resultCode)
        assertEquals(1004, shadowOf(noConfig).resultIntent.getIntExtra("errorCode", 0))

        val activity = start(TorvenorConfig().apply { serviceMode = TorvenorServiceMode.KYC })
        // The handler in place after launch turns the exception into a 1004 result that carries
        // its message and a stack trace naming its class.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        val result = shadowOf(activity).resultIntent
        assertEquals(1004, result.getIntExtra("errorCode", 0))
        assertEquals("boom", result.getStringExtra("message"))
        assertTrue(result.getStringExtra("stack_trace")!!.contains("IllegalStateException"))
    }

    @Test
    fun aModuleModeWithoutItsModuleLaunchesNothing() {
        // This app has no offline KYC module (the other module modes are tested with their modules).
        val activity = start(TorvenorConfig().apply { serviceMode = TorvenorServiceMode.OKYC })
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
        val noMode = start(TorvenorConfig())
        assertTrue(noMode.isFinishing)
        assertEquals("Service mode invalid", shadowOf(noMode).resultIntent.getStringExtra("message"))
    }
}
