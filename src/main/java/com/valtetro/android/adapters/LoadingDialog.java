/*
 * Shows a full-screen progress dialog with the given message that the back key cannot cancel, and
 * returns it, so the caller must dismiss it when the work is done.
 */
package com.valtetro.android.adapters;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valtetro.android.R;

public final class LoadingDialog {
    public static Dialog show(Context context, String msg) {
        Dialog dialog = new Dialog(context, R.style.full_screen_dialog);
        dialog.setContentView(R.layout.progress_dialog);
        TextView loadingText = (TextView) dialog.findViewById(R.id.label_loading);
        loadingText.setText(msg);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
