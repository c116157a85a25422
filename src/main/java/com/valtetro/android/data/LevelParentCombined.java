/*
 * Carries four display titles, for level, section, row and seat, read from JSON and passed between
 * components as a Parcelable.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

public class LevelParentCombined implements Parcelable {

	@JsonProperty("level_title")
	private String levelTitle;

	@JsonProperty("section_title")
	private String sectionTitle;

	@JsonProperty("row_title")
	private String rowTitle;

	@JsonProperty("seat_title")
	private String seatTitle;

	public LevelParentCombined() {

	}

	public LevelParentCombined(Parcel parcel) {
		// Reads the four strings in the order writeToParcel writes them. A parcel can carry null
		// strings, so any title may come back null.
		levelTitle = parcel.readString();
		sectionTitle = parcel.readString();
		rowTitle = parcel.readString();
		seatTitle = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Keep this sequence matched with the parcel constructor; a swap would silently exchange
		// titles.
		parcel.writeString(levelTitle);
		parcel.writeString(sectionTitle);
		parcel.writeString(rowTitle);
		parcel.writeString(seatTitle);
	}

	public static final Parcelable.Creator<LevelParentCombined> CREATOR = new Parcelable.Creator<LevelParentCombined>() {

		@Override
		public LevelParentCombined createFromParcel(Parcel parcel) {
			return new LevelParentCombined(parcel);
		}

		@Override
		public LevelParentCombined[] newArray(int size) {
			return new LevelParentCombined[size];
		}
	};
}
