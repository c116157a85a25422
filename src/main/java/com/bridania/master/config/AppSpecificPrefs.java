/*
 * Per-app project preferences: each app id gets its own indexed store, and every typed key is
 * prefixed with "app_specific_prefs_".
 */
package com.bridania.master.config;

import android.content.Context;

public class AppSpecificPrefs extends ProjectPrefs {

    @Override
    protected final String getPrefix() {
        return "app_specific_prefs_";
    }

    public AppSpecificPrefs(Context context, int appId) {
        super(context, AppSpecificPrefs.class.getSimpleName(), appId);
    }

}
