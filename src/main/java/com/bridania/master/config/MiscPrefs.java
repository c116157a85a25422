/*
 * Generic text and flag storage inside one holder per index, where callers choose the keys; flags
 * default to false, and text defaults to whatever the caller passes.
 */
package com.bridania.master.config;

import android.content.Context;

public class MiscPrefs extends IndexedPrefs {

    MiscPrefs(Context context, int valueHash) {
        super(context, MiscPrefs.class.getSimpleName(), valueHash);
    }

    public final String getTextValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public final void setTextValue(String key, String value) {
        putString(key, value);
    }

    public final boolean isFlagSet(String key) {
        return getBoolean(key,false);
    }

    public final void setFlag(String key, boolean flag) {
        putBoolean(key,flag);
    }

}
