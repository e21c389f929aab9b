/*
 * Static helpers that each fix an event code and forward to trackEvent, which hands everything to
 * AnalyticsTracker.track. That tracker returns at once unless setTrackingEnabled(true) was called
 * earlier, and otherwise runs the native call on a two-thread pool, printing any Exception instead
 * of throwing it, so none of these methods waits on or reports the send. The log* methods at the
 * end put a transaction id and a sign reference into the two view-name slots, mapping each
 * sign-screen step onto one trackEventCodeN helper.
 */
package com.dalvetix.emudhraesignaar.utils;

import android.content.Context;

public class AnalyticsEvents {
    /**
     * This class cannot be instantiated.
     */
    private AnalyticsEvents() {
    }


    public static void trackDefault(Context context, String previousView, String currentView) {
        // Sends EVENT_CODE_40 with the two views in the order given.
        trackEvent(context, previousView, currentView, AnalyticsEventCodes.EVENT_CODE_40);
    }

    public static void trackEvent(Context context, String previousView, String currentView, int eventCode) {
        // Every helper in this class ends in this call, so a change here reaches all events. When
        // tracking is on, the context passed in is captured by the task that track queues and used
        // later on a pool thread.
        AnalyticsTracker.track(context, previousView, currentView, eventCode);
    }

    //0
    public static void trackEventCode0(Context context, String previousView, String currentView) {
        trackEvent(context, previousView, currentView, AnalyticsEventCodes.EVENT_CODE_0);
    }

    //1
    public static void trackEventCode1(Context context, String previousView, String currentView) {
        trackEvent(context, previousView, currentView, AnalyticsEventCodes.EVENT_CODE_1);
    }

    //2
    public static void trackEventCode2(Context context, String previousView, String currentView) {
        trackEvent(context, previousView, currentView, AnalyticsEventCodes.EVENT_CODE_2);
    }

    //3
    public static void trackEventCode3(Context context, String previousView, String currentView) {
        trackEvent(context, previousView, currentView, AnalyticsEventCodes.EVENT_CODE_3);
    }

    //5
    public static void trackEventCode5(Context context, String previousView, String currentView) {
        trackEvent(context, previousView, currentView, AnalyticsEventCodes.EVENT_CODE_5);
    }

    //8
    public static void trackEventCode8(Context context, String previousView, String currentView) {
        trackEvent(context, previousView, currentView, AnalyticsEventCodes.EVENT_CODE_8);
    }

    //16
    public static void trackEventCode16(Context context, String previousView, String currentView) {
        trackEvent(context, previousView, currentView, AnalyticsEventCodes.EVENT_CODE_16);
    }

    //24
    public static void trackEventCode24(Context context, String previousView, String currentView) {
        trackEvent(context, previousView, currentView, AnalyticsEventCodes.EVENT_CODE_24);
    }

    //25
    public static void trackEventCode25(Context context, String previousView, String currentView) {
        trackEvent(context, previousView, currentView, AnalyticsEventCodes.EVENT_CODE_25);
    }

    //26
    public static void trackEventCode26(Context context, String previousView, String currentView) {
        trackEvent(context, previousView, currentView, AnalyticsEventCodes.EVENT_CODE_26);
    }

    //31
    public static void trackEventCode31(Context context, String previousView, String currentView) {
        trackEvent(context, previousView, currentView, AnalyticsEventCodes.EVENT_CODE_31);
    }

    //32, with the two view arguments passed in reverse order
    public static void trackEventCode32Swapped(Context context, String previousView, String currentView) {
        trackEvent(context, currentView, previousView, AnalyticsEventCodes.EVENT_CODE_32);
    }

    //33
    public static void trackEventCode33(Context context, String previousView, String currentView) {
        trackEvent(context, previousView, currentView, AnalyticsEventCodes.EVENT_CODE_33);
    }

    //37
    public static void trackEventCode37(Context context, String previousView, String currentView) {
        trackEvent(context, previousView, currentView, AnalyticsEventCodes.EVENT_CODE_37);
    }

    // The sign screen's events, in the order it meets them, on the codes nothing else sends.
    public static void logRequestDetailsLoaded(Context context, String transactionId, String signTxnRef) {
        // transactionId fills the previousView slot and signTxnRef the currentView slot; for
        // example logRequestDetailsLoaded(ctx, "T1", "R1") becomes trackEvent(ctx, "T1", "R1", 0).
        trackEventCode0(context, transactionId, signTxnRef);
    }

    public static void logRequestInfoShown(Context context, String transactionId, String signTxnRef) {
        trackEventCode1(context, transactionId, signTxnRef);
    }

    public static void logOtpAuthShown(Context context, String transactionId, String signTxnRef) {
        trackEventCode2(context, transactionId, signTxnRef);
    }

    public static void logOtpInputShown(Context context, String transactionId, String signTxnRef) {
        trackEventCode3(context, transactionId, signTxnRef);
    }

    public static void logGetOtpClicked(Context context, String transactionId, String signTxnRef) {
        trackEventCode5(context, transactionId, signTxnRef);
    }

    public static void logOtpSent(Context context, String transactionId, String signTxnRef) {
        trackEventCode8(context, transactionId, signTxnRef);
    }

    public static void logOtpFailure(Context context, String transactionId, String signTxnRef) {
        // Codes in this group are not consecutive: 5 for the get-OTP tap, 8 for sent, 16 for
        // failure, 24 for resend.
        trackEventCode16(context, transactionId, signTxnRef);
    }

    public static void logResendOtpClicked(Context context, String transactionId, String signTxnRef) {
        trackEventCode24(context, transactionId, signTxnRef);
    }

    public static void logSignClicked(Context context, String transactionId, String signTxnRef) {
        trackEventCode25(context, transactionId, signTxnRef);
    }

    public static void logSignSuccess(Context context, String transactionId, String signTxnRef) {
        trackEventCode26(context, transactionId, signTxnRef);
    }

    public static void logCancelClicked(Context context, String transactionId, String signTxnRef) {
        // Cancel and back send different codes, 31 and 32, so the two exits can be told apart in
        // the data.
        trackEventCode31(context, transactionId, signTxnRef);
    }

    public static void logBackPressed(Context context, String transactionId, String signTxnRef) {
        // Goes through the swapped helper, so track receives signTxnRef before transactionId, the
        // reverse of every other log* method: logBackPressed(ctx, "T1", "R1") reaches trackEvent
        // as (ctx, "R1", "T1", 32).
        trackEventCode32Swapped(context, transactionId, signTxnRef);
    }
}
