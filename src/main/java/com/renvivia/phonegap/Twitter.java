/*
 * PhoneGap plugin that starts the Twitter sign-in activity and later receives its result. For
 * "login" it registers itself in PluginStore under the callback id, passes the id as the
 * callbackId extra, and returns NO_RESULT with the callback kept open. The activity answers
 * through this plugin's success or error when sign-in ends.
 */
package com.renvivia.phonegap;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;

public class Twitter extends Plugin {
	public String callbackId;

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
		PluginResult r;
		this.callbackId = callbackId;
		
		try {
			Log.v("TwitterBooYah", "just getting started on execute: " + action);
			
			if (action.equals("login")) {
				// Fully qualified because this class shares the simple name Twitter with the
				// activity.
				Intent intent = new Intent(ctx, com.renvivia.android.Twitter.class);
				Bundle bundle = new Bundle();
			    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

				// Must happen before startActivity, because the activity looks this plugin up by
				// this id.
				PluginStore.getInstance().put(callbackId, this);
				bundle.putString("callbackId", callbackId);
				intent.putExtras(bundle);
				ctx.startActivity(intent);
			}
			r = new PluginResult(Status.NO_RESULT);
			// Keeps the JavaScript callback open so the activity's later answer is delivered.
			r.setKeepCallback(true);
		} catch (Exception e) {
			Log.v("Login", "Exception");
			e.printStackTrace();
			r = new PluginResult(Status.JSON_EXCEPTION);

		}

		return r;
	}

}
