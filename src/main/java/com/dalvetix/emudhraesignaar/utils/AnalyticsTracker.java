package com.dalvetix.emudhraesignaar.utils;

import android.content.Context;

import com.dalvetix.emudhraesignaar.NativeLib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A utility class for tracking analytics events in a background thread.
 * This class cannot be instantiated.
 */
public class AnalyticsTracker {
    /**
     * Executor for tracking analytics events.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Flag to enable or disable tracking.
     */
    private static boolean trackingEnabled = false;

    /**
     * Private constructor to prevent instantiation of the utility class.
     */
    private AnalyticsTracker() {
    }

    /**
     * Tracks an analytics event in a background thread.
     *
     * @param context      The context used to track the event.
     * @param currentView  The current view.
     * @param previousView The previous view.
     * @param eventCode    The code representing the event.
     */
    public static void track(Context context, String currentView, String previousView, int eventCode) {

        NativeLib nativeLib = new NativeLib();

        if (!trackingEnabled) {
            return;
        }
        executor.execute(() -> {
            try {
                nativeLib.trackESignV2Event(context, currentView, previousView, eventCode);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Set tracking enabled.
     */
    public static void setTrackingEnabled(boolean enable){
        trackingEnabled = enable;
    }
}
