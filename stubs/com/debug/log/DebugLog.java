// Stand-in for the debug logging library (not served): it writes to the Android log.
package com.debug.log;

import android.util.Log;

public class DebugLog {

    public static void log(String message) {
        Log.d("DebugLog", message);
    }

    public static void log(Throwable error) {
        Log.d("DebugLog", "error", error);
    }
}
