/*
 * Describes one seat location both as flat id and name fields and as nested level, section, row
 * and seat objects, filled from JSON and passed between Android components as a Parcelable. The
 * Parcel constructor reads values in exactly the order writeToParcel writes them, so any field
 * added to one must be added to the other at the same position and with the same read/write type.
 * isComplete reports whether the nested section, row and seat objects are all present.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

public class SeatInfo implements Parcelable {
    @JsonProperty("seat_id")
    public long seatId;
    @JsonProperty("level_name")
    public String levelName;
    @JsonProperty("section_name")
    public String sectionName;
    @JsonProperty("row_name")
    public String rowName;
    @JsonProperty("seat_name")
    public String seatName;
    /**
     * These four title strings have no JSON mapping and no setter here; they are only filled from
     * a parcel and are carried through writeToParcel unchanged.
     */
    private String levelTitle;
    private String sectionTitle;
    private String rowTitle;
    private String seatTitle;

    @JsonProperty("level")
    private Level level;
    @JsonProperty("section")
    private SectionNew section;
    @JsonProperty("row")
    private RowNew row;
    @JsonProperty("seat")
    private SeatNew seat;
    @JsonProperty("level_id")
    public long levelId;
    @JsonProperty("section_id")
    public long sectionId;
    @JsonProperty("row_id")
    public long rowId;
    @JsonProperty("venue_id")
    public long venueId;

    /**
     * Checks only the nested objects, not the flat id or name fields; level is not checked, so a
     * seat with a null level still counts as complete.
     */
    public final boolean isComplete() {
        return section != null && row != null && seat != null;
    }

    public SeatInfo() {

    }

    /**
     * Sets every field except the four titles and venueId; the titles are cleared explicitly and
     * venueId keeps its default of 0.
     */
    public SeatInfo(long seatId, String levelName, String sectionName, String rowName, String seatName, Level level, SectionNew section, RowNew row, SeatNew seat, long levelId, long sectionId, long rowId) {
        this.seatId = seatId;
        this.levelName = levelName;
        this.sectionName = sectionName;
        this.rowName = rowName;
        this.seatName = seatName;
        // Chained assignment sets all four title strings to null in one statement.
        levelTitle = sectionTitle = rowTitle = seatTitle = null;
        this.level   = level;
        this.section = section;
        this.row     = row;
        this.seat    = seat;
        this.levelId  = levelId;
        this.sectionId = sectionId;
        this.rowId = rowId;
    }

    /**
     * Android calls this to rebuild instances from a parcel or to size arrays of them; the
     * anonymous class uses the raw Creator type, so the generic return types are not checked by
     * the compiler.
     */
    public static final Creator<SeatInfo> CREATOR = new Creator() {
        public SeatInfo createFromParcel(Parcel in) {
            return new SeatInfo(in);
        }

        public SeatInfo[] newArray(int size) {
            return new SeatInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Must read in the same sequence writeToParcel writes: the id, four names, four titles, four
     * nested objects, then three ids.
     */
    public SeatInfo(Parcel in) {
        seatId = in.readLong();
        levelName = in.readString();
        sectionName = in.readString();
        rowName = in.readString();
        seatName = in.readString();
        levelTitle = in.readString();
        sectionTitle = in.readString();
        rowTitle = in.readString();
        seatTitle = in.readString();
        // Each nested object is read with its own class's loader so the class name stored by
        // writeParcelable can be resolved; a null written on the other side comes back as null.
        level   = in.readParcelable(Level.class.getClassLoader());
        section = in.readParcelable(SectionNew.class.getClassLoader());
        row     = in.readParcelable(RowNew.class.getClassLoader());
        seat    = in.readParcelable(SeatNew.class.getClassLoader());
        levelId = in.readLong();
        sectionId = in.readLong();
        rowId = in.readLong();
    }

    /**
     * Field order here is the contract with the Parcel constructor; moving or inserting a write
     * shifts every later read.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(seatId);
        out.writeString(levelName);
        out.writeString(sectionName);
        out.writeString(rowName);
        out.writeString(seatName);
        out.writeString(levelTitle);
        out.writeString(sectionTitle);
        out.writeString(rowTitle);
        out.writeString(seatTitle);
        out.writeParcelable(level, flags);
        out.writeParcelable(section, flags);
        out.writeParcelable(row, flags);
        out.writeParcelable(seat, flags);
        out.writeLong(levelId);
        out.writeLong(sectionId);
        out.writeLong(rowId);
    }

    @Override
    public String toString() {
        // Prints flat fields, titles and nested objects, relying on the nested classes' own
        // toString output.
        return "{" +
                "seat_id=" + seatId +
                ", level_name='" + levelName + '\'' +
                ", section_name='" + sectionName + '\'' +
                ", row_name='" + rowName + '\'' +
                ", seat_name='" + seatName + '\'' +
                ", level_title='" + levelTitle + '\'' +
                ", section_title='" + sectionTitle + '\'' +
                ", row_title='" + rowTitle + '\'' +
                ", seat_title='" + seatTitle + '\'' +
                ", level=" + level +
                ", section=" + section +
                ", row=" + row +
                ", seat=" + seat +
                ", level_id=" + levelId +
                ", section_id=" + sectionId +
                ", row_id=" + rowId +
                '}';
    }



}
