package com.valtetro.android;

import android.content.DialogInterface;

final class EmptyClickListener4 implements DialogInterface.OnClickListener {
    EmptyClickListener4(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
	final SessionManager sessionManager;
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
