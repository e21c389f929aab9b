/*
 * Forwards taps on the consent screen's back control to the activity's own back handling, so both
 * paths behave the same.
 */
package com.dalvetix.emudhraesignaar.views;

import android.view.View;

class ConsentBackClickListener implements View.OnClickListener {
    /**
     * Activity whose onBackPressed runs on every click.
     */
    final AadhaarConsent consentActivity;

    public ConsentBackClickListener(AadhaarConsent activity) {
        this.consentActivity = activity;
    }

    @Override
    public void onClick(View view) {
        this.consentActivity.onBackPressed();
    }
}
