/*
 * Dialog button listener that cancels its dialog, which also fires any cancel listener attached to
 * it.
 */
package com.valtetro.android.card;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
