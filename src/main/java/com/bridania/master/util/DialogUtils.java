/*
 * Builds a title-less, non-cancelable dialog in the backgroundless theme around a given view,
 * first dismissing any earlier dialog passed in.
 */
package com.bridania.master.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.bridania.master.R;

public final class DialogUtils {
    public static Dialog createBackgroundlessDialog(View content, Dialog originalDialog, Context context) {
        if (originalDialog != null) {
            originalDialog.dismiss();
        }
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Backgroundless);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // Back presses can't close it, so callers must dismiss it themselves.
        dialog.setCancelable(false);
        return dialog;
    }
}
