// Stand-in for the app-rating prompt library (not served). It adds up the weights of the "significant events" the
// app reports and asks for a rating once enough have been seen; the prompt itself is a plain stand-in (a log line).
package org.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class a_2 {

    /** Log tag of the library. */
    public static final String a = "AppRater";

    private static final int EVENTS_UNTIL_PROMPT = 20;

    /** Reports a significant event of the given weight. */
    public static void a(Activity activity, Integer weight) {
        SharedPreferences prefs = activity.getSharedPreferences(a, Context.MODE_PRIVATE);
        int total = prefs.getInt("events", 0) + (weight == null ? 1 : weight);
        prefs.edit().putInt("events", total).apply();
        if (total >= EVENTS_UNTIL_PROMPT && !prefs.getBoolean("prompted", false)) {
            prefs.edit().putBoolean("prompted", true).apply();
            Log.i(a, "rating prompt after " + total + " weighted events");
        }
    }

    /** Counts an app launch. */
    public static void b(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(a, Context.MODE_PRIVATE);
        prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1).apply();
    }
}
