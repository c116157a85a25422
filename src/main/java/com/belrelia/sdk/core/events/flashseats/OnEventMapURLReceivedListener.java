package com.belrelia.sdk.core.events.flashseats;

public interface OnEventMapURLReceivedListener {
    void onEventMapURLReceived(String url);
    void onEventMapURLReceivedFailure();
}
