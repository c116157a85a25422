/*
 * Keeps the push registration id and the last recorded app version in a store named after the
 * class; both keys are public and carry the class name as a prefix, e.g.
 * "GcmPrefs_gcm_registration_id".
 */
package com.bridania.master.config;

import android.content.Context;

public class GcmPrefs extends SharedPrefsHolder {

    private static final String TAG = GcmPrefs.class.getSimpleName();

    public static final String REGISTRATION_ID_KEY = TAG + "_gcm_registration_id";
    public static final String PREVIOUS_VERSION_KEY = TAG + "_previous_app_version";

    GcmPrefs(Context context) {
        super(context, GcmPrefs.class.getSimpleName());
    }

    ////////////////////////
    ///// GCM
    ////////////////////////

    public static String getSenderId() {
        return "YOUR_GCM_SENDER_ID";
    }

    public final String getRegistrationId() {
        // An empty string, not null, means no id has been saved yet.
        return getString(REGISTRATION_ID_KEY, "");
    }

    public final void setRegistrationId(String value) {
        putString(REGISTRATION_ID_KEY, value);
    }

    public final int getPreviousAppVersion() {
        return getInt(PREVIOUS_VERSION_KEY, -1);
    }

}
