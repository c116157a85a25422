/*
 * Dialog click listener that holds the SessionManager passed in; onClick receives the dialog and
 * the which code of the press.
 */
package com.valtetro.android;

import android.content.DialogInterface;

final class SignupErrorOkListener implements DialogInterface.OnClickListener {
    SignupErrorOkListener(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
	/**
	 * Final, bound in the constructor.
	 */
	final SessionManager sessionManager;
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
