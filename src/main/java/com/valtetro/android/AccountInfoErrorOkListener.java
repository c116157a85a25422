/*
 * Dialog button listener that keeps the SessionManager handed to its constructor; Android calls
 * onClick with the dialog and the pressed button.
 */
package com.valtetro.android;

import android.content.DialogInterface;

final class AccountInfoErrorOkListener implements DialogInterface.OnClickListener {
    AccountInfoErrorOkListener(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     * Final, so it is bound once in the constructor.
     */
    final SessionManager sessionManager;

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
