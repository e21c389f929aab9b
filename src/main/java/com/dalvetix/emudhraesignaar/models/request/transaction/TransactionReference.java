/*
 * Single-field JSON body that carries a transaction reference; TransactionRequest nests it under
 * the "request" key.
 */
package com.dalvetix.emudhraesignaar.models.request.transaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionReference {

    @SerializedName("transactionReference")
    @Expose
    private String transactionReference;

    /**
     * Lets Gson or a caller create an empty instance and fill in the reference later through the
     * setter.
     */
    public TransactionReference() {
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public TransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public String getTransactionReference() {
        return transactionReference;
    }


}
