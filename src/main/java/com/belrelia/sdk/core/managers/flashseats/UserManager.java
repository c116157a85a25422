package com.belrelia.sdk.core.managers.flashseats;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.belrelia.sdk.core.Settings;
import com.belrelia.sdk.core.events.HttpClientCallback;
import com.belrelia.sdk.core.events.flashseats.OnAddCrediCardListener;
import com.belrelia.sdk.core.events.flashseats.OnCreateAccountListener;
import com.belrelia.sdk.core.events.flashseats.OnEventsReceivedListener;
import com.belrelia.sdk.core.events.flashseats.OnForgotPasswordListener;
import com.belrelia.sdk.core.events.flashseats.OnLoginListener;
import com.belrelia.sdk.core.events.flashseats.OnLogoutListener;
import com.belrelia.sdk.core.events.flashseats.OnPaymentMethodsReceivedListener;
import com.belrelia.sdk.core.events.flashseats.OnRecallTicketListener;
import com.belrelia.sdk.core.events.flashseats.OnTicketTransferListener;
import com.belrelia.sdk.core.exceptions.NetworkException;
import com.belrelia.sdk.core.http.HttpClient;
import com.belrelia.sdk.core.http.HttpClientFactory;
import com.belrelia.sdk.core.managers.ResourceManager;
import com.belrelia.sdk.core.models.flashseats.BaseResonseModel;
import com.belrelia.sdk.core.models.flashseats.CreditCard;
import com.belrelia.sdk.core.models.flashseats.LoginResponse;
import com.belrelia.sdk.core.models.flashseats.LogoutResponse;
import com.belrelia.sdk.core.models.flashseats.OfferListings;
import com.belrelia.sdk.core.models.flashseats.Order;
import com.belrelia.sdk.core.models.flashseats.OrderResponse;
import com.belrelia.sdk.core.models.flashseats.PaymentSettlementMethodsResponse;
import com.belrelia.sdk.core.models.flashseats.Ticket;
import com.belrelia.sdk.core.models.flashseats.TicketRecipient;
import com.belrelia.sdk.core.models.flashseats.TransferTicketResponse;
import com.belrelia.sdk.core.models.flashseats.TransfersResponse;
import com.belrelia.sdk.core.models.flashseats.User;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Flash Seats member: sign-in, account, events and transfers, payment methods and the mobile
 * ID. The member is kept in the SDK's preferences; every call after sign-in carries its token.
 * Replies carry the API's status envelope: ErrorCode 0 is success.
 */
public class UserManager {

    private static final String USER_KEY = "flashseats_user";
    private static UserManager instance;
    private User user;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /** The Flash Seats API client for the current environment. */
    public static HttpClient client() {
        Settings settings = Settings.getInstance();
        return HttpClientFactory.create(settings.getApiHost(settings.getApiEnvironment()) + "/flashseats/");
    }

    /** Query params of a member call: the member's token. */
    public Map<String, Object> auth() {
        Map<String, Object> params = new LinkedHashMap<>();
        if (getUser() != null) params.put("token", getUser().getToken());
        return params;
    }

    public static String json(Map<String, Object> body) {
        return ResourceManager.getInstance().getGsonInstance().toJson(body);
    }

    public boolean isUserLoggedIn() {
        return getUser() != null && getUser().getToken() != null;
    }

    public User getUser() {
        if (user == null && Settings.getInstance().getContext() != null) {
            String saved = Settings.getInstance().getSharedPreferences().getString(USER_KEY, null);
            user = new Gson().fromJson(saved, User.class);
        }
        return user;
    }

    private void saveUser(User user) {
        this.user = user;
        Settings.getInstance().getSharedPreferences().edit().putString(USER_KEY, user == null ? null : user.toJson()).apply();
    }

