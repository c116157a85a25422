/*
 * Dialog button listener built around a SessionManager, which the constructor stores; the
 * framework passes the dialog and button to onClick.
 */
package com.valtetro.android;

import android.content.DialogInterface;

final class PaymentProfileErrorOkListener implements DialogInterface.OnClickListener {
    PaymentProfileErrorOkListener(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
	/**
	 * Final field, set once and not reassigned.
	 */
	final SessionManager sessionManager;
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
