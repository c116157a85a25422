/*
 * Holds a seat's id and name, read from JSON and parceled as a long followed by a string.
 * RowCombined parcels it as the element type of a typed list.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

public class SeatCombined implements Parcelable {
	@JsonProperty("seat_id")
	private long seatId;

	@JsonProperty("seat_name")
	private String seatName;

	public SeatCombined() {

	}

	public SeatCombined(Parcel parcel) {
		// Reads in writeToParcel's order, id then name.
		seatId = parcel.readLong();
		seatName = parcel.readString();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(seatId);
		parcel.writeString(seatName);
	}

	public static final Parcelable.Creator<SeatCombined> CREATOR = new Parcelable.Creator<SeatCombined>() {

		@Override
		public SeatCombined createFromParcel(Parcel parcel) {
			return new SeatCombined(parcel);
		}

		@Override
		public SeatCombined[] newArray(int size) {
			return new SeatCombined[size];
		}
	};

}
