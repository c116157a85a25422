/*
 * Handles the server's reply to CartInfo.applyPromoCode. An applied code stores the raw response
 * body as the cart's cartJson, so later pricing reads the server's subtotal, tax and fee. A
 * rejected code reports the server's message, or a stock string when that message is empty. A
 * transport or API error clears both the promo code and any priced cart before reporting.
 */
package com.valtetro.android.data;

import android.content.Context;

import com.valtetro.android.AppUtils;
import com.valtetro.android.R;
import com.valtetro.android.rest.ErrorMessageCallback;

import retrofit.client.Response;

public final class PromoCodeCallback extends ErrorMessageCallback<PromoCode> {
    final CartInfo info;
    final CartInfo.CartCallback callback;
    final Context context;

    public PromoCodeCallback(CartInfo info, CartInfo.CartCallback callback, Context context) {
        super();
        this.info = info;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void success(final PromoCode promoCodeResponse, final Response response) {
        if (promoCodeResponse.promoCodeApplied) {
            // The whole body is kept, not the parsed PromoCode, because CartInfo later reads its
            // "subtotal", "tax", "fee" and "original_subtotal" keys.
            info.cartJson = AppUtils.readResponseBody(response);
            callback.onSuccess();
        } else {
            String errorMessage;
            // A rejected code leaves promoCode set and cartJson as it was; only the message shown
            // differs.
            if (promoCodeResponse.promoCodeMessage == null
                    || promoCodeResponse.promoCodeMessage.length() == 0) {
                errorMessage = context.getString(R.string.promo_code_applying_unknown_error);
            } else {
                errorMessage = promoCodeResponse.promoCodeMessage;
            }
            callback.onError(errorMessage);
        }
    }

    @Override
    public final void onApiError(final String errorMessage) {
        // Clearing here makes hasPromoApplied false, so the next checkout fetches a fresh cart.
        info.clearPromoCode();
        callback.onError(errorMessage);
    }
}
