/*
 * Gson wrapper for a list of event configs; getOffers turns each event into an Offer through
 * FlashSeatsEvent.buildEventModel.
 */
package com.belrelia.sdk.core.models.flashseats;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EventConfigs extends BaseResonseModel {

    @SerializedName(value = "EventConfigs")
    public List<FlashSeatsEvent> fsEvents;

    public List<Offer> getOffers() {
        List<Offer> offers  = new ArrayList<>();

        for ( FlashSeatsEvent fsEvent : fsEvents) {
            com.belrelia.sdk.core.models.flashseats.Offer offer =  new com.belrelia.sdk.core.models.flashseats.Offer();
            Event event = fsEvent.buildEventModel();

            offer.setFsSiteSkinId(28L);
            offer.setEvent(event);
            // The skin id must be set first because the offer id reads it back: an event id of
            // 5000 plus 28 gives the offer id "5028".
            offer.setOfferId(String.format("%d",event.getEventId() + offer.getFsSiteSkinId()));
            offers.add(offer);
        }

        return offers;
    }
}
