package `in`.torvenor.sdk.gateway

import android.webkit.WebView
import androidx.activity.ComponentActivity
import com.norterix.ProcessStart
import com.norterix.Screen
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.event.model.TorvenorStateObject
import `in`.torvenor.sdk.gateway.interfaces.AdditionalFunctionalInterfaces
import `in`.torvenor.sdk.gateway.interfaces.TorvenorSuccessFailureInterface
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.model.TorvenorSdkResponse
import java.io.File
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * README example: a host activity runs a gateway session from a JSON file (-Dgateway.session, default
 * gateway-session.json beside this file). Robolectric's WebView runs no JavaScript, so this plays the page:
 * it makes the listed bridge calls and prints the javascript: calls the SDK sends back. What the SDK starts
 * (mAadhaar, PermissionsActivity) has nothing behind it here and is answered as cancelled.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GatewayExample {
    @Test
    fun session() {
        val input = JSONObject(File(System.getProperty("gateway.session") ?: "src/test/java/in/torvenor/sdk/gateway/gateway-session.json").readText())
        val c = input.getJSONObject("config")
        val config = TorvenorConfig().apply {
            serviceMode = TorvenorServiceMode.valueOf(c.getString("serviceMode"))
            environment = TorvenorEnvironment.valueOf(c.optString("environment", "SANDBOX"))
            requestId = c.optString("requestId"); userIdentifier = c.optString("userIdentifier"); gToken = c.optString("gToken")
        }
        val listener = object : TorvenorSuccessFailureInterface {
            override fun onSuccess(response: TorvenorSdkResponse) = println("host <- onSuccess $response")
            override fun onFailure(response: TorvenorSdkResponse) = println("host <- onFailure $response")
            override fun onUpdateEvent(gatewayEvent: GatewayEvent?) = println("host <- onUpdateEvent $gatewayEvent")
        }
        val toolbar = object : AdditionalFunctionalInterfaces<TorvenorStateObject> {
            override fun onFaqClick(state: TorvenorStateObject?) = println("host <- onFaqClick ${state?.stateCode}")
            override fun onCloseClick(state: TorvenorStateObject?) = println("host <- onCloseClick ${state?.stateCode}")
        }

        // The host: initSession before it starts, then startSession.
        ProcessStart.createProviders()
        val host = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val torvenor = Torvenor()
        torvenor.initSession(host.get(), listener, toolbar)
        host.start().resume()
        torvenor.startSession(config, listener)
        val started = shadowOf(host.get()).nextStartedActivityForResult.intent

        // The SDK's screen, as Android would start it.
        val sdk = Robolectric.buildActivity(TorvenorActivity::class.java, started).setup().get()
        val webView = sdk.findViewById<WebView>(R.id.web_view)!!
        println("page loaded: ${shadowOf(webView).lastLoadedUrl}")
        Screen.print(sdk, File("target/gateway.png"))

        var sent = shadowOf(webView).lastEvaluatedJavascript to shadowOf(webView).lastLoadedUrl
        val calls = input.getJSONArray("bridge")
        for (i in 0 until calls.length()) {
            val call = calls.getJSONObject(i)
            val target = shadowOf(webView).getJavascriptInterface(call.getString("object"))
            val args = call.getJSONArray("args").let { a -> Array<Any?>(a.length()) { a.getString(it) } }
            val method = target.javaClass.methods.first { it.name == call.getString("method") && it.parameterCount == args.size }
            println("page -> ${call.getString("object")}.${method.name}(${args.joinToString()}) = ${method.invoke(target, *args)}")
            ShadowLooper.idleMainLooper()
            // Nothing on this machine answers what the SDK starts (mAadhaar, PermissionsActivity): answer it as cancelled.
            shadowOf(sdk).nextStartedActivityForResult?.let {
                println("sdk -> started ${it.intent.action ?: it.intent.component?.className}; answered RESULT_CANCELED")
                shadowOf(sdk).receiveResult(it.intent, android.app.Activity.RESULT_CANCELED, null)
                ShadowLooper.idleMainLooper()
            }
            val now = shadowOf(webView).lastEvaluatedJavascript to shadowOf(webView).lastLoadedUrl
            if (now.first != sent.first) println("page <- ${now.first}")
            if (now.second != sent.second) println("page <- ${now.second}")
            sent = now
        }

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        if (sdk.isFinishing) {
            // Android hands the SDK screen's result back to the host.
            shadowOf(host.get()).receiveResult(started, shadowOf(sdk).resultCode, shadowOf(sdk).resultIntent)
            ShadowLooper.idleMainLooper()
        } else println("the SDK screen is still open")
    }
}
