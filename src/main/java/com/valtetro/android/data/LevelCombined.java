/*
 * Holds a level id and name with its sections, read from JSON and passed between components as a
 * Parcelable.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class LevelCombined implements Parcelable {

	@JsonProperty("level_id")
	private long levelId;

	@JsonProperty("level_name")
	private String levelName;

	@JsonProperty("sections")
	private ArrayList<SectionCombined> sections;

	public LevelCombined() {
	}

	public LevelCombined(Parcel parcel) {
		levelId = parcel.readLong();
		levelName = parcel.readString();

		sections = new ArrayList<SectionCombined>();
		// readTypedList rebuilds each section through SectionCombined.CREATOR without reading
		// class names, so it must pair with the writeTypedList call in writeToParcel.
		parcel.readTypedList(sections, SectionCombined.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The id, then the name, then the sections is the order the parcel constructor reads.
		parcel.writeLong(levelId);
		parcel.writeString(levelName);
		parcel.writeTypedList(sections);
	}

	public static final Parcelable.Creator<LevelCombined> CREATOR = new Parcelable.Creator<LevelCombined>() {

		@Override
		public LevelCombined createFromParcel(Parcel parcel) {
			return new LevelCombined(parcel);
		}

		@Override
		public LevelCombined[] newArray(int size) {
			return new LevelCombined[size];
		}
	};

}
