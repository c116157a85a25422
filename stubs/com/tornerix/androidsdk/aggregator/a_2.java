package com.tornerix.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Krux SDK's entry point (the Krux SDK is not served): records the config id it
 * is initialised with and the page views it is given, and sends nothing.
 * a(Context, String, b_2) is initialize, a(String, Bundle, Bundle) is trackPageView.
 */
public final class a_2 {

    public static String configId;
    public static final List<Bundle> pageViews = Collections.synchronizedList(new ArrayList<Bundle>());

    private a_2() {
    }

    public static void a(Context context, String configId, b_2 listener) {
        a_2.configId = configId;
    }

    public static void a(String page, Bundle params, Bundle schema) {
        Bundle view = new Bundle();
        view.putString("page", page);
        view.putBundle("params", params);
        view.putBundle("schema", schema);
        pageViews.add(view);
    }
}
