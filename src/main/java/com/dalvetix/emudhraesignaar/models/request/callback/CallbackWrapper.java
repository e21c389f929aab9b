/*
 * Maps the "request" object of a callback JSON body to a CallbackEvent, and a missing key leaves
 * it null.
 */
package com.dalvetix.emudhraesignaar.models.request.callback;

import com.google.gson.annotations.SerializedName;

public class CallbackWrapper {

    @SerializedName("request")
    private CallbackEvent request;

    public CallbackEvent getRequest() {
        return request;
    }

}
