package com.dalvetix.emudhraesignaar.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;

import com.dalvetix.emudhraesignaar.NativeLib;
import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.crypto.AppConstants;
import com.dalvetix.emudhraesignaar.crypto.CryptoUtils;
import com.dalvetix.emudhraesignaar.utils.AnalyticsEvents;
import com.dalvetix.emudhraesignaar.utils.AnalyticsTracker;
import com.dalvetix.emudhraesignaar.utils.PrefsHelper;
import com.dalvetix.emudhraesignaar.models.PidOptionsBuilder;
import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.dalvetix.emudhraesignaar.models.response.sign.SignResponseWrapper;
import com.dalvetix.emudhraesignaar.models.response.esign.ResponseEnvelope;
import com.dalvetix.emudhraesignaar.models.response.esignv2.GetOtpResponse;
import com.dalvetix.emudhraesignaar.models.response.esignv2.PerformSignV2Response;
import com.dalvetix.emudhraesignaar.models.response.validateversion.ValidateVersionEnvelope;
import com.dalvetix.emudhraesignaar.network.NetworkUtils;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.bouncycastle.util.encoders.Base64;
import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Document;

public class VerifyASPReqAndSign extends AppCompatActivity {

    /**
     * Created afresh by startTimer after each successful OTP request and stopped by cancelTimer in
     * onDestroy. Code outside this class reads it through getCountDownTimer, so it stays null
     * until the first OTP succeeds.
     */
    private CountDownTimer countDownTimer;
    /**
     * Read from the launch extras in onCreate. It picks the session call in
     * checkVersionAndProceed, is passed to validateVersion, and is mapped to requestModeValue when
     * PID options are built for fingerprint and iris capture.
     */
    private String requestMode;
    private LinearLayoutCompat deviceInfoLayout;
    /**
     * Serialized XML node taken from the last capture response. The capture branch of the signing
     * task Base64-encodes it into the PID data parameter, so it must be set before that branch
     * runs.
     */
    private String pidDataXml;
    private LinearLayoutCompat fingerprintLayout;
    private AppCompatTextView deviceNameView;
    private NestedScrollView scrollView;
    private AppCompatTextView otpSuccessView;
    /**
     * The six pidData* fields are filled by XPath from a capture response and sent as separate
     * sign parameters. The locally built OTP/TOTP branch resets all six to blank so that values
     * from an earlier capture never go out with an OTP attempt.
     */
    private String pidDataFour;
    private AppCompatEditText aadhaarEditText;
    private Button retryButton;
    private LinearLayoutCompat faceAuthLayout;
    private AppCompatImageView deviceStatusIcon;
    private AppCompatButton getOtpButton;
    private AppCompatTextView txnIdView;
    private AppCompatTextView aspIdView;
    private String pidDataSix;
    /**
     * Value supplied by the launching app. When present it must equal the last four digits of a
     * typed 12-digit Aadhaar number; a null or empty value skips that match in both the OTP and
     * sign validation.
     */
    private String aspAadhaarNumber;
    private AppCompatTextView deviceStatusView;
    private LinearLayout totpLayout;
    /**
     * Serialized XML node from the capture response. It becomes the Base64 verifier parameter in
     * the capture branch of the signing task.
     */
    private String pidHmacXml;
    private LinearLayoutCompat errorLayout;
    AppCompatRadioButton totpRadioButton;
    /**
     * Set from the sign response on success, or from the cancel response. showAlertDialog's OK
     * handler returns it to the caller through finishWithResult.
     */
    private String signedDocumentId;
    private AppCompatTextView aadhaarNoHeader;
    private AppCompatTextView deviceInfoTitle;
    private AppCompatTextView errorMessageView;
    RadioGroup otpModeGroup;
    private AppCompatImageView togglePasswordIcon;
    private ContentLoadingProgressBar progressBar;
    private ProgressDialog progressDialog;
    private AppCompatButton cancelButton;
    /**
     * Read from the launch extras. It keys the transaction-details request and is attached to
     * every analytics event; a null value makes the check in onCreate throw, which shows the error
     * view.
     */
    private String transactionId;
    private AppCompatTextView aadhaarHelperView;
    private LinearLayoutCompat otpLayout;
    private AppCompatEditText totpEditText;
    private String pidDataFive;
    private LinearLayoutCompat aadhaarOtpLayout;
    private String pidDataSeven;
    private AppCompatEditText aadhaarOtpEditText;
    private AppCompatImageView refreshIcon;
    private LinearLayoutCompat otpModeLayout;
    private String pidDataEight;
    private AppCompatButton signButton;
    AppCompatImageView totpInfoIcon;
    private CheckBox consentCheckBox;
    private AppCompatTextView aadhaarLastFourView;
    private AppCompatTextView selectDeviceView;
    private String pidDataNine;
    private AppCompatEditText aadhaarNoEditText;
    private AppCompatTextView aspNameView;
    private LinearLayout aadhaarInputLayout;
    AppCompatRadioButton otpRadioButton;
    private String pidSkeyXml;
    /**
     * Set from the transaction details. When it passes the literal check it replaces the typed
     * number in both the OTP request and the sign parameters, and populateRequestInfo hides the
     * manual entry field.
     */
    private String aadhaarLastFour = "";
    /**
     * Authentication mode from the transaction details. It chooses the visible layout in
     * populateRequestInfo, the branch taken by the sign button, the extra sent to the device
     * picker, and the branch inside each signing task.
     */
    private String deviceCategory = "";
    /**
     * Identifier type, written by populateRequestInfo and by the text watcher through
     * setAadhaarOrVid. It switches validation between the 12-character Aadhaar check and the
     * 16-character VID check, and is sent as a sign parameter.
     */
    private String aadhaarOrVid = "";
    /**
     * OTP transaction id taken from a successful OTP response. In TOTP mode no OTP request
     * happens, so the signing task replaces it with a random UUID string before sending.
     */
    private String eSignTxnId = "";
    /**
     * The consentLanguage and consentTextBase64 fields are filled only from a successful
     * AadhaarConsent result and sent with the sign request. The face capture options also receive
     * the language.
     */
    private String consentLanguage = "";
    private String consentTextBase64 = "";
    /**
     * Reference from the transaction details. It is sent as a sign parameter and attached to every
     * analytics event after loading.
     */
    private String signTxnRef = "";
    /**
     * Device picked in the selector: 0 means none, and 1 to 10 choose the per-device branches for
     * the info check and the capture intent. The iris path always forces it to 1.
     */
    private int selectedDeviceIndex = 0;
    /**
     * Guard for the consent checkbox listener. Programmatic setChecked calls flip it instead of
     * reopening the consent screen; see the listener in onCreate.
     */
    private boolean consentShown = false;
    /**
     * Set only through showDeviceStatus or the index-10 shortcut. Fingerprint and iris capture
     * refuse to start while it is false, and the refresh icon clears it before re-checking.
     */
    private boolean deviceReady = false;
    /**
     * Identifier passed in by the launching app. Its presence sets isAadhaarPrefilled, and it is
     * then sent to the OTP and sign calls in place of a typed Aadhaar number.
     */
    private String extraTxnValue = "";
    private boolean isAadhaarPrefilled = false;
    /**
     * Gateway for every server call on this screen: version check, transaction details, OTP,
     * signing and cancel. Each result comes back as a string that is parsed here as JSON or XML.
     */
    private final NativeLib nativeLib = new NativeLib();
    private final Gson gson = new Gson();
    /**
     * Created on the thread that constructs the Activity. Runnables posted to it therefore run on
     * the main thread, where they may touch views directly after the one-second delay.
     */
    private final Handler handler = new Handler();
    private final String emptyLabel;
    private final String emptyTitle;
    private final String emptyHint;
    private final String emptyKey;
    private final String emptyValue;
    private final String emptyCode;
    private final String emptyMessage;
    private final String emptyPrefix;
    private final String emptySuffix;
    private final String emptyTag;
    /**
     * OTP mode from the server. The radio group then overwrites it, and at submit time it decides
     * whether the TOTP or the Aadhaar OTP field is validated and placed in the PID.
     */
    private String totpMode;
    private String analyticsSetting;
    /**
     * Maximum attempts from the server. A value of 0 disables the limit, because both OTP and
     * capture checks begin with retryCount != 0.
     */
    private int retryCount;
    /**
     * Incremented after every parsed OTP response, success or failure. Once it equals retryCount,
     * the next Get OTP click opens the limit dialog instead of requesting another OTP.
     */
    private int otpRetryCount;
    /**
     * Incremented after every parsed sign response, success or failure. Once it equals retryCount,
     * every authentication path shows the limit dialog instead of capturing or signing.
     */
    private int captureRetryCount;
    /**
     * Starts with any audit log sent by the server and grows by one formatted entry per OTP or
     * sign attempt. The whole string is sent with a cancel request.
     */
    private String auditLog;
    /**
     * The otpStartedFlag and otpInputFlag fields are read and written only through the static
     * accessors below, by helpers outside this class.
     */
    private boolean otpStartedFlag;
    private boolean otpInputFlag;
    /**
     * The passwordVisible, otpVisible and totpVisible fields each track whether one numeric field
     * shows plain digits. They start false, so the first tap reveals the digits.
     */
    private boolean passwordVisible;
    private boolean otpVisible;
    private boolean totpVisible;
    /**
     * Every launcher is registered in the constructor. The Activity Result API requires
     * registration before the activity reaches STARTED, and the field initialisation phase meets
     * that requirement.
     */
    ActivityResultLauncher<Intent> selectDeviceLauncher;
    ActivityResultLauncher<Intent> consentLauncher;
    ActivityResultLauncher<Intent> fingerprintLauncher;
    ActivityResultLauncher<Intent> fingerprintRdLauncher;
    ActivityResultLauncher<Intent> faceLauncher;
    ActivityResultLauncher<Intent> fingerprintCaptureLauncher;
    ActivityResultLauncher<Intent> irisInfoLauncher;
    ActivityResultLauncher<Intent> irisCaptureLauncher;

