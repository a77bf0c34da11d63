// Stand-in for the PhoneGap framework's DroidGap, which no registry serves: an Activity that shows
// the web app's page in a WebView and binds the JavaScript bridge (PluginManager) to its plugins.
package com.phonegap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.phonegap.api.PluginManager;

public class DroidGap extends Activity {
    protected WebView appView;
    private final Bundle properties = new Bundle();
    private FrameLayout root;
    private ImageView splash;
    private String url;

    public void setBooleanProperty(String name, boolean value) {
        properties.putBoolean(name, value);
    }

    public void setIntegerProperty(String name, int value) {
        properties.putInt(name, value);
    }

    public void setStringProperty(String name, String value) {
        properties.putString(name, value);
    }

    public void init() {
        appView = new WebView(this);
        appView.getSettings().setJavaScriptEnabled(true);
        appView.setWebViewClient(new GapClient());
        appView.addJavascriptInterface(new PluginManager(this), "PluginManager");
        root = new FrameLayout(this);
        root.addView(appView);
        setContentView(root);
    }

    public void loadUrl(String url) {
        this.url = url;
        int splashscreen = properties.getInt("splashscreen");
        if (splashscreen != 0 && splash == null) {
            splash = new ImageView(this);
            splash.setImageResource(splashscreen);
            root.addView(splash);
        }
        appView.loadUrl(url);
    }

    /**
     * Runs the statement on the UI thread at once, where PhoneGap's DroidGap queues it for the
     * page to fetch through its callback server.
     */
    public void sendJavascript(final String statement) {
        runOnUiThread(new Runnable() {
            public void run() {
                appView.evaluateJavascript(statement, null);
            }
        });
    }

    private class GapClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link) {
            String host = Uri.parse(link).getHost();
            // Links stay in the WebView unless loadInWebView is set false, while PhoneGap's
            // DroidGap defaults it to false and sends other hosts' links outside.
            if (properties.getBoolean("loadInWebView", true) || (host != null && host.equals(Uri.parse(url).getHost()))) {
                return false;
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String page) {
            if (splash != null) {
                root.removeView(splash);
                splash = null;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String errorUrl = properties.getString("errorUrl");
            if (errorUrl != null && !errorUrl.equals(failingUrl)) {
                view.loadUrl(errorUrl);
            }
        }
    }
}
