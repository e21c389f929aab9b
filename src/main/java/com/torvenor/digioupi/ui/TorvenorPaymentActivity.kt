/*
 * Hosts the UPI payment flow. onCreate reads configuration from the launching intent's extras and
 * stores the base URL, bearer keys, SDK version and client id in ApiClass. It then builds the
 * repository and view model and loads a navigation graph chosen from pspMode and serviceMode.
 * Fragments report the outcome through the listener methods. The first outcome to arrive fires its
 * callback, returns a "upiResponse" bundle with RESULT_OK and finishes. A crash handler installed
 * in onCreate reports uncaught exceptions as failures until onStop restores the previous handler.
 */
package com.torvenor.digioupi.ui

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.torvenor.digioupi.ApiClass
import com.torvenor.digioupi.R
import com.torvenor.digioupi.callback.TorvenorCallback
import com.torvenor.digioupi.callback.TorvenorUpiResponse
import com.torvenor.digioupi.data.remote.TorvenorRetrofit
import com.torvenor.digioupi.data.repository.TorvenorRepository
import com.torvenor.digioupi.databinding.TorvenorUpiActivityBinding
import com.torvenor.digioupi.utils.TorvenorFragmentListener
import com.torvenor.digioupi.utils.TorvenorViewModelFactory
import com.torvenor.digioupi.utils.crashResponseMaker
import com.torvenor.digioupi.utils.generateBearerToken
import com.torvenor.digioupi.utils.mapEvent
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.atomic.AtomicBoolean

class TorvenorPaymentActivity : AppCompatActivity(),TorvenorFragmentListener {
    private lateinit var binding: TorvenorUpiActivityBinding
    private lateinit var viewModel: TorvenorPaymentViewModel
    //Handler already installed before this activity replaces it
    private val defaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()

    /**
     * Makes sure only the first outcome reports and finishes. compareAndSet keeps this true even
     * when the crash handler on another thread races a fragment on the main thread.
     */
    private val isTerminating = AtomicBoolean(false)




