/*
 * Wraps one SharedPreferences store with typed getters and setters that namespace every key as
 * keyPrefix + "_" + key. A resource flag read at construction picks the backing store: an
 * EncryptedSharedPreferences built from the context, with the holder's name as the key prefix, or
 * a private prefs file of that name with an empty prefix. Each put and remove opens a fresh editor
 * and commits synchronously, returning or logging failure, while clearAll applies in the
 * background. Subclasses build named accessors on these protected methods and read resource
 * defaults through the getRes helpers.
 */
package com.bridania.master.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.security.EncryptedSharedPreferences;

/**
 * General structure for a shared prefs statescape instance.
 */
public class SharedPrefsHolder {
    private static final String TAG = SharedPrefsHolder.class.getSimpleName();

    public Context context;
    SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private String prefsName;
    /**
     * Example: name "Foo" and key "BAR" give the stored key "Foo_BAR" in encrypted mode and "_BAR"
     * in plain mode, because the underscore is added even when the prefix is empty.
     */
    String keyPrefix;

    protected SharedPrefsHolder(Context c, String name) {
        // Only the application context is kept, though the resource flag below is read from the
        // context passed in.
        this.context = c.getApplicationContext();
        prefsName = name;

        if (c.getResources().getBoolean(R.bool.GP_ENCRYPTED_SHARED_PREF)) {
            // all prefs files share an encrypted prefs file for encryption, so need to prefix key
            keyPrefix = prefsName;
            prefs = new EncryptedSharedPreferences(c);
        } else {
            keyPrefix = "";
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        editor = prefs.edit();
    }

    protected int getInt(String key, int def) {
        return prefs.getInt(keyPrefix + "_" + key, def);
    }

    protected boolean putInt(String key, int value) {
        editor = prefs.edit();
        editor.putInt(keyPrefix + "_" + key, value);
        // commit writes synchronously and reports success, which lets each put method return a
        // boolean; a false result is logged with the full key and the value.
        boolean success = editor.commit();
        if (!success) {
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key + ":" + value);
        }
        return success;
    }

    protected long getLong(String key, long def) {
        return prefs.getLong(keyPrefix + "_" + key, def);
    }

    protected boolean putLong(String key, long value) {
        editor = prefs.edit();
        editor.putLong(keyPrefix + "_" + key, value);
        boolean success = editor.commit();
        if (!success) {
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key + ":" + value);
        }
        return success;
    }

    protected double getDouble(String key, double def) {
        // Doubles are stored as strings, e.g. 2.5 is saved as "2.5"; a stored string that is not a
        // number makes Double.valueOf throw NumberFormatException.
        String value = prefs.getString(keyPrefix + "_" + key, null);
        return (value != null) ? Double.valueOf(value).doubleValue() : def;
    }

    protected boolean putDouble(String key, double value) {
        editor = prefs.edit();
        editor.putString(keyPrefix + "_" + key, String.valueOf(value));
        boolean success = editor.commit();
        if (!success) {
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key + ":" + value);
        }
        return success;
    }

    protected boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(keyPrefix + "_" + key, def);
    }

    protected boolean putBoolean(String key, boolean value) {
        editor = prefs.edit();
        editor.putBoolean(keyPrefix + "_" + key, value);
        boolean success = editor.commit();
        if (!success) {
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key + ":" + value);
        }
        return success;
    }

    protected String getString(String key, String def) {
        return prefs.getString(keyPrefix + "_" + key, def);
    }

    protected boolean putString(String key, String value) {
        editor = prefs.edit();
        editor.putString(keyPrefix + "_" + key, value);
        boolean success = editor.commit();
        if (!success) {
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key + ":" + value);
        }
        return success;
    }

    protected final void remove(String key) {
        editor = prefs.edit();
        editor.remove(keyPrefix + "_" + key);
        boolean success = editor.commit();
        if (!success) {
            Log.e(TAG, "Failed to remove " + keyPrefix + "_" + key);
        }
    }

    public final void clearAll() {
        // clear removes every key in the backing prefs, not only those under this holder's prefix,
        // and apply writes in the background without reporting failure.
        editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public final String getResString(int stringId) {
        return context.getResources().getString(stringId);
    }

    public final int getResInteger(int integerId) {
        return context.getResources().getInteger(integerId);
    }

    public final boolean getResBoolean(int boolId) {
        return context.getResources().getBoolean(boolId);
    }

    public final int getResColor(int colorId) {
        return context.getResources().getColor(colorId);
    }

}
