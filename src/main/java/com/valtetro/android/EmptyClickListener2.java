package com.valtetro.android;

import android.content.DialogInterface;

final class EmptyClickListener2 implements DialogInterface.OnClickListener {
    EmptyClickListener2(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
	final SessionManager sessionManager;
	 @Override
     public void onClick(DialogInterface dialog, int which) {

     }
}
