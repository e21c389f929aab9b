/*
 * Forwards a click on the device-selection toolbar's navigation icon to the owning activity's back
 * handling, so it acts like the back button.
 */
package com.dalvetix.emudhraesignaar.views;

import android.view.View;

class DeviceBackClickListener implements View.OnClickListener {
    final SelectFingerprintDevice owner;

    public DeviceBackClickListener(SelectFingerprintDevice owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.onBackPressed();
    }
}
