/*
 * Describes one venue level read from JSON and passes it between components as a Parcelable.
 * compareTo orders levels by name.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

public class Level implements Parcelable, Comparable {

	@JsonProperty("id")
	public long id;

	@JsonProperty("venue_id")
	private long venueId;

	@JsonProperty("name")
	public String name;

	@JsonProperty("default_rows")
	private int defaultRows;

	@JsonProperty("default_seats")
	private int defaultSeats;

	@JsonProperty("status")
	private int status;

	@JsonProperty("status_description")
	private String statusDescription;

	@JsonProperty("welcome_text")
	private String welcomeText;

	@Override
	public int compareTo(Object another) {

		// Casting null is allowed, so a null argument reaches the check below and returns 1, which
		// places null before this level.
		Level level = (Level) another;
		if (level == null) {
			return 1;
		} else {
			// Compares the other name with this one, which reverses natural string order. If this
			// level is "A" and the other is "B", the result is positive, so sorting puts "B"
			// before "A". Both names must be non-null.
			return level.name.compareTo(this.name);
		}
	}

	public Level() {
	}

	/**
	 * Reads eight fields in writeToParcel's order: two longs, the name, three ints interleaved
	 * with two strings as declared.
	 */
	public Level(Parcel parcel) {
		id = parcel.readLong();
		venueId = parcel.readLong();

		name = parcel.readString();

		defaultRows = parcel.readInt();
		defaultSeats = parcel.readInt();

		status = parcel.readInt();
		statusDescription = parcel.readString();

		welcomeText = parcel.readString();

	}

	// Implement parcelable
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order here is the layout the parcel constructor reads, so any change on either
		// side must be mirrored on the other.
		parcel.writeLong(this.id);
		parcel.writeLong(this.venueId);

		parcel.writeString(this.name);

		parcel.writeInt(this.defaultRows);
		parcel.writeInt(this.defaultSeats);

		parcel.writeInt(this.status);
		parcel.writeString(this.statusDescription);

		parcel.writeString(this.welcomeText);
	}

	public static final Parcelable.Creator<Level> CREATOR = new Parcelable.Creator<Level>() {

		@Override
		public Level createFromParcel(Parcel parcel) {
			return new Level(parcel);
		}

		@Override
		public Level[] newArray(int size) {
			return new Level[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

}
