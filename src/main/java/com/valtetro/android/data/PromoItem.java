/*
 * Records one promo code entry for a user: two ids, the code, a redeemed marker kept as an int,
 * and two date strings. It is read from JSON and passed between components as a Parcelable.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

public class PromoItem implements Parcelable {

	@JsonProperty("user_id")
	private long userId;

	@JsonProperty("promo_id")
	public long promoId;

	@JsonProperty("promo_code")
	public String promoCode;

	/**
	 * Kept as the raw int from JSON and parceled with writeInt, with no conversion to boolean.
	 */
	@JsonProperty("redeemed")
	private int redeemed;

	@JsonProperty("date_added")
	private String dateAdded;

	@JsonProperty("date_redeemed")
	private String dateRedeemed;

	public PromoItem() {

	}

	/**
	 * Reads user id, promo id, code, redeemed, date added and date redeemed, in exactly the
	 * sequence writeToParcel writes.
	 */
	public PromoItem(Parcel parcel) {
		userId = parcel.readLong();
		promoId = parcel.readLong();

		promoCode = parcel.readString();
		redeemed = parcel.readInt();

		dateAdded = parcel.readString();
		dateRedeemed = parcel.readString();
	}

	// Implement parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Changing the order or a type here without changing the parcel constructor makes every
		// later field read the wrong bytes.
		parcel.writeLong(this.userId);
		parcel.writeLong(this.promoId);

		parcel.writeString(this.promoCode);
		parcel.writeInt(this.redeemed);
		parcel.writeString(this.dateAdded);
		parcel.writeString(this.dateRedeemed);

	}

	public static final Parcelable.Creator<PromoItem> CREATOR = new Parcelable.Creator<PromoItem>() {

		@Override
		public PromoItem createFromParcel(Parcel parcel) {
			return new PromoItem(parcel);
		}

		@Override
		public PromoItem[] newArray(int size) {
			return new PromoItem[size];
		}
	};

}
