package com.belrelia.sdk.core.ticket_api;

import com.belrelia.sdk.core.Callback;
import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.enums.TargetAPIType;
import com.belrelia.sdk.core.events.HttpClientCallback;
import com.belrelia.sdk.core.exceptions.NetworkException;
import com.belrelia.sdk.core.http.HttpRequest;
import com.belrelia.sdk.core.http.HttpUtils;
import com.belrelia.sdk.core.models.TicketShareResponse;

import java.util.HashMap;

/**
 * Sharing (forwarding) one AXS ticket to another person, and revoking a share, on the order
 * history API for the signed-in user.
 */
public class TicketAPI {

    private final HashMap<String, Object> ticket = new HashMap<>();

    public TicketAPI(String productCode, int itemNumber, String barcodeNumber, String fulfillmentId, String orderNumber, String ticketingSystem) {
        ticket.put("productCode", productCode);
        ticket.put("itemNumber", itemNumber);
        ticket.put("barcode", barcodeNumber);
        ticket.put("fulfillmentId", fulfillmentId);
        ticket.put("orderNumber", orderNumber);
        ticket.put("ticketingSystem", ticketingSystem);
    }

    public void shareTicket(String email, String firstName, String lastName, Callback callback) {
        HashMap<String, Object> body = new HashMap<>(ticket);
        body.put("email", email);
        body.put("firstName", firstName);
        body.put("lastName", lastName);
        send("users/0/tickets/share", body, callback);
    }

    public void revokeTicket(Callback callback) {
        send("users/0/tickets/revoke", new HashMap<>(ticket), callback);
    }

    private void send(String path, HashMap<String, Object> body, final Callback callback) {
        new HttpRequest(path, null, TicketShareResponse.class, TargetAPIType.TargetAPITypeOrderHistory,
                HttpUtils.getHost(Settings.getInstance().getApiEnvironment(), TargetAPIType.TargetAPITypeOrderHistory, 2),
                new HttpClientCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        TicketShareResponse reply = (TicketShareResponse) response;
                        if (reply == null || !Boolean.TRUE.equals(reply.success)) {
                            callback.onFailure(new Exception(reply == null ? "" : reply.errorDescription));
                        } else {
                            callback.onSuccess(reply);
                        }
                    }

                    @Override
                    public void onFailure(NetworkException e) {
                        callback.onFailure(e);
                    }
                }).performPostRequest(body);
    }
}
