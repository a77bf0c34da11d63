/*
 * PhoneGap plugin with two actions for Facebook sign-in. "login" registers this plugin in
 * PluginStore under the callback id and starts FBLogin, returning NO_RESULT with the callback kept
 * open so FBLogin's listener can answer later. "logout" signs out through a new Facebook client
 * and returns OK at once. Any other action also returns NO_RESULT with a kept callback.
 */
package com.renvivia.phonegap;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;

public class facebook extends Plugin {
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
		Log.v("Login", "Trying");
		PluginResult r;
		try {
			if (action.equals("login")) {
				Log.v("Login", "starting activity");
				Intent intent = new Intent(ctx, FBLogin.class);
				Bundle bundle = new Bundle();
				bundle.putString("callbackId", callbackId);

				// Registered before startActivity so FBLogin's onCreate finds it.
				PluginStore.getInstance().put(callbackId, this);
				intent.putExtras(bundle);
				ctx.startActivity(intent);

				Log.v("Login", "acitivty should be starting");
				
			} else if (action.equals("logout")) {
				// Logout uses a new client built with the same app id string as FBLogin, not a
				// stored instance.
				Facebook fbClient = new Facebook("YOUR_FACEBOOK_APP_ID");
				fbClient.logout(ctx);
				// Returns early so this action gets a plain OK without keeping the callback open.
				return new PluginResult(Status.OK);
			}
			
			r = new PluginResult(Status.NO_RESULT);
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
        // True for every action, so each one is executed synchronously.
        return true;
    }

}
