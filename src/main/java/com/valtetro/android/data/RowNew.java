/*
 * Holds a row with its seats, like the combined row, but parcels its SeatNew list with writeList
 * and readList, which store each element's class.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class RowNew implements Parcelable {
	@JsonProperty("row_id")
	public long rowId;

	@JsonProperty("row_name")
	public String rowName;

	@JsonProperty("seats")
	public ArrayList<SeatNew> seats;

	public RowNew() {

	}

	public RowNew(Parcel parcel) {
		rowId = parcel.readLong();
		rowName = parcel.readString();

		seats = new ArrayList<SeatNew>();
		// The class loader lets readList find SeatNew's CREATOR for each element it restores.
		parcel.readList(seats, SeatNew.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		// Writes the id, the name and then the seats, the order the parcel constructor reads them.
		parcel.writeLong(this.rowId);
		parcel.writeString(this.rowName);
		parcel.writeList(this.seats);

	}

	public static final Parcelable.Creator<RowNew> CREATOR = new Parcelable.Creator<RowNew>() {

		@Override
		public RowNew createFromParcel(Parcel parcel) {
			return new RowNew(parcel);
		}

		@Override
		public RowNew[] newArray(int size) {
			return new RowNew[size];
		}
	};
}
