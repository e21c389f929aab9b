/*
 * Holds one string read from the JSON key "XMLBase64".
 */
package com.dalvetix.emudhraesignaar.models.response.sign;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XmlBase64Response {

    @SerializedName("XMLBase64")
    @Expose
    private String xmlBase64;

    public void setXmlBase64(String xmlBase64) {
        this.xmlBase64 = xmlBase64;
    }

    public String getXmlBase64() {
        return xmlBase64;
    }

    /**
     * Returns the same xmlBase64 field as getXmlBase64; no separate id is stored.
     */
    public String getSignedDocumentId() {
        return xmlBase64;
    }
}
