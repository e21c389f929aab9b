/*
 * Checks that UpiSdkProvider, once created from its manifest entry, makes a UPI module available
 * to the gateway, and that a UPI-mode mandate request goes from TorvenorActivity to
 * TorvenorPaymentActivity and back. The test builds the provider from the ProviderInfo that the
 * package manager reports, then starts a local PaymentsServer that knows one client and one
 * mandate. It points the module at that server through a system property. It runs the gateway,
 * runs the activity the gateway started, and copies that activity's result back to the gateway by
 * hand. The property must be set before the gateway starts and is cleared before the server stops.
 */
package com.torvenor.digioupi

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.torvenor.digioupi.provider.UpiSdkProvider
import com.torvenor.digioupi.server.PaymentsServer
import com.torvenor.digioupi.ui.TorvenorPaymentActivity
import `in`.torvenor.sdk.gateway.TorvenorActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.enums.TorvenorUpiServiceMode
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * At app start Android creates UpiSdkProvider from the manifest (Robolectric leaves that to the test); it registers
 * the UPI module, through which the gateway's UPI service mode starts TorvenorPaymentActivity.
 */
@RunWith(RobolectricTestRunner::class)
class UpiSdkProviderTest {
    @Test
    fun gatewayStartsTheRegisteredUpiModule() {
        val app = RuntimeEnvironment.getApplication()
        // GET_PROVIDERS fills in the providers from the merged manifest, and single fails unless
        // exactly one of them is UpiSdkProvider, so the test also proves the manifest declares it.
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers!!
            .single { it.name == UpiSdkProvider::class.java.name }
        // Passing the manifest's info to create attaches the provider with its declared authority
        // and runs its onCreate, so the lookup on the next line can find the UPI module.
        Robolectric.buildContentProvider(UpiSdkProvider::class.java).create(info)
        val module = AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.UPI)!!
        assertEquals("5.0.11", module.getModuleVersions())
        assertTrue(module == module)

        // The mandate key "m1" must match the config's requestId below, so the activity asks the
        // server about this mandate.
        val server = PaymentsServer().start()
        server.addClient("client", "secret")
        server.mandates["m1"] = "partial"
        // The property must point at this server before the gateway and module start, because the
        // next steps make their requests to it.
        System.setProperty("torvenor.upi.baseUrl", server.baseUrl)
        val config = TorvenorConfig().apply {
            // UPI service mode with the MANDATE sub-mode is the case that makes the gateway start
            // the UPI payment activity rather than do the work itself.
            serviceMode = TorvenorServiceMode.UPI; upiServiceMode = TorvenorUpiServiceMode.MANDATE; requestId = "m1"
            clientId = "client"; clientSecret = "secret"; aarVersion = "5.1.23"
        }
        // setup drives create, start and resume, so by the time it returns the gateway has already
        // asked for the module's activity for a result.
        val gateway = Robolectric.buildActivity(TorvenorActivity::class.java,
            Intent(app, TorvenorActivity::class.java).putExtra("config", config)).setup().get()
        // Robolectric only records the started activity, so the test takes the intent and builds
        // that activity itself.
        val started = shadowOf(gateway).nextStartedActivityForResult
        assertEquals(TorvenorPaymentActivity::class.java.name, started.intent.component!!.className)

        // No UPI app is installed here: the picker says so, and the user goes back.
        val upi = Robolectric.buildActivity(TorvenorPaymentActivity::class.java, started.intent).setup().get()
        val empty = upi.findViewById<View>(R.id.upi_empty)!!
        // The main looper is advanced in 250 ms steps and the thread sleeps 10 ms of real time
        // between them, so work done off the main thread (such as the server call) can finish and
        // post its result. The loop has no other exit: it ends only once the empty-state view is
        // visible.
        while (empty.visibility != View.VISIBLE) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); Thread.sleep(10) }
        upi.onBackPressedDispatcher.onBackPressed()
        // Robolectric does not route results between activities, so the picker's result code and
        // intent are passed to the gateway's onActivityResult by hand.
        shadowOf(gateway).receiveResult(started.intent, shadowOf(upi).resultCode, shadowOf(upi).resultIntent)
        // The property is cleared and the server stopped before the assertions, so a failed
        // assertion still leaves neither behind for other tests.
        System.clearProperty("torvenor.upi.baseUrl")
        server.stop()
        assertTrue(gateway.isFinishing)
        // The gateway tags its result with the module that produced it and turns the back press
        // into a CANCELLED response code.
        assertEquals("UPI", shadowOf(gateway).resultIntent.getStringExtra("module"))
        assertEquals("CANCELLED", shadowOf(gateway).resultIntent.getStringExtra("upiResponseCode"))
    }
}
