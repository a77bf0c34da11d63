// Stand-in for the PhoneGap framework's JavaScript bridge: the page calls exec on the object that
// DroidGap binds as "PluginManager"; each service is the plugin class that res/xml/plugins.xml names.
package com.phonegap.api;

import android.content.res.XmlResourceParser;
import android.webkit.JavascriptInterface;

import com.phonegap.DroidGap;
import com.phonegap.api.PluginResult.Status;

import java.util.HashMap;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class PluginManager {
    private final DroidGap ctx;
    private final HashMap<String, String> classes = new HashMap<String, String>();
    private final HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();

    public PluginManager(DroidGap ctx) {
        this.ctx = ctx;
        int id = ctx.getResources().getIdentifier("plugins", "xml", ctx.getPackageName());
        try (XmlResourceParser xml = ctx.getResources().getXml(id)) {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && xml.getName().equals("plugin")) {
                    classes.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("res/xml/plugins.xml can't be read", e);
        }
    }

    @JavascriptInterface
    public String exec(String service, final String action, final String callbackId, String jsonArgs, boolean async) {
        final Plugin plugin;
        final JSONArray args;
        try {
            plugin = getPlugin(service);
            args = new JSONArray(jsonArgs);
        } catch (Exception e) {
            // Any lookup or argument failure gives ERROR here, where PhoneGap's manager reports a
            // missing class as CLASS_NOT_FOUND_EXCEPTION and bad arguments as JSON_EXCEPTION.
            return new PluginResult(Status.ERROR, e.toString()).getJSONString();
        }
        if (!async || plugin.isSynch(action)) {
            return plugin.execute(action, args, callbackId).getJSONString();
        }
        new Thread(new Runnable() {
            public void run() {
                PluginResult result = plugin.execute(action, args, callbackId);
                if (result.getStatus() == Status.OK) {
                    plugin.success(result, callbackId);
                } else if (result.getStatus() != Status.NO_RESULT) {
                    plugin.error(result, callbackId);
                }
            }
        }).start();
        return "";
    }

    private synchronized Plugin getPlugin(String service) throws Exception {
        Plugin plugin = plugins.get(service);
        if (plugin == null) {
            String name = classes.get(service);
            if (name == null) {
                throw new ClassNotFoundException("no plugin registered as " + service);
            }
            plugin = (Plugin) Class.forName(name).getDeclaredConstructor().newInstance();
            plugin.ctx = ctx;
            plugins.put(service, plugin);
        }
        return plugin;
    }
}
