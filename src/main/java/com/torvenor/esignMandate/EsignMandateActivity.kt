/*
 * Hands a mandate authorisation off to a chosen UPI app and reports the outcome to whoever started
 * this activity. onCreate reads a "packageName"/"intentUrl" map from the intent and checks it,
 * then startUpiApp launches the app through a launcher registered when the activity is
 * constructed. The launcher callback reads the app's "response" extra. Every path ends in
 * finishWithUpiResult, which always returns RESULT_OK and carries the real outcome as a JSON
 * status code paired with its message: 1103 for success, 1104 for failure or start-up problems,
 * 1105 for bad parameters and 1101 when no app resolves.
 */
package com.torvenor.esignMandate

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.torvenor.esignMandate.model.TransactionStatus
import com.torvenor.esignMandate.model.getTransactionDetails

import `in`.torvenor.sdk.gateway.enums.ModuleType

import org.json.JSONObject

class EsignMandateActivity : AppCompatActivity() {

    /**
     * registerForActivityResult must run before the activity is started; as a property initializer
     * it runs at construction, which meets that rule.
     */
    private var upiActivityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        var status = false
        // These defaults are reported whenever SUCCESS is not reached: no result data (for example
        // on back press), no "response" extra, a parse exception, or any other transaction status.
        var message = "UPI authentication failure"
        var statusCode = 1104
        if (result.data != null) {
            val data = result.data?.getStringExtra("response")
            if (data != null) {
                try {
                    val transactionResult = getTransactionDetails(data)
                    // Only SUCCESS overrides the defaults; every other status falls through to
                    // 1104.
                    when (transactionResult.transactionStatus) {
                        TransactionStatus.SUCCESS -> {
                            status = true
                            message = "Mandate created successfully"
                            statusCode = 1103
                        }

                        else -> {}
                    }
                } catch (e: Exception) {
                    // invalid data
                }
            }
        }

        finishWithUpiResult(
            status = status,
            message = message,
            statusCode = statusCode
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContentView(R.layout.activity_esign_otp)
        // Under edge-to-edge the content draws behind the system bars, so padding by their insets
        // keeps it clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        var extraInputs: HashMap<String, String>? = null

        try {

            // Android 13 uses the typed overload; older versions use the untyped one. as? makes a
            // non-HashMap value null, while the String type arguments are unchecked.
            extraInputs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent?.getSerializableExtra("extraInputs", HashMap::class.java) as? HashMap<String, String>
            } else {
                intent?.getSerializableExtra("extraInputs") as? HashMap<String, String>
            }
        } catch (e: Exception) {
            // Handle cast mismatch safely
        }

        // Null here covers an absent extra, a value of the wrong type, or an exception during the
        // read.
        if (extraInputs == null) {
            finishWithUpiResult(
                status = false,
                message = "Failed to start upi flow",
                statusCode = 1104
            )
            // The return stops startUpiApp from running after finish has been requested.
            return
        }

        val upiPackageName = extraInputs.get("packageName")
        val upiIntentUrl = extraInputs.get("intentUrl")

        // Blank strings are rejected like missing ones, since an empty package or URI cannot
        // target an app.
        if (upiPackageName.isNullOrBlank() || upiIntentUrl.isNullOrBlank()) {
            finishWithUpiResult(
                status = false,
                message = "Invalid UPI parameters",
                statusCode = 1105
            )
            return
        }

        startUpiApp(upiPackageName, upiIntentUrl)
    }

    private fun startUpiApp(upiPackageName: String, upiIntentUrl: String) {
        // setPackage pins the intent to the chosen app, so no chooser appears and no other UPI app
        // can answer.
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(upiIntentUrl)
            setPackage(upiPackageName)
        }
        // A null result means no activity in that package handles the URI. On Android 11 and later
        // it is also null when the package is not visible to this app.
        if (intent.resolveActivity(packageManager) != null) {
            upiActivityLauncher.launch(intent)
        } else {
            // handle error scenarios
            finishWithUpiResult(
                status = false,
                message = "UPI app not install in phone",
                statusCode = 1101
            )
            Toast.makeText(this, "UPI app not install in phone", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The result code is RESULT_OK even on failure, so the caller must read the JSON. For example,
     * missing parameters give {"status":false,"message":"Invalid UPI
     * parameters","statusCode":1105} under "upiFailureObj", and "module" carries the ESIGN_MANDATE
     * name.
     */
    private fun finishWithUpiResult(status: Boolean, message: String, statusCode: Int) {
        val json = JSONObject()
        json.put("status", status)
        json.put("message", message)
        json.put("statusCode", statusCode)
        val returnIntent = Intent()
        returnIntent.putExtra("upiFailureObj", json.toString())
        returnIntent.putExtra("module", ModuleType.ESIGN_MANDATE.toString())
        setResult(RESULT_OK, returnIntent)
        finish()
    }
}
