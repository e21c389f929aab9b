/*
 * Forwards a click on the toolbar navigation icon to the owning activity's back handling, so it
 * acts like the back button.
 */
package com.dalvetix.emudhraesignaar.views;

import android.view.View;

class VerifyBackClickListener implements View.OnClickListener {
    final VerifyASPWebReqAndSign owner;

    public VerifyBackClickListener(VerifyASPWebReqAndSign owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.onBackPressed();
    }
}
