/*
 * Gson target for a reply made of a boolean Status and a ResponseCodeInfo value, plus a static
 * helper that reverses a two-key XOR over a string.
 */
package com.dalvetix.emudhraesignaar.models.response.status;

import com.google.gson.annotations.SerializedName;

public class StatusValueResult {

    /**
     * A primitive boolean, so it stays false when the key is absent.
     */
    @SerializedName("Status")
    private boolean status;

    @SerializedName("Value")
    private ResponseCodeInfo value;

    public ResponseCodeInfo getValue() {
        return value;
    }

    public boolean getStatus() {
        return status;
    }

    // Decodes a string XOR-encoded with two alternating keys, working from the end.
    public static String xorDecode(Object encryptedObj) {
        String encrypted = (String) encryptedObj;
        int key1 = 0x6F; // 'o'
        int key2 = 0x23; // '#'

        char[] decoded = new char[encrypted.length()];
        // i steps left by two and handles the pair (i, i-1). For length 4, indexes 3 and 1 use
        // key2 and indexes 2 and 0 use key1. With an odd length, index 0 gets key2, and the i - 1
        // guard then ends the loop.
        int i = encrypted.length() - 1;

        while (i >= 0) {
            decoded[i] = (char) (encrypted.charAt(i) ^ key2);
            if (i - 1 < 0) break;
            decoded[i - 1] = (char) (encrypted.charAt(i - 1) ^ key1);
            i -= 2;
        }

        return new String(decoded);
    }


}
