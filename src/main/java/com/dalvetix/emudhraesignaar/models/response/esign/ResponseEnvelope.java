/*
 * Top-level Gson model for an eSign reply: the "meta" object is read into RespMeta, the status
 * block, and the "response" object into EsignResponseData. Either stays null when its key is
 * missing, so a reply carrying only meta yields a null getResponse().
 */
package com.dalvetix.emudhraesignaar.models.response.esign;

import com.dalvetix.emudhraesignaar.models.response.validateversion.RespMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseEnvelope {

    @SerializedName("meta")
    @Expose
    private RespMeta meta;
    @SerializedName("response")
    @Expose
    private EsignResponseData response;

    public RespMeta getMeta() {
        return meta;
    }

    public void setMeta(RespMeta meta) {
        this.meta = meta;
    }

    public EsignResponseData getResponse() {
        return response;
    }

    public void setResponse(EsignResponseData response) {
        this.response = response;
    }
}
