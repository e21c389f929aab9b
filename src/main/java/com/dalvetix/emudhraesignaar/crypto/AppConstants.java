/*
 * Holds three shared static text values that any code can reassign; the throwing private
 * constructor stops instantiation.
 */
package com.dalvetix.emudhraesignaar.crypto;

import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;

public class AppConstants {

    private AppConstants() {
        throw new UnsupportedOperationException(ReqMeta.xorDecode((Object) ""));
    }

    public static String placeholderText = "";
    public static String fallbackText = "";
    public static String certificatePath = "";

}
