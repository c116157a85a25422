// Stand-in for the app-rating prompt library (not served), under the obfuscated name the code calls. It counts
// launches, days since the first launch and the weights of the "significant events" the app reports, and asks for a
// rating once the configured thresholds are all met; the prompt itself is a plain stand-in (a log line and a flag).
package org.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class a_2 {

    /** Log tag of the library. */
    public static final String a = "AppRater";

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static String message;
    private static int daysUntilPrompt;
    private static int usesUntilPrompt;
    private static int eventsUntilPrompt;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(a, Context.MODE_PRIVATE);
    }

    /** Resets the prompt options to the library's defaults. */
    public static void a() {
        message = null;
        daysUntilPrompt = 0;
        usesUntilPrompt = 0;
        eventsUntilPrompt = 0;
    }

    /** Prompt option (the dialog's "later" button); the stand-in shows no dialog. */
    public static void b() {
    }

    /** Prompt option (the dialog's "never" button); the stand-in shows no dialog. */
    public static void c() {
    }

    /** Starts monitoring: keeps the time of the first launch. */
    public static void e(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.contains("first_launch")) {
            p.edit().putLong("first_launch", System.currentTimeMillis()).apply();
        }
    }

    /** Sets the prompt's message and the days, launches and event weight it waits for, and allows prompting. */
    public static void a(Context context, String promptMessage, int days, int uses, int events) {
        message = promptMessage;
        daysUntilPrompt = days;
        usesUntilPrompt = uses;
        eventsUntilPrompt = events;
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    /** Stops prompting. */
    public static void c(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    /** Forgets the launches, events and first launch counted so far. */
    public static void d(Context context) {
        prefs(context).edit().remove("launches").remove("events").remove("first_launch").remove("prompted").apply();
    }

    /** Reports a significant event of the given weight. */
    public static void a(Activity activity, Integer weight) {
        SharedPreferences p = prefs(activity);
        p.edit().putInt("events", p.getInt("events", 0) + (weight == null ? 1 : weight)).apply();
        maybePrompt(p);
    }

    /** Counts an app launch. */
    public static void b(Activity activity) {
        SharedPreferences p = prefs(activity);
        p.edit().putInt("launches", p.getInt("launches", 0) + 1).apply();
        maybePrompt(p);
    }

    private static void maybePrompt(SharedPreferences p) {
        if (message == null || p.getBoolean("stopped", false) || p.getBoolean("prompted", false)) {
            return;
        }
        long firstLaunch = p.getLong("first_launch", System.currentTimeMillis());
        if (System.currentTimeMillis() - firstLaunch >= daysUntilPrompt * DAY_MS
                && p.getInt("launches", 0) >= usesUntilPrompt && p.getInt("events", 0) >= eventsUntilPrompt) {
            p.edit().putBoolean("prompted", true).apply();
            Log.i(a, "rating prompt: " + message);
        }
    }
}
