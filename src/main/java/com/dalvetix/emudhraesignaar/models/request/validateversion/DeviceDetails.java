/*
 * Describes the calling app's version and device type; DeviceVersionRequest nests it under
 * "deviceDetails" in the outgoing JSON.
 */
package com.dalvetix.emudhraesignaar.models.request.validateversion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceDetails {

    @SerializedName("appVersion")
    @Expose
    private String appVersion;

    @SerializedName("deviceType")
    @Expose
    private String deviceType;

    /**
     * Values are stored as given, with no check on the version format or the device type.
     */
    public DeviceDetails(String appVersion, String deviceType) {
        this.appVersion = appVersion;
        this.deviceType = deviceType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Empty form for Gson, or for callers that fill the fields through setters.
     */
    public DeviceDetails() {
    }
}
