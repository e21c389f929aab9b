/*
 * Gson target for a reply made of a boolean Status, error details and a FileInfo value.
 */
package com.dalvetix.emudhraesignaar.models.response.file;

import com.google.gson.annotations.SerializedName;

public class StatusEnvelope {

    @SerializedName("Status")
    private boolean status;

    /**
     * Typed as Object, so Gson picks the runtime type from the JSON: a String, a Double for any
     * number, a map for an object, or null.
     */
    @SerializedName("Error")
    private Object error;

    @SerializedName("ErrorCode")
    private Object errorCode;

    @SerializedName("Value")
    private FileInfo value;

    public boolean getStatus() {
        return status;
    }

    public Object getError() {
        return error;
    }

    public Object getErrorCode() {
        return errorCode;
    }

    public FileInfo getValue() {
        return value;
    }


}
