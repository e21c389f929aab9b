/*
 * Read-only target for a JSON callback carrying an event number, a transaction id and a response
 * code. It has no setters, so Gson fills the fields directly.
 */
package com.dalvetix.emudhraesignaar.models.request.callback;

import com.google.gson.annotations.SerializedName;

public class CallbackEvent {

    /**
     * A primitive int, so it stays 0 when the key is absent.
     */
    @SerializedName("event")
    private int event;

    @SerializedName("transactionId")
    private String transactionId;

    @SerializedName("responseCode")
    private String responseCode;

    public int getEvent() {
        return event;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getResponseCode() {
        return responseCode;
    }

}
