/*
 * Click handler for a change-password dialog's button: it reads the old and new password fields
 * from the dialog and hands both, along with the dialog itself, to a ChangePasswordCallback. It
 * never dismisses the dialog, so the callback decides whether to close it once the change is
 * handled.
 */
package com.valtetro.android.card;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.valtetro.android.R;

public final class ChangePasswordClickListener implements View.OnClickListener {
    final Dialog dialog;
    final DialogUtils.ChangePasswordCallback callback;

    public ChangePasswordClickListener(Dialog dialog, DialogUtils.ChangePasswordCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        String oldPass = ((EditText) dialog.findViewById(R.id.edit_old_password)).getText().toString();
        String newPass = ((EditText) dialog.findViewById(R.id.edit_new_password)).getText().toString();

        callback.onChangePassword(dialog, oldPass, newPass);
    }
}
