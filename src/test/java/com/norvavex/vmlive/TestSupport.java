/*
 * Gives the tests a polling wait that runs the main looper between checks, plus readers for the
 * main screen's WebView, its JavaScript bridge, what was last sent to the page and the FlurryAgent
 * log. webView fixes the layout the other readers depend on: the WebView is the first child of the
 * content view's first child.
 */
package com.norvavex.vmlive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.phonegap.api.PluginManager;

import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: waiting for the app's own threads, the main screen's WebView and bridge, and the analytics log. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // Waits at most 10 s; the looper is idled before every check so work posted from other
        // threads runs, and the deadline is tested only after a failed check, so a condition met
        // on the last pass still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static WebView webView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    public static PluginManager bridge(Activity activity) {
        return (PluginManager) shadowOf(webView(activity)).getJavascriptInterface("PluginManager");
    }

    /** The last statement that the page was sent. */
    public static String sentToPage(Activity activity) {
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    /** The message of the result in the last callback that the page was sent. */
    public static JSONObject messageSentToPage(Activity activity) throws JSONException {
        String sent = sentToPage(activity);
        // The JSON runs from the first { to the last ), so from PhoneGap.callbackSuccess('id',
        // {...}); it takes {...} and returns its message object.
        return new JSONObject(sent.substring(sent.indexOf('{'), sent.lastIndexOf(')'))).getJSONObject("message");
    }

    /** Whether the analytics stand-in logged this line. */
    public static boolean flurryLogged(String message) {
        return ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.equals(message));
    }
}
