package com.bridania.master.util;

import android.content.pm.PackageManager;
import android.os.Build;

/**
 * App and device details for feedback mails, the developer screen and the User-Agent header.
 */
public final class UserAgentInfo {

    public String packageName;
    public String versionName;
    public String osVersion;
    public String deviceModel;

    /** Reads the details of this app and device. */
    public static UserAgentInfo collect() {
        UserAgentInfo info = new UserAgentInfo();
        info.packageName = AppContext.context.getPackageName();
        try {
            info.versionName = AppContext.context.getPackageManager().getPackageInfo(info.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            info.versionName = "";
        }
        info.osVersion = Build.VERSION.RELEASE;
        info.deviceModel = Build.MODEL;
        return info;
    }

    /** E.g. "com.zalrevel.access/1.0 (Android 15; Pixel)". */
    public static String getUserAgent() {
        UserAgentInfo info = collect();
        return info.packageName + "/" + info.versionName + " (Android " + info.osVersion + "; " + info.deviceModel + ")";
    }
}
