package com.belrelia.sdk.core.events.flashseats;

public interface OnQuantityOfferListingsListener {
    void onQuantityOfferListingSuccess(java.util.List<com.belrelia.sdk.core.models.flashseats.OfferList> offerLists);
    void onQuantityOfferListingFailed(com.belrelia.sdk.core.models.flashseats.BaseResonseModel response);
}
