package com.belrelia.sdk.ui.models.flashseats;

/**
 * A way to receive the phone verification code, as the grid shows it.
 */
public class ContactMethod {

    private final String name;
    private boolean selected;

    public ContactMethod(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
