/*
 * Indeterminate, non-cancelable progress dialog whose message comes from the refreshing-label
 * string resource at construction.
 */
package com.bridania.master.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.bridania.master.R;

public final class LoadingDialog extends ProgressDialog {
    private String message;

    public LoadingDialog(Context context) {
        super(context);
        message = context.getString(R.string.pull_to_refresh_refreshing_label);
        setMessage(message);
        setIndeterminate(true);
        setCancelable(false);
    }
}
