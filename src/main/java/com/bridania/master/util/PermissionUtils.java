/*
 * Checks whether location, storage and audio permissions are granted, and builds a dialog that
 * sends the user to this app's system settings page to grant location access.
 */
package com.bridania.master.util;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.bridania.master.R;

public final class PermissionUtils {

    public static boolean hasLocationPermission(Context context) {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // True only for PERMISSION_GRANTED; any other result gives false.
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(final Context context) {
        final int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAudioPermission(final Context context) {
        final int result = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the created dialog without showing it, so the caller must call show().
     */
    public static AlertDialog buildLocationPermissionDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FestAlertDialogTheme);
        builder.setMessage(R.string.permissions_enable_location_permission)
            .setPositiveButton(R.string.settings_enable, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Opens the system app details screen for this package, addressed by a
                    // "package" URI built from the context's package name.
                    final Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    final Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            }).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                // Cancel only lets the dialog close, with no further action.
                @Override
                public void onClick(final DialogInterface dialog, final int which) {}
            });
        return builder.create();
    }
}
