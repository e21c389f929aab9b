/*
 * Launches an external app through an implicit intent that carries a signed JWT, and reports the
 * outcome through closeCallback. launch stores the token and transaction id, then tries the
 * intent. If no activity resolves it, a non-cancelable dialog offers the Play Store listing. The
 * owner must register both launchers and route their results to handleMAadhaarActivityResult and
 * handlePlayStoreResult; the retry reuses the stored token, and every callback carries the stored
 * txnId.
 */
package `in`.torvenor.sdk.gateway.aadhaar_intent

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode

class AadhaarIntentHelper(
    private val activity: Activity,
    private val mAadhaarActivityLauncher: ActivityResultLauncher<Intent>,
    private val playStoreLauncher: ActivityResultLauncher<Intent>,
    private val closeCallback: (
        responseCode: Int?, message: String?, errorCode: Int?,
        txnId: String?
    ) -> Unit
) {
    /**
     * Set only by launch and read by retries and callbacks; both stay null until launch runs, so a
     * retry before that would send a null request extra.
     */
    private var jwtToken: String? = null
    private var txnId: String? = null


    //this function helps to show the dialoug
    private fun showInstallAppDialog() {
        // Install routes through playStoreLauncher so its result comes back to
        // handlePlayStoreResult, while Cancel ends the flow with code -1000 and the not-installed
        // error code. With setCancelable(false), back presses and outside taps cannot dismiss it,
        // so one of the two buttons always decides.
        val builder = AlertDialog.Builder(activity)
            .setTitle("mAadhaar App Required")
            .setMessage("To complete this process, you need to install the mAadhaar app. Would you like to go to the Play Store to install it?")
            .setCancelable(false)
            .setPositiveButton("Install") { dialog, _ ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.gov.uidai.pehchaan"))
                playStoreLauncher.launch(intent)
                dialog.dismiss()
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
                closeCallback(-1000, "User cancelled mAadhaar flow as app is not installed.", TorvenorErrorCode.MAADHAAR_APP_NOT_INSTALLED.errorCode, txnId)
            }
        builder.create().show()
    }

    private fun startMAadhaarFlow() {
        // ActivityResultLauncher.launch throws ActivityNotFoundException when no installed app
        // declares this action, which sends the user to the install dialog instead.
        val intent = Intent("in.gov.uidai.pehchaan.INTENT_REQUEST")
        intent.putExtra("request", jwtToken)
        try {
            mAadhaarActivityLauncher.launch(intent)
        } catch (exception: ActivityNotFoundException) {
            //handle when android couldnt find the mAadhaar app
            showInstallAppDialog()
        }
    }

    fun handleMAadhaarActivityResult(activityResult: ActivityResult) {
        // Success needs both RESULT_OK and a non-null Intent; if either is missing, the callback
        // gets RESULT_CANCELED with -1000. On success the "response" extra becomes the message and
        // no error code is passed.
        if (activityResult.resultCode == Activity.RESULT_OK && activityResult.data != null) {
            //got the response from mAadhaar app
            val data = activityResult.data
            val response = data?.getStringExtra("response")
            closeCallback(Activity.RESULT_OK, response.toString(), null, txnId)
        } else {
            //failed to get the response form mAadhaar app
            closeCallback(Activity.RESULT_CANCELED, "Failed to get response from mAadhaar app.", -1000, txnId)
        }
    }

    /**
     * Runs whatever the store returned; if the app is still missing, the launch fails again and
     * the dialog reappears.
     */
    fun handlePlayStoreResult(){
        // Retry the mAadhaar flow
        // after returning from Play Store
        startMAadhaarFlow()
    }

    /**
     * Must precede the other public calls, because the retry path reuses the values stored here.
     */
    fun launch(jwt: String, transactionId: String){
        this.jwtToken = jwt
        this.txnId = transactionId
        startMAadhaarFlow()
    }
}
