/*
 * Forwards taps on the signing screen's back control to VerifyASPReqAndSign's own back handling,
 * so both paths behave the same.
 */
package com.dalvetix.emudhraesignaar.views;

import android.view.View;

class SignBackClickListener implements View.OnClickListener {
    final VerifyASPReqAndSign signActivity;

    public SignBackClickListener(VerifyASPReqAndSign activity) {
        this.signActivity = activity;
    }

    @Override
    public void onClick(View view) {
        this.signActivity.onBackPressed();
    }
}
