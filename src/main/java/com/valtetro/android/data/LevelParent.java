/*
 * Groups a title with a list of levels for JSON mapping and Parcelable transfer.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class LevelParent implements Parcelable {

	@JsonProperty("level_title")
	public String levelTitle;

	@JsonProperty("levels")
	public ArrayList<Level> levels;

	public LevelParent() {
	}

	public LevelParent(Parcel parcel) {
		levelTitle = parcel.readString();

		levels = new ArrayList<Level>();
		// writeList records each element's type, and readList recreates every Level through
		// Level's class loader and its CREATOR.
		parcel.readList(levels, Level.class.getClassLoader());

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Writes the title before the list, the same order the parcel constructor reads.
		parcel.writeString(levelTitle);
		parcel.writeList(levels);
	}

	public static final Parcelable.Creator<LevelParent> CREATOR = new Parcelable.Creator<LevelParent>() {

		@Override
		public LevelParent createFromParcel(Parcel parcel) {
			return new LevelParent(parcel);
		}

		@Override
		public LevelParent[] newArray(int size) {
			return new LevelParent[size];
		}
	};
}
