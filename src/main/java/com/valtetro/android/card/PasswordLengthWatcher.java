/*
 * Text watcher that enables the dialog's save button only while the watched field holds at least 8
 * characters and a second field is not empty. It mirrors ConfirmPasswordWatcher with the two
 * conditions swapped.
 */
package com.valtetro.android.card;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.valtetro.android.R;

public final class PasswordLengthWatcher implements TextWatcher {
    final EditText text;
    final Dialog dialog;

    public PasswordLengthWatcher(EditText text, Dialog dialog) {
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String oldPass = text.getText().toString();
        // A watched value of "password" (8 characters) with a non-empty second field enables save,
        // while "passwor" disables it. Only edits to the watched field rerun this check.
        if (s != null && s.toString().length() >= 8 &&
                oldPass != null && oldPass.length() > 0) {
            dialog.findViewById(R.id.btn_save).setEnabled(true);
        } else {
            dialog.findViewById(R.id.btn_save).setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
