/*
 * Holds the body that AadhaarRequest places under its "request" key. It pairs a transaction
 * reference with an Aadhaar value that is already in encrypted string form, and Gson writes both
 * under their annotated names.
 */
package com.dalvetix.emudhraesignaar.models.request.aadhaar;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AadhaarPayload {



    @SerializedName("transactionReference")
    @Expose
    private String transactionReference;


    /**
     * Stored and sent exactly as given; nothing in this class encrypts or checks the value.
     */
    @SerializedName("encryptedAadhaar")
    @Expose
    private String encryptedAadhaar;

    public AadhaarPayload(String transactionReference, String encryptedAadhaar) {
        this.transactionReference = transactionReference;
        this.encryptedAadhaar = encryptedAadhaar;
    }

    public String getEncryptedAadhaar() {
        return encryptedAadhaar;
    }

    public void setEncryptedAadhaar(String encryptedAadhaar) {
        this.encryptedAadhaar = encryptedAadhaar;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    /**
     * Lets Gson or a caller create an empty instance, whose fields stay null until set.
     */
    public AadhaarPayload() {
    }
}
