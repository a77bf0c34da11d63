/*
 * PhoneGap plugin that opens a URL passed from JavaScript in whatever app handles a VIEW intent
 * for it. Only the "open" action does anything. Every action returns NO_RESULT, and an unreadable
 * argument array yields JSON_EXCEPTION.
 */
package com.renvivia.phonegap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;

public class Browser extends Plugin {
	/**
	 * Records the callback id of the most recent execute call.
	 */
	public String callback;

	/**
	 * Executes the request and returns PluginResult.
	 * 
	 * @param action
	 *            The action to execute.
	 * @param args
	 *            JSONArry of arguments for the plugin.
	 * @param callbackId
	 *            The callback id used when calling back into JavaScript.
	 * @return A PluginResult object with a status and message.
	 */
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		callback = callbackId;
		PluginResult r;
		try {
			if (action.equals("open")) {
				// Throws JSONException when there is no first argument, and the outer catch maps
				// that to JSON_EXCEPTION.
				String url = args.getString(0);
				try {

					Intent i = new Intent("android.intent.action.VIEW");
					i.setData(Uri.parse(url));
					ctx.startActivity(i);

				} catch (ActivityNotFoundException e) {
					// When no app can open the URL, the error is only printed and the call still
					// returns NO_RESULT.
					System.out.println("Error loading url " + url + ":" + e.toString());
				}

					
			}
			r = new PluginResult(Status.NO_RESULT);
		} catch (Exception e) {
			Log.v("Login", "Exception");
			e.printStackTrace();
			r = new PluginResult(Status.JSON_EXCEPTION);

		}

		return r;
	}

}
