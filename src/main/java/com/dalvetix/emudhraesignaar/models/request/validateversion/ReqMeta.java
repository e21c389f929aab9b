/*
 * Common header shared by the Aadhaar, transaction and device-version requests. Gson writes it
 * with the short keys "ver", "ts" and "txn" plus the client code and token. It also offers a
 * static helper that reverses a two-key XOR over a string, independent of any instance state.
 */
package com.dalvetix.emudhraesignaar.models.request.validateversion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReqMeta {

    @SerializedName("ver")
    @Expose
    private String version;

    @SerializedName("ts")
    @Expose
    private String timestamp;

    @SerializedName("txn")
    @Expose
    private String transactionId;

    @SerializedName("clientCode")
    @Expose
    private String clientCode;

    @SerializedName("clientToken")
    @Expose
    private String clientToken;

    public ReqMeta() {
    }

    // Decodes a string XOR-encoded with two alternating keys, working from the end.
    public static String xorDecode(Object encryptedObj) {
        // The cast throws ClassCastException for a non-String argument, and a null argument passes
        // the cast but fails at length().
        String encrypted = (String) encryptedObj;
        int key1 = 0x21;   // '!'
        int key2 = 0x0A;   // 10

        char[] chars = new char[encrypted.length()];
        // index1 starts at the last position and index2 at the one before it, and both step left
        // by two. For a length of 5 the pairs are (4,3) and (2,1), then 0 alone, after which the
        // index2 guard ends the loop.
        int index1 = encrypted.length() - 1;
        int index2 = index1 - 1;

        while (index1 >= 0) {
            // The last character and every second one before it use key2, and the rest use key1.
            // Whether position 0 gets key2 or key1 therefore depends on whether the length is odd
            // or even.
            chars[index1] = (char) (encrypted.charAt(index1) ^ key2);
            if (index2 < 0) break;
            chars[index2] = (char) (encrypted.charAt(index2) ^ key1);
            index1 -= 2;
            index2 -= 2;
        }

        return new String(chars);
    }


    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getClientToken() {
        return clientToken;
    }

    public ReqMeta(String version, String timestamp, String transactionId, String clientCode, String clientToken) {
        this.version = version;
        this.timestamp = timestamp;
        this.transactionId = transactionId;
        this.clientCode = clientCode;
        this.clientToken = clientToken;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getVersion() {
        return version;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public String getTimestamp() {
        return timestamp;
    }


}
