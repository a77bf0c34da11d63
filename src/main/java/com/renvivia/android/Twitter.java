/*
 * Runs an OAuth 1.0a sign-in with Twitter inside a full-screen WebView and reports the resulting
 * access token back to the PhoneGap plugin that started it. onCreate fetches a request token with
 * the callbackId embedded in the callback URL, saves the request token and secret to private
 * preferences, and loads the authorization page. The WebView client watches every loaded resource
 * for the callback URL. On approval it restores the saved token, trades the verifier for an access
 * token and returns it as JSON; denial, the back button or any exception sends an error instead.
 * The plugin is found in PluginStore by callbackId, so the caller must register it there before
 * starting this activity.
 */
package com.renvivia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.android.R;
import com.renvivia.phonegap.PluginStore;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.json.JSONObject;

public class Twitter extends Activity {
  private static final String TAG = "TwitterActivity";
  private WebView wv;
  /**
   * Prefix matched in onLoadResource to recognise the redirect back from the authorization page.
   */
  private static final String CALLBACK_URL = "mz://twitter";

  // Change these with the constants provided by Twitter for your application
  private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
  private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

  // The Twitter API endpoints
  private static final String BASE_URL = System.getProperty("twitter.url", "http://twitter.com");
  private static final String REQUEST_URL = BASE_URL + "/oauth/request_token";
  private static final String ACCESS_URL = BASE_URL + "/oauth/access_token";
  private static final String AUTH_URL = BASE_URL + "/oauth/authenticate";

  // The actual HTTP consumer as well as the commonsHttp Signpost objects
  private static CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
  private static CommonsHttpOAuthProvider provider = new CommonsHttpOAuthProvider(REQUEST_URL, ACCESS_URL, AUTH_URL);
  /**
   * Set only after a successful access-token exchange.
   */
  private static String ACCESS_KEY = null;
  private static String ACCESS_SECRET = null;
  private static final String PREFERENCE_FILE = "twitter_oauth.prefs";
  /**
   * Keys both the PluginStore entry and the JavaScript callback to answer; it is set only in
   * onCreate's sign-in branch.
   */
  private String callbackId;

@Override
public void onBackPressed()
{
    // Reports cancellation to the waiting plugin before closing.
    Plugin callback = PluginStore.getInstance().get(callbackId);
    callback.error(new PluginResult(Status.ERROR, "Canceled."), callbackId);
    finish();
}

  public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
      setContentView(R.layout.fullwebview);
      wv = (WebView) findViewById(R.id.webview);
      wv.setWebViewClient(new MyWebViewClient());
      Log.v(TAG, "onCreate");
      Intent i = getIntent();
      // An intent without data starts a fresh sign-in; an intent carrying data leaves the WebView
      // empty.
      if (i.getData() == null) {
        try {
            Log.v(TAG, "starting twitter oauth activity");
            String authURL;
            provider.setOAuth10a(true);
            
            // The caller must supply a callbackId extra.
            callbackId = getIntent().getExtras().getString("callbackId");
    		String callback_url  = CALLBACK_URL + "?callbackId=" + callbackId;
    		// Network call that also sets the request token and secret on the consumer, which the
    		// next lines read.
    		authURL = provider.retrieveRequestToken(consumer, callback_url);
    		Log.v(TAG, callback_url);
    		// We will need to store this information for later when we get the callback
    		SharedPreferences prefs = getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("token", consumer.getToken());
            editor.putString("token_secret", consumer.getTokenSecret());
            editor.commit();
	        
            Log.d(TAG, authURL);
            wv.loadUrl(authURL);

        } catch (OAuthMessageSignerException e) {
          e.printStackTrace();
          // Each OAuth failure sends the exception text to the plugin and closes the activity.
          fail(e);
        } catch (OAuthNotAuthorizedException e) {
          e.printStackTrace();
          fail(e);
        } catch (OAuthExpectationFailedException e) {
          e.printStackTrace();
          fail(e);
        } catch (OAuthCommunicationException e) {
          e.printStackTrace();
          fail(e);
        }
      } 
    }

    // Sends the page the error of a failed sign-in and closes
    private void fail(Exception e) {
      // The null check lets fail still close the activity when no plugin is registered under
      // callbackId.
      Plugin callback = PluginStore.getInstance().get(callbackId);
      if (callback != null) callback.error(new PluginResult(Status.ERROR, e.toString()), callbackId);
      finish();
    }

    @Override
    public void onPause() {
      super.onPause();
      Log.v(TAG, "onPause");
    }

    @Override
    public void onStop() {
      super.onStop();
      Log.v(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
      super.onDestroy();
      Log.v(TAG, "onDestroy");
    }
    
    /**
     * onLoadResource sees every resource URL, including the custom-scheme callback, which is how
     * the redirect is detected.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
        	Log.v(TAG, url);
        	try {
        		Plugin callback = PluginStore.getInstance().get(callbackId);
        		
        		Uri uri = Uri.parse(url);
        		// If the user hits cancel... maybe we should give the option to retry?
        		if (url.startsWith(CALLBACK_URL) && uri.getQueryParameter("denied") != null) {
        			callback.error(new PluginResult(Status.ERROR, "Canceled."), callbackId);
        			view.clearView();
        			view.destroy();
        			finish();
        		}
        		// If we got a valid token, try to retrieve an access token and close out of the dialog
        		else if (url.startsWith(CALLBACK_URL) && uri.getQueryParameter("oauth_token") != null) {
        			// get stored token and token_secret from previous step
        			String oauth_verifier = uri.getQueryParameter("oauth_verifier");
        			SharedPreferences prefs = getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        		    // Restores the request token saved in onCreate; both values default to null if
        		    // nothing was stored.
        		    String token = prefs.getString("token", null);
        		    String token_secret = prefs.getString("token_secret", null);
        		    Log.d(TAG, "presenting... token + token secret!");
        			consumer.setTokenWithSecret(token, token_secret);
        			// This local, read from the redirect's query, shadows the field, and the
        			// success call below is addressed with it.
        			String callbackId = uri.getQueryParameter("callbackId");
        			provider.setOAuth10a(true);
        			// Exchanges the verifier for the access token, which replaces the request
        			// token on the consumer.
        			provider.retrieveAccessToken(consumer, oauth_verifier);

        			ACCESS_KEY = consumer.getToken();
        			ACCESS_SECRET = consumer.getTokenSecret();

        			// Result sent to JavaScript has the shape {access_key, access_secret}.
        			JSONObject response = new JSONObject(); 
    				response.put("access_key", ACCESS_KEY);
    				response.put("access_secret", ACCESS_SECRET);
        			callback.success(new PluginResult(Status.OK, response), callbackId);
        			
        			// close dialog and remove this activity from the stack... we need to be done
        			view.clearView();
        			view.destroy();
        			finish();
        		}	

        	}
        	catch (Exception e) {
        		// Any failure here, including the network exchange or building the JSON, goes
        		// through fail.
        		e.printStackTrace();
        		fail(e);
        	}
         	
         }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
        	// Keeps every navigation inside this WebView so the callback redirect stays observable
        	// here.
        	view.loadUrl(url);
            return true;
        }
      }
}
