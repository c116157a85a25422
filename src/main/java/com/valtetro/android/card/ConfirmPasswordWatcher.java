/*
 * Text watcher that enables the dialog's save button only while a reference field holds at least 8
 * characters and the watched field is not empty, and disables it otherwise.
 */
package com.valtetro.android.card;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.valtetro.android.R;

public final class ConfirmPasswordWatcher implements TextWatcher {
    final EditText text;
    final Dialog dialog;

    public ConfirmPasswordWatcher(EditText text, Dialog dialog) {
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String oldPass = text.getText().toString();
        // Runs on every change of the watched field only: a reference of "abcdefgh" (8 characters)
        // with a watched value of "x" enables save, while a 7-character reference keeps it
        // disabled. Edits to the reference field alone do not rerun this check.
        if (oldPass != null && oldPass.length() >= 8 &&
                s.toString().length() > 0) {
            dialog.findViewById(R.id.btn_save).setEnabled(true);
        } else {
            dialog.findViewById(R.id.btn_save).setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
