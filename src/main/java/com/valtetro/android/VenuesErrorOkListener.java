/*
 * Android dialog button listener carrying the SessionManager given to its constructor for use when
 * a button is clicked.
 */
package com.valtetro.android;

import android.content.DialogInterface;

final class VenuesErrorOkListener implements DialogInterface.OnClickListener {
    VenuesErrorOkListener(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
	/**
	 * Final reference, set only by the constructor.
	 */
	final SessionManager sessionManager;
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
