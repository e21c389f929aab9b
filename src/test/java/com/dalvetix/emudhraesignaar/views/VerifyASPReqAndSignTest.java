/*
 * Robolectric tests of the Aadhaar eSign screen VerifyASPReqAndSign. Each test opens it with a
 * transaction XML and envMode "1", then checks input validation, the OTP resend timer and field
 * flags, the cancel dialog, device selection and the consent checkbox. Outcomes are read from the
 * latest dialog, the queue of activities started for a result, and the result intent. Steps the UI
 * can't reach go through reflection on the private nativeLib field and the selectBiometricDevice
 * method, or through the screen's static accessors.
 */
package com.dalvetix.emudhraesignaar.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.dalvetix.emudhraesignaar.NativeLib;
import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VerifyASPReqAndSignTest {

    // Started as the eSign biometric module starts it (EsignBiometricActivity.invokeEmudhara).
    private VerifyASPReqAndSign open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyASPReqAndSign.class)
                .putExtra("txnRef", "<Esign txn=\"T1\" aspId=\"ASP1\"/>").putExtra("envMode", "1");
        // setup() runs create, start, post-create, resume and visible, so every view exists before
        // a test touches it.
        return Robolectric.buildActivity(VerifyASPReqAndSign.class, intent).setup().get();
    }

    private static String dialogMessage(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog gives the last dialog created; checking that it is showing keeps a test
        // from reading one already dismissed.
        assertTrue(dialog.isShowing());
        // The id picks the message view of the expected dialog layout: tv_alert_msg for alerts,
        // tv_alert_msg_cancel for the cancel prompt.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithItsLayoutAndToolbarTitle() {
        VerifyASPReqAndSign activity = open();
        assertEquals(activity.getString(R.string.title_vsri_info),
                ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // Valid extras leave the screen open instead of closing it at start.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signRejectsAnAadhaarNumberThatIsNotTwelveDigits() {
        VerifyASPReqAndSign activity = open();
        ((AppCompatEditText) activity.findViewById(R.id.tie_vsri_aadhaar_no)).setText("12345");
        // Five digits is short of twelve, so signing stops at the alert.
        activity.findViewById(R.id.btn_vsri_sign).performClick();
        assertEquals(activity.getString(R.string.please_enter_a_valid_aadhaar_number), dialogMessage(R.id.tv_alert_msg));
    }

    @Test
    public void getOtpRejectsAnAadhaarNumberThatIsNotTwelveDigits() {
        VerifyASPReqAndSign activity = open();
        ((AppCompatEditText) activity.findViewById(R.id.tie_vsri_aadhaar_no)).setText("1234567");
        // Seven digits: the OTP request stops at the same alert.
        activity.findViewById(R.id.btn_vsri_get_aadhaar_otp).performClick();
        assertEquals(activity.getString(R.string.please_enter_a_valid_aadhaar_number), dialogMessage(R.id.tv_alert_msg));
    }

    @Test
    public void resendTimerCountsDownOnTheOtpButtonThenEnablesResend() {
        VerifyASPReqAndSign activity = open();
        AppCompatButton otpButton = activity.findViewById(R.id.btn_vsri_get_aadhaar_otp);
        // The test calls the ticks directly instead of waiting on the countdown; the text comes
        // from the tick's argument, not from the 60000 total.
        OtpResendTimer timer = new OtpResendTimer(activity, 60000, 1000);
        // 65000 ms is 65 seconds, one minute and five, shown as 01:05 while the button is
        // disabled.
        timer.onTick(65000);
        assertFalse(otpButton.isEnabled());
        assertEquals("Resend OTP in 01:05", otpButton.getText().toString());
        timer.onFinish();
        assertTrue(otpButton.isEnabled());
        assertEquals(activity.getString(R.string.title_resend_otp), otpButton.getText().toString());
    }

    @Test
    public void otpFieldReportsItsFirstCharacterAndACompleteOtpOnceUntilCleared() {
        VerifyASPReqAndSign activity = open();
        AppCompatEditText otp = activity.findViewById(R.id.tie_vsri_aadhaar_otp);
        // One character sets only the started flag, six set the input flag too, and clearing the
        // text resets both.
        otp.setText("1");
        assertTrue(VerifyASPReqAndSign.isOtpStartedFlag(activity));
        assertFalse(VerifyASPReqAndSign.isOtpInputFlag(activity));
        otp.setText("123456");
        assertTrue(VerifyASPReqAndSign.isOtpInputFlag(activity));
        otp.setText("");
        assertFalse(VerifyASPReqAndSign.isOtpStartedFlag(activity));
        assertFalse(VerifyASPReqAndSign.isOtpInputFlag(activity));
    }

    @Test
    public void cancelAsksForConfirmationAndNoKeepsTheScreen() {
        VerifyASPReqAndSign activity = open();
        activity.findViewById(R.id.btn_vsri_cancel).performClick();
        assertEquals(activity.getString(R.string.esign_cancel_error_msg), dialogMessage(R.id.tv_alert_msg_cancel));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_no).performClick();
        // Idles the looper so a posted dismissal runs before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    // The eSign service's cancel call comes back empty, as after a network failure (also used by the web screen's test).
    static void cancelAnswersNothing(Object activity) throws Exception {
        // getDeclaredField looks only at fields declared by the object's exact class, so that
        // class must declare nativeLib itself.
        Field lib = activity.getClass().getDeclaredField("nativeLib");
        lib.setAccessible(true);
        // The anonymous subclass overrides only the cancel call; every other NativeLib method
        // keeps its behaviour.
        lib.set(activity, new NativeLib() {
            @Override
            public String canceleSignV2Signing(Context ctx, String reason, String auditLog) {
                return "";
            }
        });
    }

    @Test
    public void cancelWithNoAnswerClosesTheProgressAndEndsWithAServerError() throws Exception {
        VerifyASPReqAndSign activity = open();
        cancelAnswersNothing(activity);
        activity.findViewById(R.id.btn_vsri_cancel).performClick();
        // Yes starts the cancel call, which now gets the empty answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yes).performClick();
        // Advances the paused clock by one second and runs work delayed up to then, so the
        // progress is closed and the result is set.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.msg_server_error),
                shadowOf(activity).getResultIntent().getStringExtra(ReqMeta.xorDecode((Object) "")));
    }

    // The device list's answer carries the name and the index under hidden keys, which collide while they are
    // blank; the check of the chosen device is therefore run for the index directly.
    private static void checkDevice(VerifyASPReqAndSign activity, int index) throws Exception {
        // int.class must match the parameter type exactly, or the lookup throws
        // NoSuchMethodException.
        Method select = VerifyASPReqAndSign.class.getDeclaredMethod("selectBiometricDevice", int.class);
        select.setAccessible(true);
        select.invoke(activity, index);
        ShadowLooper.idleMainLooper();
    }

    private static String deviceStatus(VerifyASPReqAndSign activity) {
        return ((TextView) activity.findViewById(R.id.tv_vsri_asp_device_status)).getText().toString();
    }

    @Test
    public void deviceFieldOpensTheListAndADeviceWithoutItsRdAppIsNotConnected() throws Exception {
        VerifyASPReqAndSign activity = open();
        // Tapping the device field starts SelectFingerprintDevice for a result; the test reads
        // that request, then picks index 2 directly.
        activity.findViewById(R.id.til_vsri_select_device).performClick();
        assertEquals(SelectFingerprintDevice.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        checkDevice(activity, 2);
        assertEquals(activity.getString(R.string.title_mantra_fingerprint_mfs100),
                ((TextView) activity.findViewById(R.id.tv_vsri_asp_device_name)).getText().toString());
        // Robolectric's package manager holds no RD app, so the device is reported not connected
        // and the not-found alert shows.
        assertEquals(activity.getString(R.string.title_not_connected), deviceStatus(activity));
        assertEquals(activity.getString(R.string.title_rd_app_not_found_error), dialogMessage(R.id.tv_alert_msg));
    }

    @Test
    public void chosenFingerprintDeviceWithItsRdAppIsAskedForItsDeviceInfo() throws Exception {
        VerifyASPReqAndSign activity = open();
        PackageInfo rdApp = new PackageInfo();
        rdApp.packageName = activity.getString(R.string.com_mantra_rdservice);
        // Registering the RD app's package makes it visible to the screen, which then asks it for
        // device info instead of showing the alert.
        shadowOf(activity.getPackageManager()).installPackage(rdApp);
        checkDevice(activity, 2);
        Intent info = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(activity.getString(R.string.in_gov_uidai_rdservice_fp_info), info.getAction());
        // The RD app answers; reading its device info needs the hidden XPath expressions, so the device stays not ready.
        shadowOf(activity).receiveResult(info, Activity.RESULT_OK, new Intent()
                .putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\"/>").putExtra("DEVICE_INFO", "<DeviceInfo mi=\"MFS100\"/>"));
        ShadowLooper.idleMainLooper();
        assertFalse(activity.getString(R.string.title_connected).equals(deviceStatus(activity)));
    }

    @Test
    public void evoluteL1IsReadyWithoutAnRdInfoCall() throws Exception {
        VerifyASPReqAndSign activity = open();
        checkDevice(activity, 10);
        // Index 10 needs no RD info request: nothing is started, and the device is connected and
        // ready at once.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.title_connected), deviceStatus(activity));
        assertEquals(activity.getString(R.string.title_device_ready_for_use), dialogMessage(R.id.tv_alert_msg));
    }

    @Test
    public void consentAnswerChecksOrUnchecksTheAgreement() {
        VerifyASPReqAndSign activity = open();
        CheckBox agreement = activity.findViewById(R.id.chkbox_vsri_aadhaar_agreement);
        agreement.setChecked(true);
        // Checking the box starts AadhaarConsent for a result; each
        // getNextStartedActivityForResult call takes the next request from the queue.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AadhaarConsent.class.getName(), started.getComponent().getClassName());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent());
        assertTrue(agreement.isChecked());

        agreement.setChecked(false);
        agreement.setChecked(true);
        // Unchecking and checking again asks for consent anew, and RESULT_CANCELED unchecks the
        // box.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        assertFalse(agreement.isChecked());
    }
}
