/*
 * Holds the "Value" part of a StatusEnvelope: a transaction number and a file string. Gson fills
 * both from capitalized JSON keys, and there are no setters to change them afterward.
 */
package com.dalvetix.emudhraesignaar.models.response.file;

import com.google.gson.annotations.SerializedName;

public class FileInfo {

    @SerializedName("TransactionNumber")
    private String transactionNumber;

    @SerializedName("File")
    private String file;

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public String getFile() {
        return file;
    }

}
