package com.belrelia.sdk.core.enums.flashseats;

/**
 * State of a Flash Seats ticket; the value is the server's TicketState code (2 listed, 9 forwarded,
 * 1 received), stored as is in the cache.
 */
public enum TicketState {
    Available(0), Listed(2), Forwarded(9), Received(1);

    private final int val;

    TicketState(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    public static TicketState fromVal(int val) {
        for (TicketState state : values()) {
            if (state.val == val) return state;
        }
        return Available;
    }
}
