/*
 * Wraps a ReqMeta header and an AadhaarPayload into one object that Gson writes as a JSON body
 * with "meta" and "request" keys. Either part may be supplied through the constructor or a setter.
 * Under Gson's default settings a part left null is omitted from the output.
 */
package com.dalvetix.emudhraesignaar.models.request.aadhaar;

import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AadhaarRequest {

    @SerializedName("meta")
    @Expose
    private ReqMeta meta;

    @SerializedName("request")
    @Expose
    private AadhaarPayload request;

    public AadhaarRequest() {
    }

    public AadhaarPayload getRequest() {
        return request;
    }


    public AadhaarRequest(ReqMeta meta, AadhaarPayload request) {
        this.meta = meta;
        this.request = request;
    }

    public void setMeta(ReqMeta meta) {
        this.meta = meta;
    }

    public ReqMeta getMeta() {
        return meta;
    }

    public void setRequest(AadhaarPayload request) {
        this.request = request;
    }
}
