package com.belrelia.sdk.core.models.flashseats;

import com.belrelia.sdk.core.enums.flashseats.CardType;

/**
 * A card the member adds as a payment method.
 */
public class CreditCard {

    private String fullName;
    private CardType cardType;
    private long cardNumber;
    private int expMonth;
    private int expYear;
    private String addressLineOne;
    private String addressLineTwo;
    private String city;
    private long stateId;
    private long countryId;
    private String zipCode;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public long getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(long cardNumber) {
        this.cardNumber = cardNumber;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(int expMonth) {
        this.expMonth = expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public void setExpYear(int expYear) {
        this.expYear = expYear;
    }

    public void setAddressLineOne(String addressLineOne) {
        this.addressLineOne = addressLineOne;
    }

    public void setAddressLineTwo(String addressLineTwo) {
        this.addressLineTwo = addressLineTwo;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStateId(long stateId) {
        this.stateId = stateId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
