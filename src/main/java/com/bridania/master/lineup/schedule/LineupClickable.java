/*
 * Callback for opening the lineup screen from another component.
 */
package com.bridania.master.lineup.schedule;

public interface LineupClickable {
    void onClickLineup();
}
