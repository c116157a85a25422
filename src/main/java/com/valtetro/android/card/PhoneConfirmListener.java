/*
 * Dialog button listener that reads the phone field at click time and passes its text, possibly
 * empty, to a PhoneInputCallback. Closing the dialog is left to the AlertDialog button itself.
 */
package com.valtetro.android.card;

import android.content.DialogInterface;
import android.widget.EditText;

final class PhoneConfirmListener implements DialogInterface.OnClickListener {
    final PhoneInputDialog.PhoneInputCallback callback;
    final EditText phoneFeld;

    PhoneConfirmListener(PhoneInputDialog.PhoneInputCallback callback, EditText phoneFeld) {
        this.callback = callback;
        this.phoneFeld = phoneFeld;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String phone = phoneFeld.getText().toString();
        callback.onPhoneConfirmed(phone);
    }
}