    public void login(final String email, String password, boolean unlinkAccount, final OnLoginListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("Email", email);
        body.put("Password", password);
        body.put("UnlinkAccount", unlinkAccount);
        body.put("DeviceIdentifier", com.belrelia.sdk.core.managers.DeviceManager.getInstance().getCurrentDevice().getId());
        client().post("login", null, json(body), false, LoginResponse.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                LoginResponse login = (LoginResponse) response;
                if (login.errorCode != 0 || login.token == null) {
                    listener.onLoginFailure(login);
                    return;
                }
                User signedIn = login.getModel();
                signedIn.setEmail(email);
                saveUser(signedIn);
                listener.onLoginSuccess(signedIn);
            }

            @Override
            public void onFailure(NetworkException e) {
                listener.onLoginFailure(failedLogin(e));
            }
        });
    }

    public void createAccount(String email, String password, String firstName, String lastName, String phone, final OnCreateAccountListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("Email", email);
        body.put("Password", password);
        body.put("FirstName", firstName);
        body.put("LastName", lastName);
        body.put("Phone", phone);
        client().post("members", null, json(body), false, LoginResponse.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                LoginResponse created = (LoginResponse) response;
                if (created.errorCode != 0) {
                    listener.onAccountCreationFailure(created);
                } else {
                    listener.onAccountCreationSuccess(created.getModel());
                }
            }

            @Override
            public void onFailure(NetworkException e) {
                listener.onAccountCreationFailure(failedLogin(e));
            }
        });
    }

    private static LoginResponse failedLogin(NetworkException e) {
        LoginResponse response = new LoginResponse();
        response.errorCode = e.getCode();
        response.errorMessages = BaseResonseModel.getGenericResponse().errorMessages;
        return response;
    }

    public void resetPassword(String email, final OnForgotPasswordListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("Email", email);
        client().post("password/reset", null, json(body), false, BaseResonseModel.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                BaseResonseModel reply = (BaseResonseModel) response;
                if (reply.errorCode != 0) {
                    listener.onForgotPasswordFailure(new NetworkException(message(reply.errorMessages), reply.errorCode));
                } else {
                    listener.onForgotPasswordSuccess(reply);
                }
            }

            @Override
            public void onFailure(NetworkException e) {
                listener.onForgotPasswordFailure(e);
            }
        });
    }

    static String message(String[] messages) {
        return messages != null && messages.length > 0 ? messages[0] : "";
    }

    public void logout(final OnLogoutListener listener) {
        client().post("logout", auth(), "{}", false, LogoutResponse.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                LogoutResponse reply = (LogoutResponse) response;
                if (reply.errorCode != 0) {
                    listener.onLogoutFailure(reply);
                } else {
                    listener.onLogoutSuccess(reply);
                }
            }

            @Override
            public void onFailure(NetworkException e) {
                LogoutResponse reply = new LogoutResponse();
                reply.errorCode = e.getCode();
                reply.errorMessages = new String[]{e.getMessage()};
                listener.onLogoutFailure(reply);
            }
        });
    }

    /** Forgets the member and everything cached for them. */
    public void clearUserData() {
        saveUser(null);
        CacheManager.getInstance().clearAllData();
    }

    /**
     * Fetches the member's tickets by event, then their transfers and listings; the tickets of all
     * three replies are merged by id into the cached orders, which the listener receives.
     */
    public void getUserEvents(final OnEventsReceivedListener listener) {
        client().get("events", auth(), false, OrderResponse.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                final OrderResponse events = (OrderResponse) response;
                if (events.errorCode != 0) {
                    listener.onEventsReceivedFailure(events);
                    return;
                }
                final List<Order> orders = new ArrayList<>(events.getOrders());
                client().get("transfers", auth(), false, TransfersResponse.class, new HttpClientCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        TransfersResponse transfers = (TransfersResponse) response;
                        if (transfers.transfers != null) merge(orders, transfers.getOrders());
                        client().get("listings", auth(), false, OfferListings.class, new HttpClientCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                OfferListings listings = (OfferListings) response;
                                if (listings.offerListings != null) {
                                    merge(orders, listings.getOrders());
                                    CacheManager.getInstance().saveListingData(listings.getListings());
                                }
                                CacheManager.getInstance().saveOrderData(orders.toArray(new Order[0]));
                                listener.onEventsReceived(getCachedOrders());
                            }

                            @Override
                            public void onFailure(NetworkException e) {
                                listener.onEventsReceivedFailure(null);
                            }
                        });
                    }

                    @Override
                    public void onFailure(NetworkException e) {
                        listener.onEventsReceivedFailure(null);
                    }
                });
            }

            @Override
            public void onFailure(NetworkException e) {
                listener.onEventsReceivedFailure(null);
            }
        });
    }

    /** Adds the other orders' tickets to the order of the same event, a ticket of theirs replacing one with its id. */
    private static void merge(List<Order> orders, List<Order> others) {
        for (Order other : others) {
            Order same = null;
            for (Order order : orders) {
                if (order.getOrderId() == other.getOrderId()) same = order;
            }
            if (same == null) {
                orders.add(other);
                continue;
            }
            List<Ticket> tickets = new ArrayList<>(same.getTickets());
            for (Ticket ticket : other.getTickets()) {
                tickets.remove(ticket);
                tickets.add(ticket);
            }
            same.setTickets(tickets);
        }
    }

    public List<Order> getCachedOrders() {
        return CacheManager.getInstance().getOrders();
    }

    public Order getOrder(long orderId) {
        return CacheManager.getInstance().getOrder(orderId);
    }

    public List<Ticket> getTickets(List<Long> ticketIds) {
        return CacheManager.getInstance().getTickets(new ArrayList<>(ticketIds));
    }

    /** The cached orders with tickets transferred to or from the member. */
    public List<Order> getMyTransfers() {
        List<Order> transfers = new ArrayList<>();
        for (Order order : getCachedOrders()) {
            if (!order.transferredTickets().isEmpty()) transfers.add(order);
        }
        return transfers;
    }

    public void transferTickets(List<Long> ticketIds, TicketRecipient recipient, final OnTicketTransferListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("TicketIds", ticketIds);
        body.put("ToEmailAddress", recipient.getEmailAddress());
        body.put("ToFirstName", recipient.getFirstName());
        body.put("ToLastName", recipient.getLastName());
        body.put("ToMessage", recipient.getMessage());
        client().post("transfers", auth(), json(body), false, TransferTicketResponse.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                TransferTicketResponse reply = (TransferTicketResponse) response;
                if (reply.errorCode != 0) {
                    listener.onTransferFailed(new NetworkException(message(reply.errorMessages), reply.errorCode));
                } else {
                    listener.onTransferComplete();
                }
            }

            @Override
            public void onFailure(NetworkException e) {
                listener.onTransferFailed(e);
            }
        });
    }

    public void recallTransferTicket(String transferActionId, final OnRecallTicketListener listener) {
        client().post("transfers/" + transferActionId + "/recall", auth(), "{}", false, TransferTicketResponse.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                TransferTicketResponse reply = (TransferTicketResponse) response;
                if (reply.errorCode != 0) {
                    listener.onRecallFailed(new NetworkException(message(reply.errorMessages), reply.errorCode));
                } else {
                    listener.onRecallComplete();
                }
            }

            @Override
            public void onFailure(NetworkException e) {
                listener.onRecallFailed(e);
            }
        });
    }

    public void getPaymentMethods(final OnPaymentMethodsReceivedListener listener) {
        client().get("paymentmethods", auth(), false, PaymentSettlementMethodsResponse.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                PaymentSettlementMethodsResponse reply = (PaymentSettlementMethodsResponse) response;
                if (reply.errorCode != 0) {
                    listener.onPaymentMethodsReceivedFailure(reply);
                } else {
                    listener.onPaymentMethodsReceivedSucess(reply.getSettlementMethods());
                }
            }

            @Override
            public void onFailure(NetworkException e) {
                listener.onPaymentMethodsReceivedFailure(BaseResonseModel.getGenericResponse());
            }
        });
    }

    public void addCreditCard(CreditCard card, final OnAddCrediCardListener listener) {
        client().post("paymentmethods", auth(), new Gson().toJson(card), false, BaseResonseModel.class, new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                BaseResonseModel reply = (BaseResonseModel) response;
                if (reply.errorCode != 0) {
                    listener.onAddCrediCardFailed(reply);
                } else {
                    listener.onAddCrediCardSuccess(reply);
                }
            }

            @Override
            public void onFailure(NetworkException e) {
                listener.onAddCrediCardFailed(BaseResonseModel.getGenericResponse());
            }
        });
    }

    /**
     * The member's mobile ID as a square QR code for the gate scanner: it encodes the mobile
     * identification number and the current minute ("<id>:<minute>"), so the image changes every minute.
     */
    public Bitmap getMobileIdImage(int size) {
        User member = getUser();
        if (member == null || member.getMobileId() == null) return null;
        String code = member.getMobileId() + ":" + System.currentTimeMillis() / 60000;
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (matrix.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        return bitmap;
    }
}
