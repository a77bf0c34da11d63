// Stand-in for the Facebook SDK, a sign-in service: authorize signs its one account in at once,
// request("me") answers with that account while signed in, logout signs it out.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class Facebook {
    private static String accessToken;

    public Facebook(String appId) {
    }

    /**
     * Calls onComplete at once with a new token, ignoring activity, permissions and code; the SDK
     * first shows a sign-in dialog.
     */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        accessToken = UUID.randomUUID().toString();
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", "3600");
        listener.onComplete(values);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String request(String graphPath) throws IOException {
        if (accessToken == null || !graphPath.equals("me")) {
            return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token is required.\"}}";
        }
        return "{\"id\":\"1000\",\"first_name\":\"Sam\",\"last_name\":\"Tester\",\"email\":\"sam.tester@example.com\"}";
    }

    public void logout(Context context) {
        accessToken = null;
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
