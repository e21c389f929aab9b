// Stand-in for the CVL eSign SDK's request parameters (outside code that can't be had here): what the
// caller sets before starting com.torletec.dbsekycapi.ESignActivity.
package com.torletec.cdslxsds;

import java.io.Serializable;

public class ESignLibApiParams implements Serializable {
    private String logoUrl;
    private String requestXML;
    private String environment;

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getRequestXML() {
        return requestXML;
    }

    public void setRequestXML(String requestXML) {
        this.requestXML = requestXML;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}
