package com.belrelia.sdk.ui;

/**
 * Constants the SDK's screens share: the disabled button alpha and the keys of their extras.
 */
public class UIConstants {

    public static class ButtonSettings {
        public static final float BUTTON_DISABLED_ALPHA = 0.5f;
    }

    public static class UserDetails {
        public static final String FIRST_NAME = "firstName";
        public static final String LAST_NAME = "lastName";
        public static final String EMAIL_ADDRESS = "emailAddress";
        public static final String ADDITIONAL_INFO = "additionalInfo";
    }

    public static class ticket {
        public static final String SELECTED_TICKET_IDS = "selectedTicketIds";
        public static final String TICKET_LISTING = "ticketListing";
    }
}
