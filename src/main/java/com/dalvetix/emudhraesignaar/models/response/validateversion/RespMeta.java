/*
 * Gson model for the status block of a reply, with every value kept as a String, including
 * isValidUser and the timestamp ts. getMessage and getErrorMessage both return the one "message"
 * field, so this type has no separate error-text key. errorCode has a getter only and is filled by
 * Gson's reflective reading, not by any setter.
 */
package com.dalvetix.emudhraesignaar.models.response.validateversion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RespMeta {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("ver")
    @Expose
    private String ver;
    @SerializedName("ts")
    @Expose
    private String ts;
    /**
     * Text, not a boolean; a JSON true or false arrives as the string "true" or "false".
     */
    @SerializedName("isValidUser")
    @Expose
    private String isValidUser;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("txn")
    @Expose
    private String txn;
    @SerializedName("errorCode")
    @Expose
    private String errorCode;

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return this.status;
    }

    public String getIsValidUser() {
        return this.isValidUser;
    }

    public String getMessage() {
        return this.message;
    }

    public String getVer() {
        return this.ver;
    }

    public String getTs() {
        return this.ts;
    }

    public String getTxn() {
        return this.txn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setIsValidUser(String isValidUser) {
        this.isValidUser = isValidUser;
    }

    public void setTxn(String txn) {
        this.txn = txn;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
