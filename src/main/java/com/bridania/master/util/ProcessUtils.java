package com.bridania.master.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Looks up the state of this app's process.
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * Whether this app's process currently has the given importance, e.g.
     * ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND.
     */
    public static boolean isAppInImportance(int importance) {
        ActivityManager manager = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            String packageName = AppContext.context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName)) {
                    return process.importance == importance;
                }
            }
        }
        return false;
    }
}
