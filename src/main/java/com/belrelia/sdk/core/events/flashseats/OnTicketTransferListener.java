package com.belrelia.sdk.core.events.flashseats;

public interface OnTicketTransferListener {
    void onTransferComplete();
    void onTransferFailed(Exception e);
}
