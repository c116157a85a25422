package com.belrelia.sdk.core.events.flashseats;

public interface OnRecallTicketListener {
    void onRecallComplete();
    void onRecallFailed(Exception e);
}
