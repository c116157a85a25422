/*
 * Holds a section's id, name and list of combined rows, filled from JSON and passed between
 * components as a Parcelable. The rows are written with writeTypedList and read back through
 * RowCombined.CREATOR, so each element is rebuilt directly without storing its class name.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class SectionCombined implements Parcelable {
    @JsonProperty("section_id")
    private long sectionId;
    @JsonProperty("section_name")
    private String sectionName;
    @JsonProperty("rows")
    private ArrayList<RowCombined> rows;


    public SectionCombined() {

    }

    /**
     * The rows list is created here before reading, so after unparceling it is a fresh list that
     * readTypedList fills in order.
     */
    public SectionCombined(Parcel in) {
        sectionId = in.readLong();
        sectionName = in.readString();
        rows = new ArrayList<>();
        in.readTypedList(rows, RowCombined.CREATOR);
    }

    /**
     * Android calls this to rebuild a section from a parcel or to create arrays of them.
     */
    public static final Creator<SectionCombined> CREATOR = new Creator() {
        @Override
        public SectionCombined createFromParcel(Parcel in) {
            return new SectionCombined(in);
        }

        @Override
        public SectionCombined[] newArray(int size) {
            return new SectionCombined[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sectionId);
        dest.writeString(sectionName);
        // Writes the element count and then each row through its own writeToParcel; this pairs
        // only with readTypedList and RowCombined.CREATOR on the reading side.
        dest.writeTypedList(rows);
    }
}
