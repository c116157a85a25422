/*
 * Click listener for a dialog button, holding the SessionManager given at construction for the
 * lifetime of the listener.
 */
package com.valtetro.android;

import android.content.DialogInterface;

final class EventsErrorOkListener implements DialogInterface.OnClickListener {
    EventsErrorOkListener(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
	/**
	 * Final reference, assigned only by the constructor.
	 */
	final SessionManager sessionManager;
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
