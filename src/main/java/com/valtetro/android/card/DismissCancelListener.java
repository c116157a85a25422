/*
 * Cancel listener that dismisses the dialog once it has been cancelled.
 */
package com.valtetro.android.card;

import android.content.DialogInterface;

public final class DismissCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) { dialog.dismiss(); }
}
