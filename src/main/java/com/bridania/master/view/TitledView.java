/*
 * Contract for objects that report a title as a string.
 */
package com.bridania.master.view;

public interface TitledView {
    public String getTitle();
}
