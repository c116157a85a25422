/*
 * Receives proximity events with their state, triggered flag and proximity id.
 */
package com.bridania.master.proximity;

public interface ProximityListener {

    void onProximityEvent(String eventState, boolean triggered, int proximityId);


}
