package com.valtetro.android;

import android.content.DialogInterface;

final class EmptyClickListener3 implements DialogInterface.OnClickListener {
    EmptyClickListener3(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
	final SessionManager sessionManager;
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
