// Stand-in for the Flurry analytics SDK, an outside service: it logs sessions and events with android.util.Log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    /**
     * The apiKey is ignored and nothing reaches Flurry's servers, unlike the real agent.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started: " + context.getClass().getName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended: " + context.getClass().getName());
    }

    public static void onEvent(String event) {
        Log.i(TAG, "event: " + event);
    }
}
