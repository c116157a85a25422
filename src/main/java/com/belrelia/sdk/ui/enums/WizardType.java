package com.belrelia.sdk.ui.enums;

/**
 * Steps of the find tickets wizard, in order; getValue takes the ordinal.
 */
public enum WizardType {
    NONE, QUANTITY, PRICERANGE, SECTION;

    public static WizardType getValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : NONE;
    }
}
