// Stand-in for the PhoneGap framework's Plugin: the base of the native plugins that the page calls
// through PluginManager; success and error run the page's callback for a call.
package com.phonegap.api;

import com.phonegap.DroidGap;

import org.json.JSONArray;

/**
 * Has no lifecycle hooks such as onPause or onDestroy, which PhoneGap's Plugin offers.
 */
public abstract class Plugin {
    public DroidGap ctx;

    public abstract PluginResult execute(String action, JSONArray args, String callbackId);

    public boolean isSynch(String action) {
        return false;
    }

    public void success(PluginResult result, String callbackId) {
        ctx.sendJavascript("PhoneGap.callbackSuccess('" + callbackId + "', " + result.getJSONString() + ");");
    }

    public void error(PluginResult result, String callbackId) {
        ctx.sendJavascript("PhoneGap.callbackError('" + callbackId + "', " + result.getJSONString() + ");");
    }
}
