/*
 * Holds one row's id, name and seats for JSON mapping and Parcelable transfer.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class RowCombined implements Parcelable {
	@JsonProperty("row_id")
	private long rowId;

	@JsonProperty("row_name")
	private String rowName;

	@JsonProperty("seats")
	private ArrayList<SeatCombined> seats;

	public RowCombined() {

	}

	public RowCombined(Parcel parcel) {
		rowId = parcel.readLong();
		rowName = parcel.readString();

		seats = new ArrayList<SeatCombined>();
		// Reads a typed list through SeatCombined.CREATOR. It pairs with writeTypedList, which
		// writes no class names, so every element must be a SeatCombined.
		parcel.readTypedList(seats, SeatCombined.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The id, then the name, then the seats is the order the parcel constructor reads.
		parcel.writeLong(rowId);
		parcel.writeString(rowName);
		parcel.writeTypedList(seats);
	}

	public static final Parcelable.Creator<RowCombined> CREATOR = new Parcelable.Creator<RowCombined>() {

		@Override
		public RowCombined createFromParcel(Parcel parcel) {
			return new RowCombined(parcel);
		}

		@Override
		public RowCombined[] newArray(int size) {
			return new RowCombined[size];
		}
	};

}
