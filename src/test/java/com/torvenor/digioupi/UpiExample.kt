/*
 * Runs a mandate end to end through the standalone entry and prints each stage. It starts a local
 * PaymentsServer with one client and a mandate in the partial state, registers an app that handles
 * upi: VIEW intents in Robolectric's package manager, and starts the flow from a host activity. It
 * then picks the first app in the list, changes the mandate's server state, returns RESULT_OK from
 * the UPI app, and prints the callback's transaction and the upiResponse bundle.
 */
package com.torvenor.digioupi

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import com.norterix.ProcessStart
import com.norterix.Screen
import com.torvenor.digioupi.callback.TorvenorCallback
import com.torvenor.digioupi.server.PaymentsServer
import com.torvenor.digioupi.ui.TorvenorPaymentActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * README example: a host activity starts the standalone UPI entry for a mandate against the local payments server;
 * the user picks a (stand-in) UPI app, approves, and the answer is printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UpiExample {
    @Test
    fun mandate() {
        ProcessStart.createProviders()
        val server = PaymentsServer().start()
        server.addClient("client-id", "client-secret")
        server.mandates["MD-1001"] = "partial"
        // This property is set to the local server's address before any activity starts.
        System.setProperty("torvenor.upi.baseUrl", server.baseUrl)
        val upiApp = ComponentName("com.example.upiapp", "com.example.upiapp.PayActivity")
        // A VIEW intent with the upi scheme now resolves to this component. The icon gives its row
        // in the app list something to draw.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(upiApp)
            addIntentFilterForActivity(upiApp, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("upi") })
            setApplicationIcon(upiApp.packageName, BitmapDrawable(null, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(0, 120, 90)) }))
        }

        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        Torvenor.Builder().setId("MD-1001").clientKeys("client-id", "client-secret")
            .environment(TorvenorEnvironment.SANDBOX).serviceType(TorvenorService.MANDATE).build().start(host)
        // The standalone entry starts the payment screen with a plain start, not for a result, so
        // the intent is taken with nextStartedActivity.
        val activity = Robolectric.buildActivity(TorvenorPaymentActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val apps = activity.findViewById<LinearLayout>(R.id.upi_app_list)!!
        // The app list fills later, so the looper is run until at least one row appears.
        idleUntil { apps.childCount > 0 }
        Screen.print(activity, File("target/upi-mandate.png"))

        apps.getChildAt(0).performClick()
        val upiIntent = shadowOf(activity).nextStartedActivityForResult.intent
        println("== UPI app opened: ${upiIntent.`package`} ${upiIntent.dataString}")
        // The server state is changed before the UPI app returns, so the flow sees auth_success
        // when it reads the status after the return.
        server.mandates["MD-1001"] = "auth_success"
        shadowOf(activity).receiveResult(upiIntent, Activity.RESULT_OK, Intent())
        idleUntil { activity.isFinishing }
        println("== answer: ${TorvenorCallback.register().transaction.value}")
        println("== upiResponse: ${shadowOf(activity).resultIntent.getBundleExtra("upiResponse")}")
        server.stop()
    }

    /**
     * This loop has no limit and runs until the condition holds. Each round moves the main
     * looper's clock by 250 ms and then sleeps 10 ms so that work on other threads can go on.
     */
    private fun idleUntil(condition: () -> Boolean) {
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(10)
        }
    }
}
