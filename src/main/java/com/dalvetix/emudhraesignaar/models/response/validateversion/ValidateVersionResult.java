/*
 * Gson model for the meta block of the version-check reply, holding status, errorCode,
 * errorMessage, txn, ver and ts, all as Strings. Unlike RespMeta, the error text comes from its
 * own "errorMessage" key and every field has a setter, so the block can also be built by hand.
 * Keys absent from the JSON leave their fields null.
 */
package com.dalvetix.emudhraesignaar.models.response.validateversion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ValidateVersionResult {

    @SerializedName("errorCode")
    @Expose
    private String errorCode;
    @SerializedName("ts")
    @Expose
    private String ts;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("errorMessage")
    @Expose
    private String errorMessage;
    @SerializedName("txn")
    @Expose
    private String txn;
    /**
     * Holds the version string exactly as sent; nothing in this type parses or compares it.
     */
    @SerializedName("ver")
    @Expose
    private String ver;

    public String getVer() {
        return this.ver;
    }

    public String getStatus() {
        return this.status;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getTxn() {
        return this.txn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getTs() {
        return this.ts;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setTxn(String txn) {
        this.txn = txn;
    }
}
