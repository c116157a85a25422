package com.belrelia.sdk.core.managers.flashseats;

import com.belrelia.sdk.core.events.HttpClientCallback;
import com.belrelia.sdk.core.events.flashseats.OnBuyOfferListener;
import com.belrelia.sdk.core.events.flashseats.OnEventMapURLReceivedListener;
import com.belrelia.sdk.core.events.flashseats.OnQuantityOfferListingsListener;
import com.belrelia.sdk.core.events.flashseats.OnRetrieveOfferListingsListener;
import com.belrelia.sdk.core.events.flashseats.OnTicketsForListingListener;
import com.belrelia.sdk.core.exceptions.NetworkException;
import com.belrelia.sdk.core.models.flashseats.BaseResonseModel;
import com.belrelia.sdk.core.models.flashseats.CountriesResponse;
import com.belrelia.sdk.core.models.flashseats.Country;
import com.belrelia.sdk.core.models.flashseats.EventConfigs;
import com.belrelia.sdk.core.models.flashseats.Offer;
import com.belrelia.sdk.core.models.flashseats.OfferList;
import com.belrelia.sdk.core.models.flashseats.OfferListings;
import com.belrelia.sdk.core.models.flashseats.State;
import com.belrelia.sdk.core.models.flashseats.StatesResponse;
import com.belrelia.sdk.core.models.flashseats.User;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Flash Seats marketplace: events with tickets for sale, their listings and seat maps, and
 * buying a listing. Countries and states for card addresses are fetched with an event's listings
 * and then read from memory.
 */
public class MarketPlaceManager {

    private static MarketPlaceManager instance;
    private List<Country> countries = new ArrayList<>();
    private List<State> states = new ArrayList<>();

    public static synchronized MarketPlaceManager getInstance() {
        if (instance == null) {
            instance = new MarketPlaceManager();
        }
        return instance;
    }

    /** The signed-in member (the same as UserManager's). */
    public User getUser() {
        return UserManager.getInstance().getUser();
    }

    public List<Offer> getOffers() {
        return CacheManager.getInstance().getOffers();
    }

    public Offer getOffer(String offerId) {
        return CacheManager.getInstance().getOffer(offerId);
    }

    public void getOfferListings(final OnRetrieveOfferListingsListener listener) {
        UserManager.client().get("eventconfigs", UserManager.getInstance().auth(), false, EventConfigs.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                EventConfigs configs = (EventConfigs) response;
                if (configs.errorCode != 0 || configs.fsEvents == null) {
                    listener.onRetrieveOfferListingFailed(configs);
                    return;
                }
                List<Offer> offers = configs.getOffers();
                CacheManager.getInstance().saveOfferData(offers);
                listener.onRetrieveOfferListingSuccess(offers);
            }

            @Override
            public void onFailure(NetworkException e) {
                listener.onRetrieveOfferListingFailed(null);
            }
        });
    }

    public void getOfferListingsForEvent(long eventId, final OnQuantityOfferListingsListener listener) {
        loadCountriesAndStates();
        Map<String, Object> params = UserManager.getInstance().auth();
        params.put("eventId", eventId);
        UserManager.client().get("offerlistings", params, false, OfferListings.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                OfferListings listings = (OfferListings) response;
                if (listings.errorCode != 0 || listings.offerListings == null) {
                    listener.onQuantityOfferListingFailed(listings);
                } else {
                    listener.onQuantityOfferListingSuccess(listings.offerListings);
                }
            }

            @Override
            public void onFailure(NetworkException e) {
                listener.onQuantityOfferListingFailed(BaseResonseModel.getGenericResponse());
            }
        });
    }

    public void getTicketsForListing(long offerListingId, final OnTicketsForListingListener listener) {
        UserManager.client().get("offerlistings/" + offerListingId, UserManager.getInstance().auth(), false, OfferListings.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                OfferListings listings = (OfferListings) response;
                if (listings.errorCode != 0 || listings.offerListings == null || listings.offerListings.isEmpty()) {
                    listener.onTicketsForListingFailure(listings);
                } else {
                    listener.onTicketsForListingReceived(listings.offerListings.get(0));
                }
            }

            @Override
            public void onFailure(NetworkException e) {
                listener.onTicketsForListingFailure(BaseResonseModel.getGenericResponse());
            }
        });
    }

    public void getEventSeatMapUrl(long eventId, final OnEventMapURLReceivedListener listener) {
        UserManager.client().get("events/" + eventId + "/seatmap", UserManager.getInstance().auth(), false, JsonObject.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                JsonObject reply = (JsonObject) response;
                if (reply != null && reply.has("Url")) {
                    listener.onEventMapURLReceived(reply.get("Url").getAsString());
                } else {
                    listener.onEventMapURLReceivedFailure();
                }
            }

            @Override
            public void onFailure(NetworkException e) {
                listener.onEventMapURLReceivedFailure();
            }
        });
    }

    /** Buys the quantity of the listing's tickets with the payment method, for the total shown to the member. */
    public void purchaseOfferListing(OfferList offerList, int quantity, long settlementMethodId, double totalPrice, final OnBuyOfferListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("Quantity", quantity);
        body.put("SettlementMethodId", settlementMethodId);
        body.put("TotalPrice", totalPrice);
        UserManager.client().post("offerlistings/" + offerList.offerListingId + "/purchase", UserManager.getInstance().auth(),
                UserManager.json(body), false, BaseResonseModel.class, new HttpClientCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        BaseResonseModel reply = (BaseResonseModel) response;
                        if (reply.errorCode != 0) {
                            listener.onBuyOfferFailed(reply);
                        } else {
                            listener.onBuyOfferSuccess(reply);
                        }
                    }

                    @Override
                    public void onFailure(NetworkException e) {
                        listener.onBuyOfferFailed(BaseResonseModel.getGenericResponse());
                    }
                });
    }

    public List<Country> getCountries() {
        return countries;
    }

    public List<State> getStates(long countryId) {
        List<State> ofCountry = new ArrayList<>();
        for (State state : states) {
            if (state.countryId == countryId) ofCountry.add(state);
        }
        return ofCountry;
    }

    private void loadCountriesAndStates() {
        if (!countries.isEmpty()) return;
        UserManager.client().get("countries", null, false, CountriesResponse.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                CountriesResponse reply = (CountriesResponse) response;
                if (reply.countries != null) countries = reply.countries;
            }

            @Override
            public void onFailure(NetworkException e) {
                // Card addresses then offer no countries until the next listings load.
            }
        });
        UserManager.client().get("states", null, false, StatesResponse.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                StatesResponse reply = (StatesResponse) response;
                if (reply.states != null) states = reply.states;
            }

            @Override
            public void onFailure(NetworkException e) {
                // As for the countries.
            }
        });
    }
}
