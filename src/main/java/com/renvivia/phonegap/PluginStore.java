/*
 * Process-wide map from a JavaScript callback id to the plugin that must answer it, so an activity
 * started by a plugin can find that plugin again from the id passed in its intent.
 */
package com.renvivia.phonegap;

import com.phonegap.api.Plugin;

import java.util.HashMap;

public class PluginStore
{
    private HashMap<String, Plugin> _map = new HashMap<String, Plugin>();
    private static PluginStore _instance;

    public static PluginStore getInstance()
    {
        if (_instance == null)
        {
            _instance = new PluginStore();
        }
        return _instance;
    }

    public Plugin get(String key)
    {
        // Returns null for an unknown id.
        return _map.get(key);
    }

    public int put(String key, Plugin plugin)
    {
        // A second put with the same id replaces the earlier plugin; the return value is the entry
        // count afterwards, for example 1 after the first put.
        _map.put(key, plugin);
        return _map.size();
    }


    public Plugin delete(String key)
    {
        return _map.remove(key);
    }
}
