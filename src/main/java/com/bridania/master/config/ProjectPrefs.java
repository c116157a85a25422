/*
 * Indexed holder that rewrites every typed key before it reaches the parent, as "project_prefs_" +
 * the subclass prefix + key. The overrides are final, so every typed get and put in a subclass
 * goes through the same prefix. For example, with prefix "app_specific_prefs_" the key "theme" is
 * stored as "project_prefs_app_specific_prefs_theme".
 */
package com.bridania.master.config;

import android.content.Context;

public abstract class ProjectPrefs extends IndexedPrefs {

    /**
     * Called on every get and put, so a prefix that changed between calls would point reads at
     * different keys than the earlier writes used.
     */
    protected abstract String getPrefix();

    private String prefixKey(String key) {
        return "project_prefs_" + getPrefix() + key;
    }

    public ProjectPrefs(Context context, String className, int index) {
        super(context, className, index);
    }

    @Override
    public final boolean getBoolean(String key, boolean defValue) {
        return super.getBoolean(prefixKey(key), defValue);
    }

    @Override
    public final String getString(String key, String defValue) {
        return super.getString(prefixKey(key), defValue);
    }

    @Override
    public final int getInt(String key, int defValue) {
        return super.getInt(prefixKey(key), defValue);
    }

    @Override
    public final long getLong(String key, long defValue) {
        return super.getLong(prefixKey(key), defValue);
    }

    @Override
    public final double getDouble(String key, double defValue) {
        return super.getDouble(prefixKey(key), defValue);
    }

    @Override
    public final boolean putBoolean(String key, boolean defValue) {
        return super.putBoolean(prefixKey(key), defValue);
    }

    @Override
    public final boolean putString(String key, String defValue) {
        return super.putString(prefixKey(key), defValue);
    }

    @Override
    public final boolean putInt(String key, int defValue) {
        return super.putInt(prefixKey(key), defValue);
    }

    @Override
    public final boolean putLong(String key, long defValue) {
        return super.putLong(prefixKey(key), defValue);
    }

    @Override
    public final boolean putDouble(String key, double defValue) {
        return super.putDouble(prefixKey(key), defValue);
    }

}
