/*
 * getInstance lazily builds one shared wrapper, and every later call returns it whatever context
 * is passed. All writes use apply, so a read right after a write in the same process sees the new
 * value while the disk write goes on in the background.
 */
package com.renmelix.diary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file. Storing a null string removes the key, so it reads back
 * as absent (the default).
 */
public class PreferencesManager {

    private static PreferencesManager instance;
    private final SharedPreferences pref;

    private PreferencesManager(Context context) {
        pref = context.getApplicationContext().getSharedPreferences("diary_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    public SharedPreferences getPref() {
        return pref;
    }

    public String getStringValue(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    public void setStringValue(String key, String value) {
        // Example: after setStringValue("k", null), getStringValue("k", "d") returns "d", because
        // the key no longer exists.
        if (value == null) {
            pref.edit().remove(key).apply();
        } else {
            pref.edit().putString(key, value).apply();
        }
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }
}
