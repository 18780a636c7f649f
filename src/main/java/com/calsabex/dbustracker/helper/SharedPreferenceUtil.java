/*
 * Wraps the private preferences file named dbustracker. Every instance, whatever context built it,
 * reads and writes that same file, so a value set through one instance is seen by the others. The
 * setters use apply, which updates memory at once and writes to disk in the background.
 */
package com.calsabex.dbustracker.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file.
 */
public class SharedPreferenceUtil {
    private SharedPreferences sharedPreferences;

    public SharedPreferenceUtil(Context context) {
        sharedPreferences = context.getSharedPreferences("dbustracker", Context.MODE_PRIVATE);
    }

    public boolean getBooleanPreference(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void setBooleanPreference(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public String getStringPreference(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void setStringPreference(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
