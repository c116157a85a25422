package com.belrelia.sdk.core.events.flashseats;

public interface OnRetrieveOfferListingsListener {
    void onRetrieveOfferListingSuccess(java.util.List<com.belrelia.sdk.core.models.flashseats.Offer> offers);
    void onRetrieveOfferListingFailed(com.belrelia.sdk.core.models.flashseats.BaseResonseModel response);
}
