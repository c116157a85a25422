/*
 * Describes a counter's ordering settings, fees, tax flags, wait time, item counts and nested
 * alcohol rules. Jackson fills it from JSON, and it moves between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel walk the same long field sequence, ending
 * with the nested AlcoholInfo, and must stay in lockstep. compareTo orders counters by name in
 * reverse, and formatWaitTime turns the hour, minute and second fields into one localized,
 * comma-joined string.
 */
package com.valtetro.android.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valtetro.android.R;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Implements the raw Comparable, so compareTo takes Object and casts it to Counter; comparing with
 * any other type throws ClassCastException.
 */
public class Counter implements Parcelable, Comparable {
    @JsonProperty("id")
    public long counterId;
    @JsonProperty("username")
    private String username;
    @JsonProperty("printer_ip")
    private String printerIp;
    @JsonProperty("venue_id")
    private long venueId;
    @JsonProperty("name")
    public String name;
    @JsonProperty("staff_members")
    private String staffMembers;
    @JsonProperty("order_capacity")
    private int orderCapacity;
    @JsonProperty("fast_pass_lane")
    public int fastPassLane;
    @JsonProperty("status")
    private int status;
    @JsonProperty("status_description")
    public String statusDescription;
    @JsonProperty("promo_enabled")
    public int promoEnabled;
    @JsonProperty("drink_limit")
    private int drinkLimit;
    @JsonProperty("fee")
    public int fee;
    @JsonProperty("fee_in_percent")
    public int feeInPercent;
    @JsonProperty("convince_fee")
    public double convinceFee;
    @JsonProperty("wait_h")
    private int waitHours;
    @JsonProperty("wait_m")
    public int waitMinutes;
    @JsonProperty("wait_s")
    private int waitSeconds;
    @JsonProperty("welcome_text")
    private String welcomeText;
    @JsonProperty("pickup_location")
    public String pickupLocation;
    @JsonProperty("first_screen")
    public String firstScreen;
    @JsonProperty("login_required")
    public int loginRequired;
    @JsonProperty("tip_enabled")
    public int tipEnabled;
    @JsonProperty("image_url")
    public String imageUrl;
    @JsonProperty("vendor_type")
    public String vendorType;
    @JsonProperty("seat_confirmation")
    public int seatConfirmation;
    @JsonProperty("food_count")
    private int foodCount;
    @JsonProperty("drink_count")
    private int drinkCount;
    @JsonProperty("mixer_count")
    private int mixerCount;
    @JsonProperty("mixer_built_count")
    private int mixerBuiltCount;
    @JsonProperty("merch_count")
    private int merchCount;
    @JsonProperty("bundle_count")
    private int bundleCount;
    @JsonProperty("fee_text")
    public String feeText;
    @JsonProperty("collected_tax_rate")
    public double collectedTaxRate;


    /**
     * These three tax fields have package access and are visible only within
     * com.valtetro.android.data, but they are still parceled with the rest.
     */
    @JsonProperty("tax_on_total")
    int taxOnTotal;
    @JsonProperty("tax_on_fee")
    int taxOnFee;
    @JsonProperty("tax_on_tip")
    int taxOnTip;

    @JsonProperty("tax_charge_after_discount")
    public int taxChargeAfterDiscount;
    @JsonProperty("quick_order_view")
    public int quickOrderView;
    @JsonProperty("quick_order_image")
    public String quickOrderImage;

    /**
     * Nested object that Jackson builds from the alcohol JSON key; it is the last value parceled.
     */
    @JsonProperty("alcohol")
    public AlcoholInfo alcohol;

    public Counter() {
    }

