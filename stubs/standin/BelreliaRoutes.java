/*
 * Stand-in for the servers of the Belrelia ticketing SDK (com.belrelia.sdk), under /belrelia on the stand-in server:
 * the AXS ID, user, identity, notification and order history APIs with their sign-in and seat upgrade pages
 * (/belrelia/axs/...), the Flash Seats API (/belrelia/flashseats/...) and the SMS/voice code service
 * (/belrelia/telesign/...). It holds users, orders, tickets, listings and transfers, and what clients post changes
 * what later calls return. Payment is a plain stand-in: purchases are declined unless a test calls
 * setPaymentApproved(true). The code service only records the codes it is asked to send (sentCodes()).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BelreliaRoutes implements StandInServer.Route {

    public static final String PREFIX = "/belrelia";

    // ---- AXS ----
    public static final class AxsUser {
        public final String id, email, firstName, lastName;
        public String password;
        AxsUser(String id, String email, String password, String firstName, String lastName) {
            this.id = id; this.email = email; this.password = password; this.firstName = firstName; this.lastName = lastName;
        }
    }

    public static final class AxsSeat {
        public final String barcode, section, row, number, fulfillmentId;
        public final int itemNumber;
        public boolean forwardAllowed = true;
        public int statusId;
        public String forwardEmail, forwardFirstName, forwardLastName;
        AxsSeat(String barcode, int itemNumber, String section, String row, String number, String fulfillmentId) {
            this.barcode = barcode; this.itemNumber = itemNumber; this.section = section; this.row = row; this.number = number;
            this.fulfillmentId = fulfillmentId;
        }
    }

    public static final class AxsOrder {
        public final String userId, orderNumber, eventCode, eventId, title, startDate;
        /** The venue the event is at: name, city, state and its IANA time zone. */
        public final String venue, city, state, timeZone;
        public boolean mobileTicketsEnabled = true;
        public String mobileTicketsEnabledMessage = "";
        public final List<AxsSeat> seats = new ArrayList<>();
        AxsOrder(String userId, String orderNumber, String eventCode, String eventId, String title, String startDate,
                 String venue, String city, String state, String timeZone) {
            this.userId = userId; this.orderNumber = orderNumber; this.eventCode = eventCode; this.eventId = eventId;
            this.title = title; this.startDate = startDate;
            this.venue = venue; this.city = city; this.state = state; this.timeZone = timeZone;
        }
    }

    // ---- Flash Seats ----
    public static final class Member {
        public final long id, mobileId;
        public final String email, firstName, lastName;
        public String password, token, device;
        public final List<JsonObject> paymentMethods = new ArrayList<>();
        Member(long id, String email, String password, String firstName, String lastName) {
            this.id = id; this.mobileId = 900000 + id; this.email = email; this.password = password;
            this.firstName = firstName; this.lastName = lastName;
        }
    }

    public static final class FsEvent {
        public final long id;
        /** timeZone is the abbreviation the API shows beside local times, e.g. "MT". */
        public final String name, venue, city, state, localStart, timeZone;
        FsEvent(long id, String name, String venue, String city, String state, String localStart, String timeZone) {
            this.id = id; this.name = name; this.venue = venue; this.city = city; this.state = state; this.localStart = localStart;
            this.timeZone = timeZone;
        }
    }

    public static final class FsTicket {
        public final long id, eventId;
        public long owner, listingId, actionId;
        public final String section, row, seat;
        /** 0 available, 2 listed, 9 forwarded, 1 received. */
        public int state;
        FsTicket(long id, long eventId, long owner, String section, String row, String seat) {
            this.id = id; this.eventId = eventId; this.owner = owner; this.section = section; this.row = row; this.seat = seat;
        }
    }

    public static final class Listing {
        public final long id, eventId, seller;
        public final float askPrice;
        public final List<Long> ticketIds = new ArrayList<>();
        public int splitFormat = 4, expireFormat = 1;
        public String notes = "";
        Listing(long id, long eventId, long seller, float askPrice) {
            this.id = id; this.eventId = eventId; this.seller = seller; this.askPrice = askPrice;
        }
    }

    public static final class Transfer {
        public final long actionId, from;
        public final List<Long> ticketIds;
        public final String toEmail, toFirstName, toLastName, message;
        /** Recalled transfers are kept so that recalling each of their tickets succeeds. */
        public boolean recalled;
        Transfer(long actionId, long from, List<Long> ticketIds, String toEmail, String toFirstName, String toLastName, String message) {
            this.actionId = actionId; this.from = from; this.ticketIds = ticketIds; this.toEmail = toEmail;
            this.toFirstName = toFirstName; this.toLastName = toLastName; this.message = message;
        }
    }

    /** AXS API clients: client id to client secret (the seed package's client is known). */
    public final Map<String, String> clients = new LinkedHashMap<>();
    public final Map<String, AxsUser> axsUsers = new LinkedHashMap<>();
    public final Map<String, AxsUser> axsTokens = new LinkedHashMap<>();
    public final List<AxsOrder> axsOrders = new ArrayList<>();
    public final List<JsonObject> identities = new ArrayList<>();
    public final Map<String, String> claimedBarcodes = new LinkedHashMap<>();
    public final Map<Long, Member> members = new LinkedHashMap<>();
    public final Map<Long, FsEvent> events = new LinkedHashMap<>();
    public final Map<Long, FsTicket> tickets = new LinkedHashMap<>();
    public final Map<Long, Listing> listings = new LinkedHashMap<>();
    public final List<Transfer> transfers = new ArrayList<>();
    private final List<String[]> sentCodes = new ArrayList<>();
    private boolean paymentApproved;
    private long nextId = 5000;

    /** Seed data: one AXS user with two orders, two Flash Seats members, two events, tickets and a listing. */
    public BelreliaRoutes() {
        clients.put("4207_lakeside-android", "lakeside-secret");
        AxsUser axs = new AxsUser("1001", "axsfan@example.com", "secret123", "Alex", "Fan");
        axsUsers.put(axs.email, axs);
        AxsOrder concert = new AxsOrder("1001", "ORD-1", "EVT1", "E1", "Arena Concert", "2030-07-01T20:00:00",
                "City Arena", "Austin", "TX", "America/Chicago");
        concert.seats.add(new AxsSeat("BC1001", 1, "101", "A", "1", "F1"));
        concert.seats.add(new AxsSeat("BC1002", 2, "101", "A", "2", "F1"));
        axsOrders.add(concert);
        AxsOrder paper = new AxsOrder("1001", "ORD-2", "EVT2", "E2", "Theatre Night", "2030-08-01T19:00:00",
                "Playhouse", "Denver", "CO", "America/Denver");
        paper.mobileTicketsEnabled = false;
        paper.mobileTicketsEnabledMessage = "Tickets for this event are mailed.";
        paper.seats.add(new AxsSeat("BC2001", 1, "Stalls", "C", "7", "F2"));
        axsOrders.add(paper);

        Member fan = new Member(11, "fan@example.com", "secret123", "Sam", "Seats");
        Member seller = new Member(12, "seller@example.com", "secret123", "Lee", "Seller");
        members.put(fan.id, fan);
        members.put(seller.id, seller);
        JsonObject points = new JsonObject();
        points.addProperty("AccountBalance", 0);
        points.addProperty("DisplayName", "Points");
        points.addProperty("IsCreditCardExpired", false);
        points.addProperty("SettlementMethodId", 1);
        points.addProperty("SettlementMethodType", 2);
        fan.paymentMethods.add(points);
        events.put(100L, new FsEvent(100, "Summer Festival", "Riverside Park", "Austin", "TX", "2030-06-01T19:30:00", "CT"));
        events.put(200L, new FsEvent(200, "Autumn Show", "Grand Hall", "Denver", "CO", "2030-10-05T20:00:00", "MT"));
        for (int i = 1; i <= 4; i++) tickets.put(100L + i, new FsTicket(100 + i, 100, fan.id, "A", "1", String.valueOf(i)));
        Listing listing = new Listing(700, 200, seller.id, 45f);
        for (int i = 1; i <= 3; i++) {
            FsTicket ticket = new FsTicket(200 + i, 200, seller.id, "B", "5", String.valueOf(10 + i));
            ticket.state = 2;
            ticket.listingId = listing.id;
            tickets.put(ticket.id, ticket);
            listing.ticketIds.add(ticket.id);
        }
        listings.put(listing.id, listing);
    }

    public synchronized void setPaymentApproved(boolean approved) {
        this.paymentApproved = approved;
    }

    /** Codes the code service was asked to send: {phone number, code, channel}. */
    public synchronized List<String[]> sentCodes() {
        return new ArrayList<>(sentCodes);
    }

    /** Signs an AXS user in, as the sign-in page does: returns the redirect URL with the tokens. */
    public synchronized String signInRedirect(String email, String password) {
        AxsUser user = axsUsers.get(email);
        if (user == null || !user.password.equals(password)) return null;
        String token = "axs-" + UUID.randomUUID();
        axsTokens.put(token, user);
        return StandInServer.BASE_URL + PREFIX + "/axs-id-redirect?access_token=" + token + "&refresh_token=r" + token;
    }

    @Override
    public synchronized StandInServer.Response handle(StandInServer.Request request) throws IOException {
        if (!request.path.startsWith(PREFIX + "/")) return null;
        String path = request.path.substring(PREFIX.length());
        if (path.startsWith("/axs/")) return axs(request, path.substring(4));
        if (path.startsWith("/flashseats/")) return flashSeats(request, path.substring(11));
        if (path.startsWith("/telesign/v1/verify/")) {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            sentCodes.add(new String[]{body.get("phone_number").getAsString(), body.get("verify_code").getAsString(),
                    path.substring(path.lastIndexOf('/') + 1)});
            return StandInServer.Response.json(200, "{\"status\":\"sent\"}");
        }
        return null;
    }

    // ================= AXS =================

    private StandInServer.Response axs(StandInServer.Request request, String path) {
        String method = request.method;
        if (path.equals("/web/signin")) {
            return html("<html><body><form action=\"signin/submit\"><input name=\"email\"/><input name=\"password\" type=\"password\"/>"
                    + "<button>Sign in</button></form></body></html>");
        }
        if (path.equals("/web/signin/submit")) {
            String redirect = signInRedirect(request.query.get("email"), request.query.get("password"));
            if (redirect == null) return html("<html><body>Wrong email or password</body></html>");
            return new StandInServer.Response(302, "text/plain", new byte[0]).header("Location", redirect);
        }
        if (path.equals("/web/seatupgrades")) {
            AxsUser user = axsTokens.get(request.header("axsToken"));
            if (user == null) return html("<html><body>Sign in to see seat upgrades</body></html>");
            return html("<html><body>Seat upgrades for " + user.firstName + " (client " + request.header("clientId") + ")</body></html>");
        }
        if (method.equals("POST") && path.equals("/oauth/v2/token")) {
            Map<String, String> form = StandInServer.parseQuery(request.body);
            String secret = clients.get(form.get("client_id"));
            if (secret == null || !secret.equals(form.get("client_secret"))) {
                return StandInServer.Response.json(401, "{\"error\":\"invalid_client\"}");
            }
            AxsUser user = axsUsers.get(form.get("username"));
            if (!"password".equals(form.get("grant_type")) || user == null
                    || !user.password.equals(form.get("password"))) {
                return StandInServer.Response.json(400, "{\"error\":\"invalid_grant\"}");
            }
            String token = "axs-" + UUID.randomUUID();
            axsTokens.put(token, user);
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", token);
            reply.addProperty("refresh_token", "r" + token);
            reply.addProperty("expires_in", 14400);
            reply.addProperty("scope", "user");
            reply.addProperty("token_type", "bearer");
            return json(reply);
        }
        if (method.equals("POST") && path.equals("/user/v1/users")) {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            String email = body.get("email").getAsString();
            if (axsUsers.containsKey(email)) return StandInServer.Response.json(409, "{\"error\":\"email_taken\"}");
            AxsUser user = new AxsUser(String.valueOf(nextId++), email, body.get("password").getAsString(),
                    body.get("first_name").getAsString(), body.get("last_name").getAsString());
            axsUsers.put(email, user);
            JsonObject reply = new JsonObject();
            reply.addProperty("axsClientId", Integer.parseInt(user.id));
            reply.addProperty("email", email);
            return json(reply);
        }
        if (method.equals("POST") && path.equals("/user/v1/forgotpassword")) {
            String email = JsonParser.parseString(request.body).getAsJsonObject().get("email").getAsString();
            boolean known = axsUsers.containsKey(email);
            JsonObject reply = new JsonObject();
            reply.addProperty("error", !known);
            reply.addProperty("invalid_email", !known);
            if (!known) reply.addProperty("error_description", "No account uses this email address");
            return json(reply);
        }
        if (path.startsWith("/identity/v1/identity") || path.matches("/notification/v1/identity/[^/]+/push/registration")) {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            body.addProperty("_path", path);
            identities.add(body);
            return StandInServer.Response.json(200, "{\"success\":true}");
        }
        AxsUser user = axsTokens.get(request.query.get("access_token"));
        if (user == null) return StandInServer.Response.json(401, "{\"error\":\"invalid_token\"}");
        if (path.equals("/user/v1/users/0/preferences")) {
            if (method.equals("POST") && request.query.get("barcode_token") != null) {
                claimedBarcodes.put(request.query.get("barcode_token"), user.id);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("id", user.id);
            reply.addProperty("firstName", user.firstName);
            reply.addProperty("lastName", user.lastName);
            reply.addProperty("email", user.email);
            return json(reply);
        }
        if (method.equals("GET") && path.equals("/orderhistory/v2/users/0/order/history")) {
            int rows = Integer.parseInt(request.query.getOrDefault("rows", "10"));
            int page = Integer.parseInt(request.query.getOrDefault("page", "1"));
            JsonArray reply = new JsonArray();
            List<AxsOrder> mine = new ArrayList<>();
            for (AxsOrder order : axsOrders) if (order.userId.equals(user.id)) mine.add(order);
            for (int i = (page - 1) * rows; i < Math.min(mine.size(), page * rows); i++) reply.add(orderJson(mine.get(i)));
            return json(reply);
        }
        Matcher share = Pattern.compile("/orderhistory/v2/users/0/tickets/(share|revoke)").matcher(path);
        if (method.equals("POST") && share.matches()) {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            AxsSeat seat = findSeat(user, body.get("orderNumber").getAsString(), body.get("barcode").getAsString());
            JsonObject reply = new JsonObject();
            if (seat == null) {
                reply.addProperty("success", false);
                reply.addProperty("error", "not_found");
                reply.addProperty("error_description", "This ticket is not in your orders");
            } else if (share.group(1).equals("share")) {
                if (!seat.forwardAllowed || seat.statusId != 0) {
                    reply.addProperty("success", false);
                    reply.addProperty("error", "not_sendable");
                    reply.addProperty("error_description", "This ticket cannot be sent");
                } else {
                    seat.statusId = 1;
                    seat.forwardEmail = body.get("email").getAsString();
                    seat.forwardFirstName = body.get("firstName").getAsString();
                    seat.forwardLastName = body.get("lastName").getAsString();
                    reply.addProperty("success", true);
                }
            } else if (seat.statusId != 1) {
                reply.addProperty("success", false);
                reply.addProperty("error", "not_forwarded");
                reply.addProperty("error_description", "This ticket was not sent to anyone");
            } else {
                seat.statusId = 0;
                seat.forwardEmail = seat.forwardFirstName = seat.forwardLastName = null;
                reply.addProperty("success", true);
            }
            return json(reply);
        }
        return null;
    }

    private AxsSeat findSeat(AxsUser user, String orderNumber, String barcode) {
        for (AxsOrder order : axsOrders) {
            if (!order.userId.equals(user.id) || !order.orderNumber.equals(orderNumber)) continue;
            for (AxsSeat seat : order.seats) if (seat.barcode.equals(barcode)) return seat;
        }
        return null;
    }

    private JsonObject orderJson(AxsOrder order) {
        JsonObject venue = new JsonObject();
        venue.addProperty("venueId", "V-" + order.eventId);
        venue.addProperty("title", order.venue);
        venue.addProperty("city", order.city);
        venue.addProperty("state", order.state);
        venue.addProperty("country", "US");
        venue.addProperty("timezone", order.timeZone);
        JsonObject event = new JsonObject();
        event.addProperty("eventId", order.eventId);
        event.addProperty("title", order.title);
        event.addProperty("startDate", order.startDate);
        event.add("additionalDates", new JsonArray());
        event.add("venue", venue);
        JsonArray seats = new JsonArray();
        for (AxsSeat seat : order.seats) {
            JsonObject json = new JsonObject();
            json.addProperty("barcodeIsValid", true);
            json.addProperty("itemNumber", seat.itemNumber);
            json.addProperty("name", seat.barcode);
            json.addProperty("section", seat.section);
            json.addProperty("row", seat.row);
            json.addProperty("number", seat.number);
            JsonObject forward = new JsonObject();
            forward.addProperty("forwardAllowed", seat.forwardAllowed);
            json.add("forwardInformation", forward);
            JsonObject fulfillment = new JsonObject();
            fulfillment.addProperty("fulfillmentId", seat.fulfillmentId);
            json.add("fulfillment", fulfillment);
            JsonObject barcode = new JsonObject();
            barcode.addProperty("statusId", seat.statusId);
            barcode.addProperty("status", seat.statusId == 1 ? "Forwarded" : "Available");
            JsonObject mobileTicket = new JsonObject();
            mobileTicket.addProperty("renderedTicketData", Base64.getEncoder().encodeToString(png(seat.barcode.hashCode())));
            barcode.add("mobileTicket", mobileTicket);
            if (seat.forwardEmail != null) {
                JsonObject customer = new JsonObject();
                customer.addProperty("email", seat.forwardEmail);
                customer.addProperty("firstName", seat.forwardFirstName);
                customer.addProperty("lastName", seat.forwardLastName);
                barcode.add("customer", customer);
            }
            json.add("barcode", barcode);
            seats.add(json);
        }
        JsonObject product = new JsonObject();
        product.addProperty("eventCode", order.eventCode);
        product.addProperty("mobileTicketsEnabled", order.mobileTicketsEnabled);
        product.addProperty("mobileTicketsEnabledMessage", order.mobileTicketsEnabledMessage);
        JsonArray productEvents = new JsonArray();
        productEvents.add(event);
        product.add("event", productEvents);
        product.add("seats", seats);
        JsonArray products = new JsonArray();
        products.add(product);
        JsonObject json = new JsonObject();
        json.addProperty("orderNumber", order.orderNumber);
        json.addProperty("ticketingSystem", "AXS");
        json.addProperty("orderStatus", "complete");
        json.addProperty("orderDate", "2030-01-01T10:00:00");
        json.addProperty("isMultiDay", false);
        json.add("products", products);
        return json;
    }

    // ================= Flash Seats =================

    private StandInServer.Response flashSeats(StandInServer.Request request, String path) throws IOException {
        String method = request.method;
        JsonObject body = method.equals("GET") || request.body.isEmpty() ? new JsonObject() : JsonParser.parseString(request.body).getAsJsonObject();
        if (method.equals("POST") && path.equals("/login")) {
            Member member = memberByEmail(body.get("Email").getAsString());
            if (member == null || !member.password.equals(body.get("Password").getAsString())) {
                return envelope(1, "The email address or password is incorrect.");
            }
            String device = body.get("DeviceIdentifier").getAsString();
            if (member.device != null && !member.device.equals(device) && !body.get("UnlinkAccount").getAsBoolean()) {
                return envelope(-177, "This account is linked to another device. Unlink it to sign in here?");
            }
            member.device = device;
            member.token = "fs-" + UUID.randomUUID();
            return json(login(member));
        }
        if (method.equals("POST") && path.equals("/members")) {
            if (memberByEmail(body.get("Email").getAsString()) != null) return envelope(2, "An account already uses this email address.");
            Member member = new Member(nextId++, body.get("Email").getAsString(), body.get("Password").getAsString(),
                    body.get("FirstName").getAsString(), body.get("LastName").getAsString());
            members.put(member.id, member);
            return json(login(member));
        }
        if (method.equals("POST") && path.equals("/password/reset")) {
            return memberByEmail(body.get("Email").getAsString()) == null ? envelope(3, "No account uses this email address.") : envelope(0, null);
        }
        if (method.equals("GET") && path.equals("/countries")) {
            JsonObject reply = envelopeJson(0, null);
            reply.add("Countries", JsonParser.parseString("[{\"Abbreviation\":\"US\",\"CountryId\":1,\"Name\":\"United States\"},"
                    + "{\"Abbreviation\":\"CA\",\"CountryId\":2,\"Name\":\"Canada\"}]"));
            return json(reply);
        }
        if (method.equals("GET") && path.equals("/states")) {
            JsonObject reply = envelopeJson(0, null);
            reply.add("States", JsonParser.parseString("[{\"Abbreviation\":\"TX\",\"CountryId\":1,\"Name\":\"Texas\",\"StateId\":44},"
                    + "{\"Abbreviation\":\"CO\",\"CountryId\":1,\"Name\":\"Colorado\",\"StateId\":6},"
                    + "{\"Abbreviation\":\"ON\",\"CountryId\":2,\"Name\":\"Ontario\",\"StateId\":70}]"));
            return json(reply);
        }
        if (method.equals("GET") && path.equals("/eventconfigs")) {
            JsonObject reply = envelopeJson(0, null);
            JsonArray configs = new JsonArray();
            for (FsEvent event : events.values()) {
                for (Listing listing : listings.values()) {
                    if (listing.eventId == event.id && !listing.ticketIds.isEmpty()) {
                        configs.add(eventJson(event));
                        break;
                    }
                }
            }
            reply.add("EventConfigs", configs);
            return json(reply);
        }
        Matcher seatMap = Pattern.compile("/seatmaps/(\\d+)\\.png").matcher(path);
        if (seatMap.matches()) {
            return new StandInServer.Response(200, "image/png", png(Integer.parseInt(seatMap.group(1))));
        }
        Member member = memberByToken(request.query.get("token"));
        boolean browsing = method.equals("GET") && (path.startsWith("/offerlistings") && !path.endsWith("/buyerfees") || path.matches("/events/\\d+/seatmap"));
        if (member == null && !browsing) return envelope(401, "You are signed in on another device.");
        if (method.equals("POST") && path.equals("/logout")) {
            member.token = null;
            return envelope(0, null);
        }
        if (method.equals("GET") && path.equals("/events")) {
            JsonObject reply = envelopeJson(0, null);
            JsonArray grouped = new JsonArray();
            for (FsEvent event : events.values()) {
                JsonArray mine = ticketsJson(member.id, event.id, 0, 2);
                if (mine.size() == 0) continue;
                JsonObject group = new JsonObject();
                group.add("Event", eventJson(event));
                group.add("Tickets", mine);
                grouped.add(group);
            }
            reply.add("GroupedTickets", grouped);
            return json(reply);
        }
        if (method.equals("GET") && path.equals("/transfers")) {
            JsonObject reply = envelopeJson(0, null);
            JsonArray list = new JsonArray();
            for (Transfer transfer : transfers) {
                if (transfer.from != member.id || transfer.recalled) continue;
                JsonObject json = new JsonObject();
                json.addProperty("TransferActionId", transfer.actionId);
                json.addProperty("ToEmailAddress", transfer.toEmail);
                json.addProperty("ToFirstName", transfer.toFirstName);
                json.addProperty("ToLastName", transfer.toLastName);
                json.addProperty("ToMessage", transfer.message);
                JsonArray ticketList = new JsonArray();
                for (Long id : transfer.ticketIds) ticketList.add(ticketJson(tickets.get(id)));
                json.add("Tickets", ticketList);
                json.add("Event", eventJson(events.get(tickets.get(transfer.ticketIds.get(0)).eventId)));
                list.add(json);
            }
            reply.add("Transfers", list);
            return json(reply);
        }
        if (method.equals("POST") && path.equals("/transfers")) {
            List<Long> ids = new ArrayList<>();
            for (JsonElement id : body.getAsJsonArray("TicketIds")) ids.add(id.getAsLong());
            for (Long id : ids) {
                FsTicket ticket = tickets.get(id);
                if (ticket == null || ticket.owner != member.id || ticket.state != 0) return envelope(4, "A ticket cannot be transferred.");
            }
            Transfer transfer = new Transfer(nextId++, member.id, ids, body.get("ToEmailAddress").getAsString(),
                    body.get("ToFirstName").getAsString(), body.get("ToLastName").getAsString(),
                    body.has("ToMessage") ? body.get("ToMessage").getAsString() : "");
            for (Long id : ids) {
                tickets.get(id).state = 9;
                tickets.get(id).actionId = transfer.actionId;
            }
            transfers.add(transfer);
            return envelope(0, null);
        }
        Matcher recall = Pattern.compile("/transfers/(\\d+)/recall").matcher(path);
        if (method.equals("POST") && recall.matches()) {
            long actionId = Long.parseLong(recall.group(1));
            for (Transfer transfer : transfers) {
                if (transfer.actionId != actionId || transfer.from != member.id) continue;
                if (transfer.recalled) return envelope(0, null);
                for (Long id : transfer.ticketIds) {
                    if (tickets.get(id).state != 9) return envelope(5, "The recipient has already accepted these tickets.");
                }
                for (Long id : transfer.ticketIds) tickets.get(id).state = 0;
                transfer.recalled = true;
                return envelope(0, null);
            }
            return envelope(6, "No such transfer.");
        }
        if (method.equals("GET") && path.equals("/listings")) {
            JsonObject reply = envelopeJson(0, null);
            JsonArray list = new JsonArray();
            for (Listing listing : listings.values()) if (listing.seller == member.id) list.add(listingJson(listing));
            reply.add("OfferListings", list);
            return json(reply);
        }
        if (method.equals("GET") && path.equals("/sellerfees")) {
            float price = Float.parseFloat(request.query.get("pricePerTicket"));
            int quantity = Integer.parseInt(request.query.get("quantity"));
            return json(fees(price * quantity, -1));
        }
        if (method.equals("POST") && path.equals("/listings")) {
            List<Long> ids = new ArrayList<>();
            for (JsonElement id : body.getAsJsonArray("TicketIds")) ids.add(id.getAsLong());
            float price = body.get("AskPrice").getAsFloat();
            if (price <= 0) return envelope(7, "Enter a price per ticket.");
            for (Long id : ids) {
                FsTicket ticket = tickets.get(id);
                if (ticket == null || ticket.owner != member.id || ticket.state != 0) return envelope(8, "A ticket cannot be listed.");
            }
            Listing listing = new Listing(nextId++, tickets.get(ids.get(0)).eventId, member.id, price);
            listing.splitFormat = body.get("SplitFormat").getAsInt();
            listing.expireFormat = body.get("ExpireFormat").getAsInt();
            listing.notes = body.has("SellerNotes") ? body.get("SellerNotes").getAsString() : "";
            for (Long id : ids) {
                tickets.get(id).state = 2;
                tickets.get(id).listingId = listing.id;
                listing.ticketIds.add(id);
            }
            listings.put(listing.id, listing);
            JsonObject reply = envelopeJson(0, null);
            reply.addProperty("OfferListingId", listing.id);
            return json(reply);
        }
        if (method.equals("GET") && path.equals("/offerlistings")) {
            long eventId = Long.parseLong(request.query.get("eventId"));
            JsonObject reply = envelopeJson(0, null);
            JsonArray list = new JsonArray();
            for (Listing listing : listings.values()) {
                if (listing.eventId == eventId && !listing.ticketIds.isEmpty()) list.add(listingJson(listing));
            }
            reply.add("OfferListings", list);
            return json(reply);
        }
        Matcher listingPath = Pattern.compile("/offerlistings/(\\d+)(/buyerfees|/purchase)?").matcher(path);
        if (listingPath.matches()) {
            Listing listing = listings.get(Long.parseLong(listingPath.group(1)));
            if (listing == null) return envelope(9, "This listing is no longer available.");
            if (listingPath.group(2) == null) {
                JsonObject reply = envelopeJson(0, null);
                JsonArray list = new JsonArray();
                list.add(listingJson(listing));
                reply.add("OfferListings", list);
                return json(reply);
            }
            if (listingPath.group(2).equals("/buyerfees")) {
                return json(fees(listing.askPrice * Integer.parseInt(request.query.get("quantity")), 1));
            }
            int quantity = body.get("Quantity").getAsInt();
            if (quantity <= 0 || quantity > listing.ticketIds.size()) return envelope(10, "That many tickets are not available.");
            JsonObject method0 = null;
            for (JsonObject payment : member.paymentMethods) {
                if (payment.get("SettlementMethodId").getAsLong() == body.get("SettlementMethodId").getAsLong()) method0 = payment;
            }
            if (method0 == null) return envelope(11, "Choose a payment method.");
            if (!paymentApproved) return envelope(402, "Your payment was declined.");
            for (int i = 0; i < quantity; i++) {
                FsTicket ticket = tickets.get(listing.ticketIds.remove(0));
                ticket.owner = member.id;
                ticket.state = 0;
                ticket.listingId = 0;
            }
            return envelope(0, null);
        }
        if (method.equals("GET") && path.equals("/paymentmethods")) {
            JsonObject reply = envelopeJson(0, null);
            JsonArray list = new JsonArray();
            for (JsonObject payment : member.paymentMethods) list.add(payment);
            reply.add("SettlementMethods", list);
            return json(reply);
        }
        if (method.equals("POST") && path.equals("/paymentmethods")) {
            String number = body.has("cardNumber") ? body.get("cardNumber").getAsString() : "";
            if (number.length() < 13 || !body.has("expYear")) return envelope(12, "Check the card details.");
            JsonObject card = new JsonObject();
            card.addProperty("AccountBalance", 0);
            card.addProperty("DisplayName", body.get("cardType").getAsString() + " " + number.substring(number.length() - 4));
            card.addProperty("IsCreditCardExpired", false);
            card.addProperty("SettlementMethodId", nextId++);
            card.addProperty("SettlementMethodType", 1);
            member.paymentMethods.add(card);
            return envelope(0, null);
        }
        Matcher seatMapUrl = Pattern.compile("/events/(\\d+)/seatmap").matcher(path);
        if (method.equals("GET") && seatMapUrl.matches()) {
            JsonObject reply = envelopeJson(0, null);
            reply.addProperty("Url", StandInServer.BASE_URL + PREFIX + "/flashseats/seatmaps/" + seatMapUrl.group(1) + ".png");
            return json(reply);
        }
        return null;
    }

    private Member memberByEmail(String email) {
        for (Member member : members.values()) if (member.email.equalsIgnoreCase(email)) return member;
        return null;
    }

    private Member memberByToken(String token) {
        if (token == null) return null;
        for (Member member : members.values()) if (token.equals(member.token)) return member;
        return null;
    }

    private JsonObject login(Member member) {
        JsonObject reply = envelopeJson(0, null);
        reply.addProperty("MemberId", member.id);
        reply.addProperty("MobileIdentificationNumber", member.mobileId);
        reply.addProperty("Token", member.token);
        reply.addProperty("FirstName", member.firstName);
        reply.addProperty("LastName", member.lastName);
        return reply;
    }

    private JsonObject fees(float price, int sign) {
        JsonObject reply = envelopeJson(0, null);
        float connection = 2.5f;
        float tax = Math.round(price * 5) / 100f;
        reply.addProperty("AdmissionTax", 0);
        reply.addProperty("ConnectionFee", String.format("%.2f", connection));
        reply.addProperty("FeeWaived", false);
        reply.addProperty("PurchasePrice", price);
        reply.addProperty("SalesTaxOnFee", tax);
        reply.addProperty("TotalPrice", price + sign * (connection + tax));
        return reply;
    }

    private JsonObject eventJson(FsEvent event) {
        JsonObject json = new JsonObject();
        json.addProperty("EventConfigId", event.id);
        json.addProperty("Name", event.name);
        json.addProperty("VenueName", event.venue);
        json.addProperty("City", event.city);
        json.addProperty("State", event.state);
        json.addProperty("EventLocalStartDateTime", event.localStart);
        json.addProperty("TimeZoneDisplay", event.timeZone);
        json.addProperty("EventOwnerId", 1);
        return json;
    }

    private JsonArray ticketsJson(long owner, long eventId, int... states) {
        JsonArray list = new JsonArray();
        for (FsTicket ticket : tickets.values()) {
            if (ticket.owner != owner || ticket.eventId != eventId) continue;
            for (int state : states) if (ticket.state == state) list.add(ticketJson(ticket));
        }
        return list;
    }

    private JsonObject ticketJson(FsTicket ticket) {
        JsonObject json = new JsonObject();
        json.addProperty("TicketId", ticket.id);
        json.addProperty("Section", ticket.section);
        json.addProperty("Row", ticket.row);
        json.addProperty("Seat", ticket.seat);
        json.addProperty("CanSell", ticket.state == 0);
        json.addProperty("CanTransfer", ticket.state == 0);
        json.addProperty("MemberId", ticket.owner);
        json.addProperty("TicketState", ticket.state);
        json.addProperty("ExternalSeatInfo1", "Gate " + ticket.section);
        return json;
    }

    private JsonObject listingJson(Listing listing) {
        JsonObject json = new JsonObject();
        json.addProperty("OfferListingId", listing.id);
        json.addProperty("AskPrice", listing.askPrice);
        json.addProperty("QuantityAvailable", listing.ticketIds.size());
        JsonArray quantities = new JsonArray();
        for (int i = 1; i <= listing.ticketIds.size(); i++) {
            if (listing.splitFormat == 1 && i != listing.ticketIds.size()) continue;
            if (listing.splitFormat == 2 && i % 2 != 0) continue;
            quantities.add(i);
        }
        json.add("PurchasableQuantityList", quantities);
        json.addProperty("SplitFormat", listing.splitFormat);
        json.addProperty("ExpireFormat", listing.expireFormat);
        json.addProperty("SellerNotes", listing.notes);
        json.addProperty("MemberId", listing.seller);
        JsonArray ticketList = new JsonArray();
        FsTicket first = null;
        for (Long id : listing.ticketIds) {
            first = first == null ? tickets.get(id) : first;
            ticketList.add(ticketJson(tickets.get(id)));
        }
        json.addProperty("SectionName", first == null ? "" : first.section);
        json.addProperty("RowName", first == null ? "" : first.row);
        json.add("Tickets", ticketList);
        json.add("Event", eventJson(events.get(listing.eventId)));
        return json;
    }

    private static JsonObject envelopeJson(int errorCode, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("ErrorCode", errorCode);
        JsonArray messages = new JsonArray();
        if (message != null) messages.add(message);
        json.add("ErrorMessages", messages);
        json.addProperty("StatusCode", errorCode == 0 ? "200" : "400");
        json.addProperty("StatusDescription", errorCode == 0 ? "OK" : message);
        return json;
    }

    private static StandInServer.Response envelope(int errorCode, String message) {
        return json(envelopeJson(errorCode, message));
    }

    private static StandInServer.Response json(JsonElement json) {
        return StandInServer.Response.json(200, json.toString());
    }

    private static StandInServer.Response html(String html) {
        return new StandInServer.Response(200, "text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A small two-colour image that differs by seed: ticket barcodes and seat maps. */
    private static byte[] png(int seed) {
        try {
            BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 32; x++) {
                for (int y = 0; y < 32; y++) {
                    image.setRGB(x, y, ((seed >> ((x + y * 3) % 31)) & 1) == 1 ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
