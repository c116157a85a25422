/*
 * Holds a shopping cart for one venue, counter and seat: its items, a running subtotal, a tip
 * rate, a promo code and the server's priced cart JSON. It also parcels itself so it can be passed
 * between Android components. Prices come from one of two sources: once cartJson holds a server
 * reply (set by PromoCodeCallback or by sendCart), subtotal, tax and fee are read from that reply;
 * otherwise they are computed from the items and the counter's tax and fee flags. Checkout runs
 * submitCheckout, which optionally first obtains a Braintree nonce, then sendCart, which either
 * reuses the promo-priced JSON or fetches a fresh priced cart, then sendCheckout, which posts the
 * order and stores the confirmation code, order id and wait time. A non-null confirmationCode
 * marks a finished order until reset clears it.
 */
package com.valtetro.android.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valtetro.android.AppUtils;
import com.valtetro.android.Prefs;
import com.valtetro.android.R;
import com.valtetro.android.SessionManager;
import com.valtetro.android.card.PriceFormatter;
import com.valtetro.android.rest.ApiClient;
import com.valtetro.android.rest.ErrorMessageCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public class CartInfo implements Parcelable {

    public Venue venue;

    public Counter counter;
    public SeatInfo seat;

    /**
     * Set by submitCheckout and cleared to null by any successful checkout reply; it is sent to
     * checkout only when no paymentNonce is present.
     */
    String braintreeCustomerId = null;

    public String cardType;

    /**
     * Running item total kept by adjustSubtotal; calculateTotal overwrites it with the server
     * subtotal when cartJson has one, and reset sets it to 0.0. It is parcelled as its string and
     * read back with new BigDecimal, so it must never be null.
     */
    public BigDecimal subtotal = new BigDecimal("0.00");

    /**
     * Set only by the nonce callback in submitCheckout. When it is non-null, checkout sends it
     * with "braintree" and leaves out the customer and payment method ids. It is not written to
     * the parcel, so a re-created cart starts without it.
     */
    String paymentNonce;
    /**
     * Server-priced cart reply; while it is non-empty it is the source for subtotal, tax, fee,
     * original_subtotal and the discount, ahead of any counter-based computation.
     */
    public String cartJson;
    /**
     * Stored by applyPromoCode before the server answers; clearPromoCode sets it to "" rather than
     * null.
     */
    public String promoCode = null;

    /**
     * Written only by submitCheckout and not parcelled; sendCart and sendCheckout read it for the
     * fee waiver check.
     */
    private String zipCode = null;

    private String specialInstructions;

    /**
     * Set only when a checkout reply carries both a confirmation code and an order id; needsReset
     * tests it.
     */
    public String confirmationCode;

    /**
     * Taken from the checkout reply's first item, falling back to the counter's own formatted wait
     * time.
     */
    private String waitTime;

    /**
     * Written to the parcel by name and read back with valueOf, so it must be non-null whenever
     * the cart is parcelled.
     */
    public TipOption tipOption;
    /**
     * Percentage that calculateTip applies to subtotal; the item-based constructor starts it at 0.
     */
    public double tipRate;

    /**
     * One entry per distinct option combination, each with its own quantity; addItem and
     * removeItem keep matching entries merged.
     */
    public ArrayList<ItemCart> items;

    /**
     * Cleared to null at the end of sendCheckout and when fetching the cart fails; it is parcelled
     * as "" when null.
     */
    String pendingCheckoutId;

    String paymentMethodId;

    /**
     * Copied from the successful checkout reply's "original_subtotal" string and parcelled with
     * writeValue so null survives the round trip.
     */
    private BigDecimal originalSubtotal;

    /**
     * Copied from the successful checkout reply's "subtotal" string, alongside originalSubtotal.
     */
    private BigDecimal serverSubtotal;

    public String orderId;

    private String paymentStatus;

    /**
     * Voucher amount string copied from the successful checkout reply.
     */
    private String chaseVoucherEarned;

    /**
     * Filled, together with cardType, from the successful checkout reply.
     */
    public String cardLastFour;

    public String deliveryAddress;

    public String customerName;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any field added to one must
     * be added at the same position in the other. Strings that writeToParcel replaced with ""
     * (cartJson, promoCode, specialInstructions, pendingCheckoutId) come back as "", not null; the
     * length checks in hasPromoApplied and the pricing methods treat "" like null.
     */
    public CartInfo(final Parcel in) {
        venue = in.readParcelable(Venue.class.getClassLoader());
        counter = in.readParcelable(Counter.class.getClassLoader());
        seat = in.readParcelable(SeatInfo.class.getClassLoader());

        // The string round trip keeps the exact scale, so "12.50" comes back as 12.50.
        subtotal = new BigDecimal(in.readString());
        cartJson = in.readString();
        promoCode = in.readString();
        specialInstructions = in.readString();
        confirmationCode = in.readString();
        waitTime = in.readString();
        pendingCheckoutId = in.readString();
        tipOption = TipOption.valueOf(in.readString());
        tipRate = in.readDouble();
        items = new ArrayList<>();
        in.readList(items, ItemCart.class.getClassLoader());
        paymentMethodId = in.readString();
        braintreeCustomerId = in.readString();
        // readValue is used here because writeValue can carry null for these four fields.
        cardLastFour = (String) in.readValue(String.class.getClassLoader());
        paymentStatus = (String) in.readValue(String.class.getClassLoader());
        originalSubtotal = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        serverSubtotal = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        chaseVoucherEarned = in.readString();
        cardType = in.readString();
        deliveryAddress = in.readString();
        customerName = in.readString();
        orderId = in.readString();
    }

    /**
     * Starts with an empty item list and a zero subtotal from the field initializer; cartJson and
     * confirmationCode stay null, so pricing follows the counter rules and needsReset is false.
     */
    public CartInfo(final TipOption tip, final Venue venue, Counter counter, SeatInfo seat) {
        items = new ArrayList<>();

        tipOption = tip;
        tipRate = 0;
        this.venue = venue;
        this.counter = counter;
        this.seat = seat;
    }

    /**
     * A cart whose order went through holds that order's confirmation until it is reset.
     */
    public final boolean needsReset() {
        return confirmationCode != null;
    }

    /**
     * Asks the server to price the cart with the promo code; the reply comes through
     * data.PromoCodeCallback, which keeps the priced cart when the code applies.
     */
    public final void applyPromoCode(final Context context, final String code, final CartCallback callback) {
        // Stored before the request is sent; if the request fails, PromoCodeCallback.onApiError
        // clears it again.
        promoCode = code;
        String counterId = counter != null ? String.valueOf(counter.counterId) : null;
        String seatId = seat != null ? String.valueOf(seat.seatId) : null;
        String taxAfterDiscount = counter != null ? String.valueOf(counter.taxChargeAfterDiscount) : null;
        // The fee and tax sent are estimates (estimate true, so the Amex waiver does not zero the
        // fee). If cartJson already holds an earlier priced reply, those two values come from that
        // reply rather than from the counter. venue must be non-null.
        ApiClient.getUserApi(context).applyPromoCode(getUserId(context),
                AppUtils.buildCartJson(isDelivery(), String.valueOf(venue.id), items), counterId, code,
                String.valueOf(calculateFee(context, true, null)), String.valueOf(calculateTax(context, true)),
                taxAfterDiscount, seatId, SessionManager.getInstance(context).instance.apiToken,
                new PromoCodeCallback(this, callback, context));
    }

    public final boolean isEmpty() {
        return (items == null) || (items.size() == 0);
    }

    /**
     * Merges newItem into the first entry with the same options by adding one to its quantity;
     * otherwise appends newItem with whatever quantity it carries. In both cases getTotalPrice of
     * the merged or new entry is added to subtotal once.
     */
    public final void addItem(final ItemCart newItem) {
        boolean itemAdded = false;

        for (int i = 0; i < items.size(); i++) {
            ItemCart item = items.get(i);
            if (item.hasSameOptions(newItem)) {
                item.quantity++;
                adjustSubtotal(item.getTotalPrice(), true);
                itemAdded = true;
                break;
            }
        }

        if (!itemAdded) {
            items.add(newItem);
            adjustSubtotal(newItem.getTotalPrice(), true);
        }
    }

    /**
     * Counts units rather than entries: an alcoholic entry with quantity 3 adds 3, and a quantity
     * of 0 or less adds nothing.
     */
    public final int countAlcoholicItems() {
        int count = 0;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                for (int j = 0; j < items.get(i).quantity; j++) {
                    if (items.get(i).item.isAlcohol == 1) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Only the first matching entry is changed; the loop breaks right after, which also keeps the
     * index valid after a removal. The subtracted price is newItem's, not the stored entry's, and
     * the entry is dropped once its quantity reaches 0 or below. With no match, nothing changes.
     */
    public final void removeItem(final ItemCart newItem) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).hasSameOptions(newItem)) {
                items.get(i).quantity--;
                adjustSubtotal(newItem.getTotalPrice(), false);
                if (items.get(i).quantity <= 0) {
                    items.remove(i);
                }
                break;
            }
        }
    }

    /**
     * Overwrites the subtotal field: with a parseable server reply it becomes the reply's
     * subtotal; otherwise it is rebuilt from zero by adding each entry's price once per unit, and
     * once for an entry whose quantity is 0 or less. For example, entries priced 4.00 with
     * quantity 2 and 3.50 with quantity 1 give 11.50. Tip, tax and fee are then added.
     */
    public final java.math.BigDecimal calculateTotal(final Context context, final boolean estimateOnly, final String zipCode) {
        subtotal = getServerSubtotal();

        if (subtotal == null) {
            subtotal = new java.math.BigDecimal("0.00");
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).quantity > 0) {
                        for (int j = 0; j < items.get(i).quantity; j++) {
                            adjustSubtotal(items.get(i).getTotalPrice(), true);
                        }
                    } else {
                        adjustSubtotal(items.get(i).getTotalPrice(), true);
                    }
                }
            }
        }
        BigDecimal retval = subtotal;
        // Runs after subtotal has been set above, because calculateTip reads the subtotal field.
        BigDecimal tipValue = calculateTip();
        BigDecimal taxValue = calculateTax(context, estimateOnly);
        BigDecimal feeValue = calculateFee(context, estimateOnly, zipCode);

        retval = retval.add(tipValue);
        retval = retval.add(taxValue);
        retval = retval.add(feeValue);

        return retval;
    }

    /**
     * Returns null, not an empty list, when no entry has type "BUNDLE"; the comparison ignores
     * case, and each entry's item type must be non-null.
     */
    public final ArrayList<ItemCart> getBundleItems() {
        ArrayList<ItemCart> bundleItems = null;

        if (items != null) {
            for (final ItemCart item : items) {
                if (item.item.type.equalsIgnoreCase("BUNDLE")) {
                    if (bundleItems == null) {
                        bundleItems = new ArrayList<>();
                    }
                    bundleItems.add(item);
                }
            }
        }
        return bundleItems;
    }

    /**
     * Unlike calculateTotal, it leaves the subtotal field unchanged and builds its own local sum,
     * using calculateServiceCharge in place of calculateFee.
     */
    public final java.math.BigDecimal calculateGrandTotal(final Context context) {
        java.math.BigDecimal quantitySubtotal = getServerSubtotal();

        if (quantitySubtotal == null) {
            quantitySubtotal = new java.math.BigDecimal("0.00");
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).sortOrder > 0) {
                        for (int j = 0; j < items.get(i).sortOrder; j++) {
                            quantitySubtotal = quantitySubtotal.add(new BigDecimal(items.get(i).getTotalPrice()));
                        }
                    } else {
                        quantitySubtotal = quantitySubtotal.add(new BigDecimal(0));
                    }
                }
            }
        }

        BigDecimal retval = quantitySubtotal;

        // A zero sum is returned unchanged, with no tip, tax or service charge added, so a flat
        // charge never lands on an empty cart. doubleValue is compared so that 0, 0.0 and 0.00 all
        // count as zero.
        if (retval.doubleValue() != 0) {
            BigDecimal tipValue = PriceFormatter.applyPercent(quantitySubtotal, new BigDecimal(tipRate));

            BigDecimal taxValue;

            if (counter != null) {
                BigDecimal collectedTaxRate = PriceFormatter.toBigDecimal(counter.collectedTaxRate);

                BigDecimal tipTax = BigDecimal.ZERO;
                // Each tax part applies only when its counter flag is exactly 1; the three parts
                // share the counter's collected tax rate.
                if (counter.taxOnTip == 1) {
                    tipTax = PriceFormatter.applyPercent(calculateTip(), collectedTaxRate);
                }

                BigDecimal feeTax = BigDecimal.ZERO;
                if (counter.taxOnFee == 1) {
                    feeTax = PriceFormatter.applyPercent(calculateServiceCharge(context, quantitySubtotal), collectedTaxRate);
                }

                BigDecimal totalTax = BigDecimal.ZERO;
                if (counter.taxOnTotal == 1) {
                    // When the counter taxes after discount and a server subtotal exists, the tax
                    // is charged on the server's discounted subtotal instead of the local sum.
                    if (counter.taxChargeAfterDiscount == 1 && getServerSubtotal() != null) {
                        totalTax = PriceFormatter.applyPercent(getServerSubtotal(), collectedTaxRate);
                    } else {
                        totalTax = PriceFormatter.applyPercent(quantitySubtotal, collectedTaxRate);
                    }
                }

                taxValue = totalTax;
                taxValue = taxValue.add(feeTax);
                taxValue = taxValue.add(tipTax);
            } else {
                taxValue = new BigDecimal("0.0");
            }

            BigDecimal serviceCharge = calculateServiceCharge(context, quantitySubtotal);

            retval = quantitySubtotal;
            retval = retval.add(tipValue);
            retval = retval.add(taxValue);
            retval = retval.add(serviceCharge);
        }
        return retval;
    }

    /**
     * Reads the subtotal field, so its result depends on what calculateTotal or adjustSubtotal
     * last left there. new BigDecimal(double) keeps the exact binary value of tipRate, so whole
     * rates such as 15 convert exactly.
     */
    private BigDecimal calculateTip() {
        BigDecimal tipValue = PriceFormatter.applyPercent(subtotal, new BigDecimal(tipRate));
        return tipValue;
    }

    // amex
    public final BigDecimal calculateTax(final Context context, final boolean estimate) {
        BigDecimal retval;

        if (cartJson != null && cartJson.length() > 0) {
            retval = new java.math.BigDecimal("0.00");
            try {
                JSONObject cartData = parseCartJson();
                double taxValue = cartData.getDouble("tax");
                retval = PriceFormatter.toBigDecimal(taxValue);
            } catch (Exception e) {
                e.printStackTrace();
                retval = new BigDecimal("0.0");
            }
        } else if (counter != null) {
            BigDecimal collectedTaxRate = PriceFormatter.toBigDecimal(counter.collectedTaxRate);

            BigDecimal tipTax = BigDecimal.ZERO;
            if (counter.taxOnTip == 1) {
                tipTax = PriceFormatter.applyPercent(calculateTip(), collectedTaxRate);
            }

            BigDecimal feeTax = BigDecimal.ZERO;
            if (counter.taxOnFee == 1) {
                // The estimate flag reaches the result only through this fee, because calculateFee
                // applies the Amex waiver only when estimate is false.
                feeTax = PriceFormatter.applyPercent(calculateFee(context, estimate, null), collectedTaxRate);
            }

            BigDecimal totalTax = BigDecimal.ZERO;
            if (counter.taxOnTotal == 1) {
                if (counter.taxChargeAfterDiscount == 1 && getServerSubtotal() != null) {
                    totalTax = PriceFormatter.applyPercent(getServerSubtotal(), collectedTaxRate);
                } else {
                    // In this branch cartJson is empty, so getOriginalSubtotal returns the
                    // subtotal field.
                    totalTax = PriceFormatter.applyPercent(getOriginalSubtotal(), collectedTaxRate);
                }
            }

            retval = totalTax;
            retval = retval.add(feeTax);
            retval = retval.add(tipTax);

        } else {
            retval = new BigDecimal("0.0");
        }
        return retval;
    }

    /**
     * Reads "original_subtotal" as a string, so the decimal stays exact. A missing key gives 0.0,
     * while a missing or unparseable reply falls back to the subtotal field.
     */
    private BigDecimal getOriginalSubtotal() {
        JSONObject parsedCartJson = parseCartJson();

        BigDecimal retval;

        if (parsedCartJson != null) {
            try {
                retval = new BigDecimal(parsedCartJson.getString("original_subtotal"));
            } catch (Exception e) {
                e.printStackTrace();
                retval = new BigDecimal("0.0");
            }
        } else {
            retval = subtotal;
        }
        return retval;
    }


    /**
     * The waiver needs the session's amexFeeWaiver flag plus an Amex card, either the stored card
     * of a logged-in user or the passed string. That string is the selected card's type (which
     * submitCheckout keeps in zipCode), or null.
     */
    private static boolean isFeeWaived(final Context context, final String zipCode) {
        User user = new User(context);

        boolean paymentCardIsAmex = false;
        if (User.isLoggedIn(context)) {
            if (user.creditCard != null && user.creditCard.length() > 0) {
                if (user.cardType != null && AppUtils.CardType.isAmex(user.cardType)) {
                    paymentCardIsAmex = true;
                }
            }
        }

        boolean selectedPaymentIsAmex = false;
        if (zipCode != null) {
            if (AppUtils.CardType.isAmex(zipCode)) {
                selectedPaymentIsAmex = true;
            }
        }

        return SessionManager.getInstance(context).instance.shouldAmexCardReduceFee
            && (selectedPaymentIsAmex || paymentCardIsAmex);
    }

    // amex
    public final BigDecimal calculateFee(final Context context, final boolean estimate,
             final String zipCode) {
        // Evaluated on every call, even when an earlier branch decides the fee, so each call
        // builds a User from the context.
        final boolean isFeeWaived = isFeeWaived(context, zipCode);
        BigDecimal feeValue;
        if (cartJson != null && cartJson.length() > 0) {
            BigDecimal retval = new java.math.BigDecimal("0.00");

            try {
                final JSONObject cartData = parseCartJson();
                final double fee = cartData.getDouble("fee");
                feeValue = PriceFormatter.toBigDecimal(fee);
            } catch (final Exception e) {
                e.printStackTrace();
                feeValue = new BigDecimal("0.0");
            }
        } else if (counter == null || counter.fee != 1) {
            feeValue = new BigDecimal("0.0");
         } else if (isFeeWaived && !estimate) {
             feeValue = new BigDecimal("0.0");
         } else if (counter.feeInPercent == 1) {
            final BigDecimal feeRate = PriceFormatter.toBigDecimal(counter.convinceFee);
            final JSONObject parsedCartJson = parseCartJson();
            if (parsedCartJson != null) {
                try {
                    final double originalSubtotal = parsedCartJson.getDouble("original_subtotal");
                    feeValue = PriceFormatter.applyPercent(new BigDecimal(originalSubtotal), feeRate);
                } catch (final Exception e) {
                    e.printStackTrace();
                    feeValue = new BigDecimal("0.0");
                }
            } else {
                // Reached only when cartJson is empty, so parseCartJson returned null and the
                // percentage applies to the local subtotal field.
                feeValue = PriceFormatter.applyPercent(subtotal, feeRate);
            }
        } else {
            if (items != null && items.size() > 0) {
                feeValue = PriceFormatter.toBigDecimal(counter.convinceFee);
            } else {
                feeValue = new BigDecimal("0.0");
            }
        }
        return feeValue;
    }

    // amex
    private BigDecimal calculateServiceCharge(final Context context, final BigDecimal quantitySubtotal) {
        BigDecimal retval;

        User user = new User(context);

        boolean paymentCardIsAmex = false;
        SessionManager session = SessionManager.getInstance(context);

        if (session.instance.shouldAmexCardReduceFee) {
            if (user.creditCard != null && user.creditCard.length() > 0) {
                if (user.cardType != null && AppUtils.CardType.isAmex(user.cardType)) {
                    paymentCardIsAmex = true;
                }
            }
        }

        if (counter != null && counter.fee == 1) {
            if (counter.feeInPercent == 1) {
                BigDecimal feeRate = PriceFormatter.toBigDecimal(counter.convinceFee);
                JSONObject parsedCartJson = parseCartJson();

                if (parsedCartJson != null) {
                    try {
                        double originalSubtotal = parsedCartJson.getDouble("original_subtotal");
                        retval = PriceFormatter.applyPercent(new BigDecimal(originalSubtotal), feeRate);
                    } catch (Exception e) {
                        e.printStackTrace();
                        retval = new BigDecimal("0.0");
                    }
                } else {
                    retval = PriceFormatter.applyPercent(quantitySubtotal, feeRate);
                }
            } else {
                if (items != null && items.size() > 0) {
                    retval = PriceFormatter.toBigDecimal(counter.convinceFee);
                } else {
                    retval = new BigDecimal("0.0");
                }
            }
        } else {
            retval = new BigDecimal("0.0");
        }
        return retval;
    }

    /**
     * Returns null, not zero, when there is no reply or it lacks a numeric "subtotal"; callers use
     * that null to choose local computation.
     */
    private java.math.BigDecimal getServerSubtotal() {
        java.math.BigDecimal retval = null;
        if (cartJson != null && cartJson.length() > 0) {
            try {
                JSONObject json = parseCartJson();
                double subtotalValue = json.getDouble("subtotal");
                retval = PriceFormatter.toBigDecimal(subtotalValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retval;
    }


    /**
     * The charge is taken from its decimal string form, so 0.1 stays 0.1.
     */
    public final java.math.BigDecimal adjustSubtotal(final double itemCharge, final boolean shouldAddCharge) {
        // Nothing clamps the result: subtracting 1.20 from 5.00 gives 3.80, and subtracting more
        // than the subtotal leaves it negative.
        if (shouldAddCharge) {
            subtotal = subtotal.add(PriceFormatter.toBigDecimal(itemCharge));
        } else {
            subtotal = subtotal.subtract(PriceFormatter.toBigDecimal(itemCharge));
        }
        return subtotal;
    }

    /**
     * Builds a new JSONObject on each call, so edits to the result do not reach cartJson until
     * they are written back, as sendCart does. Null, empty or malformed JSON gives null.
     */
    public final JSONObject parseCartJson() {
        JSONObject retval = null;
        try {
            if (cartJson != null && cartJson.length() > 0) {
                JSONObject cart = new JSONObject(cartJson);
                retval = cart;
            }
        } catch (final JSONException e) {
            retval = null;
        }
        return retval;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(venue, flags);
        dest.writeParcelable(counter, flags);
        dest.writeParcelable(seat, flags);
        dest.writeString(subtotal.toString());
        dest.writeString(cartJson != null ? cartJson : "");
        dest.writeString(promoCode != null ? promoCode : "");
        dest.writeString(specialInstructions != null ? specialInstructions : "");
        dest.writeString(confirmationCode);
        dest.writeString(waitTime);
        dest.writeString(pendingCheckoutId != null ? pendingCheckoutId : "");
        dest.writeString(tipOption.name());
        dest.writeDouble(tipRate);
        dest.writeList(items);
        dest.writeString(paymentMethodId);
        dest.writeString(braintreeCustomerId);
        dest.writeValue(cardLastFour);
        dest.writeValue(paymentStatus);
        dest.writeValue(originalSubtotal);
        dest.writeValue(serverSubtotal);
        dest.writeString(chaseVoucherEarned);
        dest.writeString(cardType);
        dest.writeString(deliveryAddress);
        dest.writeString(customerName);
        dest.writeString(orderId);
    }

    /**
     * Required by Parcelable; each parcel is handed to the Parcel constructor above.
     */
    public static final Parcelable.Creator<CartInfo> CREATOR =
            new Parcelable.Creator<CartInfo>() {
                @Override
                public CartInfo createFromParcel(final Parcel in) {
                    return new CartInfo(in);
                }

                @Override
                public CartInfo[] newArray(final int size) {
                    return new CartInfo[size];
                }
            };

    /**
     * The constant name is what gets parcelled, and valueOf must find it again on read.
     */
    public enum TipOption {
        TEN,
        FIFTEEN,
        TWENTY,
        NOT_SELECTED
    }

    /**
     * onError receives a message meant for display, taken either from the server or from string
     * resources.
     */
    public interface CartCallback {
        void onSuccess();

        void onError(String error);
    }

    public final boolean hasPromoApplied() {
        // Needs both a priced reply and a non-empty code, so the "" left by clearPromoCode counts
        // as no promo.
        return cartJson != null && cartJson.length() > 0 && promoCode != null && promoCode.length() > 0;
    }

    public final void clearPromoCode() {
        promoCode = "";
        // Dropping the priced reply as well sends subtotal, tax and fee back to local,
        // counter-based computation.
        cartJson = null;
    }

    /**
     * Keeps venue, counter, seat, tip settings and payment fields, and clears only order state, so
     * needsReset becomes false. items is cleared in place, so anyone holding the same list sees it
     * empty.
     */
    public final void reset() {
        clearPromoCode();
        if (items != null) {
            items.clear();
        }
        specialInstructions = null;
        cartJson = null;
        subtotal = new BigDecimal("0.0");
        waitTime = null;
        confirmationCode = null;
    }

    public final boolean isDelivery() {
        // True exactly when counter.fastPassLane is 0 or 2; for example, 1 selects "PICKUP" and
        // gives false. counter must be non-null.
        return (counter.fastPassLane != 0 && counter.fastPassLane != 2
               ? "PICKUP" : "DELIVERY").equals("DELIVERY");
    }

    /**
     * Computed as original_subtotal minus subtotal from the reply; for example, 12.00 and 9.50
     * give 2.5. It is zero when there is no reply or either key is missing. new BigDecimal(double)
     * keeps binary tails for values such as 0.1, so callers may need to round.
     */
    public final BigDecimal getTotalDiscount() {
        BigDecimal retval = new BigDecimal(0);

        JSONObject cartData = parseCartJson();

        if (cartData != null) {
            if (cartJson != null && cartJson.length() > 0) {
                try {
                    double orderSubtotal = cartData.getDouble("subtotal");
                    double originalOrderSubtotal = cartData.getDouble("original_subtotal");
                    retval = new BigDecimal(originalOrderSubtotal);
                    retval = retval.subtract(new BigDecimal(orderSubtotal));
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        }
        return retval;
    }

    public static String getUserId(final Context context) {
        // The id comes from a User built from the context, the same source used by applyPromoCode,
        // sendCart and sendCheckout.
        User user = new User(context);
        return user.userId;
    }

    private static String parseOrderId(final String response) {
        String retval;
        try {
            JSONObject json = new JSONObject(response);
            // order_id is read before success is checked, so a reply without it gives null even
            // when success is true.
            String orderId = json.getString("order_id");
            if (json.getBoolean("success")) {
                retval = orderId;
            } else {
                retval = null;
            }
        } catch (Exception e) {
            retval = null;
        }
        return retval;
    }

    private static String parseConfirmationCode(final String response) {
        String retval;
        try {
            JSONObject json = new JSONObject(response);
            // As in parseOrderId, a missing key, a false success flag or malformed JSON all give
            // null.
            String code = json.getString("confirmation_code");
            if (json.getBoolean("success")) {
                retval = code;
            } else {
                retval = null;
            }
        } catch (Exception e) {
            retval = null;
        }
        return retval;
    }

    /**
     * Reads "waittime" from the first element of the reply's "items" array; a missing or empty
     * array, or a missing key, ends in the catch and returns null.
     */
    public static String parseWaitTime(final String response) {
        String retval = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            if (jsonArray != null) {
                JSONObject subObject = jsonArray.getJSONObject(0);
                retval = subObject.getString("waittime");
            }
        } catch (Exception e) {
            new StringBuilder().append("waitTimeForCartJSONString exception:")
                    .append(e.getLocalizedMessage());
        }
        return retval;
    }

    /**
     * The three arguments are stored on the cart before anything is sent, because sendCart and
     * sendCheckout read them from the fields. The Braintree route is taken only when both ids are
     * present and venue.useBraintree is 1; otherwise the cart goes straight to sendCart.
     */
    public final void submitCheckout(final Context context, final String customerId,
            final String paymentMethodId1, final String zipCode1, final CartCallback callback) {
        braintreeCustomerId = customerId;
        paymentMethodId = paymentMethodId1;
        zipCode = zipCode1;

        if (paymentMethodId == null || braintreeCustomerId == null || venue.useBraintree != 1) {
            sendCart(context, callback);
        } else {
            User user = new User(context);

            // The first step is fetching a client token from the server for this user and venue.
            ApiClient.getUserApi(context).getBraintreeToken(user.userId, String.valueOf(venue.id),
            SessionManager.getInstance(context).instance.apiToken, new ErrorMessageCallback<ClientTokenResponse>() {
                @Override
                public void success(final ClientTokenResponse response, final Response response1) {
                    // When the token reply reports success false, or the next step reports
                    // failure, callback receives the same fixed message and no checkout is sent.
                    if (response.success) {
                        com.braintreepayments.api.b_2.a(context, response.clientToken,
                                new com.braintreepayments.api.b_2.a_2() {
                            @Override
                            public void a(final boolean success, final com.braintreepayments.api.b_2 b2) {
                                if (success) {
                                    com.braintreepayments.api.models.a_2 request =
                                            new com.braintreepayments.api.models.a_2().a(
                                            braintreeCustomerId).b(paymentMethodId);
                                    b2.a(new com.braintreepayments.api.b_2.f() {
                                            @Override
                                            public void a(final String nonce) {
                                                // The nonce must be set before sendCart runs,
                                                // because sendCheckout switches the payment fields on
                                                // whether paymentNonce is null.
                                                paymentNonce = nonce;
                                                sendCart(context, callback);
                                            }
                                    });
                                    b2.a(request);
                                } else {
                                    // callback may be null on these error paths, so it is checked
                                    // before use.
                                    if (callback != null) {
                                        callback.onError("Error during retrieving payment token");
                                    }
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.onError("Error during retrieving payment token");
                        }
                    }
                }

                @Override
                public void onApiError(final String errorMessage) {
                    if (callback != null) {
                        callback.onError(errorMessage);
                    }
                }
            });
        }
    }

    private void sendCart(final Context context, final CartCallback callback) {
        // Parsed once here so that any edits below are made on this copy and then written back.
        JSONObject cartData = parseCartJson();

        if (hasPromoApplied() && cartData != null) {
            // When the fee is waived for a final price, the reply's fee is replaced with "0.00".
            // The tax put back is the value calculateTax reads from this same reply, since
            // cartJson is non-empty, now stored as a string.
            if (isFeeWaived(context, zipCode)) {
                java.math.BigDecimal taxValue = calculateTax(context, false);
                try {
                    cartData.remove("tax");
                    cartData.remove("fee");

                    cartData.put("tax", String.valueOf(taxValue));
                    cartData.put("fee", "0.00");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Writing the edited JSON back matters because sendCheckout calls calculateFee, which
            // then reads the 0.00 fee from cartJson.
            cartJson = cartData.toString();
            sendCheckout(context, cartJson, callback);
        } else {
            // Without an applied promo, a fresh priced cart is fetched for the current items, and
            // its raw body becomes the order JSON; cartJson is not updated from it.
            String itemsString = AppUtils.buildCartJson(isDelivery(), String.valueOf(venue.id), items);
            String userId = getUserId(context);
            String counterId = null;
            if (counter != null) {
                counterId = String.valueOf(counter.counterId);
            }

            String seatId = null;
            if (seat != null) {
                seatId = String.valueOf(seat.seatId);
            }

            ApiClient.getUserApi(context).getCart(itemsString, userId, counterId, promoCode,
            seatId, SessionManager.getInstance(context).instance.apiToken, new ErrorMessageCallback<Object>() {
                @Override
                public void success(final Object result, final Response response) {
                    String responseBody = AppUtils.readResponseBody(response);
                    sendCheckout(context, responseBody, callback);
                }

                @Override
                public void onApiError(final String errorMessage) {
                    // A failed cart fetch clears the pending id and reports the error, and no
                    // checkout is sent.
                    pendingCheckoutId = null;
                    callback.onError(errorMessage);
                }
            });
        }
    }

    /**
     * Posts orderJson together with locally derived subtotal, tip, final fee and final tax.
     * Without a nonce, it sends the stored customer and payment method ids; with one, it sends
     * "braintree" and the nonce instead. A null orderJson reports the payment error and sends
     * nothing.
     */
    private void sendCheckout(final Context context, final String orderJson,
            final CartCallback callback) {
        if (orderJson != null) {
            final String userId = getUserId(context);
            String seatId = null;
            if (seat != null) {
                seatId = String.valueOf(seat.seatId);
            }

            String counterId = null;
            if (counter != null) {
                counterId = String.valueOf(counter.counterId);
            }

            String orderTypeString = isDelivery() ? "DELIVERY" : "PICKUP";

            SessionManager sessionManager = SessionManager.getInstance(context);
            String userMobile = sessionManager.getContactDetail(context,
                    SessionManager.StoringType.UserMobileStoringType);

            SessionManager sessionManager2 = SessionManager.getInstance(context);
            String userEmail = sessionManager2.getContactDetail(context,
                    SessionManager.StoringType.UserEmailStoringType);

            ApiClient.getUserApi(context).checkout(orderJson, userId, String.valueOf(venue.id),
       counterId, String.valueOf(subtotal), String.valueOf(calculateTip()),
       String.valueOf(calculateFee(context, false, zipCode)),
       String.valueOf(calculateTax(context, false)), orderTypeString,
       "sdk_client_android", SessionManager.getInstance(context).instance.sourceJSONParameter,
       (paymentNonce == null ? braintreeCustomerId : null), "1",
       (paymentNonce == null ? paymentMethodId : null),
       (paymentNonce != null ? "braintree" : null), paymentNonce, seatId,
       userMobile, userEmail, "2.3", SessionManager.getInstance(context).instance.apiToken,
       new ErrorMessageCallback<Object>() {
           @Override
           public void success(final Object checkoutResponse, final Response response) {
               // Both ids are cleared on any reply that reaches success, even when its body
               // reports a failure, so a retry must pass them to submitCheckout again.
               paymentMethodId = null;
               braintreeCustomerId = null;
               String responseBody = AppUtils.readResponseBody(response);
               String parsedConfirmationCode = parseConfirmationCode(responseBody);
               String orderId = parseOrderId(responseBody);
               waitTime = parseWaitTime(responseBody);
               if (waitTime == null) {
                   // counter must be non-null here for the fallback wait time.
                   waitTime = counter.formatWaitTime(context);
               }
               // Both the confirmation code and the order id are needed; with only one of them the
               // reply is treated as a failure.
               if (parsedConfirmationCode != null && orderId != null) {
                   confirmationCode = parsedConfirmationCode;
                   CartInfo.this.orderId = orderId;

                   try {
                       // The keys are read in order, so a missing key stops the rest: without
                       // "card_type", for example, cardType and the voucher amount keep their
                       // earlier values, while the confirmation still succeeds.
                       JSONObject json = new JSONObject(responseBody);
                       originalSubtotal = new BigDecimal(json.getString("original_subtotal"));
                       serverSubtotal = new BigDecimal(json.getString("subtotal"));

                       cardLastFour = json.getString("card_number_last_four");
                       cardType = json.getString("card_type");
                       chaseVoucherEarned = json.getString("chase_merch_voucher_earned_amount");

                   } catch (JSONException e) {
                       e.printStackTrace();
                   }

                   // Track ordered alcoholic drinks for the per-event drink limit
                   int alcoholicItemsCount = 0;
                   // Counting happens only when the counter's alcohol rate flag is 1. Units are
                   // added to the stored total, so a stored 2 plus an order of 3 alcoholic units
                   // gives 5. The timestamp is stored only when the stored total was 0.
                   if (counter != null && counter.alcohol != null && counter.alcohol.rate == 1) {
                       if (items != null && items.size() > 0) {
                           for (int i = 0; i < items.size(); i++) {
                               for (int j = 0; j < items.get(i).quantity; j++) {
                                   if (items.get(i).item.isAlcohol == 1) {
                                       alcoholicItemsCount++;
                                   }
                               }
                           }
                       }
                       if (alcoholicItemsCount > 0) {
                           int existingQty = Prefs.getInt(context,
                                   "per_event_drink_limit_quantity", 0);
                           if (existingQty == 0) {
                               Prefs.putLong(context, "per_event_drink_limit_last_alcohol_order",
                                       new Date().getTime());
                           }
                           Prefs.putInt(context, "per_event_drink_limit_quantity",
                           (alcoholicItemsCount + existingQty));
                       }
                   }

                   // When the promo code equals the session apiKey and a priced reply exists, the
                   // session apiKey is blanked after the order.
                   boolean clearApiKey = promoCode != null
                           && SessionManager.getInstance(context).apiKey
                           != null && promoCode.equals(SessionManager.getInstance(context).apiKey);

                   JSONObject parsedCartJson = parseCartJson();
                   if (parsedCartJson != null && clearApiKey) {
                       SessionManager.getInstance(context).apiKey = "";
                   }
                   // Called only after every field and preference above is updated, so the
                   // listener sees the finished order state.
                   callback.onSuccess();
               } else {
                   // A reply with no "error" key reports the payment error.
                   try {
                       JSONObject jsonObject = new JSONObject(responseBody);
                       String message = jsonObject.getString("error");
                       callback.onError(message);
                   } catch (JSONException e) {
                       e.printStackTrace();
                       callback.onError(context.getString(R.string.error_payment));
                   }
               }
           }

          @Override
          public void onApiError(final String errorMessage) {
              callback.onError(errorMessage);
          }
      });
        } else {
            callback.onError(context.getString(R.string.error_payment));
        }
        // Runs once checkout() has returned, and also on the null-orderJson path.
        pendingCheckoutId = null;
    }
}
