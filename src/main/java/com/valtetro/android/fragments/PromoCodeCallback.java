/*
 * Receives the result of the promo code request that CartFragment.applyPromoCode sends, and
 * applies it to that fragment. Both outcomes hide the spinner, redraw the promo views, broadcast
 * the cart and recompute the totals. An error also offers a retry.
 */
package com.valtetro.android.fragments;

import android.content.DialogInterface;
import android.view.View;

import com.valtetro.android.R;
import com.valtetro.android.card.DialogUtils;
import com.valtetro.android.data.CartInfo;

final class PromoCodeCallback implements CartInfo.CartCallback {
    final CartFragment fragment;

    PromoCodeCallback(CartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess() {
        fragment.updatePromoCodeViews();
        fragment.broadcastCartUpdate();
        fragment.updateTotals();
        fragment.rootView.findViewById(R.id.loading).setVisibility(View.GONE);
    }

    @Override
    public final void onError(String errorMsg) {
        fragment.rootView.findViewById(R.id.loading).setVisibility(View.GONE);
        // The views are redrawn on error too, so the field and discount match whatever promo state
        // the cart was left in.
        fragment.updatePromoCodeViews();
        fragment.broadcastCartUpdate();
        fragment.updateTotals();
        DialogUtils.showRetryDialog(fragment.context, errorMsg, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // A retry reads the field again, so whatever code is typed by then is what gets
                // sent.
                fragment.applyPromoCode();
            }
        }, null);
    }
}
