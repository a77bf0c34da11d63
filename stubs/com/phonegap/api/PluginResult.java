// Stand-in for the PhoneGap framework's PluginResult: a plugin call's status and message, as JSON.
package com.phonegap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginResult {
    /**
     * Has only four statuses, while PhoneGap's enum adds ones such as INVALID_ACTION, so the
     * ordinals sent past OK differ from PhoneGap's.
     */
    public enum Status { NO_RESULT, OK, ERROR, JSON_EXCEPTION }

    private final Status status;
    private final Object message;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this(status, (Object) null);
    }

    public PluginResult(Status status, String message) {
        this(status, (Object) message);
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, (Object) message);
    }

    private PluginResult(Status status, Object message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public String getJSONString() {
        try {
            return new JSONObject().put("status", status.ordinal()).put("message", message)
                    .put("keepCallback", keepCallback).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
