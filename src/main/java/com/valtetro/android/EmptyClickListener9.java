package com.valtetro.android;

import android.content.DialogInterface;

final class EmptyClickListener9 implements DialogInterface.OnClickListener {
    EmptyClickListener9(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
	final SessionManager sessionManager;
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
