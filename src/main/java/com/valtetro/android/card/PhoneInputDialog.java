/*
 * Holds only the callback type through which a confirmed phone number is reported.
 */
package com.valtetro.android.card;

public final class PhoneInputDialog {
    public interface PhoneInputCallback {
        public abstract void onPhoneConfirmed(String mobileNumber);
    }
}
