/*
 * Checks the main activity under Robolectric: the URL it loads with JavaScript on, the session
 * start and end lines in the FlurryAgent log, the no-network dialog, and how its WebViewClient
 * handles finished pages, links and errors. The client is taken from the WebView's shadow and its
 * callbacks are called directly, so no page really loads.
 */
package com.norvavex.vmlive;

import static com.norvavex.vmlive.TestSupport.flurryLogged;
import static com.norvavex.vmlive.TestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class vmliveTest {
    @Test
    public void loadsTheWebAppAndTracksTheSession() {
        // The controller is kept so the activity can be stopped later, which must log the session
        // end.
        ActivityController<vmlive> controller = Robolectric.buildActivity(vmlive.class).setup();
        WebView web = webView(controller.get());
        assertEquals("https://mobile.qa.vendor.example/app/3", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(flurryLogged("session started: " + vmlive.class.getName()));
        controller.stop();
        assertTrue(flurryLogged("session ended: " + vmlive.class.getName()));
    }

    @Test
    public void withoutANetworkOkClosesTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the activity treats as offline: it loads nothing and asks
        // the user instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        vmlive activity = Robolectric.buildActivity(vmlive.class).setup().get();
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Could Not Connect", shadowOf(dialog).getTitle().toString());
        // The activity stays open until OK is clicked and the main looper has run.
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWebViewShowsLoadingAndErrorPagesAndSendsOtherSitesToTheBrowser() {
        vmlive activity = Robolectric.buildActivity(vmlive.class).setup().get();
        WebView web = webView(activity);
        ViewGroup root = (ViewGroup) web.getParent();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Until the page finishes, the WebView's parent also holds a loading image; onPageFinished
        // removes it, leaving one child.
        assertEquals(2, root.getChildCount());
        assertEquals(R.drawable.loading, shadowOf(((ImageView) root.getChildAt(1)).getDrawable()).getCreatedFromResId());
        client.onPageFinished(web, "https://mobile.qa.vendor.example/app/3");
        assertEquals(1, root.getChildCount());

        // A URL on the app's own host returns false, so the WebView loads it itself and no
        // activity starts.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://mobile.qa.vendor.example/app/4"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Any other host returns true and is handed to the browser with a VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.org/news"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/news", browser.getDataString());

        // A load error replaces the page with the bundled error page from the assets.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://mobile.qa.vendor.example/app/3");
        assertEquals("file:///android_asset/www/error.html", shadowOf(web).getLastLoadedUrl());
    }
}
