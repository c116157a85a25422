// Stand-in for the crash reporter's breadcrumb log (not served): it writes the breadcrumb to the Android log.
package com.b.a;

import android.util.Log;

public class a_2 {

    public static void a(String message) {
        Log.d("Breadcrumb", message);
    }
}
