/*
 * Holds a card's type, number and expiry as read from JSON properties, plus private id, name and
 * zip code fields. equals and hashCode use the same five fields, card number, expiry, id, name and
 * zip code, and treat null as equal only to null. Objects that compare equal therefore hash alike,
 * and the card type plays no part in either.
 */
package com.valtetro.android.data;

import org.codehaus.jackson.annotate.JsonProperty;

public final class CreditCardDetail {

    @JsonProperty("card_type")
    public String cardType;

    @JsonProperty("card_number")
    public String cardNumber;

    @JsonProperty("expiration_date")
    public String expirationDate;

    private String cardId;

    private String name;

    private String zipCode;

    @Override
    public int hashCode() {
        // Folds each field with the usual 31 multiplier, with null counting as 0. With all five
        // fields null the result runs 31, 961, 29791, 923521 and ends at 28629151.
        int result = 1;
        result = 31 * result + ((cardNumber == null) ? 0 : cardNumber.hashCode());
        result = 31 * result + ((expirationDate == null) ? 0 : expirationDate.hashCode());
        result = 31 * result + ((cardId == null) ? 0 : cardId.hashCode());
        result = 31 * result + ((name == null) ? 0 : name.hashCode());
        result = 31 * result + ((zipCode == null) ? 0 : zipCode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means an object of any other class is never equal, even if it
        // holds the same values.
        if (getClass() != obj.getClass())
            return false;
        CreditCardDetail other = (CreditCardDetail) obj;
        if (cardNumber == null) {
            if (other.cardNumber != null)
                return false;
        } else if (!cardNumber.equals(other.cardNumber))
            return false;
        if (expirationDate == null) {
            if (other.expirationDate != null)
                return false;
        } else if (!expirationDate.equals(other.expirationDate))
            return false;
        if (cardId == null) {
            if (other.cardId != null)
                return false;
        } else if (!cardId.equals(other.cardId))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (zipCode == null) {
            if (other.zipCode != null)
                return false;
        } else if (!zipCode.equals(other.zipCode))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "CreditCardDetail [name=" + name + ", zip_code=" + zipCode + ", card_number="
                + cardNumber + ", expiration_date=" + expirationDate
                + ", id=" + cardId + "]";
    }
}
