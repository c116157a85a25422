package com.belrelia.sdk.core.events.flashseats;

public interface OnTicketsForListingListener {
    void onTicketsForListingReceived(com.belrelia.sdk.core.models.flashseats.OfferList offerList);
    void onTicketsForListingFailure(com.belrelia.sdk.core.models.flashseats.BaseResonseModel response);
}
