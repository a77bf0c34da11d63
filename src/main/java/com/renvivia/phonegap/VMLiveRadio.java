/*
 * PhoneGap plugin whose "open" action records an analytics event and launches the radio activity.
 * Every action returns NO_RESULT with the callback kept open, so JavaScript gets no answer. An
 * exception while opening yields JSON_EXCEPTION. isSynch returns true for every action.
 */
package com.renvivia.phonegap;

import android.content.Intent;
import android.util.Log;

import apps.VirginRadio.VirginRadio;

import com.flurry.android.FlurryAgent;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;

public class VMLiveRadio extends Plugin {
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
		Log.v("vmliveradio", action);
		try {
			

			if (action.equals("open")) {
				Log.v("vmliveradio", "omgomgomg");
				// The event is logged before the launch, so it is counted even if startActivity
				// throws.
				FlurryAgent.onEvent("Opened radio");
				Intent intent = new Intent();
			    intent.setClass(this.ctx, VirginRadio.class);
			    this.ctx.startActivity(intent);
			}
			r = new PluginResult(Status.NO_RESULT);
			// The callback stays open although nothing here ever answers it.
			r.setKeepCallback(true);
		} catch (Exception e) {
			Log.v("Login", "Exception");
			e.printStackTrace();
			r = new PluginResult(Status.JSON_EXCEPTION);

		}

		return r;
	}

	@Override
    public boolean isSynch(String action) {
        return true;
    }

}
