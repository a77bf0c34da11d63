/*
 * PhoneGap plugin that records a named analytics event with FlurryAgent. The "logEvent" action
 * takes the event name as its first argument. Any action, known or not, returns OK unless the
 * arguments can't be read, which yields JSON_EXCEPTION.
 */
package com.renvivia.phonegap;

import android.content.ActivityNotFoundException;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;

public class Flurry extends Plugin {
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
			if (action.equals("logEvent")) {
				String event = args.getString(0);
				try {

					// Logged by name only, with no parameters.
					FlurryAgent.onEvent(event);

				} catch (ActivityNotFoundException e) {
					// Returns ERROR immediately and skips the OK below.
					r = new PluginResult(Status.ERROR);
					return r;
				}

					
			}
			r = new PluginResult(Status.OK);
		} catch (Exception e) {
			Log.v("Flurry", "Exception");
			e.printStackTrace();
			r = new PluginResult(Status.JSON_EXCEPTION);

		}

		return r;
	}

}
