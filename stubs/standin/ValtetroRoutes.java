/*
 * Stand-in for the ordering SDK's server (the "/v5" ordering API of com.valtetro.android). It holds venues, events,
 * levels and seats, vendors and their items, users with their cards and promo codes, and the orders placed, and
 * answers from them: the remote style/settings document, priced carts (tax, fee, promo codes), checkout and the
 * order lists, so an order placed shows in the user's recent orders. Payment is not rebuilt: checkout is declined
 * unless a test's own call approves payments (setPaymentsApproved).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValtetroRoutes implements StandInServer.Route {

    public static final String API_KEY = "valtetro-standin-key";
    private static final String PREFIX = "/v5";
    private static final Pattern VENUE_PATH = Pattern.compile("/venues/(\\d+)(?:/levels/(\\d+)(?:/sections/(\\d+)/rows/(\\d+))?)?"
            + "(/seats|/levels|/vendors(?:/(\\d+)(/all_items)?)?)?");

    public final Map<Long, JSONObject> venues = new LinkedHashMap<>();
    public final Map<Long, JSONObject> events = new LinkedHashMap<>();
    /** Levels by venue id, and the seat tree (sections, rows, seats) by level id. */
    public final Map<Long, List<JSONObject>> levels = new LinkedHashMap<>();
    public final Map<Long, JSONArray> seats = new LinkedHashMap<>();
    /** Vendors by venue id, and items by vendor id. */
    public final Map<Long, List<JSONObject>> vendors = new LinkedHashMap<>();
    public final Map<Long, List<JSONObject>> items = new LinkedHashMap<>();
    /** Users by id; each holds its password, card and promo codes. */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    public final List<JSONObject> orders = new ArrayList<>();
    /** Promo codes the venue honours: code -> percent off (below 100) or, with a "$" key prefix, dollars off. */
    public final Map<String, String> promoCodes = new LinkedHashMap<>();
    /** Password-reset tokens (the "auth" of the e-mailed link) -> user id. */
    public final Map<String, String> resetTokens = new LinkedHashMap<>();
    /** Receipts sent: order id -> e-mail. */
    public final Map<String, String> receipts = new LinkedHashMap<>();
    public JSONObject configuration;

    private boolean paymentsApproved;
    private final AtomicLong nextId = new AtomicLong(1000);

    public ValtetroRoutes() {
        try {
            seed();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Only a test's own call approves payments; checkout is declined otherwise. */
    public void setPaymentsApproved(boolean approved) {
        paymentsApproved = approved;
    }

    /** Issues the token of a password-reset link for the user with this e-mail. */
    public String issueResetToken(String email) {
        for (JSONObject user : users.values()) {
            if (email.equalsIgnoreCase(user.optString("email"))) {
                String token = UUID.randomUUID().toString();
                resetTokens.put(token, user.optString("id"));
                return token;
            }
        }
        return null;
    }

    public JSONObject userByEmail(String email) {
        for (JSONObject user : users.values()) {
            if (email.equalsIgnoreCase(user.optString("email"))) {
                return user;
            }
        }
        return null;
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) throws IOException {
        if (!request.path.startsWith(PREFIX + "/")) {
            return null;
        }
        String path = request.path.substring(PREFIX.length());
        Map<String, String> params = new LinkedHashMap<>(request.query);
        if ("POST".equals(request.method)) {
            params.putAll(form(request.body));
        }
        try {
            if (path.startsWith("/sdkconf/templates/")) {
                return path.endsWith("/api_key/" + API_KEY) ? ok(configuration.toString()) : error(401, "Invalid API key");
            }
            if (!API_KEY.equals(params.get("api_key"))) {
                return error(401, "Invalid API key");
            }
            return "GET".equals(request.method) ? get(path, params) : post(path, params);
        } catch (JSONException | RuntimeException e) {
            return error(400, "Bad request: " + e.getMessage());
        }
    }

    private StandInServer.Response get(String path, Map<String, String> params) throws JSONException {
        if (path.equals("/welcome")) {
            return ok(new JSONObject().put("venues", nearest(venues.values(), false, params)).put("welcome_text", "Order from your seat").toString());
        }
        if (path.equals("/eventwelcome")) {
            return ok(nearest(events.values(), true, params).toString());
        }
        if (path.startsWith("/eventdetails/")) {
            JSONObject event = events.get(Long.parseLong(path.substring("/eventdetails/".length())));
            if (event == null) {
                return error(404, "Event not found");
            }
            return ok(new JSONObject().put("id", event.getInt("event_id")).put("name", event.getString("event_name"))
                    .put("datetime", event.getString("date") + " " + event.getString("time"))
                    .put("image_url", event.getJSONArray("image_url")).put("short_description", "Live at " + event.getString("venue_name"))
                    .put("venue", venues.get(event.getLong("venue_id"))).toString());
        }
        Matcher user = Pattern.compile("/user/([^/]+)/(payment|promos|orders)").matcher(path);
        if (user.matches()) {
            JSONObject u = users.get(user.group(1));
            if (u == null) {
                return error(404, "User not found");
            }
            switch (user.group(2)) {
                case "payment":
                    if (u.optString("card").isEmpty()) {
                        return error(404, "No saved card");
                    }
                    return ok(new JSONObject().put("card_type", u.getString("card_type")).put("card_number", u.getString("card"))
                            .put("expiration_date", u.getString("expiration_date")).toString());
                case "promos":
                    JSONArray promos = new JSONArray();
                    boolean redeemed = "true".equals(params.get("redeemed"));
                    JSONArray all = u.getJSONArray("promos");
                    for (int i = 0; i < all.length(); i++) {
                        if ((all.getJSONObject(i).getInt("redeemed") == 1) == redeemed) {
                            promos.put(all.getJSONObject(i));
                        }
                    }
                    return ok(promos.toString());
                default:
                    JSONArray list = new JSONArray();
                    boolean past = "past".equals(params.get("status"));
                    for (JSONObject order : orders) {
                        if (order.getString("user_id").equals(user.group(1))
                                && "COMPLETED".equals(order.getString("order_status")) == past
                                && (params.get("venue_id") == null || params.get("venue_id").equals(order.getString("venue_id")))
                                && (params.get("start_date") == null || order.getString("order_date").compareTo(params.get("start_date")) >= 0)) {
                            list.put(order);
                        }
                    }
                    return ok(list.toString());
            }
        }
        Matcher venue = VENUE_PATH.matcher(path);
        if (venue.matches()) {
            long venueId = Long.parseLong(venue.group(1));
            if (!venues.containsKey(venueId)) {
                return error(404, "Venue not found");
            }
            String tail = venue.group(5);
            if (tail == null) {
                return ok(venues.get(venueId).toString());
            }
            if (tail.equals("/levels")) {
                return ok(new JSONObject().put("level_title", "Level").put("levels", new JSONArray(levels.get(venueId))).toString());
            }
            if (tail.equals("/seats") && venue.group(2) != null) {
                JSONArray sections = seats.get(Long.parseLong(venue.group(2)));
                if (sections == null) {
                    return error(404, "Level not found");
                }
                return ok(new JSONObject().put("section_title", "Section").put("row_title", "Row").put("seat_title", "Seat")
                        .put("sections", sections).toString());
            }
            if (venue.group(6) == null) {
                return ok(new JSONArray(vendors.get(venueId)).toString());
            }
            long vendorId = Long.parseLong(venue.group(6));
            JSONObject vendor = vendor(venueId, vendorId);
            if (vendor == null) {
                return error(404, "Vendor not found");
            }
            return ok(venue.group(7) == null ? vendor.toString() : new JSONArray(items.get(vendorId)).toString());
        }
        return null;
    }

    private StandInServer.Response post(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/user/login": {
                JSONObject user = userByEmail(p.getOrDefault("email", ""));
                if (user == null || !user.optString("password").equals(p.get("password"))) {
                    return error(401, "Invalid e-mail or password");
                }
                return ok(publicUser(user).toString());
            }
            case "/user": {
                String email = p.getOrDefault("email", "");
                if (!email.contains("@")) {
                    return error(400, "A valid e-mail is required");
                }
                JSONObject existing = userByEmail(email);
                boolean guest = p.get("password") == null;
                if (existing != null && !guest) {
                    return error(409, "This e-mail is already registered");
                }
                JSONObject user = existing != null ? existing : newUser(guest ? "guest" : p.getOrDefault("name", ""), email, p.get("password"));
                return ok(publicUser(user).toString());
            }
            case "/user/edit": {
                JSONObject user = users.get(p.get("user_id"));
                if (user == null || !user.optString("password").equals(p.get("password"))) {
                    return error(401, "The password is not correct");
                }
                String photo = "";
                if (p.get("new_password") != null) {
                    user.put("password", p.get("new_password"));
                } else {
                    if (p.get("name") != null) {
                        user.put("name", p.get("name"));
                    }
                    if (p.get("email") != null) {
                        user.put("email", p.get("email"));
                    }
                    if (p.get("profile_photo") != null) {
                        photo = StandInServer.BASE_URL + PREFIX + "/photos/" + user.getString("id") + ".jpg";
                        user.put("profile_photo", photo);
                    }
                }
                return ok(status(true, photo, "").toString());
            }
            case "/user/setnewpassword": {
                String userId = resetTokens.remove(p.getOrDefault("auth", ""));
                if (userId == null) {
                    return ok(status(false, "", "This reset link is not valid any more").toString());
                }
                if (!p.getOrDefault("new_password", "").equals(p.get("repeat_new_password"))) {
                    return ok(status(false, "", "The passwords do not match").toString());
                }
                users.get(userId).put("password", p.get("new_password"));
                return ok(status(true, "Password changed", "").toString());
            }
            case "/user/payment": {
                JSONObject user = users.get(p.get("user_id"));
                if (user == null) {
                    return error(404, "User not found");
                }
                String number = p.get("card_number") != null ? p.get("card_number") : p.get("gateway_payment_token");
                if (number == null || number.length() < 4) {
                    return error(400, "A card is required");
                }
                user.put("card", "XXXX" + number.substring(number.length() - 4)).put("card_type", cardType(number))
                        .put("expiration_date", p.getOrDefault("expiration_date", ""));
                return ok(new JSONObject().put("success", true).toString());
            }
            case "/user/cart":
                return ok(price(p).toString());
            case "/user/checkout":
                return checkout(p);
            case "/user/email_receipt": {
                for (JSONObject order : orders) {
                    if (order.getString("order_id").equals(p.get("order_id"))) {
                        receipts.put(p.get("order_id"), p.get("email"));
                        return ok(new JSONObject().put("success", true).put("message", "Receipt sent to " + p.get("email")).toString());
                    }
                }
                return ok(new JSONObject().put("success", false).put("error", "Order not found").toString());
            }
            default:
                break;
        }
        Matcher user = Pattern.compile("/user/([^/]+)/(gateway_token|promos)(?:/(\\d+)/redeem)?").matcher(path);
        if (user.matches()) {
            JSONObject u = users.get(user.group(1));
            if (u == null) {
                return error(404, "User not found");
            }
            if (user.group(2).equals("gateway_token")) {
                return ok(new JSONObject().put("success", true).put("client_token", "ct-" + u.getString("id") + "-" + nextId.incrementAndGet()).toString());
            }
            JSONArray promos = u.getJSONArray("promos");
            if (user.group(3) != null) {
                for (int i = 0; i < promos.length(); i++) {
                    if (promos.getJSONObject(i).getString("promo_id").equals(user.group(3))) {
                        promos.getJSONObject(i).put("redeemed", 1).put("date_redeemed", today());
                        return ok(status(true, "Promo code redeemed", "").toString());
                    }
                }
                return ok(status(false, "", "Promo code not found").toString());
            }
            String code = p.getOrDefault("promo_code", "").toUpperCase(Locale.US);
            if (!promoCodes.containsKey(code)) {
                return ok(status(false, "", "Promo code is not valid").toString());
            }
            promos.put(new JSONObject().put("user_id", u.getLong("id")).put("promo_id", nextId.incrementAndGet()).put("promo_code", code)
                    .put("redeemed", 0).put("date_added", today()));
            return ok(status(true, "Promo code added", "").toString());
        }
        return null;
    }

    /** Prices a cart: items at their menu price, promo discount, tax and fee of the vendor. */
    private JSONObject price(Map<String, String> p) throws JSONException {
        JSONArray cart = new JSONArray(p.getOrDefault("cart", "[]"));
        JSONObject vendor = vendorById(Long.parseLong(p.getOrDefault("vendor_id", "0")));
        BigDecimal subtotal = BigDecimal.ZERO;
        JSONArray lines = new JSONArray();
        for (int i = 0; i < cart.length(); i++) {
            JSONObject line = cart.getJSONObject(i);
            JSONObject item = item(line.getLong("food_id"));
            if (item == null) {
                throw new IllegalArgumentException("unknown item " + line.get("food_id"));
            }
            int quantity = Integer.parseInt(line.getString("quantity"));
            BigDecimal unit = new BigDecimal(item.getString("cost"));
            JSONArray options = line.optJSONArray("additional_item");
            JSONArray additional = item.optJSONArray("additional_items");
            for (int o = 0; options != null && additional != null && o < options.length(); o++) {
                for (int a = 0; a < additional.length(); a++) {
                    if (additional.getJSONObject(a).getString("id").equals(options.getString(o))) {
                        unit = unit.add(new BigDecimal(additional.getJSONObject(a).getString("cost")));
                    }
                }
            }
            subtotal = subtotal.add(unit.multiply(BigDecimal.valueOf(quantity)));
            lines.put(new JSONObject().put("food_id", item.getLong("id")).put("quantity", quantity)
                    .put("waittime", vendor == null ? "10" : String.valueOf(vendor.getInt("wait_m"))));
        }
        BigDecimal original = subtotal;
        String code = p.get("promo_code") == null ? "" : p.get("promo_code").toUpperCase(Locale.US);
        boolean applied = false;
        String message = "";
        if (!code.isEmpty()) {
            if (promoCodes.containsKey(code)) {
                String off = promoCodes.get(code);
                BigDecimal discount = off.startsWith("$") ? new BigDecimal(off.substring(1))
                        : original.multiply(new BigDecimal(off)).divide(BigDecimal.valueOf(100));
                subtotal = original.subtract(discount.min(original));
                applied = true;
                message = "Promo code " + code + " applied";
            } else {
                message = "Promo code " + code + " is not valid";
            }
        }
        BigDecimal tax = BigDecimal.ZERO;
        BigDecimal fee = BigDecimal.ZERO;
        if (vendor != null) {
            if (vendor.getInt("fee") == 1 && cart.length() > 0) {
                BigDecimal convenience = new BigDecimal(vendor.getString("convince_fee"));
                fee = vendor.getInt("fee_in_percent") == 1 ? original.multiply(convenience).divide(BigDecimal.valueOf(100)) : convenience;
            }
            BigDecimal taxed = vendor.getInt("tax_charge_after_discount") == 1 ? subtotal : original;
            BigDecimal rate = new BigDecimal(vendor.getString("collected_tax_rate")).divide(BigDecimal.valueOf(100));
            if (vendor.getInt("tax_on_total") == 1) {
                tax = tax.add(taxed.multiply(rate));
            }
            if (vendor.getInt("tax_on_fee") == 1) {
                tax = tax.add(fee.multiply(rate));
            }
        }
        return new JSONObject().put("subtotal", money(subtotal)).put("original_subtotal", money(original)).put("tax", money(tax))
                .put("fee", money(fee)).put("promo_code", code).put("promo_code_applied", applied).put("promo_code_message", message)
                .put("items", lines);
    }

    private StandInServer.Response checkout(Map<String, String> p) throws JSONException {
        JSONObject user = users.get(p.get("user_id"));
        if (user == null) {
            return error(401, "Please sign in to place an order");
        }
        JSONObject priced = new JSONObject(p.getOrDefault("cart", "{}"));
        JSONArray lines = priced.optJSONArray("items");
        if (lines == null || lines.length() == 0) {
            return error(400, "The cart is empty");
        }
        String card = p.get("card_number");
        boolean hasPayment = (card != null && !card.isEmpty()) || p.get("track_data") != null || !user.optString("card").isEmpty();
        if (!paymentsApproved || !hasPayment) {
            return error(402, "Payment declined");
        }
        BigDecimal subtotal = new BigDecimal(priced.getString("subtotal"));
        BigDecimal tip = new BigDecimal(p.getOrDefault("tip", "0"));
        BigDecimal total = subtotal.add(tip).add(new BigDecimal(priced.getString("tax"))).add(new BigDecimal(priced.getString("fee")));
        long orderId = nextId.incrementAndGet();
        JSONArray cartItems = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            cartItems.put(new JSONObject().put("item", item(lines.getJSONObject(i).getLong("food_id")))
                    .put("quantity", lines.getJSONObject(i).getInt("quantity")).put("additional_items", new JSONArray()));
        }
        JSONObject venue = venues.get(Long.parseLong(p.getOrDefault("venue_id", "0")));
        // The digits come with a card number, or from the saved card when no card nonce (track_data) is sent either.
        boolean numbered = card != null && !card.isEmpty();
        String charged = numbered ? card : p.get("track_data") != null ? "" : user.optString("card");
        String last4 = charged.length() >= 4 ? charged.substring(charged.length() - 4) : "";
        JSONObject order = new JSONObject().put("order_id", orderId).put("user_id", user.getString("id"))
                .put("venue_id", p.getOrDefault("venue_id", "")).put("vendor_id", p.getOrDefault("vendor_id", ""))
                .put("order_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("order_date_tz", java.util.TimeZone.getDefault().getID())
                .put("order_total", money(total)).put("order_subtotal", priced.getString("subtotal"))
                .put("order_original_subtotal", priced.getString("original_subtotal")).put("order_tip", money(tip))
                .put("order_tax", priced.getString("tax")).put("order_fee", priced.getString("fee")).put("order_status", "PENDING")
                .put("order_mode", p.getOrDefault("order_mode", "PICKUP")).put("confirmation_code", "VT" + orderId)
                .put("wait_time", lines.getJSONObject(0).optInt("waittime", 10)).put("customer_name", user.getString("name"))
                .put("cart", cartItems).put("venue", venue == null ? JSONObject.NULL : venue);
        orders.add(order);
        return ok(new JSONObject().put("success", true).put("order_id", orderId).put("confirmation_code", "VT" + orderId)
                .put("items", lines).put("original_subtotal", priced.getString("original_subtotal")).put("subtotal", priced.getString("subtotal"))
                .put("card_number_last_four", last4).put("card_type", numbered ? cardType(card) : charged.isEmpty() ? "" : user.optString("card_type"))
                .put("chase_merch_voucher_earned_amount", "0.00").toString());
    }

    /**
     * Venues (or events, by their venue) as held; with a latitude and longitude, copies with their distance in miles
     * from there, nearest first.
     */
    private JSONArray nearest(java.util.Collection<JSONObject> list, boolean byVenue, Map<String, String> p) throws JSONException {
        if (p.get("latitude") == null || p.get("longitude") == null) {
            return new JSONArray(list);
        }
        double lat = Math.toRadians(Double.parseDouble(p.get("latitude")));
        double lng = Math.toRadians(Double.parseDouble(p.get("longitude")));
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject entry : list) {
            JSONObject venue = byVenue ? venues.get(entry.getLong("venue_id")) : entry;
            double vLat = Math.toRadians(venue.getDouble("latitude"));
            double h = Math.pow(Math.sin((vLat - lat) / 2), 2)
                    + Math.cos(lat) * Math.cos(vLat) * Math.pow(Math.sin((Math.toRadians(venue.getDouble("longitude")) - lng) / 2), 2);
            double miles = Math.round(2 * 3958.8 * Math.asin(Math.sqrt(h)) * 10) / 10.0;
            // the SDK reads a venue's distance as text and an event's as a number
            copies.add(new JSONObject(entry.toString()).put("distance", byVenue ? (Object) miles : String.valueOf(miles)));
        }
        copies.sort(java.util.Comparator.comparingDouble(o -> o.optDouble("distance")));
        return new JSONArray(copies);
    }

    private JSONObject newUser(String name, String email, String password) throws JSONException {
        String id = String.valueOf(nextId.incrementAndGet());
        JSONObject user = new JSONObject().put("id", id).put("auth_token", UUID.randomUUID().toString()).put("name", name)
                .put("email", email).put("password", password == null ? "" : password).put("card", "").put("card_type", "")
                .put("expiration_date", "").put("promos", new JSONArray());
        users.put(id, user);
        return user;
    }

    private static JSONObject publicUser(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        copy.remove("promos");
        if (copy.optString("card").isEmpty()) {
            copy.put("card", "false");
        }
        return copy;
    }

    private JSONObject vendor(long venueId, long vendorId) {
        for (JSONObject vendor : vendors.getOrDefault(venueId, new ArrayList<>())) {
            if (vendor.optLong("id") == vendorId) {
                return vendor;
            }
        }
        return null;
    }

    private JSONObject vendorById(long vendorId) {
        for (Long venueId : vendors.keySet()) {
            JSONObject vendor = vendor(venueId, vendorId);
            if (vendor != null) {
                return vendor;
            }
        }
        return null;
    }

    private JSONObject item(long itemId) {
        for (List<JSONObject> list : items.values()) {
            for (JSONObject item : list) {
                if (item.optLong("id") == itemId) {
                    return item;
                }
            }
        }
        return null;
    }

    private static String cardType(String number) {
        String digits = number.replaceAll("\\D", "");
        if (digits.startsWith("4")) {
            return "VISA";
        }
        if (digits.matches("^5[1-5].*")) {
            return "MASTERCARD";
        }
        if (digits.matches("^3[47].*")) {
            return "AMEX";
        }
        return digits.matches("^6(011|5).*") ? "DISCOVER" : "CARD";
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static JSONObject status(boolean succeeded, String message, String value) throws JSONException {
        return new JSONObject().put("succeeded", succeeded).put("message", message).put("value", value);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static StandInServer.Response ok(String json) {
        return StandInServer.Response.json(200, json);
    }

    private static StandInServer.Response error(int status, String message) {
        return StandInServer.Response.json(status, "{\"error\":" + JSONObject.quote(message) + "}");
    }

    /** One arena (seats, two vendors), one market (no seats), an event tonight, and the style/settings document. */
    private void seed() throws JSONException {
        String today = today();
        venues.put(1L, new JSONObject().put("id", 1).put("venue_id", 1).put("name", "Harbor Arena").put("info", "Home of the Harbor Gulls")
                .put("is_open", 1).put("tip_status", "ENABLE").put("seat_required", 1).put("info_only", "0").put("status_description", "ACTIVE").put("image_url", "")
                .put("vendor_count", 3).put("food_count", 2).put("drink_count", 2).put("merch_count", 1).put("mixer_count", 0).put("bundle_count", 0)
                .put("latitude", 47.60).put("longitude", -122.33).put("promo_enabled", 1).put("use_braintree", 0));
        venues.put(2L, new JSONObject().put("id", 2).put("venue_id", 2).put("name", "Riverside Market").put("info", "Street food by the river")
                .put("is_open", 1).put("tip_status", "DISABLE").put("seat_required", 0).put("info_only", "0").put("status_description", "ACTIVE").put("image_url", "")
                .put("vendor_count", 1).put("food_count", 1).put("drink_count", 0).put("merch_count", 0).put("latitude", 47.61).put("longitude", -122.34)
                .put("promo_enabled", 0).put("use_braintree", 0));
        events.put(7L, new JSONObject().put("event_id", 7).put("event_name", "Gulls vs. Comets").put("venue_name", "Harbor Arena")
                .put("venue_id", 1).put("date", today).put("time", "07:30:00").put("image_url", new JSONArray()));
        levels.put(1L, new ArrayList<>(List.of(
                new JSONObject().put("id", 31).put("venue_id", 1).put("name", "Lower Bowl").put("status", 1).put("status_description", "ACTIVE"),
                new JSONObject().put("id", 32).put("venue_id", 1).put("name", "Upper Deck").put("status", 1).put("status_description", "ACTIVE"))));
        levels.put(2L, new ArrayList<>());
        long seatId = 500;
        for (long level : new long[] {31, 32}) {
            JSONArray sections = new JSONArray();
            for (int s = 1; s <= 2; s++) {
                JSONArray rows = new JSONArray();
                for (String row : new String[] {"A", "B"}) {
                    JSONArray rowSeats = new JSONArray();
                    for (int n : new int[] {10, 2, 1}) {
                        rowSeats.put(new JSONObject().put("seat_id", ++seatId).put("seat_name", String.valueOf(n)));
                    }
                    rows.put(new JSONObject().put("row_id", seatId * 10).put("row_name", row).put("seats", rowSeats));
                }
                sections.put(new JSONObject().put("section_id", level * 10 + s).put("section_name", String.valueOf(level * 10 + s)).put("rows", rows));
            }
            seats.put(level, sections);
        }
        vendors.put(1L, new ArrayList<>(List.of(vendorJson(11, 1, "Main Concourse Grill", 0, "FOOD", 0),
                vendorJson(12, 1, "Beer Express", 1, "FOOD", 1), vendorJson(13, 1, "Closed Stand", 1, "FOOD", 0).put("status_description", "INACTIVE"))));
        vendors.put(2L, new ArrayList<>(List.of(vendorJson(21, 2, "Taco Cart", 1, "FOOD", 0))));
        items.put(11L, new ArrayList<>(List.of(itemJson(101, 11, "Hot Dog", "FOOD", "6.00", 0),
                itemJson(102, 11, "Draft Beer", "DRINK", "9.00", 1), itemJson(103, 11, "Soda", "DRINK", "4.00", 0),
                itemJson(104, 11, "Team Cap", "MERCH", "25.00", 0))));
        items.put(12L, new ArrayList<>(List.of(itemJson(201, 12, "Lager", "DRINK", "8.00", 1), itemJson(202, 12, "IPA", "DRINK", "9.50", 1))));
        items.put(13L, new ArrayList<>());
        items.put(21L, new ArrayList<>(List.of(itemJson(301, 21, "Fish Taco", "FOOD", "7.50", 0))));
        promoCodes.put("SAVE10", "10");
        promoCodes.put("FIVEOFF", "$5.00");
        configuration = new JSONObject().put("settings", new JSONObject().put("settingsId", 1).put("venueIdentifier", "harbor-arena")
                .put("beaconPaymentAtCounterEnabled", true).put("shouldUseAppetizeLoginOnCheckout", true)
                .put("itemsOfflineModeEnabled", false).put("itemsImagesOfflinePreDownloadEnabled", false)
                .put("shouldShowEmailButtonOnConfirmationScreen", true).put("shouldShowUsernameOnCheckoutButton", true)
                .put("shouldShowLogoutButtonAtCheckout", true).put("appetizeLogEnabled", false).put("sourceJSONParameter", "standin")
                .put("alcoholPerOrderLimitReachedDialogText", "You can order at most %@ drinks per order.")
                .put("alcoholPerEventLimitReachedDialogText", "You can order at most %@ drinks per event.")
                .put("alcoholLimitReachedDialogText", "Please confirm that you are 21 or older.").put("showChaseBanners", false)
                .put("shouldPreselectDefaultTip", false).put("shouldAmexCardReduceFee", false).put("shouldShowConfirmationScreenHeader", true)
                .put("loginButtonText", "Log in").put("showVendorTypeSelector", true).put("circularRevolvingImage", true)
                .put("loginScreenLogoVisible", true).put("directEventDetail", false))
                .put("styles", styles());
    }

    private static JSONObject vendorJson(long id, long venueId, String name, int fastPassLane, String type, int quickOrder) throws JSONException {
        return new JSONObject().put("id", id).put("venue_id", venueId).put("name", name).put("status", 1).put("status_description", "ACTIVE")
                .put("fast_pass_lane", fastPassLane).put("vendor_type", type).put("login_required", 0).put("tip_enabled", 1)
                .put("seat_confirmation", 0).put("fee", 1).put("fee_in_percent", 0).put("convince_fee", "1.50").put("collected_tax_rate", "8.0")
                .put("tax_on_total", 1).put("tax_on_fee", 0).put("tax_on_tip", 0).put("tax_charge_after_discount", 1).put("wait_h", 0)
                .put("wait_m", 10).put("wait_s", 0).put("quick_order_view", quickOrder).put("image_url", "").put("promo_enabled", 1)
                .put("alcohol", new JSONObject().put("count", 1).put("limit", 2).put("rate", 1).put("threshold", 6));
    }

    private static JSONObject itemJson(long id, long vendorId, String name, String type, String cost, int alcohol) throws JSONException {
        return new JSONObject().put("id", id).put("vendor_id", vendorId).put("name", name).put("type", type).put("category_name", type)
                .put("cost", cost).put("is_alcohol", alcohol).put("status", 1).put("is_clickable", 1).put("show_in_browse", true)
                .put("require_additional", 0).put("images", new JSONArray()).put("additional_items", new JSONArray());
    }

    /** The style groups the SDK's screens read, each with one palette: dark text on white, blue buttons with white text. */
    private static JSONObject styles() throws JSONException {
        String[] groups = ("actionBarTheme appStyle appTheme appearance branding buttonColors buttonTheme cartColors checkoutTheme colors config "
                + "eventTheme fastOrderTheme formTheme general headerStyle inputTheme itemStyle listColors listTheme mainColors mainTheme "
                + "menuItems messageStyle pageTheme screenStyle seatColors settings tabColors tabs textTheme theme titleStyle appSettings "
                + "orderViewSettings colorScheme buttonStyle inputStyle listStyle").split(" ");
        JSONObject palette = new JSONObject();
        for (String key : ("accentColor addButtonColor buttonBackgroundColor buttonColor buttonTintColor primary primaryColor secondary "
                + "secondaryColor selectedColor selectedBackgroundColor tipSelectedStrokeColor bgSelected checkoutColor").split(" ")) {
            palette.put(key, "#1565C0");
        }
        for (String key : ("background backgroundColor bgUnselected fieldBackgroundColor mainBackgroundColor normalBackgroundColor "
                + "rootBackgroundColor rowBackgroundColor secondaryBackgroundColor tableBackground wheelBackgroundColor categoryBgColor "
                + "orderViewBgColor").split(" ")) {
            palette.put(key, "#FFFFFF");
        }
        for (String key : ("text textColor titleColor itemName itemNameColor itemTextColor fieldTextColor nameColor costColor "
                + "descriptionColor subtitleColor normalColor normalTextColor orderNumber quantityColor rowTitleColor seatTitleColor "
                + "sectionTitleColor seatTextColor tipTextColor totalTextColor highlightTextColor logoTextColor textUnselected categoryTextColor "
                + "orderViewTextColor orderViewTextColor1 orderViewTextColor2 orderViewTextColor4 refundedTextColor itemCountColor foreground "
                + "iconColor borderColor dividerColor separatorColor tipStrokeColor disabledButtonColor mainColor").split(" ")) {
            palette.put(key, "#212121");
        }
        for (String key : ("buttonTextColor selectedTextColor textSelected tipSelectedTextColor categoryFocusTextColor logoutButtonColor "
                + "removeButtonColor tick").split(" ")) {
            palette.put(key, "#FFFFFF");
        }
        palette.put("categoryFocusBgColor", "#1565C0").put("textSize", 18);
        JSONObject styles = new JSONObject();
        for (String group : groups) {
            styles.put(group, new JSONObject(palette.toString()));
        }
        // the merch list is painted with this colour under its dark row texts
        styles.getJSONObject("appSettings").put("textColor", "#FFFFFF");
        // the instant order's word and flash icon are tinted with this colour on the blue order button
        styles.getJSONObject("appTheme").put("accentColor", "#FFFFFF");
        return styles;
    }
}
