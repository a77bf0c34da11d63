/*
 * PhoneGap plugin that asks the user through a dialog how to sign in and returns the choice to
 * JavaScript. The "loginMethod" action builds and shows the dialog, then immediately returns
 * NO_RESULT with the callback kept open. The click handler later sends OK with the chosen method
 * id. isSynch returns true for every action, so execute is run synchronously.
 */
package com.renvivia.phonegap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session extends Plugin {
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
	public PluginResult execute(String action, JSONArray args, final String callbackId) {
		this.callback = callbackId;
		PluginResult r;
		Log.v("Login", "Trying");
		try {
			if (action.equals("loginMethod")) {
				// Labels and returned ids are parallel arrays; choosing index 0 sends {method:
				// "facebook"}.
				final String[] items = {"Login with Facebook"};
				final String[] item_ids = {"facebook"};
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	Log.v("Popup", "clicked");
				    	Log.v("Which", Integer.toString(which));
				    	Log.v("Which is", item_ids[which]);
				    	
				    	JSONObject result = new JSONObject();
				    	 
				    	try {
							result.put("method", item_ids[which]);
						} catch (JSONException e) {
							Log.v("json", "exception");
						}
				        PluginResult progressResult = new PluginResult(Status.OK, result);
				        // Uses the final callbackId parameter rather than the field, so a later
				        // execute call can't redirect this answer.
				        success(progressResult, callbackId);
				     
				    }
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.setTitle("Login to Continue");		
				alertDialog.show();

			}
			r = new PluginResult(Status.NO_RESULT);
			// Keeps the JavaScript callback open so the click's success can arrive after this
			// return.
			r.setKeepCallback(true);
		} catch (Exception e) {
			Log.v("Login", "Exception");
			e.printStackTrace();
			// Any exception while building the dialog is reported as JSON_EXCEPTION.
			r = new PluginResult(Status.JSON_EXCEPTION);

		}

		return r;
	}

	@Override
    public boolean isSynch(String action) {
        return true;
    }
}
