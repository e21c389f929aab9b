/*
 * Request body that sends a ReqMeta header together with DeviceDetails, which Gson writes under
 * "meta" and "deviceDetails". Unlike the Aadhaar and transaction wrappers, its second key is not
 * "request".
 */
package com.dalvetix.emudhraesignaar.models.request.validateversion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceVersionRequest {

    @SerializedName("meta")
    @Expose
    private ReqMeta meta;

    @SerializedName("deviceDetails")
    @Expose
    private DeviceDetails deviceDetails;

    /**
     * Empty form for Gson; both parts stay null until they are set.
     */
    public DeviceVersionRequest() {
    }

    public DeviceDetails getDeviceDetails() {
        return deviceDetails;
    }

    public DeviceVersionRequest(ReqMeta meta, DeviceDetails deviceDetails) {
        this.meta = meta;
        this.deviceDetails = deviceDetails;
    }

    public void setMeta(ReqMeta meta) {
        this.meta = meta;
    }

    public ReqMeta getMeta() {
        return meta;
    }

    public void setDeviceDetails(DeviceDetails deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

}
