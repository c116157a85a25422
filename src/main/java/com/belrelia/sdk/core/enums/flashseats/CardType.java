package com.belrelia.sdk.core.enums.flashseats;

public enum CardType {
    None, Visa, MasterCard, Amex, Discover
}
