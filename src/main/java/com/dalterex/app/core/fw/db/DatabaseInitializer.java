/*
 * Static wrapper over one SharedPreferences file. init stores the handle in a static field, and
 * every getter and setter reads it, so any call made before init throws NullPointerException. Each
 * setter uses commit, which writes synchronously and blocks the caller until the value is stored.
 */
package com.dalterex.app.core.fw.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value settings, kept in one SharedPreferences file. Keys carry their type in the
 * name (..._tagboolean, ..._tagstring, ..._taglong). init must run before any read or write.
 */
public class DatabaseInitializer {

    private static SharedPreferences preferences;

    private DatabaseInitializer() {
    }

    /**
     * 打开名为name的键值存储
     */
    public static void init(Context context, String name) {
        // The application context is used so that the static field does not keep the caller's
        // activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The Boolean default is unboxed on its way to getBoolean, so it must not be null. The same
     * holds for the value passed to put.
     */
    public static Boolean get(String key, Boolean defValue) {
        return getBoolean(key, defValue);
    }

    public static void put(String key, Boolean value) {
        putBoolean(key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
