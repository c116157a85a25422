/*
 * Builds an OK/Cancel alert dialog whose body is inflated from the chase_meal_dialog layout, but
 * does not show it. Callers show it through the public dialog field.
 */
package com.valtetro.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

public final class ChaseMealDialog {
    private Context context;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * Assigned in the constructor, so it is never null after construction.
     */
    public AlertDialog dialog = null;

    public ChaseMealDialog(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        this.context = context;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;

        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog supplies the container through setView.
        View view = inflater.inflate(R.layout.chase_meal_dialog, null);

        dialog = new AlertDialog.Builder(this.context)
                .setPositiveButton("OK", this.positiveListener)
                .setNegativeButton("Cancel", negativeListener)
                .setView(view)
                .create();
        // Touching outside the dialog dismisses it, and this cancel path calls neither button
        // listener.
        dialog.setCanceledOnTouchOutside(true);
    }
}
