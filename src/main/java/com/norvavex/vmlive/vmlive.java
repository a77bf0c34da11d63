/*
 * Sets up a PhoneGap (DroidGap) activity, then loads a remote app page when a network connection
 * is active, or shows a blocking dialog that closes the activity when there is none. Flurry
 * analytics sessions open in onStart and close in onStop, so each visible period of the activity
 * counts as one session.
 */
package com.norvavex.vmlive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.phonegap.DroidGap;

public class vmlive extends DroidGap {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long currentTime = System.currentTimeMillis() / 1000L;
        boolean debug = false;
        // Debug builds stop working after a fixed expiry time (seconds since epoch)
        if (debug && currentTime > 1305460800L) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("This build has expired. Please contact Vendor.").setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    vmlive.this.finish();
                }
            }).show();
            builder.create();
        }
        // These properties are set before super.init() and loadUrl so the container starts with
        // them: the splash uses the loading drawable, and failed loads go to the bundled error
        // page.
        super.setBooleanProperty("loadInWebView", false);
        super.setIntegerProperty("splashscreen", R.drawable.loading);
        super.setStringProperty("errorUrl", "file:///android_asset/www/error.html");
        super.init();
        ConnectivityManager sockMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so conn stays false both
        // then and when a network exists but is not connected.
        NetworkInfo info = sockMan.getActiveNetworkInfo();
        boolean conn = false;
        if (info != null) {
            conn = info.isConnected();
        }
        if (conn) {
            // With debug fixed at false, the second address is always the one loaded.
            if (debug) {
                super.loadUrl("https://mobile.db1.qa.vendor.example:8555/app/3");
            } else {
                super.loadUrl("https://mobile.qa.vendor.example/app/3");
            }
        } else {
            // No connection: tell the user and close the app once they acknowledge
            final vmlive activity = this;
            // setCancelable(false) stops the back key from dismissing this dialog, so OK is the
            // only way out, and it finishes the activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
                    dlg.setMessage("Please ensure you have an internet connection and try again.");
                    dlg.setTitle("Could Not Connect");
                    dlg.setCancelable(false);
                    dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.finish();
                        }
                    });
                    dlg.create();
                    dlg.show();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This session start is paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
