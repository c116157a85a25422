/*
 * Models a placed order read from JSON: ids, amounts, status fields, the cart lines, seat info and
 * the venue. Three methods parse the orderDate string with the source pattern and either return
 * the Date or reformat it for display, giving null when parsing fails. The parcel constructor
 * reads the fields in the order writeToParcel writes them. The date formatters are not parceled;
 * field initializers create them again on the receiving side.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

public class Order implements Parcelable {
	@JsonProperty("order_id")
	public long orderId;

	@JsonProperty("order_date")
	public String orderDate;

	@JsonProperty("order_date_tz")
	public String orderDateTz;

	@JsonProperty("order_total")
	public double orderTotal;

	@JsonProperty("order_subtotal")
	public double orderSubtotal;
	
	@JsonProperty("order_original_subtotal")
	public double orderOriginalSubtotal;
	
	@JsonProperty("order_tip")
	public double orderTip;

	@JsonProperty("order_tax")
	public double orderTax;

	@JsonProperty("order_tax_percentage")
	public int orderTaxPercentage;
	
	@JsonProperty("order_fee")
	public double orderFee;

	@JsonProperty("order_status")
	public String orderStatus;

	@JsonProperty("order_mode")
	public String orderMode;

	@JsonProperty("quick_checkout")
	public int quickCheckout;
	
	@JsonProperty("delayed_charge_status")
	public String delayedChargeStatus;

	@JsonProperty("training_mode")
	public int trainingMode;

	@JsonProperty("payment_type")
	public int paymentType;

	@JsonProperty("confirmation_code")
	public String confirmationCode;

	@JsonProperty("venue_id")
	public long venueId;

	@JsonProperty("tab_id")
	public long tabId;

	@JsonProperty("customer_name")
	public String customerName;

	@JsonProperty("wait_time")
	public int waitTime;

	/**
	 * Cart lines go through the parcel with writeList and readList, and each ItemCart is recreated
	 * through its own CREATOR.
	 */
	@JsonProperty("cart")
	public ArrayList<ItemCart> cart;

	@JsonProperty("seat_info")
	public SeatInfo seatInfo;

	@JsonProperty("venue")
	public Venue venue;

	/**
	 * orderDate must follow this pattern to parse: a four-digit year, then two-digit month and
	 * day, then 24-hour time with seconds.
	 */
	private String sourceDatePattern = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Every call on this order shares the output formatters. SimpleDateFormat is not synchronized,
	 * so run one order's formatting methods on only one thread at a time.
	 */
	private SimpleDateFormat longDateFormat = new SimpleDateFormat(
			"MMMM dd, yyyy");

	private SimpleDateFormat shortDateFormat = new SimpleDateFormat(
			"dd/MM/yyyy");

	/**
	 * Uses a 12-hour clock with an AM/PM marker, in the default locale.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat(
			"hh:mm a");

	public Order() {
	}

	/**
	 * Must stay in step with writeToParcel, with the same fields, types and order; otherwise every
	 * later field is read from the wrong bytes.
	 */
	public Order(Parcel parcel) {
		orderId = parcel.readLong();
		orderDate = parcel.readString();
		orderDateTz = parcel.readString();
		orderTotal = parcel.readDouble();

		orderSubtotal = parcel.readDouble();
		orderOriginalSubtotal = parcel.readDouble();
		orderTip = parcel.readDouble();
		orderTax = parcel.readDouble();
		orderTaxPercentage = parcel.readInt();
		orderFee = parcel.readDouble();

		orderStatus = parcel.readString();
		orderMode = parcel.readString();
		quickCheckout = parcel.readInt();
		delayedChargeStatus = parcel.readString();
		trainingMode = parcel.readInt();
		paymentType = parcel.readInt();

		confirmationCode = parcel.readString();
		venueId = parcel.readLong();
		tabId = parcel.readLong();
		customerName = parcel.readString();
		waitTime = parcel.readInt();

		cart = new ArrayList<ItemCart>();
		parcel.readList(cart, ItemCart.class.getClassLoader());

		seatInfo = parcel.readParcelable(SeatInfo.class.getClassLoader());
		venue = parcel.readParcelable(Venue.class.getClassLoader());

	}

	/**
	 * Builds a new parser on each call. Any exception, including an unparseable or null orderDate,
	 * is printed and null is returned, so callers must handle null.
	 */
	public final String formatDate() {
		SimpleDateFormat sdf = new SimpleDateFormat(sourceDatePattern);
		try {

			Date d = sdf.parse(this.orderDate);
			return longDateFormat.format(d);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses the same way as formatDate but returns the Date itself, read in the default time
	 * zone.
	 */
	public final Date parseDate() {
		SimpleDateFormat sdf = new SimpleDateFormat(sourceDatePattern);
		try {

			Date d = sdf.parse(this.orderDate);
			return d;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns only the time of day. For example, an orderDate ending in 14:05:00 becomes 02:05 PM
	 * in an English locale.
	 */
	public final String formatTime() {
		SimpleDateFormat sdf = new SimpleDateFormat(sourceDatePattern);
		try {

			Date d = sdf.parse(this.orderDate);
			return timeFormat.format(d);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(orderId);
		parcel.writeString(orderDate);
		parcel.writeString(orderDateTz);
		parcel.writeDouble(orderTotal);

		parcel.writeDouble(orderSubtotal);
		parcel.writeDouble(orderOriginalSubtotal);
		parcel.writeDouble(orderTip);
		parcel.writeDouble(orderTax);
		parcel.writeInt(orderTaxPercentage);
		parcel.writeDouble(orderFee);

		parcel.writeString(orderStatus);
		parcel.writeString(orderMode);
		parcel.writeInt(quickCheckout);
		parcel.writeString(this.delayedChargeStatus);
		parcel.writeInt(trainingMode);
		parcel.writeInt(paymentType);

		parcel.writeString(confirmationCode);
		parcel.writeLong(venueId);
		parcel.writeLong(tabId);
		parcel.writeString(customerName);
		parcel.writeInt(waitTime);
		parcel.writeList(cart);

		// writeParcelable stores the class name with each object, so seatInfo and venue may be
		// null and are read back as null.
		parcel.writeParcelable(seatInfo, flags);
		parcel.writeParcelable(venue, flags);
	}

	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
		@Override
		public Order createFromParcel(Parcel parcel) {
			return new Order(parcel);
		}

		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}
	};

}
