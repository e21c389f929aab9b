/*
 * Drives one signing request from a deep link to biometric capture. onCreate reads the transaction
 * id, ASP id and Aadhaar hint from the launch URI. validateVersion checks the app through
 * NativeLib, then one second later fetches the transaction, which applyEnvelope shows on screen
 * while setting deviceCategory. deviceCategory picks the fingerprint, iris or face path.
 * selectedDeviceType and deviceReady carry state from device selection, through the info launchers
 * and verify methods, to the capture launch. Capture results are parsed by XPath into the capture
 * fields, and back, cancel and the retry-limit dialog all end in cancelSigning.
 */
package com.dalvetix.emudhraesignaar.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;

import com.dalvetix.emudhraesignaar.NativeLib;
import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.crypto.CryptoUtils;
import com.dalvetix.emudhraesignaar.models.PidOptionsBuilder;
import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.dalvetix.emudhraesignaar.models.response.sign.SignResponseWrapper;
import com.dalvetix.emudhraesignaar.models.response.esign.ResponseEnvelope;
import com.dalvetix.emudhraesignaar.models.response.validateversion.ValidateVersionEnvelope;
import com.dalvetix.emudhraesignaar.network.NetworkUtils;
import com.dalvetix.emudhraesignaar.utils.PrefsHelper;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * Single-screen activity whose state lives entirely in its fields. The activity-result launchers
 * are registered in the constructor, and every device, consent and capture reply comes back
 * through them onto the main thread. Most methods read or write the same handful of fields
 * (deviceCategory, selectedDeviceType, deviceReady, the capture fields), so the order in which
 * callbacks fire matters more than the order of the methods below.
 */
public class VerifyASPWebReqAndSign extends AppCompatActivity {

    //#region Variables
    private String aspTransactionId;
    private Button retryButton;
    private LinearLayoutCompat errorMsgLayout;
    private AppCompatTextView deviceStatusText;
    private AppCompatImageView refreshDeviceIcon;
    /**
     * ASP id from the launch URI. It stays at its initial literal when no URI data arrives. When
     * it is non-null and non-empty, hasAspRequest becomes true, and it is passed to
     * geteSignTransactionDetails together with aspTransactionId.
     */
    private String queryAspId = "";
    /**
     * Hint from the launch URI. The sign click compares it, case-insensitively, with the
     * characters from index 8 of a 12-character entry, which are its last four. For example, an
     * entry of 123456789012 gives 9012.
     */
    private String queryAadhaarHint = "";

    /**
     * Filled from the response's getAadhaarNumber in applyEnvelope. A non-null, non-empty value
     * hides the input field and shows only the formatted last four digits.
     */
    private String transactionData = "";
    /**
     * True only when queryAspId was supplied. It disables the Aadhaar input and makes the sign
     * click skip the whole Aadhaar validation block.
     */
    private boolean hasAspRequest = false;

    /**
     * Algorithm name handed to MessageDigest.getInstance in all three sign branches. Every Java
     * platform must support SHA-256, so the NoSuchAlgorithmException handlers around it are not
     * reached on a conforming runtime.
     */
    private final String hashAlgorithm = "SHA-256";
    private AppCompatTextView errorMsgText;
    private LinearLayoutCompat bioLayout;
    private AppCompatTextView aspNameResult;
    private AppCompatTextView aspIdResult;
    private AppCompatTextView txnIdResult;
    private AppCompatImageView deviceStatusIcon;
    private AppCompatTextView aadhaarHeader;
    private AppCompatTextView aadhaarResult;
    private Button signButton;
    private Button cancelButton;
    private String aspNameValue;
    /**
     * Written by the public static setAadhaarNumber and reset by both branches of applyEnvelope.
     * The sign click compares it against a literal and a ReqMeta value to choose between the
     * 12-character and the 16-character length rule.
     */
    private String aadhaarNumber = "";
    private ContentLoadingProgressBar loadingBar;
    /**
     * captureResponseXml through deviceSerial (including aspNameValue) are filled in the same
     * order by parseIrisResult, handleFingerprintResult and parseFaceResult. Whichever capture
     * finished last owns these values.
     */
    private String captureResponseXml;
    private String captureNonce;
    private String captureErrorCode;
    private String captureTimestamp;
    private String captureSessionKey;
    private String transactionRef = "";
    private String captureDataNode;
    private String deviceModel;
    private String deviceSerial;
    /**
     * 0 means no device has been chosen, and the fingerprint sign branch refuses to capture while
     * it is 0. Values 1 to 10 select the fingerprint packages and launchers named in the branch
     * comments. On the iris path, selectIrisDevice forces it to 1 for any non-zero choice.
     */
    private int selectedDeviceType = 0;
    private LinearLayoutCompat deviceInfoLayout;
    private TextInputEditText deviceSelectInput;
    private AppCompatTextView deviceInfoTitle;
    private LinearLayoutCompat faceAuthLayout;
    /**
     * Auth mode copied from the response in applyEnvelope. Its initial value equals the literal
     * that the fingerprint branches compare against, so before applyEnvelope runs, the click
     * handlers take the fingerprint path.
     */
    private String deviceCategory = "";
    private AppCompatCheckBox agreementCheckBox;
    private TextInputLayout aadhaarInputLayout;
    private AppCompatTextView aadhaarHelper;
    private TextInputEditText aadhaarInput;
    /**
     * Created in bindViews, so bindViews must run before anything calls show. Each caller calls
     * show first and then setContentView, so the custom layout replaces the content the dialog
     * builds on first show. setCancelable(false) keeps the dialog up until code dismisses or
     * cancels it.
     */
    private ProgressDialog progressDialog;
    /**
     * Called synchronously from the main thread for the version check, the transaction details and
     * the cancel call. The returned strings are parsed as JSON with gson.
     */
    private final NativeLib nativeLib = new NativeLib();
    private final Gson gson = new Gson();
    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread.
     * The delayed transaction fetch in validateVersion therefore runs where it may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Set from the consent screen result. consentLanguage is passed into the face PID options;
     * consentTextBase64 is only stored in the shown code.
     */
    private String consentLanguage = "";
    private String consentTextBase64 = "";
    /**
     * All launchers are registered in the constructor. The Activity Result API requires
     * registration before the activity reaches STARTED, and a constructor call satisfies that.
     */
    ActivityResultLauncher<Intent> selectDeviceLauncher;
    ActivityResultLauncher<Intent> consentLauncher;
    /**
     * Guards the checkbox listener against its own callback. When the consent result calls
     * setChecked and the state changes, the listener fires again. Seeing this flag set, it clears
     * the flag and returns instead of opening the consent screen a second time.
     */
    private boolean consentPending = false;
    ActivityResultLauncher<Intent> fingerprintInfoLauncher;
    ActivityResultLauncher<Intent> aratekLauncher;
    ActivityResultLauncher<Intent> faceLauncher;
    ActivityResultLauncher<Intent> captureLauncher;
    /**
     * Set to true only by updateDeviceStatus(1, ...) or directly for fingerprint type 10. It is
     * cleared by updateDeviceStatus(0, ...) and by each refresh tap. The fingerprint and iris sign
     * branches refuse to capture while it is false.
     */
    private boolean deviceReady = false;
    /**
     * Extra name under which the PID options travel to fingerprint and iris capture intents. The
     * face intent uses a ReqMeta key instead.
     */
    private final String pidOptionsKey = "PID_OPTIONS";
    ActivityResultLauncher<Intent> irisCaptureLauncher;
    ActivityResultLauncher<Intent> irisInfoLauncher;
    private NestedScrollView scrollView;
    private final String miXPath = "/DeviceInfo/@mi";
    private final String errCodeXPath = "/PidData/Resp/@errCode";
    private final String dpIdXPath = "/PidData/DeviceInfo/@dpId";
    private final String emptyString = "";
    private final String rdsVerXPath = "/PidData/DeviceInfo/@rdsVer";
    private final String dcXPath = "/PidData/DeviceInfo/@dc";
    private final String miXPathDevice = "/PidData/DeviceInfo/@mi";
    private final String mcXPath = "/PidData/DeviceInfo/@mc";
    /**
     * Extra name read from every device-info result bundle, with an empty default when it is
     * absent.
     */
    private final String deviceInfoKey = "DEVICE_INFO";
    private AppCompatTextView deviceNameText;
    /**
     * Limit taken from the response. 0 means no limit, because each sign branch tests
     * maxRetryCount != 0 before comparing. With a limit of 3, the retry dialog appears once
     * captureRetryCount equals 3.
     */
    private int maxRetryCount = 0;
    private int captureRetryCount = 0;
    /**
     * Value from the response, sent to canceleSignV2Signing. It is overwritten only when the
     * response carries a non-null value. Back and the cancel button clear it before cancelling;
     * the retry-limit dialog does not.
     */
    private String auditLog = "";
    //#endregion

