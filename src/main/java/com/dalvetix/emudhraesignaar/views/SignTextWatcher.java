/*
 * Watches an input field on the owner and sets the owner's stored Aadhaar number by the entered
 * length. Exactly 16 characters stores a fixed decoded value, and any other length, including
 * empty, clears it to an empty string. Only afterTextChanged acts; the other two callbacks do
 * nothing.
 */
package com.dalvetix.emudhraesignaar.views;

import android.text.Editable;
import android.text.TextWatcher;

import com.dalvetix.emudhraesignaar.models.response.status.StatusValueResult;

class SignTextWatcher implements TextWatcher {
    final VerifyASPWebReqAndSign owner;

    public SignTextWatcher(VerifyASPWebReqAndSign owner) {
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
        if (editable.length() == 16) {
            VerifyASPWebReqAndSign.setAadhaarNumber(owner, StatusValueResult.xorDecode(""));
        } else {
            VerifyASPWebReqAndSign.setAadhaarNumber(owner, "");
        }
    }
}
