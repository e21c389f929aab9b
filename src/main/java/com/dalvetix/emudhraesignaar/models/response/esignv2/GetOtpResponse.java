/*
 * Maps the XML reply to an eSign V2 OTP request onto fields through Simple XML, reading every
 * value from an attribute of the root element. Each attribute is optional, so a reply that lacks
 * some attributes leaves those fields null instead of failing. strict = false lets unknown
 * attributes or child elements pass without error. Values such as status and isValidAccessToken
 * stay as raw strings; nothing here converts them to booleans or numbers.
 */
package com.dalvetix.emudhraesignaar.models.response.esignv2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "getOTPForeSignV2Resp", strict = false)
public class GetOtpResponse {

    @Attribute(name = "ver", required = false)
    private String version;

    @Attribute(name = "ts", required = false)
    private String timestamp;

    @Attribute(name = "errorCode", required = false)
    private String errorCode;

    /**
     * Id of the OTP transaction, read separately from the request transaction id in "txn".
     */
    @Attribute(name = "otpTxnId", required = false)
    private String otpTxnId;

    /**
     * Kept as text, so any true/false meaning has to be read from the string.
     */
    @Attribute(name = "isValidAccessToken", required = false)
    private String accessTokenValid;


    /**
     * Contact details as they come in the reply; they are not validated or reformatted here.
     */
    @Attribute(name = "mobileNumber", required = false)
    private String mobileNumber;

    @Attribute(name = "emailID", required = false)
    private String emailId;

    @Attribute(name = "errorMessage", required = false)
    private String errorMessage;

    @Attribute(name = "txn", required = false)
    private String transactionId;

    @Attribute(name = "status", required = false)
    private String status;

    /**
     * Simple XML fills the annotated fields directly, so these setters only serve code that builds
     * or edits a response by hand.
     */
    public void setOtpTxnId(String otpTxnId) {
        this.otpTxnId = otpTxnId;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getOtpTxnId() {
        return otpTxnId;
    }

    public String getAccessTokenValid() {
        return accessTokenValid;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getVersion() {
        return version;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAccessTokenValid(String accessTokenValid) {
        this.accessTokenValid = accessTokenValid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEmailId() {
        return emailId;
    }

}
