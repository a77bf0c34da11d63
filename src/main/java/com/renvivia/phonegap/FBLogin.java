/*
 * Activity that runs the Facebook sign-in for the facebook plugin and answers its JavaScript
 * callback. onCreate finds the waiting plugin in PluginStore by the callbackId extra and starts
 * authorization with a listener bound to that plugin and id. onActivityResult forwards the sign-in
 * result to the Facebook object and finishes. The listener then reports either the token plus
 * profile fields, or an error or cancellation, and also finishes the activity. The plugin must be
 * registered in PluginStore before this activity starts.
 */
package com.renvivia.phonegap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FBLogin extends Activity {

	private Facebook facebook;
	
	@Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The plugin must already be in PluginStore under this id, since its class name is logged
        // just below.
        String callbackId = getIntent().getExtras().getString("callbackId");
        Plugin callback = PluginStore.getInstance().get(callbackId);
        
        Log.v("Callback Plugin", callback.getClass().getName());
        Log.v("CallbackId", callbackId);
        
        Log.v("FBLoginActivity", "onCreate");
        
        Log.v("FBLoginActivity", "onStart");
        
        // Permissions requested during authorization.
        String[] perms = {"offline_access","publish_stream","publish_checkins","email"};
        facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        // The listener holds the plugin and id so the outcome can reach JavaScript after this
        // method has returned.
        facebook.authorize(this, perms, -1, new FBAuthorizeListener(facebook, callback, callbackId, this));
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the returned result to the Facebook object, which drives the listener; finish()
        // follows, and the listener may also call finish.
        facebook.authorizeCallback(requestCode, resultCode, data);
        finish();
    }
	
    @Override 
    public void onStart() {
        super.onStart();
	}
	
    @Override 
    public void onPause() {
        super.onPause();
        Log.v("FBLoginActiivty", "onPause");
    }
    
    @Override 
    public void onStop() {
    	super.onStop();
        Log.v("FBLoginActiivty", "onStop");
        
    }
    
    @Override 
    public void onDestroy() {
    	super.onDestroy();
    	Log.v("FBLoginActiivty", "onDestroy");
    }

    /**
     * Carries the Facebook instance, plugin, callback id and activity so each outcome can answer
     * JavaScript and close the activity.
     */
    private final class FBAuthorizeListener implements Facebook.DialogListener {
    	private Facebook _fb;
    	private Plugin _plugin;
    	private String _callbackId;
    	private FBLogin _fbl;
    	
    	public FBAuthorizeListener(Facebook fb, Plugin plugin, String callbackId, FBLogin act){
    		_fb = fb;
    		_plugin = plugin;
    		_callbackId = callbackId;
    		_fbl = act;
    	}
    	
        @Override
        public void onComplete(Bundle values) {
        	Log.v("FacebookAuth", "complete");
        	Log.v("FacebookAuth", values.keySet().toString());
        	JSONObject j = new JSONObject();
        	try {
				// Values are copied as they are from the bundle, and expires_in is stored under
				// the key expirationDate.
				j.put("accessToken", values.get("access_token"));
				j.put("expirationDate", values.get("expires_in"));
				
				// Synchronous request for the signed-in user's profile, made on whichever thread
				// calls onComplete.
				String resp = _fb.request("me");
				Log.v("r", resp);
				JSONObject r = new JSONObject(resp);
				// getString throws when a field is absent; for example, if email is missing, the
				// catch leaves only the fields added before it.
				j.put("id", r.getString("id"));
				j.put("first_name", r.getString("first_name"));
				j.put("last_name", r.getString("last_name"));
				j.put("email", r.getString("email"));

			} catch (IOException e) {
				// Errors are only logged, and success is still sent with whatever fields were
				// collected.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
        	PluginResult progressResult = new PluginResult(Status.OK, j);
        	// Answers JavaScript with {accessToken, expirationDate, id, first_name, last_name,
        	// email}, or fewer keys after an error.
        	_plugin.success(progressResult, _callbackId);
        	_fbl.finish();
        }

        @Override
        public void onFacebookError(FacebookError e) {
        	Log.v("FacebookAuth", "onFacebookError");
        	// Dialog and Facebook failures both reach JavaScript as an ERROR carrying the message.
        	_plugin.error(new PluginResult(Status.ERROR, e.getMessage()), _callbackId);
        	_fbl.finish();
        }

        @Override
        public void onError(DialogError e) {
        	Log.v("FacebookAuth", "onError");
        	_plugin.error(new PluginResult(Status.ERROR, e.getMessage()), _callbackId);
        	_fbl.finish();
        }

        @Override
        public void onCancel() {
        	Log.v("FacebookAuth", "Login was cancelled by user");
        	// Cancellation reaches JavaScript as an error with the text Canceled., the same text
        	// the Twitter activity uses.
        	_plugin.error(new PluginResult(Status.ERROR, "Canceled."), _callbackId);
        	_fbl.finish();
        }
    }
}
