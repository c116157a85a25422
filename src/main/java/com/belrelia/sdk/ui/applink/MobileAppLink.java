package com.belrelia.sdk.ui.applink;

import android.util.Log;

import com.belrelia.sdk.core.Callback;
import com.belrelia.sdk.core.models.UserPreference;

/**
 * Barcode deep links: a barcode token saved from a link (UserPreference.saveBarcode) is claimed for
 * the signed-in user with their next preferences update.
 */
public class MobileAppLink {

    private static final String TAG = "MobileAppLink";

    public static void updateUserPreferences() {
        UserPreference.getInstance().updateUserPreferences(new Callback() {
            @Override
            public void onSuccess(Object result) {
                // The preferences update already dropped the claimed token.
            }

            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "Unable to claim the saved barcode", e);
            }
        });
    }
}
