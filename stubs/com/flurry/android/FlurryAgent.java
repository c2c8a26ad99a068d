// Stand-in for the Flurry Analytics Android SDK's com.flurry.android.FlurryAgent.
// Nothing is sent: each session, event, page view and error is recorded locally in the log under tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start: " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end");
    }

    public static void onEvent(String eventId) {
        Log.i(TAG, "event: " + eventId);
    }

    public static void onPageView() {
        Log.i(TAG, "page view");
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.i(TAG, "error: " + errorId + " | " + message + " | " + errorClass);
    }
}
