/*
 * Wraps a private SharedPreferences file named after this class. Instance lazily builds a single
 * shared SignUpPrefs from Instance.context, which must be set before the first getInstance call.
 */
package com.bridania.master.contest;

import android.content.Context;
import android.content.SharedPreferences;

public class SignUpPrefs {
    private Context context;
    public SharedPreferences prefs;

    public SignUpPrefs(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences(SignUpPrefs.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static final class Instance {
        public static Context context;
        private static SignUpPrefs instance;
        public static SignUpPrefs getInstance() {
            // Once the instance exists, later changes to Instance.context have no effect on it.
            if(instance  == null) {
                instance = new SignUpPrefs(Instance.context);
            }

            return instance;
        }
    }
}
