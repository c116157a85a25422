/*
 * Stand-in for the Braintree v1 client (Braintree, called under the short name b_2), a payment service that is
 * not rebuilt here. setup a(Context, clientToken, listener) reports failure (declined) unless a test has called
 * setApproving(true); then tokenize a(CardBuilder) hands the nonce listeners a fresh nonce for the card.
 */
package com.braintreepayments.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class b_2 {
    /** BraintreeSetupFinishedListener */
    public interface a_2 {
        void a(boolean success, b_2 braintree);
    }

    /** PaymentMethodNonceListener */
    public interface f {
        void a(String nonce);
    }

    private static boolean approving;
    private final List<f> nonceListeners = new ArrayList<f>();
    private final String clientToken;

    private b_2(String clientToken) {
        this.clientToken = clientToken;
    }

    /** Only a test's own call turns approval on. */
    public static void setApproving(boolean approve) {
        approving = approve;
    }

    /** setup(context, clientToken, listener) */
    public static void a(Context context, String clientToken, a_2 listener) {
        boolean success = approving && clientToken != null && clientToken.length() > 0;
        listener.a(success, success ? new b_2(clientToken) : null);
    }

    /** addListener */
    public void a(f listener) {
        nonceListeners.add(listener);
    }

    /** tokenize(cardBuilder) */
    public void a(com.braintreepayments.api.models.a_2 card) {
        if (!approving || card.cardNumber == null || card.cardNumber.length() == 0) {
            return;
        }
        String nonce = UUID.nameUUIDFromBytes((clientToken + card.cardNumber + card.expirationDate).getBytes())
                + "-" + UUID.randomUUID();
        for (f listener : new ArrayList<f>(nonceListeners)) {
            listener.a(nonce);
        }
    }
}
