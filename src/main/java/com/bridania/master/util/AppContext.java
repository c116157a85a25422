package com.bridania.master.util;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that has no context of its own; set once by
 * MyApplication.onCreate.
 */
public final class AppContext {

    public static Context context;

    private AppContext() {
    }

    public static void init(Application application) {
        context = application.getApplicationContext();
    }
}
