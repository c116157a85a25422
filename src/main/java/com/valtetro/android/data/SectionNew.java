/*
 * Holds a section's id, name and list of rows, filled from JSON and passed between components as a
 * Parcelable. Unlike a typed list, the rows go through writeList and readList, which store each
 * element's class and need RowNew's class loader to rebuild them.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class SectionNew implements Parcelable {
    @JsonProperty("section_id")
    public long sectionId;
    @JsonProperty("section_name")
    public String sectionName;
    @JsonProperty("rows")
    public ArrayList<RowNew> rows;

    public SectionNew() {

    }

    public SectionNew(Parcel in) {
        sectionId = in.readLong();
        sectionName = in.readString();
        rows = new ArrayList<>();
        // readList appends into the freshly created list, resolving each stored element class
        // through RowNew's loader.
        in.readList(rows, RowNew.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sectionId);
        dest.writeString(sectionName);
        // writeList records each element's type alongside its data, so readList on the other side
        // must use a loader that can see RowNew.
        dest.writeList(rows);

    }

    /**
     * Android uses this to rebuild sections from a parcel and to size arrays of them.
     */
    public static final Creator<SectionNew> CREATOR = new Creator() {
        public SectionNew createFromParcel(Parcel in) {
            return new SectionNew(in);
        }

        public SectionNew[] newArray(int size) {
            return new SectionNew[size];
        }
    };
}
