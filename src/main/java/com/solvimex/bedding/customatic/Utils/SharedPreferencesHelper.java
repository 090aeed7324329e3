package com.solvimex.bedding.customatic.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one named preferences file. An Integer is kept as an int; any other value,
 * null included, as a string.
 */
public class SharedPreferencesHelper {
    private SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context, String fileName) {
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        // Every put opens its own editor and applies it on its own, so several puts are separate
        // writes.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Long, Boolean and Float values are stored as their toString text, and later read
            // back as strings.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory copy at once and writes to disk in the background. A read
        // right after the put already sees the new value.
        editor.apply();
    }

    /**
     * The default's type picks how the value is read: an Integer reads an int, anything else
     * (null included) a string.
     */
    public Object getSharedPreference(String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            // SharedPreferences throws ClassCastException here if this key was stored as a string.
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        }
        return sharedPreferences.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
