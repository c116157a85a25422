// Stand-in for the debug logging library (not served): it writes to the Android log.
package com.logging.core;

import android.util.Log;

public class DebugLog {

    public static void log(String message) {
        Log.d("DebugLog", message);
    }
}
