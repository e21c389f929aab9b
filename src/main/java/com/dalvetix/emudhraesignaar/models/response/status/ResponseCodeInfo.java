/*
 * Read-only Gson target for a response code and a transaction number, taken from the
 * "ResponseCode" and "TransactionNumber" keys. StatusValueResult nests it as its "Value".
 */
package com.dalvetix.emudhraesignaar.models.response.status;

import com.google.gson.annotations.SerializedName;

public class ResponseCodeInfo {

    @SerializedName("ResponseCode")
    private String responseCode;

    @SerializedName("TransactionNumber")
    private String transactionNumber;

    public String getResponseCode() {
        return responseCode;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

}
