/*
 * Maps the XML reply of the eSign V2 signing step through Simple XML. Status, error, transaction
 * and token values, the signed document URL and PKCS7Data come from attributes of the root
 * element. signerId, DocBase64 and XMLBase64 come from child elements, so a value sent in the
 * other form would be left null. Every mapping is optional, and strict = false ignores anything
 * unmapped.
 */
package com.dalvetix.emudhraesignaar.models.response.esignv2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "performeSignV2SigningResp", strict = false)
public class PerformSignV2Response {

    @Attribute(name = "ver", required = false)
    private String version;

    @Attribute(name = "ts", required = false)
    private String timestamp;

    @Attribute(name = "errorCode", required = false)
    private String errorCode;

    /**
     * Read from a child element, unlike the attribute fields around it.
     */
    @Element(name = "signerId", required = false)
    private String signerId;

    @Attribute(name = "signedDocUrl", required = false)
    private String signedDocUrl;

    @Attribute(name = "errorMessage", required = false)
    private String errorMessage;

    @Attribute(name = "status", required = false)
    private String status;


    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getSignedDocUrl() {
        return signedDocUrl;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setSignedDocUrl(String signedDocUrl) {
        this.signedDocUrl = signedDocUrl;
    }

    public String getSignerId() {
        return signerId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setPkcs7Data(String pkcs7Data) {
        this.pkcs7Data = pkcs7Data;
    }

    public void setDocBase64(String docBase64) {
        this.docBase64 = docBase64;
    }

    public void setSignerId(String signerId) {
        this.signerId = signerId;
    }

    public String getPkcs7Data() {
        return pkcs7Data;
    }

    public void setAccessTokenValid(String accessTokenValid) {
        this.accessTokenValid = accessTokenValid;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getStatus() {
        return status;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccessTokenValid() {
        return accessTokenValid;
    }

    public String getVersion() {
        return version;
    }


    /**
     * This setter and setXmlBase64Field write the same field, and getXmlBase64 and
     * getXmlBase64Field both read it, so either pair gives the same result.
     */
    public void setXmlBase64(String xmlBase64) {
        this.xmlBase64 = xmlBase64;
    }

    public String getXmlBase64Field() {
        return xmlBase64;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getXmlBase64() {
        return xmlBase64;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * These field declarations come after the methods. Simple XML reads annotations wherever they
     * appear, so the order does not affect mapping.
     */
    @Element(name = "DocBase64", required = false)
    private String docBase64;

    @Element(name = "XMLBase64", required = false)
    private String xmlBase64;

    @Attribute(name = "txn", required = false)
    private String transactionId;

    @Attribute(name = "isValidAccessToken", required = false)
    private String accessTokenValid;

    /**
     * Taken from an attribute of the root element, not a child element, so it is read only when it
     * arrives on the root tag.
     */
    @Attribute(name = "PKCS7Data", required = false)
    private String pkcs7Data;

    public String getDocBase64() {
        return docBase64;
    }

    public void setXmlBase64Field(String xmlBase64) {
        this.xmlBase64 = xmlBase64;
    }
}
