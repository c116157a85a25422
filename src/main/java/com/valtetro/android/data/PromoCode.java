/*
 * Holds the server's answer for a promo code: two subtotals, the code, an applied flag and a
 * message, which can be passed between components as a Parcelable.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Aggregate class to hold promo string and boolean showing if it's valid.
 */
public class PromoCode implements Parcelable {
	@JsonProperty("subtotal")
	private double subtotal;
	
	@JsonProperty("original_subtotal")
	private double originalSubtotal;

	@JsonProperty("promo_code")
	private String promoCode;

	/**
	 * This field is package-private, unlike the fields above, so other classes in this package can
	 * read it directly.
	 */
	@JsonProperty("promo_code_applied")
	boolean promoCodeApplied;

	@JsonProperty("promo_code_message")
	String promoCodeMessage;

	public PromoCode() {

	}

	public PromoCode(Parcel parcel) {
		subtotal = parcel.readDouble();
		originalSubtotal = parcel.readDouble();
		promoCode = parcel.readString();
		// Any non-zero int reads as true, which matches the 1 or 0 that writeToParcel writes for
		// the flag.
		promoCodeApplied = (parcel.readInt() != 0);
		promoCodeMessage = parcel.readString();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order is subtotal, original subtotal, code, flag, message, and it must match the
		// parcel constructor field for field.
		parcel.writeDouble(subtotal);
		parcel.writeDouble(originalSubtotal);
		parcel.writeString(promoCode);
		parcel.writeInt((promoCodeApplied ? 1 : 0));
		parcel.writeString(promoCodeMessage);
	}

	public static final Parcelable.Creator<PromoCode> CREATOR = new Parcelable.Creator<PromoCode>() {

		@Override
		public PromoCode createFromParcel(Parcel parcel) {
			return new PromoCode(parcel);
		}

		@Override
		public PromoCode[] newArray(int size) {
			return new PromoCode[size];
		}
	};

}
