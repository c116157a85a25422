/* Stand-in for Braintree's CardBuilder (short name a_2): a(number) is cardNumber, b(expiry) expirationDate. */
package com.braintreepayments.api.models;

public class a_2 {
    public String cardNumber;
    public String expirationDate;

    public a_2 a(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public a_2 b(String expirationDate) {
        this.expirationDate = expirationDate;
        return this;
    }
}