    /**
     * Prints the trace into an in-memory writer. Any exception while doing so yields an empty
     * string, so the crash report still goes out.
     */
    private fun getStackTraceString(throwable: Throwable): String = try {
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)
        throwable.printStackTrace(printWriter)
        stringWriter.toString()
    } catch (e: Exception) {
        ""
    }

    /**
     * The result code is RESULT_OK for every outcome. Callers tell outcomes apart by
     * upiResponseCode inside the bundle, and "message" is data.toString().
     */
    private fun completeUpiProcess(upiResponseCode:String, upiDataObject : Any){
        val resultData = Bundle().apply {
            putString("upiResponseCode", upiResponseCode)
            putString("message", upiDataObject.toString())
            putString("module", "UPI")
        }

        val resultIntent = Intent().apply { putExtra("upiResponse", resultData) }
        setResult(RESULT_OK, resultIntent)
        finish()

    }



    /**
     * Needs viewModel.navigationGraph set to a real graph id. onCreate returns before this call
     * when the id is 0.
     */
    private fun setUpNavigation(){
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment

        val navController = navHostFragment.navController
        navController.setGraph(viewModel.navigationGraph)

    }
    override fun onCreate(savedInstanceState: Bundle?) {

        // Installed before setup so a crash there, or on any thread until onStop, is reported as a
        // failure with code 1107. A dead main thread can no longer finish, so its crash then goes on
        // to the handler installed before.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            onTransactionFailure(crashResponseMaker(getStackTraceString(e), e.message.toString(), 1107))
            if (t === mainLooper.thread) defaultUncaughtExceptionHandler?.uncaughtException(t, e)
        }
        // Missing extras become empty strings, and pspMode defaults to "SDK_PICKER", so only an
        // explicit "HOST_CONTROLLED" changes the graph and the back handling.
        val env = intent.getStringExtra("env") ?: ""
        val clientId = intent.getStringExtra("clientId") ?: ""
        val clientSecret = intent.getStringExtra("clientSecret") ?: ""
        val serviceMode = intent.getStringExtra("serviceMode") ?: ""
        val aarVersion = intent.getStringExtra("aarVersion") ?: ""
        val pspMode = intent.getStringExtra("pspMode") ?: "SDK_PICKER"
        val token = intent.getStringExtra("token") ?: ""


        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        binding = TorvenorUpiActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // enableEdgeToEdge draws content behind the system bars, so the root is padded by their
        // insets. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Only the exact value "PRODUCTION" selects the production host. Anything else, including
        // a missing extra, uses the other host. The setting torvenor.upi.baseUrl points both at another
        // server (runs and tests use the local replacement).
        val baseUrl = System.getProperty("torvenor.upi.baseUrl") ?: if (env == "PRODUCTION") "https://api.payments.example/" else "https://ext.payments.example:444/"
        // A non-blank token is used as it is when it already starts with "Bearer ", so "abc"
        // becomes "Bearer abc". A blank or whitespace-only token falls back to
        // generateBearerToken(clientId, clientSecret).
        val encodedClientKeys = if (token.isNotBlank()) {
            if (token.startsWith("Bearer ")) {
                token
            } else {
                "Bearer $token"
            }
        } else {
            generateBearerToken(clientId, clientSecret)
        }
        
        // Stored before TorvenorRetrofit.create() runs below.
        ApiClass.saveBaseUrl(baseUrl)
        ApiClass.saveClientKeys(encodedClientKeys)
        ApiClass.saveSdkVersion(aarVersion)
        ApiClass.saveClientId(clientId)

        val repository = TorvenorRepository(TorvenorRetrofit.create())
        val factory = TorvenorViewModelFactory(repository)
        // The view model is scoped to this activity, so after recreation the existing instance is
        // reused, and the factory with the fresh repository is used only when none exists.
        viewModel = ViewModelProvider(this, factory)[TorvenorPaymentViewModel::class.java]

        // HOST_CONTROLLED takes precedence over serviceMode. An unrecognised serviceMode leaves
        // the graph id at 0, which has no graph to show, so the flow fails there.
        viewModel.navigationGraph =
            if (pspMode == "HOST_CONTROLLED") {
                R.navigation.host_psp_graph
            } else if (serviceMode == "MANDATE") {
                R.navigation.mandate_graph
            }
            else if (serviceMode == "REVERSE_PENNY_DROP") {
                R.navigation.penny_drop_graph
            }
            else {
                0
            }
        // Ends onCreate early, with no navigation set up, and finishes with code 1111. For
        // example, serviceMode "UPI" with the default pspMode ends here.
        if (viewModel.navigationGraph == 0)
            return onTransactionFailure(TorvenorUpiResponse("serviceMode must be MANDATE or REVERSE_PENNY_DROP (received: $serviceMode)", 1111, "invalid_config"))

        setUpNavigation()


        // Sent only once a valid graph has been loaded.
        TorvenorCallback.register().onEvent(mapEvent("TORVENOR_INITIATED", "UPI_PAGE"),this)


        //** Handling the back button
        onBackPressedDispatcher.addCallback(this /* lifecycle owner */, object :OnBackPressedCallback(true){
            // In HOST_CONTROLLED mode this enabled callback swallows back presses, so the activity
            // stays open. Otherwise back cancels the flow with a default response.
            override fun handleOnBackPressed() {

                if (pspMode == "HOST_CONTROLLED") {
                    return
                }

                onTransactionCancelled(TorvenorUpiResponse())
            }

        })



    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }


    override fun onResume() {
        super.onResume()
    }


    /**
     * Only onCreate installs the crash handler, so after a stop and restart, crashes go to the
     * previous handler.
     */
    override fun onStop() {
        Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler)
        super.onStop()
    }

    override fun onTransactionCancelled(data: Any) {
        if (isTerminating.compareAndSet(false, true)) {
            // data must be a TorvenorUpiResponse. Cancellation logs its message, while the other
            // outcomes log its status.
            TorvenorCallback.register().onEvent(mapEvent("CANCELLED", (data as TorvenorUpiResponse).message),this)
            TorvenorCallback.register().onFailure(data)
            // completeUpiProcess finishes the activity, and the isTerminating guard makes any
            // later outcome call a no-op.
            completeUpiProcess("CANCELLED", data)
        }
    }

    override fun onTransactionComplete(data: Any) {
        if (isTerminating.compareAndSet(false, true)) {
            // A status such as "success" is logged as "SUCCESS", and a null status is logged as
            // the string "null".
            TorvenorCallback.register().onEvent(mapEvent("COMPLETE", (data as TorvenorUpiResponse).status?.uppercase().toString()),this)
            TorvenorCallback.register().onSuccess(data)
            completeUpiProcess("COMPLETE", data)
        }
    }

    override fun onTransactionFailure(data: Any) {
        if (isTerminating.compareAndSet(false, true)) {
            // Also reached from the crash handler, possibly on a background thread, with code
            // 1107.
            TorvenorCallback.register().onEvent(mapEvent("FAILURE", (data as TorvenorUpiResponse).status?.uppercase().toString()),this)
            TorvenorCallback.register().onFailure(data)
            completeUpiProcess("FAILURE", data)
        }
    }

    override fun onTransactionPartial(data: Any) {
        if (isTerminating.compareAndSet(false, true)) {
            TorvenorCallback.register().onEvent(mapEvent("PARTIAL", (data as TorvenorUpiResponse).status?.uppercase().toString()),this)
            // A partial result goes to onPartial rather than to onSuccess or onFailure.
            TorvenorCallback.register().onPartial(data)
            completeUpiProcess("PARTIAL", data)
        }
    }
}