    /**
     * Fixes the initial values of every counter and flag, then registers the eight result
     * launchers. Each launcher routes an external activity's result into one of the device-check,
     * consent or capture handlers below.
     */
    public VerifyASPReqAndSign() {
        emptyLabel = "";
        emptyTitle = "";
        emptyHint = "";
        emptyKey = "";
        emptyValue = "";
        emptyCode = "";
        emptyMessage = "";
        emptyPrefix = "";
        emptySuffix = "";
        emptyTag = "";
        totpMode = "";
        analyticsSetting = "";
        retryCount = 0;
        otpRetryCount = 0;
        captureRetryCount = 0;
        auditLog = "";
        otpStartedFlag = false;
        otpInputFlag = false;
        passwordVisible = false;
        otpVisible = false;
        totpVisible = false;
        // A null device name resets the selection to 0 and restores the placeholder text. The
        // later select method then reports that no device was chosen.
        selectDeviceLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    String deviceName = data.getStringExtra(ReqMeta.xorDecode((Object) ""));
                    selectedDeviceIndex = data.getIntExtra(ReqMeta.xorDecode((Object) ""), 0);
                    if (deviceName != null) {
                        selectDeviceView.setText(String.format(deviceName));
                    } else {
                        selectedDeviceIndex = 0;
                        selectDeviceView.setText(getResources().getString(R.string.title_select_device));
                    }
                    // The progress dialog shown here is cancelled at the start of
                    // selectBiometricDevice or selectIrisDevice. deviceCategory decides which of
                    // the two runs after one second.
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    if (deviceCategory.equalsIgnoreCase("")) {
                        new Handler().postDelayed(() -> selectBiometricDevice(selectedDeviceIndex), 1000L);
                        return;
                    }
                    new Handler().postDelayed(() -> selectIrisDevice(selectedDeviceIndex), 1000L);
                }
            }
        });
        // Both consent extras are stored only on RESULT_OK. setChecked(true) on an already checked
        // box raises no change event, so consentShown stays set and the next user tap only
        // unchecks the box.
        consentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                consentLanguage = Objects.requireNonNull(data).getStringExtra(ReqMeta.xorDecode((Object) ""));
                consentTextBase64 = data.getStringExtra(ReqMeta.xorDecode((Object) ""));
                consentCheckBox.setChecked(true);
            }
            // A cancelled consent unchecks the box. That change reaches the checkbox listener
            // while consentShown is true, so the listener clears the guard and does not relaunch
            // the consent screen.
            if (result.getResultCode() == RESULT_CANCELED) {
                consentCheckBox.setChecked(false);
            }
        });
        // Result of an RD info intent for devices that report both RD service and device info. A
        // null intent shows an error, while a result without extras is ignored.
        fingerprintLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                try {
                    if (data == null) {
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String deviceInfo = extras.getString("", "");
                        String rdServiceInfo = extras.getString(ReqMeta.xorDecode((Object) ""), "");
                        verifyFingerprintDevice(selectedDeviceIndex, rdServiceInfo, deviceInfo);
                        return;
                    }
                } catch (Exception e) {
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                }
            }
        });
        // Used for the devices at positions 5 and 8, whose info result is checked by model only.
        // verifyDeviceType therefore receives just the device-info extra.
        fingerprintRdLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                try {
                    if (data == null) {
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String deviceInfo = extras.getString("", "");
                        verifyDeviceType(selectedDeviceIndex, deviceInfo);
                        return;
                    }
                } catch (Exception e) {
                    signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                }
            }
        });
        // Hands the face RD service's XML to parseFaceAuthResponse, which extracts the capture and
        // starts signing. A null result intent only shows the face failure message.
        faceLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                try {
                    if (data == null) {
                        CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        parseFaceAuthResponse(extras.getString(ReqMeta.xorDecode((Object) "")));
                        return;
                    }
                } catch (Exception e) {
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                }
            }
        });
        // The sign button was disabled before launching capture, so every failure exit here
        // re-enables it. A successful capture continues in processFingerprintCapture.
        fingerprintCaptureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                try {
                    if (data == null) {
                        signButton.setEnabled(true);
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_fp_devices));
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String pidXml = extras.getString(ReqMeta.xorDecode((Object) ""));
                        String deviceError = extras.getString(ReqMeta.xorDecode((Object) ""), "");
                        String registrationError = extras.getString(ReqMeta.xorDecode((Object) ""), "");
                        // Both error extras are forwarded only when both pass the checks. If just
                        // one is set, blanks are sent for both, and processFingerprintCapture then
                        // goes straight to parsing the PID XML.
                        if (deviceError != null && !deviceError.equalsIgnoreCase("") && registrationError != null
                                && !registrationError.equalsIgnoreCase("")) {
                            processFingerprintCapture(selectedDeviceIndex, pidXml, deviceError, registrationError);
                            return;
                        }
                        processFingerprintCapture(selectedDeviceIndex, pidXml, "", "");
                        return;
                    }
                } catch (Exception e) {
                    signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_fp_devices));
                }
            }
        });
        // Passes the RD service info and the device info to verifyIrisDevice. A null result intent
        // shows the iris verification error instead.
        irisInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                try {
                    if (data == null) {
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_iris_devices));
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String deviceInfo = extras.getString("", "");
                        verifyIrisDevice(extras.getString(ReqMeta.xorDecode((Object) ""), ""), deviceInfo);
                        return;
                    }
                } catch (Exception e) {
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_iris_devices));
                }
            }
        });
        // Continues an iris capture in processIrisCapture. Failures before that point re-enable
        // the sign button, which the sign path disabled.
        irisCaptureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                try {
                    if (data == null) {
                        signButton.setEnabled(true);
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_iris_devices));
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        processIrisCapture(extras.getString(ReqMeta.xorDecode((Object) "")));
                        return;
                    }
                } catch (Exception e) {
                    signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_iris_devices));
                }
            }
        });
    }

    /**
     * Starts a 60,000 ms countdown that ticks every 1,000 ms, which gives 60 ticks. Any exception
     * while creating or starting it becomes a generic error alert.
     */
    private void startTimer() {

        try {

                countDownTimer = new OtpResendTimer(VerifyASPReqAndSign.this, 60000, 1000);

                countDownTimer.start();


        }catch (Exception ex){
            CryptoUtils.showAlertDialog(this, this.getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Chooses the session call from requestMode, validates the app version, and only then fetches
     * the transaction details after a one-second delay. Detail failures finish the activity with
     * an error message, while version failures show a dialog.
     */
    private void checkVersionAndProceed() {
        try {
            // Only requestMode equal to the second decoded value calls resetSession. Both other
            // branches clear the session before the version check.
            if (requestMode.equalsIgnoreCase("")) {
                CryptoUtils.clearSession(this);
            }else if(requestMode.equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))){
                CryptoUtils.resetSession(this);
            }else {
                CryptoUtils.clearSession(this);
            }

            String versionResponse = nativeLib.validateVersion(this.getApplication(), requestMode);
            // Gson returns null for a null input, so this parse does not fail before the null
            // check below. An unexpected JSON shape would instead throw into the outer catch.
            ValidateVersionEnvelope validateVersionEnvelope = gson.fromJson(versionResponse, ValidateVersionEnvelope.class);
            if (versionResponse != null) {
                if (validateVersionEnvelope.getMeta().getErrorCode().equalsIgnoreCase("")) {
                    handler.postDelayed(() -> {
                        try {
                            final String response = nativeLib.geteSignTransactionDetails(this, transactionId, extraTxnValue);



                            ResponseEnvelope requestInfo = gson.fromJson(response, ResponseEnvelope.class);
                            if (response != null) {
                                // There are two separate checks. A status mismatch reports the
                                // generic exception text, while a mismatch on the error code
                                // passes the server's own errorMessage back to the caller.
                                if (requestInfo.getMeta().getStatus().equalsIgnoreCase("")) {
                                    if (requestInfo.getMeta().getErrorCode().equalsIgnoreCase("")) {
                                        // The screen switches to its content view only after
                                        // populateRequestInfo has set up layouts and state. Any
                                        // exception in it lands in the catch below and finishes
                                        // the activity.
                                        populateRequestInfo(requestInfo);
                                        AnalyticsEvents.logRequestDetailsLoaded(this, transactionId, signTxnRef);
                                        updateViewState(2, false, "");
                                    } else {
                                        finishWithResult("", "", requestInfo.getMeta().getErrorMessage());
                                    }

                                } else {
                                    finishWithResult("", "", this.getResources().getString(R.string.msg_exception));
                                }
                            } else {
                                finishWithResult("", "", this.getResources().getString(R.string.msg_server_error));
                            }

                        } catch (Exception e) {
                            finishWithResult("", "", this.getResources().getString(R.string.msg_exception));
                        }

                    }, 1000);
                } else {
                    // Version rejection keeps the activity open behind a non-cancelable dialog
                    // whose OK button calls finish.
                    showVersionErrorDialog(validateVersionEnvelope, this);
                }
            } else {
                showAlertDialog(this, this.getResources().getString(R.string.msg_exception), "");
            }
        } catch (Exception ex) {
            showAlertDialog(this, this.getResources().getString(R.string.msg_exception), "");
        }
    }

    private void showInfoDialog() {
        // A positive button with a null listener just dismisses the dialog. The title, message and
        // button label come from decoded constants.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(ReqMeta.xorDecode((Object) ""))
                .setMessage(ReqMeta.xorDecode((Object) ""))
                .setPositiveButton(ReqMeta.xorDecode((Object) ""), null)
                .show();
    }

    @Override
    public void onDestroy() {
        // Stops any running OTP countdown so that it does not keep ticking after the screen is
        // gone.
        super.onDestroy();
        cancelTimer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_asp_req_n_sign);
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                transactionId = extras.getString(ReqMeta.xorDecode((Object) ""));
                extraTxnValue = extras.getString(ReqMeta.xorDecode((Object) ""));
                aspAadhaarNumber = extras.getString(ReqMeta.xorDecode((Object) ""));
                requestMode = extras.getString(ReqMeta.xorDecode((Object) ""));
            }

            // A null extra gives false here. When true, the Aadhaar field is disabled and
            // identifier validation is skipped in both the OTP and sign paths.
            isAadhaarPrefilled = extraTxnValue != null && !extraTxnValue.equalsIgnoreCase("");
            this.setupToolbar();


            initViews();

            // Uses the same view id that initViews already assigned to aadhaarEditText, so both
            // fields refer to one widget.
            aadhaarNoEditText = findViewById(R.id.tie_vsri_aadhaar_no);
            togglePasswordIcon = findViewById(R.id.iv_toggle_password);

            // Tapping while the digits are visible masks them with the numeric password variation;
            // otherwise the plain number input type is restored. The flag flips after each change,
            // so from the start state the first tap reveals the digits.
            togglePasswordIcon.setOnClickListener(v -> {

                if (passwordVisible) {
                    aadhaarNoEditText.setInputType(
                            InputType.TYPE_CLASS_NUMBER |
                                    InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    );
                    togglePasswordIcon.setImageResource(R.drawable.ic_visibility);

                } else {
                    aadhaarNoEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    togglePasswordIcon.setImageResource(R.drawable.ic_visibility_off);

                }

                // Changing the input type can move the cursor, so the selection is placed at the
                // end of the current text again.
                aadhaarNoEditText.setSelection(Objects.requireNonNull(aadhaarNoEditText.getText()).length());

                // Toggle state
                passwordVisible = !passwordVisible;
            });

            // Opens the device picker and passes one of two values under a decoded key, depending
            // on deviceCategory. The picker's result comes back through selectDeviceLauncher.
            findViewById(R.id.til_vsri_select_device).setOnClickListener(v -> {
                Intent intent = new Intent(this, SelectFingerprintDevice.class);
                if (deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))) {
                    intent.putExtra(ReqMeta.xorDecode((Object) ""), ReqMeta.xorDecode((Object) ""));
                } else {
                    intent.putExtra(ReqMeta.xorDecode((Object) ""), ReqMeta.xorDecode((Object) ""));
                }
                selectDeviceLauncher.launch(intent);
            });

// OTP toggle
            AppCompatEditText otpText = findViewById(R.id.tie_vsri_aadhaar_otp);
            AppCompatImageView toggleOtp = findViewById(R.id.iv_toggle_otp);

            // Same mask/unmask pattern for the OTP field. Unlike the Aadhaar toggle, it
            // null-checks the text before moving the cursor.
            toggleOtp.setOnClickListener(v -> {

                if (otpVisible) {
                    otpText.setInputType(
                            InputType.TYPE_CLASS_NUMBER |
                                    InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    );
                    toggleOtp.setImageResource(R.drawable.ic_visibility);

                } else {
                    otpText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    toggleOtp.setImageResource(R.drawable.ic_visibility_off);

                }

                if (otpText.getText() != null) {
                    otpText.setSelection(otpText.getText().length());
                }

                otpVisible = !otpVisible;
            });


