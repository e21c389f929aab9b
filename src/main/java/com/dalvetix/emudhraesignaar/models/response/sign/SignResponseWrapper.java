/*
 * Gson target for a signing reply made of a RespMeta header under "meta" and an XmlBase64Response
 * under "response". A missing key leaves its part null, so reading getResponse().getXmlBase64()
 * needs a null check first.
 */
package com.dalvetix.emudhraesignaar.models.response.sign;

import com.dalvetix.emudhraesignaar.models.response.validateversion.RespMeta;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignResponseWrapper {

    @SerializedName("meta")
    @Expose
    private RespMeta meta;

    @SerializedName("response")
    @Expose
    private XmlBase64Response response;

    public RespMeta getMeta() {
        return meta;
    }

    public void setMeta(RespMeta meta) {
        this.meta = meta;
    }

    public XmlBase64Response getResponse() {
        return response;
    }

    public void setResponse(XmlBase64Response response) {
        this.response = response;
    }
}
