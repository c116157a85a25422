/*
 * Android dialog click listener that stores one SessionManager; onClick gets the dialog and the
 * which value identifying the clicked button.
 */
package com.valtetro.android;

import android.content.DialogInterface;

final class LoginErrorOkListener implements DialogInterface.OnClickListener {
    LoginErrorOkListener(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
	/**
	 * Final, fixed by the constructor.
	 */
	final SessionManager sessionManager;
	 @Override
     public void onClick(DialogInterface dialog, int which) {

     }
}