// TOTP toggle
            AppCompatEditText totpText = findViewById(R.id.tie_vsri_totp);
            AppCompatImageView toggleTotp = findViewById(R.id.iv_toggle_totp);

            // Same mask/unmask pattern for the TOTP field, with its own visibility flag.
            toggleTotp.setOnClickListener(v -> {

                if (totpVisible) {
                    totpText.setInputType(
                            InputType.TYPE_CLASS_NUMBER |
                                    InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    );
                    toggleTotp.setImageResource(R.drawable.ic_visibility);

                } else {
                    totpText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    toggleTotp.setImageResource(R.drawable.ic_visibility_off);

                }

                if (totpText.getText() != null) {
                    totpText.setSelection(totpText.getText().length());
                }

                totpVisible = !totpVisible;
            });

            // A prefilled identifier cannot be edited. Both watchers are attached before
            // populateRequestInfo can set the field's text.
            aadhaarEditText.setEnabled(!isAadhaarPrefilled);
            aadhaarEditText.addTextChangedListener(new AadhaarOrVidTextWatcher(this));
            aadhaarOtpEditText.addTextChangedListener(new AadhaarOtpTextWatcher(this));

            // Trace: a user tap with the guard clear sets it and opens AadhaarConsent. A later
            // programmatic uncheck after a cancel finds the guard set, clears it and returns, so
            // the consent screen is not reopened.
            consentCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (consentShown) {
                    consentShown = false;
                    return;
                }
                consentShown = true;
                Intent intent = new Intent(this, AadhaarConsent.class);
                consentLauncher.launch(intent);
            });

            // Runs the checks in a fixed order: retry limit first, then the prefilled identifier,
            // then a blank field, then Aadhaar length and the match with the ASP value, then VID
            // length, and only then the network request.
            getOtpButton.setOnClickListener(view -> {
                // The button's current text selects which analytics event is logged. After the
                // first successful OTP the text is changed to the resend title.
                if (getOtpButton.getText().equals(ReqMeta.xorDecode((Object) ""))) {
                    AnalyticsEvents.logResendOtpClicked(this, transactionId, signTxnRef);
                } else {
                    AnalyticsEvents.logGetOtpClicked(this, transactionId, signTxnRef);
                }
                // Example: with retryCount 3, three parsed OTP responses set otpRetryCount to 3,
                // so the fourth click opens the limit dialog, whose OK cancels the signing on the
                // server.
                if (retryCount != 0 && otpRetryCount == retryCount) {
                    showMessageDialog(this, ReqMeta.xorDecode((Object) "") + retryCount + ReqMeta.xorDecode((Object) ""));
                } else if (isAadhaarPrefilled) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        progressDialog.setCancelable(false);

                        // The request runs one second after the progress dialog is shown. Each
                        // outcome dismisses the dialog except the null-response branch.
                        handler.postDelayed(() -> {
                            try {
                                String getOtpResponse;
                                if (isAadhaarPrefilled) {
                                    getOtpResponse = nativeLib.getOTPForeSignV2(this, extraTxnValue, aadhaarOrVid, "");

                                } else {
                                    getOtpResponse = nativeLib.getOTPForeSignV2(this, "", aadhaarOrVid,
                                            (aadhaarLastFour.equalsIgnoreCase("") ? aadhaarEditText.getText().toString() : aadhaarLastFour));

                                }
                                // The Simple XML Persister throws on malformed XML. The catch
                                // below then dismisses the dialog and shows the generic message,
                                // and otpRetryCount is not incremented.
                                GetOtpResponse getOtpResponseInfo = new Persister().read(GetOtpResponse.class, getOtpResponse);
                                otpRetryCount++;
                                if (getOtpResponseInfo != null) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // A status mismatch counts as a failed OTP request. The
                                    // attempt number and the server message are appended to
                                    // auditLog, and the success text is hidden.
                                    if (!"".equalsIgnoreCase(getOtpResponseInfo.getStatus())) {
                                        AnalyticsEvents.logOtpFailure(this, transactionId, signTxnRef);
                                        auditLog = auditLog +String.format(ReqMeta.xorDecode((Object) ""), otpRetryCount, getOtpResponseInfo.getErrorMessage() + ReqMeta.xorDecode((Object) ""));
                                        CryptoUtils.showAlertDialog(this, getOtpResponseInfo.getErrorMessage());
                                        otpSuccessView.setVisibility(View.GONE);
                                    } else {
                                        otpSuccessView.setVisibility(View.VISIBLE);
                                        // When the button already shows the resend label, only the
                                        // message changes. Otherwise the button text becomes the
                                        // resend title, so the next click counts as a resend.
                                        if (ReqMeta.xorDecode((Object) "").equalsIgnoreCase(getOtpButton.getText().toString())) {
                                            AnalyticsEvents.logOtpSent(this, transactionId, signTxnRef);
                                            otpSuccessView.setText(String.format(getResources().getString(R.string.title_aadhaar_otp_resent_success), getOtpResponseInfo.getMobileNumber()));
                                            auditLog = auditLog +String.format(ReqMeta.xorDecode((Object) ""), otpRetryCount, ReqMeta.xorDecode((Object) ""));
                                        } else {
                                            AnalyticsEvents.logOtpSent(this, transactionId, signTxnRef);
                                            getOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                                            otpSuccessView.setText(String.format(getResources().getString(R.string.title_aadhaar_otp_success), getOtpResponseInfo.getMobileNumber()));
                                            auditLog = auditLog +String.format(ReqMeta.xorDecode((Object) ""), otpRetryCount, ReqMeta.xorDecode((Object) ""));
                                        }
                                        // The OTP transaction id is kept for the sign request, and
                                        // a new 60-second countdown is started.
                                        eSignTxnId = getOtpResponseInfo.getOtpTxnId();
                                        startTimer();
                                    }
                                } else {
                                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                            }
                        }, 1000);
                    } else {
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
                    }
                } else if (!aadhaarOrVid.equalsIgnoreCase("") && Objects.requireNonNull(aadhaarEditText.getText()).toString().trim().equalsIgnoreCase("")) {
                    aadhaarEditText.requestFocus();
                    if (aadhaarOrVid.equalsIgnoreCase("")) {
                        CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_the_aadhaar_number));
                    } else {
                        CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_the_virtual_id_vid));
                    }
                } else {
                    // An Aadhaar number must have exactly 12 characters before the match with the
                    // ASP value is tested.
                    if (aadhaarOrVid.equalsIgnoreCase("") && Objects.requireNonNull(aadhaarEditText.getText()).length() != 12) {
                        CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_a_valid_aadhaar_number));
                    } else if (!aadhaarOrVid.equalsIgnoreCase("") || aspAadhaarNumber == null || aspAadhaarNumber.isEmpty() || aspAadhaarNumber.equalsIgnoreCase(aadhaarEditText.getText().toString().trim().substring(8, 12))) {
                        // For the VID type the entry must be exactly 16 characters long.
                        if (!aadhaarOrVid.equalsIgnoreCase(ReqMeta.xorDecode((Object) "")) || Objects.requireNonNull(aadhaarEditText.getText()).toString().length() == 16) {
                            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                progressDialog.show();
                                progressDialog.setContentView(R.layout.component_progress_dialog);
                                progressDialog.setCancelable(false);

                                handler.postDelayed(() -> {
                                    try {
                                        String getOtpResponse;
                                        if (isAadhaarPrefilled) {
                                            getOtpResponse = nativeLib.getOTPForeSignV2(this, extraTxnValue, aadhaarOrVid, "");

                                        } else {
                                            // Without a prefilled identifier, the server's
                                            // aadhaarLastFour is sent when set; otherwise the
                                            // typed text is sent.
                                            getOtpResponse = nativeLib.getOTPForeSignV2(this, "", aadhaarOrVid,
                                                    (aadhaarLastFour.equalsIgnoreCase("") ? aadhaarEditText.getText().toString() : aadhaarLastFour));
                                        }
                                        GetOtpResponse getOtpResponseInfo = new Persister().read(GetOtpResponse.class, getOtpResponse);
                                        otpRetryCount++;
                                        if (getOtpResponseInfo != null) {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            if (!"".equalsIgnoreCase(getOtpResponseInfo.getStatus())) {
                                                AnalyticsEvents.logOtpFailure(this, transactionId, signTxnRef);
                                                auditLog = auditLog +String.format(ReqMeta.xorDecode((Object) ""), otpRetryCount, getOtpResponseInfo.getErrorMessage() + ReqMeta.xorDecode((Object) ""));
                                                CryptoUtils.showAlertDialog(this, getOtpResponseInfo.getErrorMessage());
                                                otpSuccessView.setVisibility(View.GONE);
                                            } else {
                                                otpSuccessView.setVisibility(View.VISIBLE);
                                                if (ReqMeta.xorDecode((Object) "").equalsIgnoreCase(getOtpButton.getText().toString())) {
                                                    AnalyticsEvents.logOtpSent(this, transactionId, signTxnRef);
                                                    otpSuccessView.setText(String.format(getResources().getString(R.string.title_aadhaar_otp_resent_success), getOtpResponseInfo.getMobileNumber()));
                                                    auditLog = auditLog +String.format(ReqMeta.xorDecode((Object) ""), otpRetryCount, ReqMeta.xorDecode((Object) ""));
                                                } else {
                                                    AnalyticsEvents.logOtpSent(this, transactionId, signTxnRef);
                                                    getOtpButton.setText(getResources().getString(R.string.title_resend_otp));
                                                    otpSuccessView.setText(String.format(getResources().getString(R.string.title_aadhaar_otp_success), getOtpResponseInfo.getMobileNumber()));
                                                    auditLog = auditLog +String.format(ReqMeta.xorDecode((Object) ""), otpRetryCount, ReqMeta.xorDecode((Object) ""));
                                                }
                                                eSignTxnId = getOtpResponseInfo.getOtpTxnId();
                                                startTimer();
                                            }
                                        } else {
                                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_server_error));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                                    }
                                }, 1000);
                            } else {
                                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
                            }
                        } else {
                            CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_a_valid_virtual_id_vid));
                        }
                    } else {
                        CryptoUtils.showAlertDialog(this, getString(R.string.the_aadhaar_number_entered_does_not_match_the_one_provided_by_asp));
                    }
                }
            });

            // Checks the identifier (unless prefilled) and then branches on deviceCategory. One
            // branch builds the PID locally from the OTP or TOTP; the fingerprint, iris and face
            // branches launch an RD capture whose result continues the signing.
            signButton.setOnClickListener(view -> {

                AnalyticsEvents.logSignClicked(this, transactionId, signTxnRef);
                String aadhaarText = Objects.requireNonNull(aadhaarEditText.getText()).toString().trim();
                if (!isAadhaarPrefilled) {
                    // An identifier type with an empty field takes focus and returns early. Each
                    // early return leaves the sign button enabled.
                    if (!aadhaarOrVid.equalsIgnoreCase("") && aadhaarText.isEmpty()) {
                        aadhaarEditText.requestFocus();
                        if (aadhaarOrVid.equalsIgnoreCase("")) {
                            CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_the_aadhaar_number));
                            return;
                        } else {
                            CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_the_virtual_id_vid));
                            return;
                        }
                    } else if (aadhaarOrVid.equalsIgnoreCase("")) {
                        if (aadhaarText.length() != 12) {
                            CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_a_valid_aadhaar_number));
                            return;
                        } else if (!(aspAadhaarNumber == null || aspAadhaarNumber.isEmpty())) {
                            // substring(8) on the 12-character entry gives its last four digits,
                            // matching the OTP path's substring(8, 12).
                            if (!aspAadhaarNumber.equalsIgnoreCase(aadhaarText.substring(8))) {
                                CryptoUtils.showAlertDialog(this, getString(R.string.the_aadhaar_number_entered_does_not_match_the_one_provided_by_asp));
                                return;
                            }
                        }
                    }
                    if (aadhaarOrVid.equalsIgnoreCase(ReqMeta.xorDecode((Object) "")) && aadhaarText.length() != 16) {
                        CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_a_valid_virtual_id_vid));
                        return;
                    }
                }
                // This branch never launches a capture intent. It validates the OTP or TOTP entry
                // and the consent, then signs directly.
                if (deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))) {
                    if (retryCount != 0 && captureRetryCount == retryCount) {
                        showMessageDialog(this, ReqMeta.xorDecode((Object) "") + retryCount + ReqMeta.xorDecode((Object) ""));
                        return;
                    } else if ("".equalsIgnoreCase(totpMode)) {
                        if (Objects.requireNonNull(totpEditText.getText()).toString().trim().isEmpty()) {

                            totpEditText.requestFocus();
                            CryptoUtils.showAlertDialog(this, ReqMeta.xorDecode((Object) ""));
                            return;
                        }
                        if (totpEditText.getText().toString().trim().length() < 8) {
                            totpEditText.requestFocus();
                            CryptoUtils.showAlertDialog(this, ReqMeta.xorDecode((Object) ""));
                            return;
                        }
                    } else if (Objects.requireNonNull(aadhaarOtpEditText.getText()).toString().trim().isEmpty()) {

                        aadhaarOtpEditText.requestFocus();
                        CryptoUtils.showAlertDialog(this, ReqMeta.xorDecode((Object) ""));
                        return;
                    }

                    if (!consentCheckBox.isChecked()) {
                        CryptoUtils.showAlertDialog(this, ReqMeta.xorDecode((Object) ""));
                        return;
                    } else {
                        // Disabled to block a second submit. The failure branches inside the
                        // posted task enable it again, and after a success it stays disabled while
                        // the result dialog leads to finish.
                        signButton.setEnabled(false);
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            progressDialog.show();
                            progressDialog.setContentView(R.layout.component_progress_dialog);
                            progressDialog.setCancelable(false);



                            handler.postDelayed(() -> {
                                try {
                                    HashMap<String, String> params = new HashMap<>();
                                    // Chosen by the same totpMode test as the validation above, so
                                    // the value that was checked is the value placed into the PID.
                                    String alternateOtp = totpMode.equalsIgnoreCase("") ? Objects.requireNonNull(totpEditText.getText()).toString() : Objects.requireNonNull(aadhaarOtpEditText.getText()).toString();
                                    String sKey64;
                                    String pidData64;
                                    String pidDataVerifier64;
                                    String totpFlag;
                                    if (deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))) {

                                        // The single timestamp feeds the payload text,
                                        // encryptAndPack, and the IV and AAD builders. The
                                        // receiving side can only pair them correctly if all three
                                        // parts use this same value.
                                        String timestamp = CryptoUtils.currentTimestamp();
                                        String plainPidData = ReqMeta.xorDecode((Object) "") + alternateOtp + ReqMeta.xorDecode((Object) "");

                                        // Cert expiry
                                        String certExpiry = CryptoUtils.getCertificateExpiry(this, AppConstants.certificatePath);

                                        // 1) AES key only
                                        byte[] aesKeyOnly = CryptoUtils.generateSecretKey();

                                        // 2) RSA encrypt aesKeyOnly
                                        byte[] rsaEncryptedKey = CryptoUtils.encryptWithPublicKey(aesKeyOnly, this, AppConstants.certificatePath);
                                        String sData = new String(Base64.encode(rsaEncryptedKey), StandardCharsets.UTF_8);

                                        // 3) baseBytes (no chunks)
                                        byte[] baseBytes = (ReqMeta.xorDecode((Object) "") + timestamp + ReqMeta.xorDecode((Object) "") + plainPidData + ReqMeta.xorDecode((Object) "")).getBytes();

                                        // 4) encrypt and pack
                                        byte[] encryptedPacked = CryptoUtils.encryptAndPack(baseBytes, aesKeyOnly, timestamp);
                                        String hData = new String(Base64.encode(encryptedPacked));

                                        // 5) Digest, then AES-GCM over the digest
                                        byte[] pidHash = CryptoUtils.digestBytes(baseBytes);
                                        byte[] iv = CryptoUtils.toIvBytes(timestamp);

                                        byte[] aad = CryptoUtils.toAadBytes(timestamp);

                                        // The digest of baseBytes is sealed with AES-GCM under the
                                        // same key, IV and AAD used for the payload. It becomes
                                        // the verifier value sent alongside the data.
                                        byte[] hmacResult = CryptoUtils.aesGcmProcess(true, aesKeyOnly, iv, aad, pidHash);
                                        String encodedHmac = new String(Base64.encode(hmacResult));

                                        String xmlSkey = ReqMeta.xorDecode((Object) "") + certExpiry + ReqMeta.xorDecode((Object) "") + sData + ReqMeta.xorDecode((Object) "");
                                        String pidData = ReqMeta.xorDecode((Object) "") + hData + ReqMeta.xorDecode((Object) "");
                                        String pidDataVerifier = ReqMeta.xorDecode((Object) "") + encodedHmac + ReqMeta.xorDecode((Object) "");

                                        // Each assembled XML fragment is Base64-encoded again as a
                                        // whole, so the parameters carry Base64 text that itself
                                        // contains Base64 values.
                                        sKey64 = new String(Base64.encode(xmlSkey.getBytes(StandardCharsets.UTF_8)));
                                        pidData64 = new String(Base64.encode(pidData.getBytes(StandardCharsets.UTF_8)));
                                        pidDataVerifier64 = new String(Base64.encode(pidDataVerifier.getBytes(StandardCharsets.UTF_8)));

                                        // In TOTP mode no OTP request took place, so no server OTP
                                        // transaction id exists. A random UUID with the decoded
                                        // sequence removed stands in as eSignTxnId, and totpFlag
                                        // carries a decoded marker.
                                        totpFlag = totpMode.equalsIgnoreCase("") ? ReqMeta.xorDecode((Object) "") : "";
                                        eSignTxnId = totpMode.equalsIgnoreCase("") ?  UUID.randomUUID().toString().replace(ReqMeta.xorDecode((Object) ""), "") : eSignTxnId;


                                        pidDataSeven = "";
                                        pidDataFour = "";
                                        pidDataFive = "";
                                        pidDataEight = "";
                                        pidDataNine = "";
                                        pidDataSix = "";

                                    } else {
                                        // Capture-based modes reuse the stored node strings. If no
                                        // capture has stored them, getBytes throws and the catch
                                        // shows the generic error with the button re-enabled.
                                        sKey64 = new String(Base64.encode(pidSkeyXml.getBytes(StandardCharsets.UTF_8)));
                                        pidData64 = new String(Base64.encode(pidDataXml.getBytes(StandardCharsets.UTF_8)));
                                        pidDataVerifier64 = new String(Base64.encode(pidHmacXml.getBytes(StandardCharsets.UTF_8)));
                                        totpFlag = "";

                                    }
                                    // The prefilled case sends a blank in the first identity key
                                    // and extraTxnValue in the second. Otherwise the first key
                                    // carries the server's last four digits, or the typed number
                                    // when those are unset.
                                    if (isAadhaarPrefilled) {
                                        params.put(ReqMeta.xorDecode((Object) ""), "");
                                        params.put(ReqMeta.xorDecode((Object) ""), extraTxnValue);
                                    } else {
                                        params.put(ReqMeta.xorDecode((Object) ""), aadhaarLastFour.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarEditText.getText()).toString() : aadhaarLastFour);
                                        params.put(ReqMeta.xorDecode((Object) ""), "");
                                    }
                                    params.put(ReqMeta.xorDecode((Object) ""), aadhaarOrVid);
                                    params.put(ReqMeta.xorDecode((Object) ""), deviceCategory);
                                    params.put(ReqMeta.xorDecode((Object) ""), eSignTxnId);
                                    params.put(ReqMeta.xorDecode((Object) ""), consentTextBase64);
                                    params.put(ReqMeta.xorDecode((Object) ""), consentLanguage);
                                    params.put(ReqMeta.xorDecode((Object) ""), sKey64);
                                    params.put(ReqMeta.xorDecode((Object) ""), pidData64);
                                    params.put(ReqMeta.xorDecode((Object) ""), pidDataVerifier64);
                                    params.put(ReqMeta.xorDecode((Object) ""), signTxnRef);
                                    params.put(ReqMeta.xorDecode((Object) ""), pidDataSeven);
                                    params.put(ReqMeta.xorDecode((Object) ""), pidDataFour);
                                    params.put(ReqMeta.xorDecode((Object) ""), pidDataFive);
                                    params.put(ReqMeta.xorDecode((Object) ""), pidDataEight);
                                    params.put(ReqMeta.xorDecode((Object) ""), pidDataNine);
                                    params.put(ReqMeta.xorDecode((Object) ""), pidDataSix);
                                    params.put(ReqMeta.xorDecode((Object) ""), totpFlag);
                                    // The returned string is read as XML. A null or malformed
                                    // response throws into the catch, while a parsed response
                                    // always counts toward captureRetryCount.
                                    String signResponse = nativeLib.performeSignV2Signing(this, params);
                                    PerformSignV2Response performSignResponse = new Persister().read(PerformSignV2Response.class, signResponse);
                                    captureRetryCount++;
                                    if (performSignResponse != null) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        // Success stores the signed XML field for the result. The
                                        // dialog's OK button then finishes through the action
                                        // branch chosen by showAlertDialog.
                                        if (performSignResponse.getStatus().equalsIgnoreCase("")) {
                                            AnalyticsEvents.logSignSuccess(this, transactionId, signTxnRef);
                                            signedDocumentId = performSignResponse.getXmlBase64Field();
                                            showAlertDialog(this, performSignResponse.getErrorMessage(), "");
                                        } else {
                                            // A failed sign adds one entry to auditLog with the
                                            // attempt number, which a later cancel sends to the
                                            // server.
                                            auditLog = auditLog +String.format(ReqMeta.xorDecode((Object) ""), captureRetryCount, performSignResponse.getErrorMessage() + ReqMeta.xorDecode((Object) ""));
                                            signButton.setEnabled(true);
                                            CryptoUtils.showAlertDialog(this, performSignResponse.getErrorMessage());
                                        }
                                    } else {
                                        signButton.setEnabled(true);
                                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_server_error));
                                    }
                                } catch (Exception e) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    signButton.setEnabled(true);
                                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                                }
                            }, 1000);
                        } else {
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
                            return;
                        }
                    }
                    return;
                }
                // Stays null below Android O, as the hash is only encoded there
                String encodedHash = null;
                if (deviceCategory.equalsIgnoreCase("")) {
                    if (retryCount != 0 && captureRetryCount == retryCount) {
                        showMessageDialog(this, ReqMeta.xorDecode((Object) "") + retryCount + ReqMeta.xorDecode((Object) ""));
                    } else if (selectedDeviceIndex == 0) {
                        CryptoUtils.showAlertDialog(this, getString(R.string.please_select_the_device_to_capture));
                    } else if (!consentCheckBox.isChecked()) {
                        CryptoUtils.showAlertDialog(this, getString(R.string.please_agree_to_the_aadhaar_consent_to_proceed));
                    } else if (deviceReady) {
                        String dataStr = ReqMeta.xorDecode((Object) "");
                        String extraOption = ReqMeta.xorDecode((Object) "");
                        try {
                            // The algorithm name is a literal, so a failed lookup is handled by
                            // the NoSuchAlgorithmException catch, which stops before any intent is
                            // sent.
                            MessageDigest digest = MessageDigest.getInstance("");
                            byte[] data = dataStr.getBytes(StandardCharsets.UTF_8);
                            byte[] hash = digest.digest(data);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                encodedHash = java.util.Base64.getEncoder().encodeToString(hash);
                            }
                        } catch (NoSuchAlgorithmException e) {
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                            return;
                        }
                        String pidOptions;
                        // Maps requestMode to one of three decoded option values. It is the same
                        // nested mapping used by the iris branch below.
                        String requestModeValue = requestMode.equalsIgnoreCase("") ? ReqMeta.xorDecode((Object) "") : requestMode.equalsIgnoreCase(ReqMeta.xorDecode((Object) "")) ? ReqMeta.xorDecode((Object) "") : ReqMeta.xorDecode((Object) "");
                        // Index 4 uses the FType builder and then strips a decoded substring from
                        // the result. Index 8 uses the basic form, index 10 the full form, and
                        // every other index the minimal form.
                        if (selectedDeviceIndex == 4) {
                                pidOptions = PidOptionsBuilder.buildPidOptionsWithFType(encodedHash, requestModeValue, extraOption
                                ).replace(ReqMeta.xorDecode((Object) ""), "");

                        } else if (selectedDeviceIndex == 8) {
                              pidOptions =PidOptionsBuilder.buildPidOptionsBasic(encodedHash, requestModeValue);
                        } else if (selectedDeviceIndex == 10) {
                            pidOptions =PidOptionsBuilder.buildPidOptionsFull(encodedHash, requestModeValue);
                           } else {
                            pidOptions =PidOptionsBuilder.buildPidOptionsMinimal(encodedHash, requestModeValue);

                        }
                        // Every index launches the same capture action, and the result returns
                        // through fingerprintCaptureLauncher. Index 1 also pins the package, and
                        // an index above 10 launches nothing.
                        if (selectedDeviceIndex == 1) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                            intent.setPackage(ReqMeta.xorDecode((Object) ""));
                            intent.putExtra("", pidOptions);
                            fingerprintCaptureLauncher.launch(intent);
                        } else if (selectedDeviceIndex == 2) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                            intent.putExtra("", pidOptions);
                            fingerprintCaptureLauncher.launch(intent);
                        } else if (selectedDeviceIndex == 3) {
                            try {
                                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                                // When no activity can handle the action, an alert is shown, but
                                // the launch is still attempted. The catch handles the launch
                                // failure.
                                if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                                    CryptoUtils.showAlertDialog(this, ReqMeta.xorDecode((Object) ""));
                                }
                                intent.putExtra("", pidOptions);
                                fingerprintCaptureLauncher.launch(intent);
                            } catch (Exception e) {
                                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                            }
                        } else if (selectedDeviceIndex == 4) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                            intent.putExtra("", pidOptions);
                            fingerprintCaptureLauncher.launch(intent);
                        } else if (selectedDeviceIndex == 5) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                            intent.putExtra("", pidOptions);
                            fingerprintCaptureLauncher.launch(intent);
                        } else if (selectedDeviceIndex == 6) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                            intent.putExtra("", pidOptions);
                            fingerprintCaptureLauncher.launch(intent);
                        } else if (selectedDeviceIndex == 7) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                            intent.putExtra("", pidOptions);
                            fingerprintCaptureLauncher.launch(intent);
                        } else if (selectedDeviceIndex == 8) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                            intent.putExtra("", pidOptions);
                            fingerprintCaptureLauncher.launch(intent);
                        } else if (selectedDeviceIndex == 9) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                            intent.putExtra("", pidOptions);
                            fingerprintCaptureLauncher.launch(intent);
                        } else if (selectedDeviceIndex == 10) {
                            try {
                                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                                if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                                    CryptoUtils.showAlertDialog(this, getString(R.string.no_rd_service_available));
                                }
                                intent.putExtra("", pidOptions);
                                fingerprintCaptureLauncher.launch(intent);
                            } catch (Exception e) {
                                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                            }
                        }
                    } else {
                        CryptoUtils.showAlertDialog(this, getString(R.string.device_is_not_ready_for_capture_please_disconnect_and_connect_fingerprint_device));
                    }
                } else if (deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))) {
                    if (retryCount != 0 && captureRetryCount == retryCount) {
                        showMessageDialog(this, ReqMeta.xorDecode((Object) "") + retryCount + ReqMeta.xorDecode((Object) ""));
                    } else if (deviceReady) {
                        String hashSource = ReqMeta.xorDecode((Object) "");
                        try {

                            MessageDigest digest = MessageDigest.getInstance("");
                            byte[] data = hashSource.getBytes(StandardCharsets.UTF_8);
                            byte[] hash = digest.digest(data);
                            // Below Android O the hash is not encoded, so the options get
                            // encodedHash, which is still null at this point.
                            String base64Encoded = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                    ? java.util.Base64.getEncoder().encodeToString(hash) : encodedHash;

                            String requestModeValue = requestMode.equalsIgnoreCase("") ? ReqMeta.xorDecode((Object) "") : requestMode.equalsIgnoreCase(ReqMeta.xorDecode((Object) "")) ? ReqMeta.xorDecode((Object) "") : ReqMeta.xorDecode((Object) "");

                            String pidOptions = PidOptionsBuilder.buildPidOptionsWithICount(base64Encoded, requestModeValue);

                            Intent irisIntent = new Intent();
                            irisIntent.setAction(getString(R.string.in_gov_uidai_rdservice_iris_capture));
                            irisIntent.putExtra("", pidOptions);
                            irisCaptureLauncher.launch(irisIntent);
                            return;
                        } catch (NoSuchAlgorithmException ex) {
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                        }
                    } else {
                        CryptoUtils.showAlertDialog(this, getString(R.string.device_is_not_ready_for_capture_please_disconnect_and_connect_fingerprint_device));
                    }
                } else if (retryCount != 0 && captureRetryCount == retryCount) {
                    showMessageDialog(this, ReqMeta.xorDecode((Object) "") + retryCount + ReqMeta.xorDecode((Object) ""));
                } else if (!consentCheckBox.isChecked()) {
                    CryptoUtils.showAlertDialog(this, getString(R.string.please_agree_to_the_aadhaar_consent_to_proceed));
                } else {
                    String hashSource = ReqMeta.xorDecode((Object) "");
                    try {
                        // A stored preference picks one of two decoded values for the face
                        // options' extra parameter.
                        String advInfo = PrefsHelper.getPreference(this, "", "").equalsIgnoreCase("") ? ReqMeta.xorDecode((Object) "") : ReqMeta.xorDecode((Object) "");

                        byte[] data = hashSource.getBytes(StandardCharsets.UTF_8);

                        MessageDigest digest = MessageDigest.getInstance("");

                        byte[] hash = digest.digest(data);
                        String encodedKeyToVerify = encodedHash;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            encodedKeyToVerify = java.util.Base64.getEncoder().encodeToString(hash);
                        }

                        // The face options carry the encoded hash, a fresh request id from
                        // CryptoUtils, and the consent language chosen on the consent screen.
                        String pidOptions = PidOptionsBuilder.buildPidOptionsWithParams(encodedKeyToVerify,CryptoUtils.generateRequestId(),consentLanguage,advInfo);

                        try {
                            Intent intent = new Intent(this.getString(R.string.in_gov_uidai_rdservice_face_capture));
                            intent.putExtra(ReqMeta.xorDecode((Object) ""), pidOptions);
                            faceLauncher.launch(intent);
                        } catch (ActivityNotFoundException e) {
                            CryptoUtils.showAlertDialog(this, this.getResources().getString(R.string.title_face_rd_app_not_found_error));
                        }
                    } catch (NoSuchAlgorithmException e) {
                        CryptoUtils.showAlertDialog(this, this.getResources().getString(R.string.msg_exception));
                    }
                }
            });

            cancelButton.setOnClickListener(view -> {
                AnalyticsEvents.logCancelClicked(this, transactionId, signTxnRef);
                showCancelDialog();
            });
            // Re-runs the device check for the current index without changing it. deviceReady is
            // cleared first, so a failed or missing check leaves capture blocked.
            refreshIcon.setOnClickListener(view -> {

                deviceReady = false;
                // In the iris category only index 1 is handled. Any other index leaves the device
                // unready and shows nothing.
                if (deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))) {

                    if (selectedDeviceIndex == 1) {
                        if (isPackageInstalled(getString(R.string.com_mantra_mis100v2_rdservice))) {
                            Intent irisIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_iris_info));
                            irisInfoLauncher.launch(irisIntent);
                        } else {

                            deviceNameView.setText(R.string.title_mantra_iris_mis100v2);
                            showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }
                    }

                } else if (selectedDeviceIndex == 1) {

                    if (isPackageInstalled(getString(R.string.com_scl_rdservice))) {

                        // Index 1 sends the RD service broadcast before querying device info, the
                        // same order as in selectBiometricDevice.
                        sendRdServiceBroadcast();
                        Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        fpIntent.setPackage(getString(R.string.com_scl_rdservice));
                        fingerprintLauncher.launch(fpIntent);
                    } else {

                        deviceNameView.setText(R.string.title_idemia_morpho_l0);
                        showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                    }
                } else if (selectedDeviceIndex == 2) {
                    if (isPackageInstalled(getString(R.string.com_mantra_rdservice))) {
                        Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        fingerprintLauncher.launch(fpIntent);
                    } else {
                        deviceNameView.setText(R.string.title_mantra_fingerprint_mfs100);
                        showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                    }
                } else if (selectedDeviceIndex == 3) {
                    if (isPackageInstalled(getString(R.string.com_evolute_rdservice))) {
                        Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        fingerprintLauncher.launch(fpIntent);
                    } else {
                        deviceNameView.setText(R.string.title_evolute_identi5_l0);
                        showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                    }
                } else if (selectedDeviceIndex == 4) {
                    // Indices 4, 8 and 9 have no package check. A missing handler appears as an
                    // exception from launch, which shows the not-found status instead.
                    try {
                        Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        fingerprintLauncher.launch(fpIntent);
                    } catch (Exception e) {
                        deviceNameView.setText(R.string.title_PB_510);
                        showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                    }
                } else if (selectedDeviceIndex == 5) {
                    if (isPackageInstalled(getString(R.string.co_aratek_asix_gms_rdservice))) {
                        Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        fpIntent.setPackage(getString(R.string.co_aratek_asix_gms_rdservice));
                        fingerprintRdLauncher.launch(fpIntent);
                    } else {
                        deviceNameView.setText(R.string.title_aratek_l0);
                        showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                    }
                } else if (selectedDeviceIndex == 6) {
                    if (isPackageInstalled(getString(R.string.com_idemia_l1rdservice))) {
                        Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        fpIntent.setPackage(getString(R.string.com_idemia_l1rdservice));
                        fingerprintLauncher.launch(fpIntent);
                    } else {
                        deviceNameView.setText(R.string.title_idemia_morpho_l1);
                        showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                    }
                } else if (selectedDeviceIndex == 7) {
                    if (isPackageInstalled(getString(R.string.com_mantra_mfs110_rdservice))) {
                        Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        fingerprintLauncher.launch(fpIntent);
                    } else {
                        deviceNameView.setText(R.string.title_mantra_fingerprint_mfs110);
                        showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                    }
                } else if (selectedDeviceIndex == 8) {
                    try {
                        Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        fingerprintRdLauncher.launch(fpIntent);
                    } catch (Exception e) {
                        deviceNameView.setText(R.string.title_PB_1000);
                        showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                    }
                } else if (selectedDeviceIndex == 9) {
                    try {
                        Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                        fingerprintLauncher.launch(fpIntent);
                    } catch (Exception e) {
                        deviceNameView.setText(R.string.title_acpl_l1);
                        showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                    }
                } else if (selectedDeviceIndex == 10) {
                    // Index 10 is marked ready without any RD query.
                    deviceReady = true;
                    showDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                    deviceNameView.setText(getResources().getString(R.string.title_evolute_identi5_l1));
                }

            });
            // With a network the screen starts in the loading view. Without one it shows the error
            // view with the retry button visible, because isError is true.
            if (NetworkUtils.isNetworkAvailable(this)) {
                updateViewState(1, false, "");
                if (!transactionId.equalsIgnoreCase("")) {
                    checkVersionAndProceed();
                }
            } else {
                updateViewState(3, true, getResources().getString(R.string.msg_connect_to_internet));
            }
        } catch (Exception ex) {
            updateViewState(3, true, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Sends one broadcast with a decoded action, extra and target package. Any failure is shown
     * using the exception's own message.
     */
    private void sendRdServiceBroadcast() {
        try {
            String extraValue = ReqMeta.xorDecode((Object) "");
            Intent intent = new Intent(ReqMeta.xorDecode((Object) ""));
            intent.putExtra(ReqMeta.xorDecode((Object) ""), extraValue);
            intent.setPackage(ReqMeta.xorDecode((Object) ""));
            sendBroadcast(intent);
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(this, e.getMessage());
        }
    }

    // Accessors used by the timer, text watchers and back listener of this screen
    public static CountDownTimer getCountDownTimer(VerifyASPReqAndSign sign) {
        return sign.countDownTimer;
    }

    public static AppCompatButton getOtpButton(VerifyASPReqAndSign sign) {
        return sign.getOtpButton;
    }

    public static String getSignTxnRef(VerifyASPReqAndSign sign) {
        return sign.signTxnRef;
    }

    /**
     * These setters return the value they store, so a caller can assign and use the value in a
     * single expression.
     */
    public static String setAadhaarOrVid(VerifyASPReqAndSign sign, String value) {
        sign.aadhaarOrVid = value;
        return value;
    }

    public static boolean isOtpStartedFlag(VerifyASPReqAndSign sign) {
        return sign.otpStartedFlag;
    }

    public static boolean setOtpStartedFlag(VerifyASPReqAndSign sign, boolean value) {
        sign.otpStartedFlag = value;
        return value;
    }

    public static String getTransactionId(VerifyASPReqAndSign sign) {
        return sign.transactionId;
    }

    public static boolean isOtpInputFlag(VerifyASPReqAndSign sign) {
        return sign.otpInputFlag;
    }

    public static boolean setOtpInputFlag(VerifyASPReqAndSign sign, boolean value) {
        sign.otpInputFlag = value;
        return value;
    }

    /**
     * Copies the server's request details into the fields that drive every later step, then sets
     * the visible sections. The parseInt below throws on a non-numeric retry count, and the
     * caller's catch turns that into an error finish.
     */
    private void populateRequestInfo(ResponseEnvelope requestInfo) {
        aspNameView.setText(requestInfo.getResponse().getAspName());
        aspIdView.setText(requestInfo.getResponse().getAspId());
        txnIdView.setText(requestInfo.getResponse().getTransactionId());
        deviceCategory = requestInfo.getResponse().getAuthMode();
        aadhaarLastFour = requestInfo.getResponse().getAadhaarNumber();
        signTxnRef = requestInfo.getResponse().getSignTxnRef();
        totpMode = requestInfo.getResponse().getOtpMode();
        String analyticsValue = requestInfo.getResponse().getAnalyticsSetting();
        analyticsSetting = analyticsValue;
        // Only a matching setting enables tracking. This method never disables it.
        if (analyticsValue != null && analyticsValue.equalsIgnoreCase("")) {
            AnalyticsTracker.setTrackingEnabled(true);
        }
        if (requestInfo.getResponse().getMaxRetryCount() != null) {
            retryCount = Integer.parseInt(requestInfo.getResponse().getMaxRetryCount());
        }
        if (requestInfo.getResponse().getAuditLog() != null) {
            auditLog = requestInfo.getResponse().getAuditLog();
        }
        // The mode row's visibility is decided from the server's totpMode before the radio
        // selection below overwrites the field.
        if (totpMode.equalsIgnoreCase("")) {
            otpModeLayout.setVisibility(View.VISIBLE);
        }
        // The checked radio button decides the initial state: totpMode and which of the OTP and
        // TOTP inputs is visible.
        if (otpModeGroup.getCheckedRadioButtonId() == R.id.rb_vsri_otp) {
            totpMode = "";
            totpLayout.setVisibility(View.GONE);
            aadhaarOtpLayout.setVisibility(View.VISIBLE);
        } else {
            totpMode = "";
            totpLayout.setVisibility(View.VISIBLE);
            aadhaarOtpLayout.setVisibility(View.GONE);
        }
        String presetAadhaar = aadhaarLastFour;
        // A server-supplied number hides manual entry and shows only the last-four text.
        // aadhaarOrVid is reset in both branches.
        if (presetAadhaar != null && !presetAadhaar.equalsIgnoreCase("")) {
            aadhaarNoHeader.setVisibility(View.VISIBLE);
            aadhaarLastFourView.setVisibility(View.VISIBLE);
            aadhaarInputLayout.setVisibility(View.GONE);
            aadhaarHelperView.setVisibility(View.GONE);
            aadhaarLastFourView.setText(String.format(getResources()
                    .getString(R.string.title_aadhaar_4_digits_value), requestInfo.getResponse().getAadhaarLastFourDigits()));
            aadhaarOrVid = "";
        } else {
            aadhaarNoHeader.setVisibility(View.GONE);
            aadhaarLastFourView.setVisibility(View.GONE);
            aadhaarInputLayout.setVisibility(View.VISIBLE);
            aadhaarHelperView.setVisibility(View.VISIBLE);
            aadhaarOrVid = "";
        }
        // Picks exactly one of the OTP, face and fingerprint sections from deviceCategory. The
        // fingerprint section is the fallback when either of the first two comparisons matches.
        if (!deviceCategory.equalsIgnoreCase("") && !deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))) {
            if (deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))) {
                otpLayout.setVisibility(View.VISIBLE);
                fingerprintLayout.setVisibility(View.GONE);
                faceAuthLayout.setVisibility(View.GONE);
                AnalyticsEvents.logOtpAuthShown(this, transactionId, signTxnRef);
                AnalyticsEvents.logOtpInputShown(this, transactionId, signTxnRef);
            } else {
                otpLayout.setVisibility(View.GONE);
                fingerprintLayout.setVisibility(View.GONE);
                faceAuthLayout.setVisibility(View.VISIBLE);
            }
        } else {
            fingerprintLayout.setVisibility(View.VISIBLE);
            otpLayout.setVisibility(View.GONE);
            faceAuthLayout.setVisibility(View.GONE);
        }
        if (deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))) {
            deviceInfoTitle.setText(ReqMeta.xorDecode((Object) ""));
        } else if (deviceCategory.equalsIgnoreCase("")) {
            deviceInfoTitle.setText(R.string.title_fingerprint_devices);
        }
        // For a prefilled request the disabled field shows the formatted last-four text. This
        // setText also reaches the AadhaarOrVidTextWatcher attached in onCreate.
        if (isAadhaarPrefilled) {
            aadhaarEditText.setText(String.format(getResources()
                    .getString(R.string.title_aadhaar_4_digits_value), requestInfo.getResponse().getAadhaarLastFourDigits()));
        }
        AnalyticsEvents.logRequestInfoShown(this, transactionId, signTxnRef);
    }

    /**
     * Shows a non-cancelable dialog with the given message. ColorDrawable(0) is fully transparent,
     * so only the inflated layout is drawn. OK finishes in the way chosen by actionType, and an
     * unmatched type only closes the dialog.
     */
    private void showAlertDialog( Activity activity, String message, String actionType) {
        try {
            View alertMsgField = LayoutInflater.from(activity).inflate(R.layout.dialog_alert_message, null);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setView(alertMsgField);
            TextView msg = alertMsgField.findViewById(R.id.tv_alert_msg);
            AppCompatButton btnOk = alertMsgField.findViewById(R.id.btn_dialog_ok);
            msg.setText(message);
            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            alertDialog.setCancelable(false);
            alertDialog.show();
            btnOk.setOnClickListener(v -> {
                alertDialog.dismiss();
                if (actionType.equalsIgnoreCase("")) {
                    finishWithResult("", "", this.getResources().getString(R.string.msg_exception));
                } else if (actionType.equalsIgnoreCase("")) {
                    finishWithResult(signedDocumentId, "", "");
                } else if (actionType.equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))) {
                    // The cancel outcome returns the server's signedDocumentId together with a
                    // decoded error code and the user-cancelled message.
                    finishWithResult(signedDocumentId, ReqMeta.xorDecode((Object) ""), getString(R.string.user_cancelled_the_esign_process));
                }
            });
            btnOk.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        } catch (Exception ex) {
            // If building the dialog fails, the message is still shown as a long Toast.
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Parse the face-auth XML response from the RD service and extract all fields.
     */
    private void parseFaceAuthResponse(String responseXml) {
        try {
            // A null document or a non-blank value at the first XPath counts as a failed face
            // capture, and nothing is stored.
            Document document = CryptoUtils.parseSecureXml(responseXml);
            XPath xPath = XPathFactory.newInstance().newXPath();
            if (document == null) {
                CryptoUtils.showAlertDialog(this,
                        getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
                return;
            }
            String fidelity = CryptoUtils.evaluateXPath(xPath, "", document);
            if (fidelity != null && !fidelity.equalsIgnoreCase("")) {
                CryptoUtils.showAlertDialog(this,
                        getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
                return;
            }
            // The six values and three node strings replace those from any earlier capture. The
            // signing task below reads them through the instance fields.
            pidDataFive = CryptoUtils.evaluateXPath(xPath, "", document);
            pidDataSeven = CryptoUtils.evaluateXPath(xPath, "", document);
            pidDataFour = CryptoUtils.evaluateXPath(xPath, "", document);
            pidDataEight = CryptoUtils.evaluateXPath(xPath, "", document);
            pidDataNine = CryptoUtils.evaluateXPath(xPath, "", document);
            pidDataSix = CryptoUtils.evaluateXPath(xPath, "", document);
            pidSkeyXml = CryptoUtils.nodeToString(document, ReqMeta.xorDecode((Object) ""));
            pidHmacXml = CryptoUtils.nodeToString(document, ReqMeta.xorDecode((Object) ""));
            pidDataXml = CryptoUtils.nodeToString(document, ReqMeta.xorDecode((Object) ""));
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                handler.postDelayed(() -> {
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        String alternateOtp = totpMode.equalsIgnoreCase("") ? Objects.requireNonNull(totpEditText.getText()).toString() : Objects.requireNonNull(aadhaarOtpEditText.getText()).toString();
                        String sKey64;
                        String pidData64;
                        String pidDataVerifier64;
                        String totpFlag;
                        // Same branch as in the sign button: a deviceCategory that matches the OTP
                        // literal rebuilds the PID locally, and any other value Base64-encodes the
                        // captured nodes just stored.
                        if (deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))) {
                            String timestamp = CryptoUtils.currentTimestamp();
                            String plainPidData = ReqMeta.xorDecode((Object) "") + alternateOtp + ReqMeta.xorDecode((Object) "");
                            String certExpiry = CryptoUtils.getCertificateExpiry(this, AppConstants.certificatePath);
                            byte[] aesKeyOnly = CryptoUtils.generateSecretKey();
                            byte[] rsaEncryptedKey = CryptoUtils.encryptWithPublicKey(aesKeyOnly, this, AppConstants.certificatePath);
                            String sData = new String(Base64.encode(rsaEncryptedKey), StandardCharsets.UTF_8);
                            byte[] baseBytes = (ReqMeta.xorDecode((Object) "") + timestamp + ReqMeta.xorDecode((Object) "") + plainPidData + ReqMeta.xorDecode((Object) "")).getBytes();
                            byte[] encryptedPacked = CryptoUtils.encryptAndPack(baseBytes, aesKeyOnly, timestamp);
                            String hData = new String(Base64.encode(encryptedPacked));
                            byte[] pidHash = CryptoUtils.digestBytes(baseBytes);
                            byte[] iv = CryptoUtils.toIvBytes(timestamp);
                            byte[] aad = CryptoUtils.toAadBytes(timestamp);
                            byte[] hmacResult = CryptoUtils.aesGcmProcess(true, aesKeyOnly, iv, aad, pidHash);
                            String encodedHmac = new String(Base64.encode(hmacResult));
                            String xmlSkey = ReqMeta.xorDecode((Object) "") + certExpiry + ReqMeta.xorDecode((Object) "") + sData + ReqMeta.xorDecode((Object) "");
                            String pidData = ReqMeta.xorDecode((Object) "") + hData + ReqMeta.xorDecode((Object) "");
                            String pidDataVerifier = ReqMeta.xorDecode((Object) "") + encodedHmac + ReqMeta.xorDecode((Object) "");
                            sKey64 = new String(Base64.encode(xmlSkey.getBytes(StandardCharsets.UTF_8)));
                            pidData64 = new String(Base64.encode(pidData.getBytes(StandardCharsets.UTF_8)));
                            pidDataVerifier64 = new String(Base64.encode(pidDataVerifier.getBytes(StandardCharsets.UTF_8)));

                            totpFlag = totpMode.equalsIgnoreCase("") ? ReqMeta.xorDecode((Object) "") : "";
                            eSignTxnId = totpMode.equalsIgnoreCase("") ? UUID.randomUUID().toString().replace(ReqMeta.xorDecode((Object) ""), "") : eSignTxnId;

                            pidDataSeven = "";
                            pidDataFour = "";
                            pidDataFive = "";
                            pidDataEight = "";
                            pidDataNine = "";
                            pidDataSix = "";
                        } else {

                            sKey64 = new String(Base64.encode(pidSkeyXml.getBytes(StandardCharsets.UTF_8)));
                            pidData64 = new String(Base64.encode(pidDataXml.getBytes(StandardCharsets.UTF_8)));
                            pidDataVerifier64 = new String(Base64.encode(pidHmacXml.getBytes(StandardCharsets.UTF_8)));
                            totpFlag = "";
                        }
                        if (isAadhaarPrefilled) {
                            params.put(ReqMeta.xorDecode((Object) ""), "");
                            params.put(ReqMeta.xorDecode((Object) ""), extraTxnValue);
                        } else {
                            params.put(ReqMeta.xorDecode((Object) ""), aadhaarLastFour.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarEditText.getText()).toString() : aadhaarLastFour);
                            params.put(ReqMeta.xorDecode((Object) ""), "");
                        }
                        params.put(ReqMeta.xorDecode((Object) ""), aadhaarOrVid);
                        params.put(ReqMeta.xorDecode((Object) ""), deviceCategory);
                        params.put(ReqMeta.xorDecode((Object) ""), eSignTxnId);
                        params.put(ReqMeta.xorDecode((Object) ""), consentTextBase64);
                        params.put(ReqMeta.xorDecode((Object) ""), consentLanguage);
                        params.put(ReqMeta.xorDecode((Object) ""), sKey64);
                        params.put(ReqMeta.xorDecode((Object) ""), pidData64);
                        params.put(ReqMeta.xorDecode((Object) ""), pidDataVerifier64);
                        params.put(ReqMeta.xorDecode((Object) ""), signTxnRef);
                        params.put(ReqMeta.xorDecode((Object) ""), pidDataSeven);
                        params.put(ReqMeta.xorDecode((Object) ""), pidDataFour);
                        params.put(ReqMeta.xorDecode((Object) ""), pidDataFive);
                        params.put(ReqMeta.xorDecode((Object) ""), pidDataEight);
                        params.put(ReqMeta.xorDecode((Object) ""), pidDataNine);
                        params.put(ReqMeta.xorDecode((Object) ""), pidDataSix);
                        params.put(ReqMeta.xorDecode((Object) ""), totpFlag);
                        String signResponse = nativeLib.performeSignV2Signing(this, params);
                        PerformSignV2Response performSignResponse = new Persister().read(PerformSignV2Response.class, signResponse);
                        captureRetryCount++;
                        if (performSignResponse != null) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (performSignResponse.getStatus().equalsIgnoreCase("")) {
                                AnalyticsEvents.logSignSuccess(this, transactionId, signTxnRef);
                                signedDocumentId = performSignResponse.getXmlBase64Field();
                                showAlertDialog(this, performSignResponse.getErrorMessage(), "");
                            } else {
                                auditLog = auditLog +String.format(ReqMeta.xorDecode((Object) ""), captureRetryCount, performSignResponse.getErrorMessage() + ReqMeta.xorDecode((Object) ""));
                                signButton.setEnabled(true);
                                CryptoUtils.showAlertDialog(this, performSignResponse.getErrorMessage());
                            }
                        } else {
                            signButton.setEnabled(true);
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        signButton.setEnabled(true);
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                    }
                }, 1000);
            } else {
                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));

            }
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
        }
    }

    /**
     * Cancels the progress dialog shown by the select-device result. Any non-zero position is
     * stored as index 1, and the iris info intent runs only if the RD package is installed.
     */
    private void selectIrisDevice(int position) {
        progressDialog.cancel();
        if (position == 0) {
            CryptoUtils.showAlertDialog(this, getString(R.string.please_select_the_iris_device));
            return;
        }
        this.selectedDeviceIndex = 1;
        if (isPackageInstalled(getString(R.string.com_mantra_mis100v2_rdservice))) {
            Intent irisIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_iris_info));
            irisInfoLauncher.launch(irisIntent);
        } else {
            deviceNameView.setText(R.string.title_mantra_iris_mis100v2);
            showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
        }
    }

    /**
     * The timer exists only after a successful OTP request, hence the null check.
     */
    private void cancelTimer() {
        if(countDownTimer!=null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The only shared place where deviceReady changes apart from the index-10 shortcut. It updates
     * the status text and icon, reveals the device info block, and always shows the message as an
     * alert, even on success.
     */
    private void showDeviceStatus(int deviceStatus, String deviceErrorMsg) {
        if (deviceStatus == 1) {
            deviceReady = true;
            deviceStatusView.setText(R.string.title_connected);
            deviceStatusIcon.setImageResource(R.drawable.ic_device_connected);
        } else {
            deviceReady = false;
            deviceStatusView.setText(R.string.title_not_connected);
            deviceStatusIcon.setImageResource(R.drawable.ic_device_not_connected);
        }
        deviceInfoLayout.setVisibility(View.VISIBLE);

        CryptoUtils.showAlertDialog(this, deviceErrorMsg);

    }


    /**
     * Shows the server's version error. OK calls finish without setResult, so the caller receives
     * the default cancelled result. If the dialog cannot be built, the app settings screen opens
     * and a decoded alert is shown.
     */
    private void showVersionErrorDialog(ValidateVersionEnvelope validateVersionEnvelope, Context context) {
        try {
            View alertMsgField = LayoutInflater.from(this).inflate(R.layout.dialog_alert_message, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(alertMsgField);
            TextView msg = alertMsgField.findViewById(R.id.tv_alert_msg);
            AppCompatButton btnOk = alertMsgField.findViewById(R.id.btn_dialog_ok);
            msg.setText(validateVersionEnvelope.getMeta().getErrorMessage());
            AlertDialog alertDialog = builder.create();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            alertDialog.setCancelable(false);
            alertDialog.show();
            btnOk.setOnClickListener(v -> {
                alertDialog.dismiss();
                finish();
            });
            btnOk.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        } catch (Exception ex) {
            openAppSettings();
            CryptoUtils.showAlertDialog(this, ReqMeta.xorDecode((Object) ""));
        }
    }


    /**
     * Used when the theme already has an action bar, or when setSupportActionBar fails. The back
     * arrow goes to SignBackClickListener instead of the options menu.
     */
    private void setupToolbarBackButton(Toolbar toolbar) {
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(new SignBackClickListener(this));
    }

    /**
     * Type 1 shows only the progress bar, type 2 only the content, and type 3 the error block with
     * its message. The retry button is shown only when isError is true, and any other type changes
     * nothing.
     */
    private void updateViewState(int viewType, boolean isError, String msg) {
        if (viewType == 1) {
            CryptoUtils.setViewsVisible(true, new View[]{progressBar});
            CryptoUtils.setViewsVisible(false, new View[]{scrollView});
            CryptoUtils.setViewsVisible(false, new View[]{errorLayout});
        } else if (viewType == 2) {
            CryptoUtils.setViewsVisible(false, new View[]{progressBar});
            CryptoUtils.setViewsVisible(false, new View[]{errorLayout});
            CryptoUtils.setViewsVisible(true, new View[]{scrollView});
        } else if (viewType == 3) {
            CryptoUtils.setViewsVisible(false, new View[]{progressBar});
            CryptoUtils.setViewsVisible(false, new View[]{scrollView});
            CryptoUtils.setViewsVisible(true, new View[]{errorLayout});
            errorMessageView.setText(msg);
            CryptoUtils.setViewsVisible(isError, new View[]{retryButton});
        }
    }

    /**
     * Stores the position as selectedDeviceIndex and starts that device's RD info query. Positions
     * 5 and 8 use the device-info-only launcher, and position 10 is marked ready at once. Position
     * 0 only prompts, and any position above 10 only cancels the progress dialog.
     */
    private void selectBiometricDevice(int position) {
        progressDialog.cancel();
        if (position == 0) {
            CryptoUtils.showAlertDialog(this, getString(R.string.please_select_the_biometric_device));
            return;
        }
        if (position == 1) {
            this.selectedDeviceIndex = 1;
            // A missing RD package shows the device name with a not-connected status, which leaves
            // deviceReady false.
            if (isPackageInstalled(getString(R.string.com_scl_rdservice))) {
                sendRdServiceBroadcast();
                Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fpIntent.setPackage(getString(R.string.com_scl_rdservice));    // rd service apk name
                fingerprintLauncher.launch(fpIntent);
            } else {
                deviceNameView.setText(R.string.title_idemia_morpho_l0);
                showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (position == 2) {
            this.selectedDeviceIndex = 2;
            if (isPackageInstalled(getString(R.string.com_mantra_rdservice))) {
                Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintLauncher.launch(fpIntent);
            } else {
                deviceNameView.setText(R.string.title_mantra_fingerprint_mfs100);
                showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (position == 3) {
            this.selectedDeviceIndex = 3;
            if (isPackageInstalled(getString(R.string.com_evolute_rdservice))) {
                Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintLauncher.launch(fpIntent);
            } else {
                deviceNameView.setText(R.string.title_evolute_identi5_l0);
                showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (position == 4) {
            this.selectedDeviceIndex = 4;
            try {
                Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintLauncher.launch(fpIntent);
            } catch (Exception e) {
                deviceNameView.setText(R.string.title_PB_510);
                showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (position == 5) {
            this.selectedDeviceIndex = 5;
            if (isPackageInstalled(getString(R.string.co_aratek_asix_gms_rdservice))) {
                Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fpIntent.setPackage(getString(R.string.co_aratek_asix_gms_rdservice));
                fingerprintRdLauncher.launch(fpIntent);
            } else {
                deviceNameView.setText(R.string.title_aratek_l0);
                showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (position == 6) {
            this.selectedDeviceIndex = 6;
            if (isPackageInstalled(getString(R.string.com_idemia_l1rdservice))) {
                Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fpIntent.setPackage(getString(R.string.com_idemia_l1rdservice));
                fingerprintLauncher.launch(fpIntent);
            } else {
                deviceNameView.setText(R.string.title_idemia_morpho_l1);
                showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (position == 7) {
            this.selectedDeviceIndex = 7;
            if (isPackageInstalled(getString(R.string.com_mantra_mfs110_rdservice))) {
                Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fpIntent.setAction(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintLauncher.launch(fpIntent);
            } else {
                deviceNameView.setText(R.string.title_mantra_fingerprint_mfs110);
                showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (position == 8) {
            this.selectedDeviceIndex = 8;
            try {
                Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintRdLauncher.launch(fpIntent);
            } catch (Exception e) {
                deviceNameView.setText(R.string.title_PB_1000);
                showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (position == 9) {
            this.selectedDeviceIndex = 9;
            try {
                Intent fpIntent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintLauncher.launch(fpIntent);
            } catch (Exception e) {
                deviceNameView.setText(R.string.title_acpl_l1);
                showDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (position == 10) {
            this.selectedDeviceIndex = 10;
            showDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
            deviceNameView.setText(getResources().getString(R.string.title_evolute_identi5_l1));
            deviceReady = true;
        }
    }

    /**
     * Returns the three values under decoded keys. Result code 1 is Activity.RESULT_FIRST_USER,
     * not RESULT_OK, so callers must test for 1.
     */
    private void finishWithResult(String result, String errorCode, String errorMsg) {
        Intent intent = new Intent();
        intent.putExtra(ReqMeta.xorDecode((Object) ""), result);
        intent.putExtra(ReqMeta.xorDecode((Object) ""), errorCode);
        intent.putExtra(ReqMeta.xorDecode((Object) ""), errorMsg);
        setResult(1, intent);
        finish();
    }


    /**
     * Opens the settings screen for this package. If the first intent has no handler, a second
     * decoded intent is tried.
     */
    private void openAppSettings() {
        String packageName = getPackageName();
        try {
            Intent intent = new Intent(ReqMeta.xorDecode((Object) ""), Uri.parse(ReqMeta.xorDecode((Object) "") + packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent2 = new Intent(ReqMeta.xorDecode((Object) ""), Uri.parse(ReqMeta.xorDecode((Object) "") + packageName));
            startActivity(intent2);
        }
    }


    /**
     * Parses the RD service info and the device info. A matching status then requires the expected
     * model substring for the chosen index, checking the provider instead for index 3. A matching
     * device is marked ready, and a wrong one gets the different-device status.
     */
    private void verifyFingerprintDevice(int position, String rdServiceInfo, String deviceInfo) {
        try {
            Document document = CryptoUtils.parseSecureXml(rdServiceInfo);
            Document deviceDocument = CryptoUtils.parseSecureXml(deviceInfo);
            XPath xPath = XPathFactory.newInstance().newXPath();
            if (document != null && deviceDocument != null) {
                String status = CryptoUtils.evaluateXPath(xPath, ReqMeta.xorDecode((Object) ""), document);
                String statusInfo = CryptoUtils.evaluateXPath(xPath, ReqMeta.xorDecode((Object) ""), document);
                String modelInfo = CryptoUtils.evaluateXPath(xPath, "", deviceDocument);
                String providerInfo = CryptoUtils.evaluateXPath(xPath, ReqMeta.xorDecode((Object) ""), deviceDocument);
                // When the RD status does not match, the service's own status text is shown and
                // the device is marked not connected.
                if (status.equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))) {
                    if (position == 1 && modelInfo.contains(ReqMeta.xorDecode((Object) ""))) {
                        deviceNameView.setText(getResources().getString(R.string.title_idemia_morpho_l0));
                    } else if (position == 2 && modelInfo.contains(ReqMeta.xorDecode((Object) ""))) {
                        deviceNameView.setText(getResources().getString(R.string.title_mantra_fingerprint_mfs100));
                    } else if (position == 3 && providerInfo.contains(ReqMeta.xorDecode((Object) ""))) {
                        deviceNameView.setText(getResources().getString(R.string.title_evolute_identi5_l0));
                    } else if (position == 4 && modelInfo.contains(ReqMeta.xorDecode((Object) ""))) {
                        deviceNameView.setText(getResources().getString(R.string.title_PB_510));
                    } else if (position == 6 && modelInfo.contains(ReqMeta.xorDecode((Object) ""))) {
                        deviceNameView.setText(getResources().getString(R.string.title_idemia_morpho_l1));
                    } else if (position == 7 && modelInfo.contains(ReqMeta.xorDecode((Object) ""))) {
                        deviceNameView.setText(getResources().getString(R.string.title_mantra_fingerprint_mfs110));
                    } else {
                        // Indexes 5, 8 and 10 never reach this method from the launchers, so any
                        // index other than 9 that fails the checks above ends here as a different
                        // device.
                        if (position != 9 || !modelInfo.contains(ReqMeta.xorDecode((Object) ""))) {
                            showDeviceStatus(0, getResources().getString(R.string.title_device_different_error));
                            return;
                        }
                        deviceNameView.setText(getResources().getString(R.string.title_acpl_l1));
                    }
                    showDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                    return;
                }
                showDeviceStatus(0, statusInfo);
                return;
            }
            CryptoUtils.showAlertDialog(this, ReqMeta.xorDecode((Object) ""));
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(this, ReqMeta.xorDecode((Object) ""));
        }
    }


    /**
     * Model-only check used for positions 5 and 8. A null XPath result throws and is reported
     * through the catch with the fingerprint failure text.
     */
    private void verifyDeviceType(int position, String deviceInfo) {
        try {
            Document document = CryptoUtils.parseSecureXml(deviceInfo);
            XPath xPath = XPathFactory.newInstance().newXPath();
            if (document != null) {
                String modelInfo = CryptoUtils.evaluateXPath(xPath, "", document);
                if (position == 5 && modelInfo.contains(ReqMeta.xorDecode((Object) ""))) {
                    deviceNameView.setText(R.string.title_aratek_l0);
                    showDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                } else if (position == 8 && modelInfo.contains(ReqMeta.xorDecode((Object) ""))) {
                    deviceNameView.setText(R.string.title_PB_1000);
                    showDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                } else {
                    showDeviceStatus(0, getResources().getString(R.string.title_device_different_error));
                }
            } else {
                CryptoUtils.showAlertDialog(this, ReqMeta.xorDecode((Object) ""));
            }
        } catch (Exception ex) {
            CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
        }
    }


    /**
     * Device and registration errors are honoured only for index 1. After that the PID XML must
     * parse and carry no error code, and its fields are stored before the same signing task runs.
     */
    private void processFingerprintCapture(int position, String pidXml, String deviceError, String registrationError) {
        try {
            if (position == 1 && deviceError != null && !deviceError.equalsIgnoreCase("")) {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this,
                        getString(R.string.unable_to_find_the_device_please_disconnect_and_connect_the_device_again));
                return;
            }
            if (position == 1 && registrationError != null && !registrationError.equalsIgnoreCase("")) {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this,
                        getString(R.string.device_registration_failed_please_disconnect_and_connect_the_device_again));
                return;
            }
            try {
                Document document = CryptoUtils.parseSecureXml(pidXml);
                XPath xPath = XPathFactory.newInstance().newXPath();
                if (document == null) {
                    signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
                    return;
                }
                String errorCode = CryptoUtils.evaluateXPath(xPath, "", document);
                if (errorCode != null && !errorCode.equalsIgnoreCase("")) {
                    signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
                    return;
                }
                pidDataFive = CryptoUtils.evaluateXPath(xPath, "", document);
                pidDataSeven = CryptoUtils.evaluateXPath(xPath, "", document);
                pidDataFour = CryptoUtils.evaluateXPath(xPath, "", document);
                pidDataEight = CryptoUtils.evaluateXPath(xPath, "", document);
                pidDataNine = CryptoUtils.evaluateXPath(xPath, "", document);
                pidDataSix = CryptoUtils.evaluateXPath(xPath, "", document);
                pidSkeyXml = CryptoUtils.nodeToString(document, ReqMeta.xorDecode((Object) ""));
                pidHmacXml = CryptoUtils.nodeToString(document, ReqMeta.xorDecode((Object) ""));
                pidDataXml = CryptoUtils.nodeToString(document, ReqMeta.xorDecode((Object) ""));
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    handler.postDelayed(() -> {
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            String alternateOtp = totpMode.equalsIgnoreCase("") ? Objects.requireNonNull(totpEditText.getText()).toString() : Objects.requireNonNull(aadhaarOtpEditText.getText()).toString();
                            String sKey64;
                            String pidData64;
                            String pidDataVerifier64;
                            String totpFlag;
                            if (deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))) {
                                String timestamp = CryptoUtils.currentTimestamp();
                                String plainPidData = ReqMeta.xorDecode((Object) "") + alternateOtp + ReqMeta.xorDecode((Object) "");
                                String certExpiry = CryptoUtils.getCertificateExpiry(this, AppConstants.certificatePath);
                                byte[] aesKeyOnly = CryptoUtils.generateSecretKey();
                                byte[] rsaEncryptedKey = CryptoUtils.encryptWithPublicKey(aesKeyOnly, this, AppConstants.certificatePath);
                                String sData = new String(Base64.encode(rsaEncryptedKey), StandardCharsets.UTF_8);
                                byte[] baseBytes = (ReqMeta.xorDecode((Object) "") + timestamp + ReqMeta.xorDecode((Object) "") + plainPidData + ReqMeta.xorDecode((Object) "")).getBytes();
                                byte[] encryptedPacked = CryptoUtils.encryptAndPack(baseBytes, aesKeyOnly, timestamp);
                                String hData = new String(Base64.encode(encryptedPacked));
                                byte[] pidHash = CryptoUtils.digestBytes(baseBytes);
                                byte[] iv = CryptoUtils.toIvBytes(timestamp);
                                byte[] aad = CryptoUtils.toAadBytes(timestamp);
                                byte[] hmacResult = CryptoUtils.aesGcmProcess(true, aesKeyOnly, iv, aad, pidHash);
                                String encodedHmac = new String(Base64.encode(hmacResult));
                                String xmlSkey = ReqMeta.xorDecode((Object) "") + certExpiry + ReqMeta.xorDecode((Object) "") + sData + ReqMeta.xorDecode((Object) "");
                                String pidData = ReqMeta.xorDecode((Object) "") + hData + ReqMeta.xorDecode((Object) "");
                                String pidDataVerifier = ReqMeta.xorDecode((Object) "") + encodedHmac + ReqMeta.xorDecode((Object) "");
                                sKey64 = new String(Base64.encode(xmlSkey.getBytes(StandardCharsets.UTF_8)));
                                pidData64 = new String(Base64.encode(pidData.getBytes(StandardCharsets.UTF_8)));
                                pidDataVerifier64 = new String(Base64.encode(pidDataVerifier.getBytes(StandardCharsets.UTF_8)));

                                totpFlag = totpMode.equalsIgnoreCase("") ? ReqMeta.xorDecode((Object) "") : "";
                                eSignTxnId = totpMode.equalsIgnoreCase("") ? UUID.randomUUID().toString().replace(ReqMeta.xorDecode((Object) ""), "") : eSignTxnId;

                                pidDataSeven = "";
                                pidDataFour = "";
                                pidDataFive = "";
                                pidDataEight = "";
                                pidDataNine = "";
                                pidDataSix = "";
                            } else {
                                sKey64 = new String(Base64.encode(pidSkeyXml.getBytes(StandardCharsets.UTF_8)));
                                pidData64 = new String(Base64.encode(pidDataXml.getBytes(StandardCharsets.UTF_8)));
                                pidDataVerifier64 = new String(Base64.encode(pidHmacXml.getBytes(StandardCharsets.UTF_8)));
                                totpFlag = "";
                            }
                            if (isAadhaarPrefilled) {
                                params.put(ReqMeta.xorDecode((Object) ""), "");
                                params.put(ReqMeta.xorDecode((Object) ""), extraTxnValue);
                            } else {
                                params.put(ReqMeta.xorDecode((Object) ""), aadhaarLastFour.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarEditText.getText()).toString() : aadhaarLastFour);
                                params.put(ReqMeta.xorDecode((Object) ""), "");
                            }
                            params.put(ReqMeta.xorDecode((Object) ""), aadhaarOrVid);
                            params.put(ReqMeta.xorDecode((Object) ""), deviceCategory);
                            params.put(ReqMeta.xorDecode((Object) ""), eSignTxnId);
                            params.put(ReqMeta.xorDecode((Object) ""), consentTextBase64);
                            params.put(ReqMeta.xorDecode((Object) ""), consentLanguage);
                            params.put(ReqMeta.xorDecode((Object) ""), sKey64);
                            params.put(ReqMeta.xorDecode((Object) ""), pidData64);
                            params.put(ReqMeta.xorDecode((Object) ""), pidDataVerifier64);
                            params.put(ReqMeta.xorDecode((Object) ""), signTxnRef);
                            params.put(ReqMeta.xorDecode((Object) ""), pidDataSeven);
                            params.put(ReqMeta.xorDecode((Object) ""), pidDataFour);
                            params.put(ReqMeta.xorDecode((Object) ""), pidDataFive);
                            params.put(ReqMeta.xorDecode((Object) ""), pidDataEight);
                            params.put(ReqMeta.xorDecode((Object) ""), pidDataNine);
                            params.put(ReqMeta.xorDecode((Object) ""), pidDataSix);
                            params.put(ReqMeta.xorDecode((Object) ""), totpFlag);
                            String signResponse = nativeLib.performeSignV2Signing(this, params);
                            PerformSignV2Response performSignResponse = new Persister().read(PerformSignV2Response.class, signResponse);
                            captureRetryCount++;
                            if (performSignResponse != null) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                if (performSignResponse.getStatus().equalsIgnoreCase("")) {
                                    AnalyticsEvents.logSignSuccess(this, transactionId, signTxnRef);
                                    signedDocumentId = performSignResponse.getXmlBase64Field();
                                    showAlertDialog(this, performSignResponse.getErrorMessage(), "");
                                } else {
                                    auditLog = auditLog +String.format(ReqMeta.xorDecode((Object) ""), captureRetryCount, performSignResponse.getErrorMessage() + ReqMeta.xorDecode((Object) ""));
                                    signButton.setEnabled(true);
                                    CryptoUtils.showAlertDialog(this, performSignResponse.getErrorMessage());
                                }
                            } else {
                                signButton.setEnabled(true);
                                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_server_error));
                            }
                        } catch (Exception e) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            signButton.setEnabled(true);
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                        }
                    }, 1000);
                    return;
                }
                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
            } catch (Exception e) {
                signButton.setEnabled(true);
                // The device index is appended straight after the message text. For index 3 the
                // alert ends with the message followed by 3.
                CryptoUtils.showAlertDialog(this,
                        getString(R.string.unable_to_capture_the_fingerprint_please_try_again) + position);
            }
        } catch (Exception e) {
            signButton.setEnabled(true);
            CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
        }
    }



    /**
     * NameNotFoundException is the only failure treated as not installed. Any other exception from
     * the package manager propagates to the caller.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * A theme that already has an action bar cannot take setSupportActionBar, so that bar is
     * hidden and the toolbar is wired by hand. Otherwise the toolbar becomes the support action
     * bar with an up arrow, whose clicks arrive as android.R.id.home.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_verify_signing_req_info);
        if (toolbar == null) return;
        TypedValue typedValue = new TypedValue();
        boolean hasActionBar = this.getTheme().resolveAttribute(androidx.appcompat.R.attr.windowActionBar, typedValue, true) && typedValue.data != 0;

        if (hasActionBar) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            setupToolbarBackButton(toolbar);
        } else {
            try {
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            } catch (Exception e) {
                setupToolbarBackButton(toolbar);
            }
        }

        TextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
        if (toolbarTitle != null) {
            toolbarTitle.setText(R.string.title_vsri_info);
        }

        // The navigation icon is tinted white whichever setup path ran.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        // The status bar uses the theme's statusBarColor when it resolves, and otherwise
        // colorPrimaryDark.
        TypedValue statusBarColorValue = new TypedValue();
        if (this.getTheme().resolveAttribute(android.R.attr.statusBarColor, statusBarColorValue, true)) {
            getWindow().setStatusBarColor(statusBarColorValue.data);
        } else {
            this.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimaryDark, statusBarColorValue, true);
            getWindow().setStatusBarColor(statusBarColorValue.data);
        }
    }


    /**
     * Asks for confirmation. Yes sends the cancel request with the accumulated audit log, and a
     * successful response stores the returned document id and shows a dialog whose OK finishes
     * with the cancel result. No only closes the confirmation.
     */
    public void showCancelDialog() {
        try {
            View alertMsgField = LayoutInflater.from(this).inflate(R.layout.dialog_alert_message_cancel, null);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setView(alertMsgField);
            TextView msg = alertMsgField.findViewById(R.id.tv_alert_msg_cancel);
            AppCompatButton btnYes = alertMsgField.findViewById(R.id.btn_dialog_yes);
            AppCompatButton btnNo = alertMsgField.findViewById(R.id.btn_dialog_no);
            msg.setText(R.string.esign_cancel_error_msg);
            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
            alertDialog.setCancelable(false);
            alertDialog.show();

            btnYes.setOnClickListener(v -> {
                // The log of the attempts so far goes with the cancel request; the screen's own copy is cleared.
                final String cancelAuditLog = this.auditLog;
                this.auditLog = "";
                alertDialog.dismiss();

                        progressDialog.show();
                        progressDialog.setContentView(R.layout.component_progress_dialog);
                        progressDialog.setCancelable(false);

                        handler.postDelayed(() -> {
                            try {
                                // The call receives the audit log captured before the field was
                                // cleared, so attempts recorded after this point start a new log.
                                String response = nativeLib.canceleSignV2Signing(VerifyASPReqAndSign.this, ReqMeta.xorDecode((Object) ""), cancelAuditLog);
                                SignResponseWrapper signResponseWrapper = gson.fromJson(response, SignResponseWrapper.class);
                                if (signResponseWrapper != null) {
                                    progressDialog.dismiss();
                                    // As with the transaction details, a status mismatch and an
                                    // error-code mismatch both finish with the server's error
                                    // message.
                                    if (signResponseWrapper.getMeta().getStatus().equalsIgnoreCase("")) {
                                        if (signResponseWrapper.getMeta().getErrorCode().equalsIgnoreCase("")) {
                                            signedDocumentId = signResponseWrapper.getResponse().getSignedDocumentId();
                                            showAlertDialog(this, ReqMeta.xorDecode((Object) ""), ReqMeta.xorDecode((Object) ""));
                                        } else {
                                            finishWithResult("", "", signResponseWrapper.getMeta().getErrorMessage());
                                        }
                                    } else {
                                        finishWithResult("", "", signResponseWrapper.getMeta().getErrorMessage());
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    finishWithResult("", "", this.getResources().getString(R.string.msg_server_error));
                                }
                            } catch (Exception ex) {
                                finishWithResult("", "", this.getResources().getString(R.string.msg_exception));
                            }
                        }, 1000);


            });

            btnNo.setOnClickListener(v -> alertDialog.dismiss());

            TypedValue typedValue = new TypedValue();
            // The No button uses the theme's colorPrimary, or the app's colorPrimary resource when
            // the attribute does not resolve.
            int primaryColor = this.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, typedValue, true) ? typedValue.data : ContextCompat.getColor(this, R.color.colorPrimary);
            btnYes.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            btnNo.setTextColor(primaryColor);
        } catch (Exception ex) {
            Toast.makeText(this, R.string.esign_cancel_error_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks the iris device ready only when the RD status matches. A mismatch shows an alert
     * without calling showDeviceStatus, so the status views and deviceReady are left unchanged.
     */
    private void verifyIrisDevice(String rdServiceInfo, String deviceInfo) {
        try {
            Document document = CryptoUtils.parseSecureXml(rdServiceInfo);
            Document deviceDocument = CryptoUtils.parseSecureXml(deviceInfo);
            XPath xPath = XPathFactory.newInstance().newXPath();
            if (document != null && deviceDocument != null) {
                if (CryptoUtils.evaluateXPath(xPath, ReqMeta.xorDecode((Object) ""), document)
                        .equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))) {
                    deviceNameView.setText(getResources().getString(R.string.title_mantra_iris_mis100v2));
                    showDeviceStatus(1, getResources().getString(R.string.title_iris_device_ready_for_use));
                    return;
                }
                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_device_different_error));
                return;
            }
            CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_find_the_device_please_try_again));
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_iris_please_try_again));
        }
    }

    /**
     * Same steps as processFingerprintCapture without the device error checks: parse, reject an
     * XML error code, store the capture fields, then run the shared signing task.
     */
    private void processIrisCapture(String pidXml) {
        try {
            Document document = CryptoUtils.parseSecureXml(pidXml);
            XPath xPath = XPathFactory.newInstance().newXPath();
            if (document == null) {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
                return;
            }
            // A non-blank error code at this XPath means the capture failed. The sign button is
            // re-enabled so the user can capture again.
            String errorCode = CryptoUtils.evaluateXPath(xPath, "", document);
            if (errorCode != null && !errorCode.equalsIgnoreCase("")) {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
                return;
            }
            pidDataFive = CryptoUtils.evaluateXPath(xPath, "", document);
            pidDataSeven = CryptoUtils.evaluateXPath(xPath, "", document);
            pidDataFour = CryptoUtils.evaluateXPath(xPath, "", document);
            pidDataEight = CryptoUtils.evaluateXPath(xPath, "", document);
            pidDataNine = CryptoUtils.evaluateXPath(xPath, "", document);
            pidDataSix = CryptoUtils.evaluateXPath(xPath, "", document);
            pidSkeyXml = CryptoUtils.nodeToString(document, ReqMeta.xorDecode((Object) ""));
            pidHmacXml = CryptoUtils.nodeToString(document, ReqMeta.xorDecode((Object) ""));
            pidDataXml = CryptoUtils.nodeToString(document, ReqMeta.xorDecode((Object) ""));
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                handler.postDelayed(() -> {
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        String alternateOtp = totpMode.equalsIgnoreCase("") ? Objects.requireNonNull(totpEditText.getText()).toString() : Objects.requireNonNull(aadhaarOtpEditText.getText()).toString();
                        String sKey64;
                        String pidData64;
                        String pidDataVerifier64;
                        String totpFlag;
                        if (deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode((Object) ""))) {
                            String timestamp = CryptoUtils.currentTimestamp();
                            String plainPidData = ReqMeta.xorDecode((Object) "") + alternateOtp + ReqMeta.xorDecode((Object) "");
                            String certExpiry = CryptoUtils.getCertificateExpiry(this, AppConstants.certificatePath);
                            byte[] aesKeyOnly = CryptoUtils.generateSecretKey();
                            byte[] rsaEncryptedKey = CryptoUtils.encryptWithPublicKey(aesKeyOnly, this, AppConstants.certificatePath);
                            String sData = new String(Base64.encode(rsaEncryptedKey), StandardCharsets.UTF_8);
                            byte[] baseBytes = (ReqMeta.xorDecode((Object) "") + timestamp + ReqMeta.xorDecode((Object) "") + plainPidData + ReqMeta.xorDecode((Object) "")).getBytes();
                            byte[] encryptedPacked = CryptoUtils.encryptAndPack(baseBytes, aesKeyOnly, timestamp);
                            String hData = new String(Base64.encode(encryptedPacked));
                            byte[] pidHash = CryptoUtils.digestBytes(baseBytes);
                            byte[] iv = CryptoUtils.toIvBytes(timestamp);
                            byte[] aad = CryptoUtils.toAadBytes(timestamp);
                            byte[] hmacResult = CryptoUtils.aesGcmProcess(true, aesKeyOnly, iv, aad, pidHash);
                            String encodedHmac = new String(Base64.encode(hmacResult));
                            String xmlSkey = ReqMeta.xorDecode((Object) "") + certExpiry + ReqMeta.xorDecode((Object) "") + sData + ReqMeta.xorDecode((Object) "");
                            String pidData = ReqMeta.xorDecode((Object) "") + hData + ReqMeta.xorDecode((Object) "");
                            String pidDataVerifier = ReqMeta.xorDecode((Object) "") + encodedHmac + ReqMeta.xorDecode((Object) "");
                            sKey64 = new String(Base64.encode(xmlSkey.getBytes(StandardCharsets.UTF_8)));
                            pidData64 = new String(Base64.encode(pidData.getBytes(StandardCharsets.UTF_8)));
                            pidDataVerifier64 = new String(Base64.encode(pidDataVerifier.getBytes(StandardCharsets.UTF_8)));

                            totpFlag = totpMode.equalsIgnoreCase("") ? ReqMeta.xorDecode((Object) "") : "";
                            eSignTxnId = totpMode.equalsIgnoreCase("") ? UUID.randomUUID().toString().replace(ReqMeta.xorDecode((Object) ""), "") : eSignTxnId;

                            pidDataSeven = "";
                            pidDataFour = "";
                            pidDataFive = "";
                            pidDataEight = "";
                            pidDataNine = "";
                            pidDataSix = "";
                        } else {
                            sKey64 = new String(Base64.encode(pidSkeyXml.getBytes(StandardCharsets.UTF_8)));
                            pidData64 = new String(Base64.encode(pidDataXml.getBytes(StandardCharsets.UTF_8)));
                            pidDataVerifier64 = new String(Base64.encode(pidHmacXml.getBytes(StandardCharsets.UTF_8)));
                            totpFlag = "";
                        }
                        if (isAadhaarPrefilled) {
                            params.put(ReqMeta.xorDecode((Object) ""), "");
                            params.put(ReqMeta.xorDecode((Object) ""), extraTxnValue);
                        } else {
                            params.put(ReqMeta.xorDecode((Object) ""), aadhaarLastFour.equalsIgnoreCase("") ? Objects.requireNonNull(aadhaarEditText.getText()).toString() : aadhaarLastFour);
                            params.put(ReqMeta.xorDecode((Object) ""), "");
                        }
                        params.put(ReqMeta.xorDecode((Object) ""), aadhaarOrVid);
                        params.put(ReqMeta.xorDecode((Object) ""), deviceCategory);
                        params.put(ReqMeta.xorDecode((Object) ""), eSignTxnId);
                        params.put(ReqMeta.xorDecode((Object) ""), consentTextBase64);
                        params.put(ReqMeta.xorDecode((Object) ""), consentLanguage);
                        params.put(ReqMeta.xorDecode((Object) ""), sKey64);
                        params.put(ReqMeta.xorDecode((Object) ""), pidData64);
                        params.put(ReqMeta.xorDecode((Object) ""), pidDataVerifier64);
                        params.put(ReqMeta.xorDecode((Object) ""), signTxnRef);
                        params.put(ReqMeta.xorDecode((Object) ""), pidDataSeven);
                        params.put(ReqMeta.xorDecode((Object) ""), pidDataFour);
                        params.put(ReqMeta.xorDecode((Object) ""), pidDataFive);
                        params.put(ReqMeta.xorDecode((Object) ""), pidDataEight);
                        params.put(ReqMeta.xorDecode((Object) ""), pidDataNine);
                        params.put(ReqMeta.xorDecode((Object) ""), pidDataSix);
                        params.put(ReqMeta.xorDecode((Object) ""), totpFlag);
                        String signResponse = nativeLib.performeSignV2Signing(this, params);
                        PerformSignV2Response performSignResponse = new Persister().read(PerformSignV2Response.class, signResponse);
                        captureRetryCount++;
                        if (performSignResponse != null) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (performSignResponse.getStatus().equalsIgnoreCase("")) {
                                AnalyticsEvents.logSignSuccess(this, transactionId, signTxnRef);
                                signedDocumentId = performSignResponse.getXmlBase64Field();
                                showAlertDialog(this, performSignResponse.getErrorMessage(), "");
                            } else {
                                auditLog = auditLog +String.format(ReqMeta.xorDecode((Object) ""), captureRetryCount, performSignResponse.getErrorMessage() + ReqMeta.xorDecode((Object) ""));
                                signButton.setEnabled(true);
                                CryptoUtils.showAlertDialog(this, performSignResponse.getErrorMessage());
                            }
                        } else {
                            signButton.setEnabled(true);
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_server_error));
                        }
                    } catch (Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        signButton.setEnabled(true);
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                    }
                }, 1000);
                return;
            }
            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
        } catch (Exception e) {
            try {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_iris_please_try_again));
            } catch (Exception e1) {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_iris_please_try_again));
            }
        }
    }

    /**
     * Shows the message and, on OK, cancels the signing on the server.
     */
    public void showMessageDialog(Context context, String message) {
        try {
            // Inflate the custom layout
            View alertMessage = LayoutInflater.from(context).inflate(R.layout.dialog_alert_message, null);

            androidx.appcompat.app.AlertDialog.Builder builder =
                    new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setView(alertMessage);

            TextView tvMessage = alertMessage.findViewById(R.id.tv_alert_msg);
            tvMessage.setText(message);

            AppCompatButton btnOk = alertMessage.findViewById(R.id.btn_dialog_ok);

            // Create and show dialog
            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            alertDialog.setCancelable(false);
            alertDialog.show();

            // OK button action
            btnOk.setOnClickListener(v -> {
                alertDialog.dismiss();
                // Unlike the cancel confirmation, this path checks the network first. It sends
                // auditLog as it stands, without clearing it.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);


                    handler.postDelayed(() -> {
                        try {
                            String response = nativeLib.canceleSignV2Signing(
                                    VerifyASPReqAndSign.this,
                                    ReqMeta.xorDecode((Object) ""),
                                    auditLog
                            );
                            SignResponseWrapper signResponseWrapper = gson.fromJson(response, SignResponseWrapper.class);
                            if (signResponseWrapper != null) {
                                progressDialog.dismiss();
                                if (signResponseWrapper.getMeta().getStatus().equalsIgnoreCase("")) {
                                    if (signResponseWrapper.getMeta().getErrorCode().equalsIgnoreCase("")) {
                                        signedDocumentId = signResponseWrapper.getResponse().getSignedDocumentId();
                                        showAlertDialog(this, ReqMeta.xorDecode((Object) ""), ReqMeta.xorDecode((Object) ""));
                                    } else {
                                        finishWithResult("", "", signResponseWrapper.getMeta().getErrorMessage());
                                    }
                                } else {
                                    finishWithResult("", "", signResponseWrapper.getMeta().getErrorMessage());
                                }
                            } else {
                                progressDialog.dismiss();
                                finishWithResult("", "", this.getResources().getString(R.string.msg_server_error));
                            }
                        } catch (Exception ex) {
                            finishWithResult("", "", this.getResources().getString(R.string.msg_exception));
                        }
                    }, 1000);
                } else {
                    CryptoUtils.showAlertDialog(this, this.getResources().getString(R.string.msg_connect_to_internet));
                }
            });

            btnOk.setTextColor(ContextCompat.getColor(context, android.R.color.white));

        } catch (Exception ex) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it opens the same cancel
        // confirmation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super is never called, so back never closes the screen directly. Only the cancel flow or a
     * finishWithResult path ends the activity.
     */
    @Override
    public void onBackPressed() {
        // Show custom dialog for back press
        AnalyticsEvents.logBackPressed(this, transactionId, signTxnRef);
        showCancelDialog();
    }

    /**
     * Binds every widget field used by the listeners and by populateRequestInfo, and creates the
     * styled progress dialog shared by all network calls. onCreate calls it before any listener is
     * attached.
     */
    private void initViews() {


        progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
        progressBar = findViewById(R.id.pb_verify_signing_req_info);
        errorLayout = findViewById(R.id.ll_vsri_error_msg);
        errorMessageView = findViewById(R.id.tv_vsri_error_msg);
        retryButton = findViewById(R.id.btn_vsri_retry);
        refreshIcon = findViewById(R.id.iv_vsri_refresh_device_info);
        scrollView = findViewById(R.id.nsv_verify_signing_req_info);
        aspNameView = findViewById(R.id.tv_vsri_asp_name_result);
        aspIdView = findViewById(R.id.tv_vsri_asp_id_result);
        txnIdView = findViewById(R.id.tv_vsri_txn_id_result);
        deviceNameView = findViewById(R.id.tv_vsri_asp_device_name);
        deviceStatusView = findViewById(R.id.tv_vsri_asp_device_status);
        aadhaarNoHeader = findViewById(R.id.tv_vsri_aadhaar_no_header);
        aadhaarLastFourView = findViewById(R.id.tv_vsri_aadhaar_no);
        aadhaarInputLayout = findViewById(R.id.til_vsri_aadhaar_no);
        aadhaarEditText = findViewById(R.id.tie_vsri_aadhaar_no);
        aadhaarHelperView =  findViewById(R.id.tv_vsri_aadhaar_no_helper);
        otpLayout = findViewById(R.id.ll_vsri_otp);
        fingerprintLayout = findViewById(R.id.ll_vsri_fp);

        faceAuthLayout = findViewById(R.id.ll_vsri_face_auth);


        deviceInfoLayout = findViewById(R.id.ll_vsri_device_info);
        otpSuccessView = findViewById(R.id.tv_vsri_success_aadhaar_otp);
        aadhaarOtpEditText = findViewById(R.id.tie_vsri_aadhaar_otp);
        consentCheckBox = findViewById(R.id.chkbox_vsri_aadhaar_agreement);
        getOtpButton = findViewById(R.id.btn_vsri_get_aadhaar_otp);
        deviceStatusIcon = findViewById(R.id.iv_vsri_asp_device_status);
        selectDeviceView = findViewById(R.id.tie_vsri_select_device);
        deviceInfoTitle = findViewById(R.id.tv_vsri_device_info_title);

        cancelButton = findViewById(R.id.btn_vsri_cancel);
        signButton = findViewById(R.id.btn_vsri_sign);

        otpModeLayout = findViewById(R.id.ll_vsri_otp_mode_selection);
        otpModeGroup = findViewById(R.id.rg_vsri_otp_mode_selection);
        otpRadioButton = findViewById(R.id.rb_vsri_otp);
        totpRadioButton = findViewById(R.id.rb_vsri_totp);
        totpInfoIcon = findViewById(R.id.iv_totp_info);
        totpLayout = findViewById(R.id.til_vsri_totp);
        totpEditText = findViewById(R.id.tie_vsri_totp);
        aadhaarOtpLayout = findViewById(R.id.ll_vsri_aadhaar_otp);
        // Mutually exclusive: toggle OTP/TOTP views via the checked radio button
        otpModeGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            // The totpMode written here is what the sign path reads at submit time. Switching the
            // radio after loading therefore changes which field is validated and sent.
            if (checkedId == R.id.rb_vsri_otp) {
                totpLayout.setVisibility(View.GONE);
                aadhaarOtpLayout.setVisibility(View.VISIBLE);
                totpMode = "";
            } else if (checkedId == R.id.rb_vsri_totp) {
                totpLayout.setVisibility(View.VISIBLE);
                aadhaarOtpLayout.setVisibility(View.GONE);
                totpMode = "";
            }
        });

        // (i) info icon shows info popup
        totpInfoIcon.setOnClickListener(v -> showInfoDialog());

    }

}