    public VerifyASPWebReqAndSign() {
        // Device picked in the device selection screen
        selectDeviceLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only RESULT_OK replies are handled, so backing out of the device list leaves the
            // current selection and status untouched.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    String deviceName = data.getStringExtra(ReqMeta.xorDecode(""));
                    selectedDeviceType = data.getIntExtra(ReqMeta.xorDecode(""), 0);
                    // A missing name resets the type to 0 and restores the placeholder text, so
                    // the next sign tap asks the user to select a device.
                    if (deviceName != null) {
                        deviceSelectInput.setText(String.format(deviceName));
                    } else {
                        selectedDeviceType = 0;
                        deviceSelectInput.setText(getResources().getString(R.string.title_select_device));
                    }
                    // This progress dialog is closed by progressDialog.cancel() at the start of
                    // selectDeviceByIndex or selectIrisDevice, which run after the 1000 ms delay
                    // below.
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                    // deviceCategory chooses the follow-up. On the fingerprint literal the chosen
                    // index goes to selectDeviceByIndex; any other category goes to
                    // selectIrisDevice.
                    if (deviceCategory.equalsIgnoreCase("")) {
                        new Handler().postDelayed(() -> selectDeviceByIndex(selectedDeviceType), 1000L);
                        return;
                    }
                    new Handler().postDelayed(() -> selectIrisDevice(selectedDeviceType), 1000L);
                }
            }
        });

        // An OK reply must carry data, since requireNonNull throws otherwise. The language and
        // Base64 text are stored and the box is ticked. A cancelled reply unticks the box, so
        // consent only stays checked after the consent screen returns OK.
        consentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                consentLanguage = Objects.requireNonNull(data).getStringExtra(ReqMeta.xorDecode(""));
                consentTextBase64 = data.getStringExtra(ReqMeta.xorDecode(""));
                agreementCheckBox.setChecked(true);
            }
            if (result.getResultCode() == Activity.RESULT_CANCELED) {
                agreementCheckBox.setChecked(false);
            }
        });

        // Fingerprint info reply. The device info comes under DEVICE_INFO and the RD service info
        // under a ReqMeta key, both defaulting to empty. Both go to verifyFingerprintDevice with
        // the current selectedDeviceType. A missing intent or any exception shows the verify-error
        // dialog.
        fingerprintInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                try {
                    if (data == null) {
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String deviceInfo = extras.getString(deviceInfoKey, "");
                        String rdServiceInfo = extras.getString(ReqMeta.xorDecode(""), "");
                        verifyFingerprintDevice(selectedDeviceType, rdServiceInfo, deviceInfo);
                    }
                } catch (Exception e) {
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                }
            }
        });

        // Info reply used for types 5 and 8. Only DEVICE_INFO is read, and verifyDeviceType checks
        // the model. Unlike the other info launchers, an exception here also re-enables the sign
        // button.
        aratekLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                try {
                    if (data == null) {
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String deviceInfo = extras.getString(deviceInfoKey, "");
                        verifyDeviceType(selectedDeviceType, deviceInfo);
                    }
                } catch (Exception e) {
                    signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_fp_devices));
                }
            }
        });

        // Face capture reply. A single XML extra is handed to parseFaceResult. A missing intent
        // gets the face-specific message, and any exception gets the generic msg_exception text.
        faceLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                try {
                    if (data == null) {
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        parseFaceResult(extras.getString(ReqMeta.xorDecode("")));
                    }
                } catch (Exception e) {
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                }
            }
        });

        // Fingerprint capture reply carrying the PID XML and two optional extras. Errors re-enable
        // the sign button so the user can try capturing again.
        captureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                try {
                    if (data == null) {
                        signButton.setEnabled(true);
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_fp_devices));
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String pidData = extras.getString(ReqMeta.xorDecode(""));
                        String deviceInfo = extras.getString(ReqMeta.xorDecode(""), "");
                        String protocolInfo = extras.getString(ReqMeta.xorDecode(""), "");
                        // The extras are forwarded only when both are non-empty; otherwise both
                        // become blank. With deviceInfo "x" and an empty protocolInfo, for
                        // example, the second call runs, so the type-1 rejections in
                        // handleFingerprintResult never trigger on one extra alone.
                        if (deviceInfo != null && !deviceInfo.equalsIgnoreCase("") && protocolInfo != null
                                && !protocolInfo.equalsIgnoreCase("")) {
                            handleFingerprintResult(selectedDeviceType, pidData, deviceInfo, protocolInfo);
                            return;
                        }
                        handleFingerprintResult(selectedDeviceType, pidData, "", "");
                    }
                } catch (Exception e) {
                    signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_fp_devices));
                }
            }
        });

        // Iris capture reply. The single PID extra goes to parseIrisResult. Failures re-enable the
        // sign button and show the iris capture error.
        irisCaptureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                try {
                    if (data == null) {
                        signButton.setEnabled(true);
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_iris_devices));
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        parseIrisResult(extras.getString(ReqMeta.xorDecode("")));
                    }
                } catch (Exception e) {
                    signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_capture_iris_devices));
                }
            }
        });

        // Iris info reply. The RD service info (ReqMeta key) and DEVICE_INFO go to
        // verifyIrisDevice, which alone decides whether the iris device is marked ready.
        irisInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                try {
                    if (data == null) {
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_iris_devices));
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String deviceInfo = extras.getString(deviceInfoKey, "");
                        verifyIrisDevice(extras.getString(ReqMeta.xorDecode(""), ""), deviceInfo);
                    }
                } catch (Exception e) {
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_error_verify_iris_devices));
                }
            }
        });
    }

    //#region Override Methods
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. Back instead shows the blocking progress dialog and
        // runs cancelSigning, whose result dialog finishes the activity when its button is
        // pressed. auditLog is cleared first, so this cancel sends the cleared value.
        progressDialog.show();
        progressDialog.setContentView(R.layout.component_progress_dialog);
        progressDialog.setCancelable(false);
        auditLog = "";
        cancelSigning();
    }

    /**
     * Reads the launch URI, binds views and wires every listener, then starts validateVersion when
     * the network is up. Any exception along the way shows the step-3 error panel instead of
     * crashing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_asp_web_req_n_sign);

        try {
            Intent launchIntent = getIntent();

            // The ids are read only when the activity was started with a data URI. Without one,
            // aspTransactionId stays null and queryAspId keeps its initial value.
            if (launchIntent != null && launchIntent.getData() != null) {
                Uri receivedUri = launchIntent.getData();
                aspTransactionId = receivedUri.getQueryParameter(ReqMeta.xorDecode(""));
                queryAspId = receivedUri.getQueryParameter(ReqMeta.xorDecode(""));
                queryAadhaarHint = receivedUri.getQueryParameter(ReqMeta.xorDecode(""));
            }

            // getQueryParameter returns null for an absent key, so the null test has to come
            // before equalsIgnoreCase.
            if (queryAspId != null && !queryAspId.equalsIgnoreCase("")) {
                hasAspRequest = true;
            } else {
                hasAspRequest = false;
            }

            // setupToolbar and bindViews must run before the listeners below, because those
            // listeners dereference the view fields that bindViews assigns.
            setupToolbar();
            bindViews();

            // showErrorAndFinish only shows a dialog and returns, so onCreate keeps running. The
            // activity finishes only when the user presses the dialog button.
            if (aspTransactionId == null || aspTransactionId.equalsIgnoreCase("")) {
                showErrorAndFinish(this, ReqMeta.xorDecode(""));
            }

            // Opens SelectFingerprintDevice with an extra chosen by deviceCategory. The selection
            // comes back through selectDeviceLauncher, which starts the device check.
            deviceSelectInput.setOnClickListener(v -> {

                Intent intentDevices = new Intent(this, SelectFingerprintDevice.class);

                if (deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode(""))) {
                    intentDevices.putExtra(ReqMeta.xorDecode(""), ReqMeta.xorDecode(""));
                } else {
                    intentDevices.putExtra(ReqMeta.xorDecode(""), ReqMeta.xorDecode(""));
                }

                selectDeviceLauncher.launch(intentDevices);

            });


            // ASP-supplied requests lock the field; applyEnvelope later puts the formatted last
            // four digits into it.
            aadhaarInput.setEnabled(!hasAspRequest);
            // SignTextWatcher receives this activity. The public static setAadhaarNumber is the
            // hook through which outside code can update aadhaarNumber.
            aadhaarInput.addTextChangedListener(new SignTextWatcher(VerifyASPWebReqAndSign.this));

            // A user tap opens AadhaarConsent and sets consentPending. The programmatic setChecked
            // from consentLauncher then lands in the early return and clears the flag.
            agreementCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (consentPending) {
                    consentPending = false;
                    return;
                }

                consentPending = true;
                Intent consentIntent = new Intent(this, AadhaarConsent.class);
                consentLauncher.launch(consentIntent);
            });

            // Validates input and then launches one of three capture paths chosen by
            // deviceCategory. Each path stops at the first failed check, and the order of the
            // checks decides which message the user sees.
            signButton.setOnClickListener(v -> {

                // requireNonNull fails loudly if the field has no Editable. Trimming makes
                // surrounding spaces not count toward the length rules below.
                String aadhaarEntered = Objects.requireNonNull(aadhaarInput.getText()).toString().trim();

                if (!hasAspRequest) {
                    if (!aadhaarNumber.equalsIgnoreCase("") && aadhaarEntered.isEmpty()) {
                        aadhaarInput.requestFocus();
                        if (aadhaarNumber.equalsIgnoreCase("")) {
                            CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_the_aadhaar_number));
                        } else {
                            CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_the_virtual_id_vid));
                        }
                        return;
                    }

                    // Requires exactly 12 characters. This also guarantees that substring(8) below
                    // is in range and yields the last four: 123456789012 gives 9012.
                    if (aadhaarNumber.equalsIgnoreCase("") && aadhaarEntered.length() != 12) {
                        CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_a_valid_aadhaar_number));
                        return;
                    }

                    // Applies only when a hint came with the URI. The hint must equal the last
                    // four characters of the entry, ignoring case.
                    if (aadhaarNumber.equalsIgnoreCase("") && queryAadhaarHint != null &&
                            !queryAadhaarHint.isEmpty() && !queryAadhaarHint.equalsIgnoreCase(aadhaarEntered.substring(8))) {
                        CryptoUtils.showAlertDialog(this, getString(R.string.the_aadhaar_number_entered_does_not_match_the_one_provided_by_asp));
                        return;
                    }

                    // For the other aadhaarNumber value (a ReqMeta constant) the entry must be 16
                    // characters long instead of 12.
                    if (aadhaarNumber.equalsIgnoreCase(ReqMeta.xorDecode("")) && aadhaarEntered.length() != 16) {
                        CryptoUtils.showAlertDialog(this, getString(R.string.please_enter_a_valid_virtual_id_vid));
                        return;
                    }
                }

                // Fingerprint path. Its checks run in order: retry limit, a device chosen, consent
                // ticked, device ready. Then the PID options are built and the capture intent is
                // launched for the chosen type.
                if (deviceCategory.equalsIgnoreCase("")) {
                    String pidOptions;

                    // Blocks further captures once the counter reaches a non-zero limit. With
                    // maxRetryCount 2 and captureRetryCount 2, showAlertMessage offers to cancel
                    // the request instead.
                    if (maxRetryCount != 0 && captureRetryCount == maxRetryCount) {
                        showAlertMessage(this, new StringBuilder().insert(0, ReqMeta.xorDecode("")).append(maxRetryCount).append(ReqMeta.xorDecode("")).toString());
                        return;
                    }

                    if (selectedDeviceType == 0) {
                        CryptoUtils.showAlertDialog(this, getString(R.string.please_select_the_device_to_capture));
                        return;
                    }

                    if (!agreementCheckBox.isChecked()) {
                        CryptoUtils.showAlertDialog(this, getString(R.string.please_agree_to_the_aadhaar_consent_to_proceed));
                        return;
                    }

                    if (!deviceReady) {
                        CryptoUtils.showAlertDialog(this, getString(R.string.device_is_not_ready_for_capture_please_disconnect_and_connect_fingerprint_device));
                        return;
                    }


                    // The PID options carry the Base64 of a SHA-256 digest over a fixed ReqMeta
                    // value. java.util.Base64 exists only from API 26, so on older devices
                    // encodedValue stays null when it is passed to the builders.
                    String pidHash = ReqMeta.xorDecode("");
                    String extraOption = ReqMeta.xorDecode("");


                    try {
                        MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);

                        byte[] hashBytes = digest.digest(pidHash.getBytes(StandardCharsets.UTF_8));
                        String encodedValue = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            encodedValue = Base64.getEncoder().encodeToString(hashBytes);
                        }

                        String apiType = "";
                        // The stored __APIURLTYPE__ preference selects which of two ReqMeta values
                        // is passed to the builder as apiType. An unset preference yields the
                        // default literal.
                        if (PrefsHelper.getPreference(this, "__APIURLTYPE__", "").equalsIgnoreCase("")) {

                            apiType = ReqMeta.xorDecode("");
                        } else {
                            apiType = ReqMeta.xorDecode("");
                        }

                        // Picks the PID options format by device type. Type 4 uses the FType
                        // builder with extraOption and then removes a ReqMeta substring from the
                        // result. Type 8 uses the basic builder, type 10 the full one, and every
                        // other type the minimal one.
                        switch (selectedDeviceType) {
                            case 4:
                                pidOptions = PidOptionsBuilder.buildPidOptionsWithFType(encodedValue, apiType, extraOption).replace(ReqMeta.xorDecode(""), "");
                                break;

                            case 8:
                                pidOptions = PidOptionsBuilder.buildPidOptionsBasic(encodedValue, apiType);
                                break;

                            case 10:
                                pidOptions = PidOptionsBuilder.buildPidOptionsFull(encodedValue, apiType);
                                break;

                            default:
                                pidOptions = PidOptionsBuilder.buildPidOptionsMinimal(encodedValue, apiType);
                                break;
                        }
                    } catch (NoSuchAlgorithmException e) {
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                        return;
                    }


                    // idemia_1
                    if (selectedDeviceType == 1) {
                        // Type 1 pins the package to com_scl_rdservice, so only that app can
                        // receive the capture action. The other types leave resolution to the
                        // system, which may offer a chooser when several apps handle the action.
                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        intent.setPackage(getString(R.string.com_scl_rdservice));
                        intent.putExtra(pidOptionsKey, pidOptions);
                        captureLauncher.launch(intent);

                    }

                    // mantra_2
                    else if (selectedDeviceType == 2) {
                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        intent.putExtra(pidOptionsKey, pidOptions);
                        captureLauncher.launch(intent);
                    }

                    // evolute_3
                    else if (selectedDeviceType == 3) {
                        // Types 3 and 10 ask PackageManager first. MATCH_DEFAULT_ONLY counts only
                        // activities an implicit startActivity could reach, and an empty list
                        // shows no_rd_service_available instead of launching.
                        try {
                            String action = getString(R.string.in_gov_uidai_rdservice_fp_capture);
                            Intent intent = new Intent(action);
                            List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(
                                    intent, PackageManager.MATCH_DEFAULT_ONLY
                            );
                            if (resolveInfoList.isEmpty()) {
                                CryptoUtils.showAlertDialog(this, getString(R.string.no_rd_service_available));
                                return;
                            }
                            intent.putExtra(pidOptionsKey, pidOptions);
                            captureLauncher.launch(intent);
                        } catch (Exception e) {
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                        }
                    }

                    // pb510_4
                    else if (selectedDeviceType == 4) {
                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        intent.putExtra(pidOptionsKey, pidOptions);
                        captureLauncher.launch(intent);
                    }

                    // aratek_5
                    else if (selectedDeviceType == 5) {
                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        intent.putExtra(pidOptionsKey, pidOptions);
                        captureLauncher.launch(intent);
                    }

                    // idemia_6
                    else if (selectedDeviceType == 6) {
                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        intent.putExtra(pidOptionsKey, pidOptions);
                        captureLauncher.launch(intent);
                    }

                    // mantra_7
                    else if (selectedDeviceType == 7) {
                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        intent.putExtra(pidOptionsKey, pidOptions);
                        captureLauncher.launch(intent);
                    }

                    // pb1000_8
                    else if (selectedDeviceType == 8) {
                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        intent.putExtra(pidOptionsKey, pidOptions);
                        captureLauncher.launch(intent);
                    }
                    // acpl_9
                    else if (selectedDeviceType == 9) {
                        Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_capture));
                        intent.putExtra(pidOptionsKey, pidOptions);
                        captureLauncher.launch(intent);
                    }

                    // evolute_10
                    else if (selectedDeviceType == 10) {

                        try {
                            String action = getString(R.string.in_gov_uidai_rdservice_fp_capture);
                            Intent intent = new Intent(action);

                            List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(
                                    intent, PackageManager.MATCH_DEFAULT_ONLY
                            );

                            if (resolveInfoList.isEmpty()) {
                                CryptoUtils.showAlertDialog(this, getString(R.string.no_rd_service_available));
                                return;
                            }

                            intent.putExtra(pidOptionsKey, pidOptions);
                            captureLauncher.launch(intent);
                        } catch (Exception e) {
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                        }
                    }

                } else if (deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode(""))) {

                    String pidOptions;

                    if (maxRetryCount != 0 && captureRetryCount == maxRetryCount) {
                        showAlertMessage(this, new StringBuilder().insert(0, ReqMeta.xorDecode("")).append(maxRetryCount).append(ReqMeta.xorDecode("")).toString());
                        return;
                    }

                    if (deviceReady) {
                        String pidHash = ReqMeta.xorDecode("");

                        try {


                            MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);
                            byte[] hashBytes = digest.digest(pidHash.getBytes(StandardCharsets.UTF_8));

                            String encodedValue = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                encodedValue = Base64.getEncoder().encodeToString(hashBytes);
                            }

                            String apiType = "";
                            if (PrefsHelper.getPreference(this, "__APIURLTYPE__", "").equalsIgnoreCase("")) {

                                apiType = ReqMeta.xorDecode("");
                            } else {
                                apiType = ReqMeta.xorDecode("");
                            }

                            pidOptions = PidOptionsBuilder.buildPidOptionsWithICount(encodedValue, apiType);

                        } catch (NoSuchAlgorithmException e) {
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_exception));
                            return;
                        }

                        // The action is set after construction, which gives the same intent as
                        // passing the action to the constructor.
                        Intent intent = new Intent();
                        intent.setAction(getString(R.string.in_gov_uidai_rdservice_iris_capture));
                        intent.putExtra(pidOptionsKey, pidOptions);
                        irisCaptureLauncher.launch(intent);

                    } else {
                        CryptoUtils.showAlertDialog(this, getString(R.string.device_is_not_ready_for_capture_please_disconnect_and_connect_fingerprint_device));
                    }

                } else {

                    // Face path. It checks the retry limit and the consent box only, since face
                    // capture needs no selected or ready device. pidOptions starts as the empty
                    // literal, and that value is sent if hashing fails.
                    String pidOptions = "";

                    if (maxRetryCount != 0 && captureRetryCount == maxRetryCount) {
                        showAlertMessage(this, new StringBuilder().insert(0, ReqMeta.xorDecode("")).append(maxRetryCount).append(ReqMeta.xorDecode("")).toString());
                        return;
                    }

                    if (!agreementCheckBox.isChecked()) {
                        CryptoUtils.showAlertDialog(this, getString(R.string.please_agree_to_the_aadhaar_consent_to_proceed));
                        return;
                    }

                    String faceHashSource = ReqMeta.xorDecode("");


                    try {

                        String apiType = "";
                        if (PrefsHelper.getPreference(this, "__APIURLTYPE__", "").equalsIgnoreCase("")) {

                            apiType = ReqMeta.xorDecode("");
                        } else {
                            apiType = ReqMeta.xorDecode("");
                        }

                        MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);//sha-256
                        byte[] hashBytes = digest.digest(faceHashSource.getBytes(StandardCharsets.UTF_8));

                        String encodedValue = null;
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            encodedValue = Base64.getEncoder().encodeToString(hashBytes);
                        }

                        // Each tap gets a fresh request id from CryptoUtils.generateRequestId,
                        // plus the consent language stored by consentLauncher.
                        pidOptions = PidOptionsBuilder.buildPidOptionsWithParams(encodedValue,
                                CryptoUtils.generateRequestId(),
                                consentLanguage, apiType);

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }

                    try {
                        String action = getString(R.string.in_gov_uidai_rdservice_face_capture);
                        Intent intent = new Intent(action);
                        // The face intent uses a ReqMeta extra key rather than pidOptionsKey, so
                        // face options do not travel under PID_OPTIONS.
                        intent.putExtra(ReqMeta.xorDecode(""), pidOptions);
                        faceLauncher.launch(intent);
                    } catch (ActivityNotFoundException anfe) {
                        CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_face_rd_app_not_found_error));
                    }
                }
            });


            // Same cancel sequence as back: a blocking progress dialog, a cleared auditLog, then
            // cancelSigning.
            cancelButton.setOnClickListener(v -> {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
                auditLog = "";
                cancelSigning();
            });


            // Clears deviceReady and repeats the same per-type info request as selectDeviceByIndex
            // and selectIrisDevice. The two mappings are written out separately, so a change to
            // one type's package or launcher has to be made in both places.
            refreshDeviceIcon.setOnClickListener(v -> {

                deviceReady = false;

                // Only type 1 is handled on the iris category; any other value leaves the device
                // not ready.
                if (deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode(""))) {

                    if (selectedDeviceType == 1) {

                        if (isPackageInstalled(getString(R.string.com_mantra_mis100v2_rdservice))) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_iris_info));
                            irisInfoLauncher.launch(intent);
                        } else {
                            deviceNameText.setText(R.string.title_mantra_iris_mis100v2);
                            updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }
                    }

                } else {
                    if (selectedDeviceType == 1) {

                        if (isPackageInstalled(getString(R.string.com_scl_rdservice))) {
                            sendDeviceBroadcast();
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            intent.setPackage(getString(R.string.com_scl_rdservice));
                            fingerprintInfoLauncher.launch(intent);
                        } else {
                            deviceNameText.setText(R.string.title_idemia_morpho_l0);
                            updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }

                    } else if (selectedDeviceType == 2) {

                        if (isPackageInstalled(getString(R.string.com_mantra_rdservice))) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            fingerprintInfoLauncher.launch(intent);
                        } else {
                            deviceNameText.setText(R.string.title_mantra_fingerprint_mfs100);
                            updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }

                    } else if (selectedDeviceType == 3) {

                        if (isPackageInstalled(getString(R.string.com_evolute_rdservice))) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            fingerprintInfoLauncher.launch(intent);
                        } else {
                            deviceNameText.setText(R.string.title_evolute_identi5_l0);
                            updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }

                    } else if (selectedDeviceType == 4) {
                        // Types 4, 8 and 9 skip isPackageInstalled. They rely on launch throwing
                        // ActivityNotFoundException when no app handles the info action, and that
                        // exception shows the not-found status.
                        try {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            fingerprintInfoLauncher.launch(intent);

                        } catch (Exception exception) {
                            deviceNameText.setText(R.string.title_PB_510);
                            updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }

                    } else if (selectedDeviceType == 5) {

                        if (isPackageInstalled(getString(R.string.co_aratek_asix_gms_rdservice))) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            intent.setPackage(getString(R.string.co_aratek_asix_gms_rdservice));
                            aratekLauncher.launch(intent);
                        } else {
                            deviceNameText.setText(R.string.title_aratek_l0);
                            updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }

                    } else if (selectedDeviceType == 6) {

                        if (isPackageInstalled(getString(R.string.com_idemia_l1rdservice))) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            intent.setPackage(getString(R.string.com_idemia_l1rdservice));
                            fingerprintInfoLauncher.launch(intent);
                        } else {
                            deviceNameText.setText(R.string.title_idemia_morpho_l1);
                            updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }

                    } else if (selectedDeviceType == 7) {

                        if (isPackageInstalled(getString(R.string.com_mantra_mfs110_rdservice))) {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            fingerprintInfoLauncher.launch(intent);
                        } else {
                            deviceNameText.setText(R.string.title_mantra_fingerprint_mfs110);
                            updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }

                    } else if (selectedDeviceType == 8) {
                        try {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            aratekLauncher.launch(intent);

                        } catch (Exception exception) {
                            deviceNameText.setText(R.string.title_PB_1000);
                            updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }

                    } else if (selectedDeviceType == 9) {
                        try {
                            Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                            fingerprintInfoLauncher.launch(intent);
                        } catch (Exception exception) {
                            deviceNameText.setText(R.string.title_acpl_l1);
                            updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
                        }

                    } else if (selectedDeviceType == 10) {
                        // Type 10 is marked ready without any info request, so the sign button's
                        // deviceReady check passes straight away.
                        deviceReady = true;
                        updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                        deviceNameText.setText(getResources().getString(R.string.title_evolute_identi5_l1));
                    }
                }
            });


            // Step 1 shows only the loading bar while validateVersion runs. Without a network,
            // step 3 shows the message, and the retry button appears because hasError is true.
            if (NetworkUtils.isNetworkAvailable(this)) {
                setStepVisibility(1, false, "");
                // An empty transaction id skips the version check. The loading bar then stays, and
                // the error dialog raised earlier is what lets the user leave.
                if (!aspTransactionId.equalsIgnoreCase("")) {
                    validateVersion();
                }

            } else {
                setStepVisibility(3, true, this.getResources().getString(R.string.msg_connect_to_internet));
            }

        } catch (Exception e) {
            setStepVisibility(3, true, this.getResources().getString(R.string.msg_exception));
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The toolbar Up arrow goes through onBackPressed, so it cancels the request just as the back
     * key does, before super handles the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //#endregion

    //#region Custom Methods

    private void bindViews() {
        // The progress dialog is created here with the app's dialog style. Every show in the file
        // depends on bindViews having run first.
        progressDialog = new ProgressDialog(this, R.style.dalveTixProgressDialogStyle);
        loadingBar = findViewById(R.id.pb_verify_signing_req_info);
        errorMsgLayout = findViewById(R.id.ll_vsri_error_msg);
        errorMsgText = findViewById(R.id.tv_vsri_error_msg);
        retryButton = findViewById(R.id.btn_vsri_retry);
        refreshDeviceIcon = findViewById(R.id.iv_vsri_refresh_device_info);
        scrollView = findViewById(R.id.nsv_verify_signing_req_info);
        aspNameResult = findViewById(R.id.tv_vsri_asp_name_result);
        aspIdResult = findViewById(R.id.tv_vsri_asp_id_result);
        txnIdResult = findViewById(R.id.tv_vsri_txn_id_result);
        deviceNameText = findViewById(R.id.tv_vsri_asp_device_name);
        deviceStatusText = findViewById(R.id.tv_vsri_asp_device_status);
        deviceStatusIcon = findViewById(R.id.iv_vsri_asp_device_status);
        aadhaarHeader = findViewById(R.id.tv_vsri_aadhaar_no_header);
        aadhaarResult = findViewById(R.id.tv_vsri_aadhaar_no);
        aadhaarInputLayout = findViewById(R.id.til_vsri_aadhaar_no);
        aadhaarInput = findViewById(R.id.tie_vsri_aadhaar_no);
        aadhaarHelper = findViewById(R.id.tv_vsri_aadhaar_no_helper);
        bioLayout = findViewById(R.id.ll_vsri_bio);
        faceAuthLayout = findViewById(R.id.ll_vsriw_face_auth);
        deviceInfoLayout = findViewById(R.id.ll_vsri_device_info);
        deviceSelectInput = findViewById(R.id.tie_vsri_select_device);
        deviceInfoTitle = findViewById(R.id.tv_vsri_w_device_info_title);
        agreementCheckBox = findViewById(R.id.chkbox_vsri_aadhaar_agreement);
        cancelButton = findViewById(R.id.btn_vsri_cancel);
        signButton = findViewById(R.id.btn_vsri_sign);

    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_verify_signing_req_info);
        if (toolbar == null) return;

        // Detect the contextual window action bar attribute
        TypedValue tv = new TypedValue();
        // resolveAttribute reports whether the theme defines windowActionBar, and tv.data is
        // non-zero when that boolean is true. Both must hold before the theme's action bar is
        // treated as present.
        boolean hasWindowActionBar = getTheme().resolveAttribute(androidx.appcompat.R.attr.windowActionBar, tv, true);

        if (hasWindowActionBar && tv.data != 0) {
            // Theme provides a window action bar — hide it if present
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            // Use custom toolbar only
            styleToolbar(toolbar);

        } else {
            // No window action bar — try to set the toolbar as app bar
            try {
                // setSupportActionBar will fail if the window already contains an action bar,
                // so we only call it when allowed.
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            } catch (Exception e) {
                // Fallback — if anything unexpected happens, just style the toolbar view
                styleToolbar(toolbar);
            }
        }

        // Set the custom toolbar title
        AppCompatTextView tvTitle = findViewById(R.id.tv_toolbar_title);
        if (tvTitle != null) tvTitle.setText(R.string.title_vsri_info);

        // Tint the back arrow white
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        // Status bar color
        TypedValue tvStatus = new TypedValue();
        // Uses the theme's statusBarColor when it is defined, and falls back to colorPrimaryDark
        // otherwise. The fallback's lookup result is not checked, so tvStatus.data is applied
        // either way.
        if (getTheme().resolveAttribute(android.R.attr.statusBarColor, tvStatus, true)) {
            getWindow().setStatusBarColor(tvStatus.data);
        } else {
            getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimaryDark, tvStatus, true);
            getWindow().setStatusBarColor(tvStatus.data);
        }
    }

    /**
     * Starts an activity with a ReqMeta action and a URI made of a ReqMeta prefix plus this app's
     * package name. If no activity matches, a second action and URI pair is tried.
     */
    private void openAppSettings() {
        String appPackage = getPackageName();
        try {
            startActivity(new Intent(ReqMeta.xorDecode(""), Uri.parse(new StringBuilder().insert(0, ReqMeta.xorDecode("")).append(appPackage).toString())));
        } catch (ActivityNotFoundException ignored) {
            startActivity(new Intent(ReqMeta.xorDecode(""), Uri.parse(new StringBuilder().insert(0, ReqMeta.xorDecode("")).append(appPackage).toString())));
        }
    }

    /**
     * Runs the native version check on the main thread. gson.fromJson returns null for null input,
     * so the raw string is tested before the parsed meta is read. A missing meta throws and lands
     * in the catch, which shows the error and then finishes.
     */
    private void validateVersion() {
        try {
            String validateVersionResponse = nativeLib.validateVersion(this.getApplication(), ReqMeta.xorDecode(""));
            ValidateVersionEnvelope validateVersionEnvelope = gson.fromJson(validateVersionResponse, ValidateVersionEnvelope.class);

            if (validateVersionResponse != null) {
                if (validateVersionEnvelope.getMeta().getErrorCode().equalsIgnoreCase("")) {
                    // The transaction fetch runs one second later on handler, outside this
                    // method's try block. That is why it has its own catch, which turns any
                    // failure, including a bad retry count in applyEnvelope, into the
                    // error-and-finish dialog.
                    handler.postDelayed(() -> {
                        try {
                            String initSignRequest = nativeLib.geteSignTransactionDetails(this, aspTransactionId, queryAspId);
                            ResponseEnvelope initSignReqEnvelope = gson.fromJson(initSignRequest, ResponseEnvelope.class);

                            if (initSignRequest != null) {
                                // Two nested checks must both match their literals before
                                // applyEnvelope runs and step 2 reveals the form. A different
                                // error code shows the server's message; any other status or a
                                // null response shows msg_exception.
                                if (initSignReqEnvelope.getMeta().getStatus().equalsIgnoreCase("")) {
                                    if (initSignReqEnvelope.getMeta().getErrorCode().equalsIgnoreCase("")) {
                                        applyEnvelope(initSignReqEnvelope);
                                        setStepVisibility(2, false, "");
                                    } else {
                                        showErrorAndFinish(this, initSignReqEnvelope.getMeta().getErrorMessage());
                                    }
                                } else {
                                    showErrorAndFinish(this, this.getResources().getString(R.string.msg_exception));
                                }
                            } else {
                                showErrorAndFinish(this, this.getResources().getString(R.string.msg_exception));

                            }
                        } catch (Exception e) {
                            showErrorAndFinish(this, this.getResources().getString(R.string.msg_exception));
                        }

                    }, 1000);
                } else {
                    // A non-matching version error code goes to showVersionDialog, which offers
                    // settings or closes the screen.
                    showVersionDialog(validateVersionEnvelope);
                }
            } else {
                showErrorAndFinish(this, this.getResources().getString(R.string.msg_exception));
            }
        } catch (Exception e) {
            showErrorAndFinish(this, this.getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Cancels through NativeLib with a ReqMeta value and the current auditLog. The progress dialog
     * is dismissed whenever a response is parsed or comes back null. Every outcome ends in
     * showErrorAndFinish, so the screen always closes after the user dismisses the message.
     */
    private void cancelSigning() {

        try {
            String initSignRequest = nativeLib.canceleSignV2Signing(this, ReqMeta.xorDecode(""), auditLog);
            SignResponseWrapper initSignReqEnvelope = gson.fromJson(initSignRequest, SignResponseWrapper.class);
            if (initSignReqEnvelope != null) {
                progressDialog.dismiss();
                // Only a matching status and a matching error code show the fixed ReqMeta message.
                // Every other outcome shows the server's own error message.
                if (initSignReqEnvelope.getMeta().getStatus().equalsIgnoreCase("")) {
                    if (initSignReqEnvelope.getMeta().getErrorCode().equalsIgnoreCase("")) {
                        showErrorAndFinish(this, ReqMeta.xorDecode(""));
                    } else {
                        showErrorAndFinish(this, initSignReqEnvelope.getMeta().getErrorMessage());
                    }
                } else {
                    showErrorAndFinish(this, initSignReqEnvelope.getMeta().getErrorMessage());
                }

            } else {
                progressDialog.dismiss();
                showErrorAndFinish(this, this.getResources().getString(R.string.msg_exception));
            }
        } catch (Exception e) {
            showErrorAndFinish(this, this.getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Parses the iris PID XML with CryptoUtils.parseSecureXml. A null document or a non-empty
     * error code re-enables the sign button and shows the iris error. Otherwise it fills the
     * capture fields in the same order as the fingerprint and face parsers, then opens the
     * blocking progress dialog when online.
     */
    private void parseIrisResult(String result) {
        try {
            Document doc = CryptoUtils.parseSecureXml(result);
            XPath xPath = XPathFactory.newInstance().newXPath();

            if (doc == null) {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_iris_please_try_again));
                return;
            }

            String errCode = CryptoUtils.evaluateXPath(xPath, emptyString, doc);

            if (errCode != null && !errCode.equalsIgnoreCase(emptyString)) {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_iris_please_try_again));
                return;
            }

            this.captureResponseXml = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
            this.captureNonce = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
            this.captureErrorCode = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
            this.aspNameValue = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
            this.captureTimestamp = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
            this.captureSessionKey = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
            this.captureDataNode = CryptoUtils.nodeToString(doc, ReqMeta.xorDecode(""));
            this.deviceModel = CryptoUtils.nodeToString(doc, ReqMeta.xorDecode(""));
            this.deviceSerial = CryptoUtils.nodeToString(doc, ReqMeta.xorDecode(""));

            Log.d(ReqMeta.xorDecode(""), new StringBuilder().insert(0, ReqMeta.xorDecode("")).append(this.deviceSerial).toString());

            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
            } else {
                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
            }

        } catch (Exception e) {
            try {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_iris_please_try_again));
            } catch (Exception exception) {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_iris_please_try_again));
            }
        }
    }

    /**
     * Static so that code holding only the activity instance can set aadhaarNumber. It returns the
     * value it stored, which lets the call be used inline.
     */
    public static String setAadhaarNumber(VerifyASPWebReqAndSign self, String value) {
        self.aadhaarNumber = value;
        return value;
    }

    /**
     * Show a message dialog whose button cancels the signing request when the network is available.
     *
     * @param context       Context in which this message is being shown.
     * @param displayedText Message to be shown.
     */
    public void showAlertMessage(Context context, String displayedText) {

        // Non-cancelable dialog whose button cancels the request when online and otherwise shows
        // the connect-to-internet alert. If inflation or display fails, the text is shown as a
        // long toast and no cancel is offered.
        try {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_alert_message, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setView(dialogView);

            AppCompatTextView msgTV = dialogView.findViewById(R.id.tv_alert_msg);
            msgTV.setText(displayedText);

            builder.setCancelable(false)

                    .setPositiveButton(ReqMeta.xorDecode(""), (dialog, id) -> {
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            progressDialog.show();
                            progressDialog.setContentView(R.layout.component_progress_dialog);
                            progressDialog.setCancelable(false);
                            cancelSigning();
                        } else {
                            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception exception) {
            Toast.makeText(context, displayedText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 1 marks the device ready with the connected icon; any other value marks it not ready. In
     * both cases the device info panel is shown and message appears in a dialog, so each
     * verification result is seen by the user.
     */
    private void updateDeviceStatus(int resultValue, String message) {
        if (resultValue == 1) {
            deviceReady = true;
            deviceStatusText.setText(R.string.title_connected);
            deviceStatusIcon.setImageResource(R.drawable.ic_device_connected);
        } else {
            deviceReady = false;
            deviceStatusText.setText(R.string.title_not_connected);
            deviceStatusIcon.setImageResource(R.drawable.ic_device_not_connected);
        }

        deviceInfoLayout.setVisibility(View.VISIBLE);
        CryptoUtils.showAlertDialog(this, message);
    }

    /**
     * Called one second after a fingerprint selection. It first cancels the progress dialog opened
     * by selectDeviceLauncher, then sends the info request for the chosen index. An index outside
     * 0 to 10 only closes the dialog.
     */
    private void selectDeviceByIndex(int selectedIndex) {
        progressDialog.cancel();

        if (selectedIndex == 0) {
            CryptoUtils.showAlertDialog(this, getString(R.string.please_select_the_biometric_device));
        } else if (selectedIndex == 1) {
            selectedDeviceType = 1;
            // Type 1 first sends a broadcast to com_scl_rdservice and then asks that same package
            // for device info.
            if (isPackageInstalled(getString(R.string.com_scl_rdservice))) {
                sendDeviceBroadcast();
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                intent.setPackage(getString(R.string.com_scl_rdservice));
                fingerprintInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.title_idemia_morpho_l0);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedIndex == 2) {
            selectedDeviceType = 2;
            if (isPackageInstalled(getString(R.string.com_mantra_rdservice))) {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.title_mantra_fingerprint_mfs100);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedIndex == 3) {
            selectedDeviceType = 3;
            if (isPackageInstalled(getString(R.string.com_evolute_rdservice))) {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.title_evolute_identi5_l0);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedIndex == 4) {
            selectedDeviceType = 4;
            try {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintInfoLauncher.launch(intent);

            } catch (Exception exception) {
                deviceNameText.setText(R.string.title_PB_510);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedIndex == 5) {
            selectedDeviceType = 5;
            // Types 5 and 8 use aratekLauncher, whose reply goes to verifyDeviceType instead of
            // verifyFingerprintDevice.
            if (isPackageInstalled(getString(R.string.co_aratek_asix_gms_rdservice))) {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                intent.setPackage(getString(R.string.co_aratek_asix_gms_rdservice));
                aratekLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.title_aratek_l0);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedIndex == 6) {
            selectedDeviceType = 6;
            if (isPackageInstalled(getString(R.string.com_idemia_l1rdservice))) {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                intent.setPackage(getString(R.string.com_idemia_l1rdservice));
                fingerprintInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.title_idemia_morpho_l1);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedIndex == 7) {
            selectedDeviceType = 7;
            if (isPackageInstalled(getString(R.string.com_mantra_mfs110_rdservice))) {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                intent.setAction(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.title_mantra_fingerprint_mfs110);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedIndex == 8) {
            selectedDeviceType = 8;
            try {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                aratekLauncher.launch(intent);

            } catch (Exception exception) {
                deviceNameText.setText(R.string.title_PB_1000);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedIndex == 9) {
            selectedDeviceType = 9;
            try {
                Intent intent = new Intent(getString(R.string.in_gov_uidai_rdservice_fp_info));
                fingerprintInfoLauncher.launch(intent);
            } catch (Exception exception) {
                deviceNameText.setText(R.string.title_acpl_l1);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        } else if (selectedIndex == 10) {
            selectedDeviceType = 10;
            // Type 10 is treated as ready without asking any app, matching the refresh handler.
            deviceReady = true;
            updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
            deviceNameText.setText(getResources().getString(R.string.title_evolute_identi5_l1));
        }
    }

    /**
     * Copies the transaction details into the UI and fields. It must run before the sign and
     * refresh handlers can follow the correct category.
     */
    private void applyEnvelope(ResponseEnvelope initSignReqEnvelope) {
        aspNameResult.setText(initSignReqEnvelope.getResponse().getAspName());
        aspIdResult.setText(initSignReqEnvelope.getResponse().getAspId());
        txnIdResult.setText(initSignReqEnvelope.getResponse().getTransactionId());

        // The auth mode decides both the layout chosen below and every later branch on
        // deviceCategory.
        deviceCategory = initSignReqEnvelope.getResponse().getAuthMode();
        transactionData = initSignReqEnvelope.getResponse().getAadhaarNumber();
        transactionRef = initSignReqEnvelope.getResponse().getSignTxnRef();

        if (initSignReqEnvelope.getResponse().getMaxRetryCount() != null) {
            // Integer.parseInt turns "3" into 3. A non-numeric value throws NumberFormatException,
            // which the caller's catch turns into the error-and-finish dialog.
            maxRetryCount = Integer.parseInt(initSignReqEnvelope.getResponse().getMaxRetryCount());
        }

        if (initSignReqEnvelope.getResponse().getAuditLog() != null)
            auditLog = initSignReqEnvelope.getResponse().getAuditLog();

        // A number held by the transaction replaces the input with a read-only line showing the
        // formatted last four digits; otherwise the input and its helper are shown. aadhaarNumber
        // is reset in both branches.
        if (transactionData != null && !transactionData.equalsIgnoreCase("")) {
            aadhaarHeader.setVisibility(View.VISIBLE);
            aadhaarResult.setVisibility(View.VISIBLE);
            aadhaarInputLayout.setVisibility(View.GONE);
            aadhaarHelper.setVisibility(View.GONE);

            aadhaarResult.setText(String.format(getResources().getString(R.string.title_aadhaar_4_digits_value), initSignReqEnvelope.getResponse().getAadhaarLastFourDigits()));
            aadhaarNumber = "";

        } else {
            aadhaarHeader.setVisibility(View.GONE);
            aadhaarResult.setVisibility(View.GONE);
            aadhaarInputLayout.setVisibility(View.VISIBLE);
            aadhaarHelper.setVisibility(View.VISIBLE);

            aadhaarNumber = "";
        }

        // Any category other than the fingerprint literal and the ReqMeta iris value shows the
        // face layout instead of the biometric device layout.
        if (!deviceCategory.equalsIgnoreCase("") && !deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode(""))) {
            bioLayout.setVisibility(View.GONE);
            faceAuthLayout.setVisibility(View.VISIBLE);
        } else {
            bioLayout.setVisibility(View.VISIBLE);
            faceAuthLayout.setVisibility(View.GONE);
        }

        if (deviceCategory.equalsIgnoreCase(ReqMeta.xorDecode(""))) {
            deviceInfoTitle.setText(ReqMeta.xorDecode(""));
        } else if (deviceCategory.equalsIgnoreCase("")) {
            deviceInfoTitle.setText(R.string.title_fingerprint_devices);
        }

        // ASP-supplied requests put the formatted last four digits into the locked input, so the
        // sign click never validates a field the user cannot edit.
        if (hasAspRequest) {
            aadhaarInput.setText(String.format(getResources().getString(R.string.title_aadhaar_4_digits_value), initSignReqEnvelope.getResponse().getAadhaarLastFourDigits()));
        }
    }

    /**
     * For type 1, a non-empty device or protocol extra rejects the capture with a reconnect
     * message before any parsing. After that it follows the same parse, error-code check and field
     * filling as the iris and face parsers. Every failure re-enables the sign button.
     */
    private void handleFingerprintResult(int type, String pidXml, String deviceInfo, String protocolInfo) {
        try {
            if (type == 1 && deviceInfo != null && !deviceInfo.equalsIgnoreCase("")) {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_find_the_device_please_disconnect_and_connect_the_device_again));
                return;
            }
            if (type == 1 && protocolInfo != null && !protocolInfo.equalsIgnoreCase("")) {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getString(R.string.device_registration_failed_please_disconnect_and_connect_the_device_again));
                return;
            }

            try {
                Document doc = CryptoUtils.parseSecureXml(pidXml);
                XPath xPath = XPathFactory.newInstance().newXPath();

                if (doc == null) {
                    signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
                    return;
                }

                String errCode = CryptoUtils.evaluateXPath(xPath, emptyString, doc);

                // A non-empty error code from the capture XML aborts before any capture field is
                // overwritten, so fields from an earlier capture are kept.
                if (errCode != null && !errCode.equalsIgnoreCase("")) {
                    signButton.setEnabled(true);
                    CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
                    return;
                }

                this.captureResponseXml = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
                this.captureNonce = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
                this.captureErrorCode = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
                this.aspNameValue = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
                this.captureTimestamp = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
                this.captureSessionKey = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
                this.captureDataNode = CryptoUtils.nodeToString(doc, ReqMeta.xorDecode(""));
                this.deviceModel = CryptoUtils.nodeToString(doc, ReqMeta.xorDecode(""));
                this.deviceSerial = CryptoUtils.nodeToString(doc, ReqMeta.xorDecode(""));

                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.component_progress_dialog);
                    progressDialog.setCancelable(false);
                } else {
                    CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
                }
            } catch (Exception e) {
                signButton.setEnabled(true);
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
            }
        } catch (Exception e) {
            signButton.setEnabled(true);
            CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
        }
    }

    /**
     * Sent before the type-1 info request. setPackage limits delivery to receivers in
     * com_scl_rdservice. Any failure is reported with the exception's own message.
     */
    private void sendDeviceBroadcast() {
        try {
            String extraValue = ReqMeta.xorDecode("");
            String action = ReqMeta.xorDecode("");

            Intent intent = new Intent(action);
            intent.putExtra(ReqMeta.xorDecode(""), extraValue);
            intent.setPackage(getString(R.string.com_scl_rdservice));

            sendBroadcast(intent);
        } catch (Exception exception) {
            CryptoUtils.showAlertDialog(this, exception.getMessage());
        }
    }

    /**
     * Static and takes the activity it closes. The dialog cannot be dismissed without pressing its
     * button, which calls finish. The toast fallback only shows the text and does not finish the
     * activity.
     */
    private static void showErrorAndFinish(Activity activity, String displayedMessage) {
        try {
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_alert_message, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);

            AppCompatTextView msgTV = dialogView.findViewById(R.id.tv_alert_msg);
            msgTV.setText(displayedMessage);

            builder.setCancelable(false)
                    .setPositiveButton(ReqMeta.xorDecode(""), (dialog, id) -> activity.finish());
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Toast.makeText(activity, displayedMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which becomes false.
     * On Android 11 and later the lookup only sees packages visible to this app under
     * package-visibility rules.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            PackageManager packageManager = getPackageManager();
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same flow as parseIrisResult but with the face error text. It never touches the sign button,
     * since the face path does not disable it in the shown code.
     */
    private void parseFaceResult(String result) {
        try {
            Document doc = CryptoUtils.parseSecureXml(result);
            XPath xPath = XPathFactory.newInstance().newXPath();

            if (doc == null) {
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
                return;
            }

            String errCode = CryptoUtils.evaluateXPath(xPath, emptyString, doc);

            if (errCode != null && !errCode.equalsIgnoreCase("")) {
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
                return;
            }

            this.captureResponseXml = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
            this.captureNonce = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
            this.captureErrorCode = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
            this.aspNameValue = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
            this.captureTimestamp = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
            this.captureSessionKey = CryptoUtils.evaluateXPath(xPath, emptyString, doc);
            this.captureDataNode = CryptoUtils.nodeToString(doc, ReqMeta.xorDecode(""));
            this.deviceModel = CryptoUtils.nodeToString(doc, ReqMeta.xorDecode(""));
            this.deviceSerial = CryptoUtils.nodeToString(doc, ReqMeta.xorDecode(""));

            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.show();
                progressDialog.setContentView(R.layout.component_progress_dialog);
                progressDialog.setCancelable(false);
            } else {
                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.msg_connect_to_internet));
            }

        } catch (Exception e) {
            CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_complete_the_face_authentication_please_try_again));
        }
    }

    /**
     * Three screen states: 1 shows only the loading bar, 2 only the content scroll view, and 3
     * only the error panel with message. In state 3 the retry button is shown when hasError is
     * true. Other step values change nothing.
     */
    private void setStepVisibility(int step, boolean hasError, String message) {
        if (step == 1) {
            CryptoUtils.setViewsVisible(true, new View[]{loadingBar});
            CryptoUtils.setViewsVisible(false, new View[]{scrollView});
            CryptoUtils.setViewsVisible(false, new View[]{errorMsgLayout});
        } else if (step == 2) {
            CryptoUtils.setViewsVisible(false, new View[]{loadingBar});
            CryptoUtils.setViewsVisible(false, new View[]{errorMsgLayout});
            CryptoUtils.setViewsVisible(true, new View[]{scrollView});
        } else if (step == 3) {
            CryptoUtils.setViewsVisible(false, new View[]{loadingBar});
            CryptoUtils.setViewsVisible(false, new View[]{scrollView});
            CryptoUtils.setViewsVisible(true, new View[]{errorMsgLayout});
            errorMsgText.setText(message);
            CryptoUtils.setViewsVisible(hasError, new View[]{retryButton});
        }
    }

    /**
     * Checks a type 5 or type 8 reply by testing whether the model value contains a ReqMeta
     * marker; a match marks the device ready. Any other type, or no match, marks it not ready with
     * the different-device message. A null model value throws and ends in the capture error
     * dialog.
     */
    private void verifyDeviceType(int type, String deviceInfo) {
        try {
            Document doc = CryptoUtils.parseSecureXml(deviceInfo);
            XPath xPath = XPathFactory.newInstance().newXPath();

            if (doc == null) {
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_find_the_device_please_try_again));
                return;
            }

            String modelInfo = CryptoUtils.evaluateXPath(xPath, emptyString, doc);

            if (type == 5 && modelInfo.contains(ReqMeta.xorDecode(""))) {
                deviceNameText.setText(R.string.title_aratek_l0);
                updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
            } else if (type == 8 && modelInfo.contains(ReqMeta.xorDecode(""))) {
                deviceNameText.setText(R.string.title_PB_1000);
                updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
            } else {
                updateDeviceStatus(0, getResources().getString(R.string.title_device_different_error));
            }
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
        }
    }

    /**
     * Needs both XML documents; if either fails to parse, the unable-to-find dialog is shown. The
     * RD service status must match a ReqMeta value, or the device is marked not ready with the
     * service's own status text. Then the model check depends on type: 3 and 10 test deviceExtra,
     * the others test deviceDetail.
     */
    private void verifyFingerprintDevice(int type, String rdServiceInfo, String deviceInfo) {
        try {
            Document rdServiceDoc = CryptoUtils.parseSecureXml(rdServiceInfo);
            Document deviceDoc = CryptoUtils.parseSecureXml(deviceInfo);
            XPath xPath = XPathFactory.newInstance().newXPath();

            if (rdServiceDoc != null && deviceDoc != null) {
                String status = CryptoUtils.evaluateXPath(xPath, ReqMeta.xorDecode(""), rdServiceDoc);
                String statusInfo = CryptoUtils.evaluateXPath(xPath, ReqMeta.xorDecode(""), rdServiceDoc);
                String deviceDetail = CryptoUtils.evaluateXPath(xPath, "", deviceDoc);
                String deviceExtra = CryptoUtils.evaluateXPath(xPath, ReqMeta.xorDecode(""), deviceDoc);

                if (status.equalsIgnoreCase(ReqMeta.xorDecode(""))) {
                    if (type == 1 && deviceDetail.contains(ReqMeta.xorDecode(""))) {
                        deviceNameText.setText(getResources().getString(R.string.title_idemia_morpho_l0));
                    } else if (type == 2 && deviceDetail.contains(ReqMeta.xorDecode(""))) {
                        deviceNameText.setText(getResources().getString(R.string.title_mantra_fingerprint_mfs100));
                    } else if (type == 3 && deviceExtra.contains(ReqMeta.xorDecode(""))) {
                        deviceNameText.setText(getResources().getString(R.string.title_evolute_identi5_l0));
                    } else if (type == 4 && deviceDetail.contains(ReqMeta.xorDecode(""))) {
                        deviceNameText.setText(getResources().getString(R.string.title_PB_510));
                    } else if (type == 6 && deviceDetail.contains(ReqMeta.xorDecode(""))) {
                        deviceNameText.setText(getResources().getString(R.string.title_idemia_morpho_l1));
                    } else if (type == 7 && deviceDetail.contains(ReqMeta.xorDecode(""))) {
                        deviceNameText.setText(getResources().getString(R.string.title_mantra_fingerprint_mfs110));
                    } else if (type == 9 && deviceDetail.contains(ReqMeta.xorDecode(""))) {
                        deviceNameText.setText(getResources().getString(R.string.title_acpl_l1));
                    } else {
                        // Reached for type 10, types 5 and 8, and any failed match. Only type 10
                        // with its marker falls through to ready; the rest are marked not ready
                        // with the different-device message.
                        if (type != 10 || !deviceExtra.contains(ReqMeta.xorDecode(""))) {
                            updateDeviceStatus(0, getResources().getString(R.string.title_device_different_error));
                            return;
                        }
                        deviceNameText.setText(getResources().getString(R.string.title_evolute_identi5_l1));
                    }
                    updateDeviceStatus(1, getResources().getString(R.string.title_device_ready_for_use));
                    return;
                }
                updateDeviceStatus(0, statusInfo);
                return;
            }
            CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_find_the_device_please_try_again));
        } catch (Exception e) {
            CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_capture_the_fingerprint_please_try_again));
        }
    }

    /**
     * Both documents must parse, but only the RD service document's value is compared. On a
     * mismatch only a dialog is shown, and deviceReady keeps whatever value it had.
     */
    private void verifyIrisDevice(String rdServiceInfo, String deviceInfo) {
        try {
            Document rdServiceDoc = CryptoUtils.parseSecureXml(rdServiceInfo);
            Document deviceDoc = CryptoUtils.parseSecureXml(deviceInfo);
            XPath xPath = XPathFactory.newInstance().newXPath();

            if (deviceDoc == null || rdServiceDoc == null) {
                CryptoUtils.showAlertDialog(this, getString(R.string.unable_to_find_the_device_please_try_again));
                return;
            }

            String errCode = CryptoUtils.evaluateXPath(xPath, ReqMeta.xorDecode(""), rdServiceDoc);

            if (errCode.equalsIgnoreCase(ReqMeta.xorDecode(""))) {
                deviceNameText.setText(this.getResources().getString(R.string.title_mantra_iris_mis100v2));
                updateDeviceStatus(1, this.getResources().getString(R.string.title_iris_device_ready_for_use));
            } else {
                CryptoUtils.showAlertDialog(this, getResources().getString(R.string.title_device_different_error));
            }

        } catch (Exception e) {
            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.unable_to_capture_the_iris_please_try_again));
        }
    }

    /**
     * Cancels the selection progress dialog. Any non-zero index becomes iris type 1, so choosing
     * entry 3 still sets selectedDeviceType to 1 and queries the single iris package.
     */
    private void selectIrisDevice(int selectedIndex) {
        progressDialog.cancel();

        if (selectedIndex == 0) {
            CryptoUtils.showAlertDialog(this, getResources().getString(R.string.please_select_the_iris_device));
        } else {
            selectedDeviceType = 1;
            if (isPackageInstalled(getString(R.string.com_mantra_mis100v2_rdservice))) {
                Intent intent = new Intent(getResources().getString(R.string.in_gov_uidai_rdservice_iris_info));
                irisInfoLauncher.launch(intent);
            } else {
                deviceNameText.setText(R.string.title_mantra_iris_mis100v2);
                updateDeviceStatus(0, getResources().getString(R.string.title_rd_app_not_found_error));
            }
        }
    }

    /**
     * Used when the toolbar is not installed as the support action bar. It clears the title, sets
     * the back arrow and hands navigation taps to VerifyBackClickListener.
     */
    private void styleToolbar(Toolbar toolbar){
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
            toolbar.setNavigationOnClickListener(new VerifyBackClickListener(this));
        }

    /**
     * Non-cancelable dialog with the server's version message. The positive button opens settings
     * and only dismisses the dialog, leaving the activity open. The negative button finishes the
     * activity. If building the dialog fails, settings open and a fixed alert is shown.
     */
    private void showVersionDialog(ValidateVersionEnvelope validateVersionEnvelope) {

        try {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_alert_message, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);

            AppCompatTextView txtMsg = dialogView.findViewById(R.id.tv_alert_msg);
            txtMsg.setText(validateVersionEnvelope.getMeta().getErrorMessage());

            builder.setCancelable(false)
                    .setPositiveButton(ReqMeta.xorDecode(""), (dialog, id) -> {
                        openAppSettings();
                        dialog.dismiss();
                    })
                    .setNegativeButton(ReqMeta.xorDecode(""), (dialog, id) -> {
                        dialog.dismiss();
                        finish();
                    });

            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception exception) {
            openAppSettings();
            CryptoUtils.showAlertDialog(this, ReqMeta.xorDecode(""));
        }

    }
    //#endregion
}
