// Stand-in for the CVL eSign SDK's theme holder (outside code that can't be had here): keeps the colours,
// typeface and language the caller gives for the SDK's screens.
package com.torletec.cdslxsds;

import android.graphics.Typeface;

public final class ThemeManager {
    static String primaryColor;
    static String secondaryColor;
    static Typeface typeface;
    static String language;

    private ThemeManager() {
    }

    public static void init(String primary, String secondary, Typeface font, String lang) {
        primaryColor = primary;
        secondaryColor = secondary;
        typeface = font;
        language = lang;
    }
}
