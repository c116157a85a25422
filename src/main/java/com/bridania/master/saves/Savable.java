/*
 * Read-only view of a saved item's state, implemented here by MapPinSave and POISave.
 */
package com.bridania.master.saves;

public interface Savable {

    long getTimestamp();

    boolean isDirty();

    boolean isTried();

    boolean hasKeyAdd();

    boolean isUserMenu();
}