    /**
     * Each read must match the type and position of the corresponding write in writeToParcel. A
     * new field has to be added at the same spot on both sides, or every later field is read from
     * the wrong bytes.
     */
    public Counter(Parcel in) {
        counterId = in.readLong();
        username = in.readString();
        printerIp = in.readString();
        venueId = in.readLong();
        name = in.readString();
        staffMembers = in.readString();
        orderCapacity = in.readInt();
        fastPassLane = in.readInt();
        status = in.readInt();
        statusDescription = in.readString();
        promoEnabled = in.readInt();
        drinkLimit = in.readInt();
        fee = in.readInt();
        feeInPercent = in.readInt();
        convinceFee = in.readDouble();
        waitHours = in.readInt();
        waitMinutes = in.readInt();
        waitSeconds = in.readInt();
        welcomeText = in.readString();
        pickupLocation = in.readString();
        firstScreen = in.readString();
        loginRequired = in.readInt();
        tipEnabled = in.readInt();
        imageUrl = in.readString();
        vendorType = in.readString();
        seatConfirmation = in.readInt();
        foodCount = in.readInt();
        drinkCount = in.readInt();
        mixerCount = in.readInt();
        mixerBuiltCount = in.readInt();
        merchCount = in.readInt();
        bundleCount = in.readInt();
        feeText = in.readString();
        collectedTaxRate = in.readDouble();
        taxOnTotal = in.readInt();
        taxOnFee = in.readInt();
        taxOnTip = in.readInt();
        taxChargeAfterDiscount = in.readInt();
        quickOrderView = in.readInt();
        quickOrderImage = in.readString();
        // Reads back the nested alcohol rules using AlcoholInfo's class loader. A null written by
        // writeParcelable comes back as null.
        alcohol = in.readParcelable(AlcoholInfo.class.getClassLoader());
    }

    /**
     * The operands are swapped, so names sort in descending order: if this is named Ale and that
     * is named Bar, the result is positive and Ale follows Bar. A null argument yields 1, and both
     * names must be non-null.
     */
    @Override
    public int compareTo(Object o) {
        Counter that = (Counter) o;
        return (that == null) ? 1 : that.name.compareTo(this.name);
    }

    /**
     * Each positive part adds its localized string plus a separator; zero or negative parts are
     * skipped. For 1 hour, 0 minutes and 30 seconds, the builder holds the hour text, a comma, the
     * seconds text and a trailing comma before trimming.
     */
    public final String formatWaitTime(Context context) {
        int temp;
        StringBuilder waitTimeFormatted = new StringBuilder();
        // temp holds the value passed as the format argument to the matching string resource.
        if ((temp = waitHours) > 0) {
            waitTimeFormatted.append(context.getString(R.string.wait_hour, temp)).append(", ");
        }
        if ((temp = waitMinutes) > 0) {
            waitTimeFormatted.append(context.getString(R.string.wait_min, temp)).append(", ");
        }
        if ((temp = waitSeconds) > 0) {
            waitTimeFormatted.append(context.getString(R.string.wait_sec, temp)).append(", ");
        }

        // drop the trailing separator
        int finalIndex = waitTimeFormatted.length() - 2;
        // When no part was positive the builder is empty and length minus 2 is -2. Clamping to 0
        // then returns an empty string instead of throwing.
        if (finalIndex < 0) {
            finalIndex = 0;
        }
        return waitTimeFormatted.substring(0, finalIndex);
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeLong(counterId);
        out.writeString(username);
        out.writeString(printerIp);
        out.writeLong(venueId);
        out.writeString(name);
        out.writeString(staffMembers);
        out.writeInt(orderCapacity);
        out.writeInt(fastPassLane);
        out.writeInt(status);
        out.writeString(statusDescription);
        out.writeInt(promoEnabled);
        out.writeInt(drinkLimit);
        out.writeInt(fee);
        out.writeInt(feeInPercent);
        out.writeDouble(convinceFee);
        out.writeInt(waitHours);
        out.writeInt(waitMinutes);
        out.writeInt(waitSeconds);
        out.writeString(welcomeText);
        out.writeString(pickupLocation);
        out.writeString(firstScreen);
        out.writeInt(loginRequired);
        out.writeInt(tipEnabled);
        out.writeString(imageUrl);
        out.writeString(vendorType);
        out.writeInt(seatConfirmation);
        out.writeInt(foodCount);
        out.writeInt(drinkCount);
        out.writeInt(mixerCount);
        out.writeInt(mixerBuiltCount);
        out.writeInt(merchCount);
        out.writeInt(bundleCount);
        out.writeString(feeText);
        out.writeDouble(collectedTaxRate);
        out.writeInt(taxOnTotal);
        out.writeInt(taxOnFee);
        out.writeInt(taxOnTip);
        out.writeInt(taxChargeAfterDiscount);
        out.writeInt(quickOrderView);
        out.writeString(quickOrderImage);
        // Passes the caller's flags on to the nested AlcoholInfo write.
        out.writeParcelable(alcohol, flag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Counter> CREATOR = new Parcelable.Creator<Counter>() {

        @Override
        public Counter createFromParcel(Parcel in) {
            return new Counter(in);
        }

        @Override
        public Counter[] newArray(int size) {
            return new Counter[size];
        }
    };

}
