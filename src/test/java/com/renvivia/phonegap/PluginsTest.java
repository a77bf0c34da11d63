/*
 * Calls each native plugin the way the page does, through PluginManager.exec on the main screen's
 * bridge. It checks both paths a result can take: the string exec returns, whose status field is a
 * PluginResult.Status ordinal, and the callback later sent to the page. Side effects are read from
 * Robolectric: started intents, dialogs and the FlurryAgent log.
 */
package com.renvivia.phonegap;

import static com.norvavex.vmlive.TestSupport.bridge;
import static com.norvavex.vmlive.TestSupport.flurryLogged;
import static com.norvavex.vmlive.TestSupport.messageSentToPage;
import static com.norvavex.vmlive.TestSupport.sentToPage;
import static com.norvavex.vmlive.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import apps.VirginRadio.VirginRadio;

import com.norvavex.vmlive.vmlive;
import com.phonegap.api.PluginManager;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The web page's calls to the native plugins, through the main screen's bridge. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private vmlive page;
    private PluginManager bridge;

    @Before
    public void openTheMainScreen() {
        page = Robolectric.buildActivity(vmlive.class).setup().get();
        bridge = bridge(page);
    }

    /**
     * Reads the status number from a result string that exec returned.
     */
    private static int status(String result) throws Exception {
        return new JSONObject(result).getInt("status");
    }

    private Intent started() throws Exception {
        until("an activity to start", () -> shadowOf(page).peekNextStartedActivity() != null);
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void browserOpensTheLinkInTheSystemBrowser() throws Exception {
        // An async call returns an empty string at once; its work shows up later, here as the
        // started VIEW intent.
        assertEquals("", bridge.exec("Browser", "open", "Browser1", "[\"http://example.org/tickets\"]", true));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.org/tickets", intent.getDataString());
        // With no URL in the arguments, the call answers at once with JSON_EXCEPTION.
        assertEquals(Status.JSON_EXCEPTION.ordinal(), status(bridge.exec("Browser", "open", "Browser2", "[]", false)));
    }

    @Test
    public void flurryLogsTheEventAndAnswersThePage() throws Exception {
        assertEquals("", bridge.exec("Flurry", "logEvent", "Flurry1", "[\"Viewed schedule\"]", true));
        // String.valueOf turns a null, before anything is sent, into the text null instead of
        // throwing.
        until("the page's callback", () -> String.valueOf(sentToPage(page)).startsWith("PhoneGap.callbackSuccess('Flurry1', "));
        assertTrue(sentToPage(page).contains("\"status\":" + Status.OK.ordinal()));
        assertTrue(flurryLogged("event: Viewed schedule"));
    }

    @Test
    public void sessionSendsTheChosenLoginMethod() throws Exception {
        // NO_RESULT means the answer waits for the user's choice in the dialog and then comes as a
        // callback.
        assertEquals(Status.NO_RESULT.ordinal(), status(bridge.exec("Session", "loginMethod", "Session1", "[]", true)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Login to Continue", shadowOf(dialog).getTitle().toString());
        assertEquals("Login with Facebook", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        String sent = sentToPage(page);
        assertTrue(sent, sent.startsWith("PhoneGap.callbackSuccess('Session1', "));
        assertTrue(sent, sent.contains("\"message\":{\"method\":\"facebook\"}"));
    }

    @Test
    public void facebookSignsInAndOut() throws Exception {
        bridge.exec("facebook", "login", "fb1", "[]", true);
        Intent intent = started();
        assertEquals(FBLogin.class.getName(), intent.getComponent().getClassName());
        // The Facebook class on this classpath authorizes at once, so building FBLogin and idling
        // the looper is enough for the page to get the signed-in user.
        FBLogin login = Robolectric.buildActivity(FBLogin.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String sent = sentToPage(page);
        assertTrue(sent, sent.startsWith("PhoneGap.callbackSuccess('fb1', "));
        JSONObject user = messageSentToPage(page);
        for (String key : new String[] {"accessToken", "expirationDate", "id", "first_name", "last_name", "email"}) {
            assertTrue(key, user.getString(key).length() > 0);
        }
        String token = user.getString("accessToken");
        // The access token must not appear in any log line.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
        assertTrue(login.isFinishing());
        // Logout answers at once with OK.
        assertEquals(Status.OK.ordinal(), status(bridge.exec("facebook", "logout", "fb2", "[]", true)));
    }

    @Test
    public void radioOpensTheRadioScreen() throws Exception {
        // Opening the radio answers NO_RESULT, starts the radio activity and logs an analytics
        // event.
        assertEquals(Status.NO_RESULT.ordinal(), status(bridge.exec("VMLiveRadio", "open", "Radio1", "[]", true)));
        assertEquals(VirginRadio.class.getName(), started().getComponent().getClassName());
        assertTrue(flurryLogged("event: Opened radio"));
    }
}
