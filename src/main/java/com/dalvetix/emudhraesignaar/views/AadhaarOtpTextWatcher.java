/*
 * Sends analytics for a VerifyASPReqAndSign OTP field: after each edit it reads and sets two flags
 * held on the activity through its static accessors, and it sends event codes 33 and 37 with the
 * activity's transaction id and sign reference.
 */
package com.dalvetix.emudhraesignaar.views;

import android.text.Editable;
import android.text.TextWatcher;

import com.dalvetix.emudhraesignaar.utils.AnalyticsEvents;

class AadhaarOtpTextWatcher implements TextWatcher {
    final VerifyASPReqAndSign signActivity;

    public AadhaarOtpTextWatcher(VerifyASPReqAndSign activity) {
        this.signActivity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // Reports the first typed character and a complete six-character entry once each, until the field is cleared.
    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed, so a field of spaces counts as empty and resets both flags, and spaces around
        // the digits don't count toward six.
        String str = s.toString().trim();
        if (!VerifyASPReqAndSign.isOtpStartedFlag(this.signActivity) && !str.isEmpty()) {
            VerifyASPReqAndSign.setOtpStartedFlag(this.signActivity, true);
            AnalyticsEvents.trackEventCode33(this.signActivity, VerifyASPReqAndSign.getTransactionId(this.signActivity), VerifyASPReqAndSign.getSignTxnRef(this.signActivity));
        }
        // Needs exactly six characters; pasting six at once sends both events in this one call, 33
        // first.
        if (!VerifyASPReqAndSign.isOtpInputFlag(this.signActivity) && str.length() == 6) {
            VerifyASPReqAndSign.setOtpInputFlag(this.signActivity, true);
            AnalyticsEvents.trackEventCode37(this.signActivity, VerifyASPReqAndSign.getTransactionId(this.signActivity), VerifyASPReqAndSign.getSignTxnRef(this.signActivity));
        }
        // The reset runs after both checks, so the next first character sends event 33 again.
        if (str.isEmpty()) {
            VerifyASPReqAndSign.setOtpStartedFlag(this.signActivity, false);
            VerifyASPReqAndSign.setOtpInputFlag(this.signActivity, false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
