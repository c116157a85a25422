/* Stand-in for Fabric (not served), which starts the Twitter and crash-report kits: the kits need no start here. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
