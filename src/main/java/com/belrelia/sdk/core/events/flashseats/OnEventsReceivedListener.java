package com.belrelia.sdk.core.events.flashseats;

public interface OnEventsReceivedListener {
    void onEventsReceived(java.util.List<com.belrelia.sdk.core.models.flashseats.Order> orders);
    void onEventsReceivedFailure(com.belrelia.sdk.core.models.flashseats.OrderResponse response);
}
