/*
 * Watches a VerifyASPReqAndSign input field and, after each edit, stores a value through the
 * screen's static setAadhaarOrVid: the result of ReqMeta.xorDecode when the text is exactly 16
 * characters, otherwise an empty string.
 */
package com.dalvetix.emudhraesignaar.views;

import android.text.Editable;
import android.text.TextWatcher;

import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;

class AadhaarOrVidTextWatcher implements TextWatcher {
    final VerifyASPReqAndSign owner;

    public AadhaarOrVidTextWatcher(VerifyASPReqAndSign owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only a length of exactly 16 takes this branch, so 15 or 17 characters both store the
        // empty string.
        if (editable.length() == 16) {
            VerifyASPReqAndSign.setAadhaarOrVid(owner, ReqMeta.xorDecode((Object) ""));
        } else {
            VerifyASPReqAndSign.setAadhaarOrVid(owner, "");
        }
    }
}
