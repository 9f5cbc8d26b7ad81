/*
 * Lazily creates one wrapper around a private SharedPreferences file on the application context
 * taken from AppController, then offers typed get, put and remove by key; every write uses apply,
 * so it returns no success flag and the disk write happens in the background.
 */
package com.norlezo.deposito.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlezo.deposito.application.AppController;

/**
 * The app's single SharedPreferences file. Missing keys read as "" (strings), 0 (longs) and false
 * (booleans), so callers test with StringHelper.isEmpty or compare against 0.
 */
public class StorageHelper {

    private static final String PREFERENCES_NAME = "com.norlezo.deposito.preferences";

    private static StorageHelper instance;

    private final SharedPreferences mPreferences;

    private StorageHelper(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads cannot create two instances; it needs AppController.onCreate to
     * have run first, since it reads that instance.
     */
    public static synchronized StorageHelper getInstance() {
        if (instance == null) {
            instance = new StorageHelper(AppController.getInstance().getApplicationContext());
        }
        return instance;
    }

    public String getPreferences(String key) {
        return mPreferences.getString(key, "");
    }

    /**
     * Unlike the one-argument form, returns the given defaultValue, which may be null, for a
     * missing key.
     */
    public String getPreferences(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void putPreferences(String key, String value) {
        // apply updates the in-memory copy at once, so a read right after this call already sees
        // the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolPreferences(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void putBoolPreferences(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public long getLongPreferences(String key) {
        return mPreferences.getLong(key, 0L);
    }

    public void putLongPreferences(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    /**
     * After removal, the getters return their defaults again: "", 0 or false.
     */
    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
