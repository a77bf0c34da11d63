/*
 * Tests the Twitter sign-in plugin end to end. The page calls login through the bridge, and the
 * main screen starts the Twitter activity, which gets a request token from the server at
 * twitter.url and loads its authorize page. The test then feeds a callback URL to that activity's
 * WebViewClient. Each outcome reaches the page as a PhoneGap success or error callback with the
 * test's callback id, and the Twitter activity finishes.
 */
package com.renvivia.android;

import static com.norvavex.vmlive.TestSupport.bridge;
import static com.norvavex.vmlive.TestSupport.messageSentToPage;
import static com.norvavex.vmlive.TestSupport.sentToPage;
import static com.norvavex.vmlive.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.android.R;
import com.norvavex.vmlive.vmlive;
import com.phonegap.api.PluginResult.Status;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The page's Twitter sign-in, against the OAuth stand-in that twitter.url points at. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    /**
     * Static and started once for the class; the last test replaces it on the same port, so
     * twitter.url stays right.
     */
    private static StandInServer server;
    private vmlive page;

    @BeforeClass
    public static void startTheServer() throws Exception {
        server = new StandInServer(Files.createTempDirectory("twitter"));
        System.setProperty("twitter.url", server.url());
    }

    @AfterClass
    public static void stopTheServer() {
        server.stop();
    }

    @Before
    public void openTheMainScreen() {
        page = Robolectric.buildActivity(vmlive.class).setup().get();
    }

    /** The page calls login; the sign-in screen gets a request token and shows the authorize page. */
    private Twitter login(String callbackId) throws Exception {
        // The arguments are plugin name, action, callback id, JSON argument array and the async
        // flag; the result comes back later through a page callback.
        bridge(page).exec("Twitter", "login", callbackId, "[]", true);
        until("the sign-in screen", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Twitter.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Twitter.class, intent).setup().get();
    }

    private static WebView webView(Twitter twitter) {
        return twitter.findViewById(R.id.webview);
    }

    /** The sign-in screen's WebView reaches the callback URL. */
    private static void callback(Twitter twitter, String url) {
        WebView web = webView(twitter);
        // The sign-in screen reacts to resources its WebView loads, so calling onLoadResource with
        // the callback URL plays the redirect's part; the idle then runs what it posted.
        shadowOf(web).getWebViewClient().onLoadResource(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signsInAndSendsThePageTheAccessToken() throws Exception {
        Twitter twitter = login("tw1");
        String authorize = shadowOf(webView(twitter)).getLastLoadedUrl();
        assertTrue(authorize, authorize.startsWith(server.url() + "/oauth/authenticate?oauth_token="));

        // The user signs in on the authorize page, which sends the WebView on to the callback
        HttpURLConnection connection = (HttpURLConnection) new URL(authorize).openConnection();
        // Redirects are not followed, so the 302's Location header, the callback URL with token
        // and verifier, can be handed to the screen by hand.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        callback(twitter, connection.getHeaderField("Location"));

        String sent = sentToPage(page);
        assertTrue(sent, sent.startsWith("PhoneGap.callbackSuccess('tw1', "));
        JSONObject keys = messageSentToPage(page);
        // The page must get the access key and secret that the server issued, as access_key and
        // access_secret.
        Map.Entry<String, String> issued = server.accessTokens.entrySet().iterator().next();
        assertEquals(issued.getKey(), keys.getString("access_key"));
        assertEquals(issued.getValue(), keys.getString("access_secret"));
        assertTrue(twitter.isFinishing());
    }

    @Test
    public void aDeniedSignInOrBackCancels() throws Exception {
        Twitter twitter = login("tw2");
        // A callback with denied, whatever its value, cancels: the page gets an error with the
        // message Canceled. and keepCallback false.
        callback(twitter, "mz://twitter?callbackId=tw2&denied=x");
        assertEquals("PhoneGap.callbackError('tw2', {\"status\":" + Status.ERROR.ordinal() + ",\"message\":\"Canceled.\",\"keepCallback\":false});", sentToPage(page));
        assertTrue(twitter.isFinishing());

        twitter = login("tw3");
        // Back cancels the same way as a denial.
        twitter.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sentToPage(page).startsWith("PhoneGap.callbackError('tw3', "));
        assertTrue(sentToPage(page).contains("Canceled."));
        assertTrue(twitter.isFinishing());
    }

    @Test
    public void aFailedTokenCallSendsThePageTheError() throws Exception {
        Twitter twitter = login("tw4");
        // A token and verifier the server never issued make the access-token call fail.
        callback(twitter, "mz://twitter?callbackId=tw4&oauth_token=x&oauth_verifier=y");
        assertTrue(sentToPage(page), sentToPage(page).startsWith("PhoneGap.callbackError('tw4', "));
        assertTrue(twitter.isFinishing());

        // The host is down when the sign-in screen asks for a request token
        int port = new URL(server.url()).getPort();
        // The port was kept so the new server can take the same address; the restart sits in
        // finally so later tests get a server even if login throws.
        server.stop();
        try {
            twitter = login("tw5");
        } finally {
            server = new StandInServer(Files.createTempDirectory("twitter"), port);
        }
        assertTrue(sentToPage(page), sentToPage(page).startsWith("PhoneGap.callbackError('tw5', "));
        assertTrue(twitter.isFinishing());
    }
}
