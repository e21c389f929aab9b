/*
 * Gson model for the response body of an eSign call, with every field held as a String and filled
 * by reflection, so fields need no setters to be read from JSON and any key missing from the JSON
 * leaves its field null. Besides one getter per field, a second set of getters at the end returns
 * the same fields under other names; each of those eight reads a field that also has its own
 * getter, so both give the same value.
 */
package com.dalvetix.emudhraesignaar.models.response.esign;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EsignResponseData {

    @SerializedName("transactionId")
    @Expose
    private String transactionId;
    @SerializedName("aspId")
    @Expose
    private String aspId;
    /**
     * Kept as text even though the name reads like a flag; Gson reads a JSON boolean or number
     * into a String field as its text, so callers compare strings such as "true" rather than a
     * boolean.
     */
    @SerializedName("totpEnabled")
    @Expose
    private String totpEnabled;
    @SerializedName("")
    @Expose
    private String blankKeyValue;
    @SerializedName("analytics")
    @Expose
    private String analytics;
    @SerializedName("docInfo")
    @Expose
    private String docInfo;
    @SerializedName("attemptsErrorMsg")
    @Expose
    private String attemptsErrorMsg;
    @SerializedName("ekycId")
    @Expose
    private String ekycId;
    @SerializedName("aspName")
    @Expose
    private String aspName;
    @SerializedName("responseCode")
    @Expose
    private String responseCode;
    @SerializedName("pidType")
    @Expose
    private String pidType;
    @SerializedName("eSignResponseUrl")
    @Expose
    private String eSignResponseUrl;
    @SerializedName("")
    @Expose
    private String blankKeyValue2;
    /**
     * Also a String; a caller needing the count must parse it, for example with Integer.parseInt,
     * and handle null when the key is absent.
     */
    @SerializedName("userMaxAuthAttempt")
    @Expose
    private String userMaxAuthAttempt;

    public String getAnalytics() {
        return this.analytics;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getResponseCode() {
        return this.responseCode;
    }

    public String getAspId() {
        return this.aspId;
    }

    public String getPidType() {
        return this.pidType;
    }

    public void setESignResponseUrl(String eSignResponseUrl) {
        this.eSignResponseUrl = eSignResponseUrl;
    }

    public void setAspName(String aspName) {
        this.aspName = aspName;
    }

    public String getUserMaxAuthAttempt() {
        return this.userMaxAuthAttempt;
    }

    public void setEkycId(String ekycId) {
        this.ekycId = ekycId;
    }

    public void setAspId(String aspId) {
        this.aspId = aspId;
    }

    public String getAspName() {
        return this.aspName;
    }

    public void setDocInfo(String docInfo) {
        this.docInfo = docInfo;
    }

    public String getESignResponseUrl() {
        return this.eSignResponseUrl;
    }

    public String getDocInfo() {
        return this.docInfo;
    }

    public String getAttemptsErrorMsg() {
        return this.attemptsErrorMsg;
    }

    public void setAnalytics(String analytics) {
        this.analytics = analytics;
    }

    public void setPidType(String pidType) {
        this.pidType = pidType;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getEkycId() {
        return this.ekycId;
    }

    public String getBlankKeyValue() {
        return this.blankKeyValue;
    }

    public String getTotpEnabled() {
        return this.totpEnabled;
    }

    public void setBlankKeyValue2(String blankKeyValue2) {
        this.blankKeyValue2 = blankKeyValue2;
    }

    public String getBlankKeyValue2() {
        return this.blankKeyValue2;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setBlankKeyValue(String blankKeyValue) {
        this.blankKeyValue = blankKeyValue;
    }

    /**
     * Same value as getPidType; no separate field or conversion backs this name.
     */
    public String getAuthMode() {
        return this.pidType;
    }

    /**
     * Returns ekycId unchanged, exactly as getEkycId does.
     */
    public String getAadhaarNumber() {
        return this.ekycId;
    }

    /**
     * Reads blankKeyValue2, the same field getBlankKeyValue2 returns.
     */
    public String getSignTxnRef() {
        return this.blankKeyValue2;
    }

    public String getOtpMode() {
        return this.totpEnabled;
    }

    public String getAnalyticsSetting() {
        return this.analytics;
    }

    /**
     * Returns userMaxAuthAttempt as received, as unparsed text, so null here means the key was
     * absent.
     */
    public String getMaxRetryCount() {
        return this.userMaxAuthAttempt;
    }

    /**
     * Returns attemptsErrorMsg, identical to getAttemptsErrorMsg.
     */
    public String getAuditLog() {
        return this.attemptsErrorMsg;
    }

    /**
     * Returns blankKeyValue as stored; no cutting down to four characters happens here.
     */
    public String getAadhaarLastFourDigits() {
        return this.blankKeyValue;
    }
}
