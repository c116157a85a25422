package com.belrelia.sdk.ui.enums;

public enum ListExpireOption {
    ONEDAYFROMNOW("1 day from now"),
    ONEWEEKFROMNOW("1 week from now"),
    ONEDAYBEFOREEVENT("1 day before the event"),
    ONEHOURBEFOREEVENT("1 hour before the event"),
    ATEVENTSTARTTIME("At event start time"),
    ONEHOURAFTEREVENTSTARTTIME("1 hour after event start time");

    private final String label;

    ListExpireOption(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
