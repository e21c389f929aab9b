/*
 * Pairs a ReqMeta header with a TransactionReference body, which Gson writes as "meta" and
 * "request". It has the same shape as AadhaarRequest, and both reuse the same ReqMeta header type.
 */
package com.dalvetix.emudhraesignaar.models.request.transaction;

import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionRequest {

    @SerializedName("meta")
    @Expose
    private ReqMeta meta;

    @SerializedName("request")
    @Expose
    private TransactionReference request;


    /**
     * This is the only constructor, so both parts are supplied up front; either can still be
     * replaced later through its setter.
     */
    public TransactionRequest(ReqMeta meta, TransactionReference request) {
        this.meta = meta;
        this.request = request;
    }

    public void setRequest(TransactionReference request) {
        this.request = request;
    }

    public void setMeta(ReqMeta meta) {
        this.meta = meta;
    }

    public TransactionReference getRequest() {
        return request;
    }

    public ReqMeta getMeta() {
        return meta;
    }


}
