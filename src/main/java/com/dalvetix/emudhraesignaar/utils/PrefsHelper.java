package com.dalvetix.emudhraesignaar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvetix.emudhraesignaar.models.response.status.StatusValueResult;

/**
 * A utility class that provides a simple API for saving and retrieving preferences
 * from the {@link SharedPreferences}.
 * This class cannot be instantiated.
 */
public class PrefsHelper {

    /**
     * Private constructor to prevent instantiation of the utility class.
     *
     * @throws UnsupportedOperationException if an attempt is made to instantiate this class.
     */
    private PrefsHelper() {
        throw new UnsupportedOperationException(StatusValueResult.xorDecode(""));
    }

    /**
     * Saves a string value in the {@link SharedPreferences}.
     *
     * @param context The {@link Context} to access the default SharedPreferences.
     * @param key     The key of the preference.
     * @param value   The value to be saved.
     */
    public static void savePreference(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Retrieves a string value from the {@link SharedPreferences}.
     *
     * @param context The {@link Context} to access the default SharedPreferences.
     * @param key     The key of the preference.
     * @param defaultValue The default string value to be returned if the key is not found.
     * @return The value of the preference, or the default value.
     */
    public static String getPreference(Context context, String key, String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            return prefs.getString(key, defaultValue);
        } catch (Exception ex) {
            return defaultValue;
        }
    }
    public static final String API_URL_KEY = "__APIURL__";
    public static final String API_URL_TYPE_KEY = "__APIURLTYPE__";
}
