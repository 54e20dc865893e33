/*
 * Lazily created singleton over one private SharedPreferences file, storing boolean flags that
 * read false until set.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceManager {

    private static final String PREFS_NAME = "app_prefs";
    private static PreferenceManager instance;

    private PreferenceManager() {
    }

    public static synchronized PreferenceManager get() {
        // The method is synchronized, so concurrent first calls create only one instance.
        if (instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }

    /**
     * Looked up on each call, so that the preferences follow the current application.
     */
    private SharedPreferences prefs() {
        return App.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        // apply() writes to disk in the background; the new value can be read from memory at once.
        prefs().edit().putBoolean(key, value).apply();
    }
}
