package com.belrelia.sdk.ui.enums;

public enum SplitTicketOption {
    SELLANYNUMBEROFTICKETS("Sell any number of tickets"),
    SELLALLTICKETSTOGETHER("Sell all tickets together"),
    SELLONLYEVENNUMBEROFTICKETS("Sell only an even number of tickets");

    private final String label;

    SplitTicketOption(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
