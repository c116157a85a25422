/*
 * Listener for a dialog button click, keeping the SessionManager supplied when the listener is
 * created.
 */
package com.valtetro.android;

import android.content.DialogInterface;

final class RecentOrdersErrorOkListener implements DialogInterface.OnClickListener {
    RecentOrdersErrorOkListener(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     * Declared final, so the constructor's assignment is the only one.
     */
    final SessionManager sessionManager;

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
