/*
 * Models one row of the FeaturedEvents table, which links an event id to a SortOrder and a removed
 * flag. FeaturedEventTable holds the parsers for incoming records and the table schema. Its
 * fromCursor maps the current row to an object. getFeaturedEvents reads every row in ascending
 * SortOrder through that reader. Event's queryEvents reads SortOrder from this same table by
 * EventId to order featured events.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class FeaturedEvent extends Model implements Parcelable {
    public static final ModelReader TABLE = new FeaturedEventTable();
    public static final Parcelable.Creator<FeaturedEvent> CREATOR = new Parcelable.Creator<FeaturedEvent>() {
        @Override
        public FeaturedEvent createFromParcel(final Parcel source) {
            return new FeaturedEvent(source);
        }

        @Override
        public FeaturedEvent[] newArray(final int size) {
            return new FeaturedEvent[size];
        }
    };

    /**
     * Primary key of the row, and the value getItemId returns.
     */
    private long featuredEventId;

    public long eventId;
    private long featuredEventTypeId;
    public int sortOrder;
    private boolean isRemoved;

    public FeaturedEvent() {
        //constructor used by reader
    }

    /**
     * Reads in the same order writeToParcel writes: ids first, then sortOrder, then isRemoved as
     * an int where 1 means true.
     */
    public FeaturedEvent(final Parcel in) {
        featuredEventId = in.readLong();
        eventId = in.readLong();
        featuredEventTypeId = in.readLong();
        sortOrder = in.readInt();
        isRemoved = in.readInt() == 1;
    }

    @Override
    public long getItemId() {
        return featuredEventId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEATURED_EVENT;
    }

    /**
     * Returns every row, including ones flagged IsRemoved, in ascending SortOrder. A null cursor
     * or an empty table gives an empty list.
     */
    public static ArrayList<FeaturedEvent> getFeaturedEvents() {
        ArrayList<FeaturedEvent> featuredEvents = new ArrayList<>();
        Database db = DatabaseManager.getActiveAppDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM FeaturedEvents ORDER BY SortOrder ASC");

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // The cursor is already on the row, and fromCursor reads that position
                        // without moving it. The do/while then advances the cursor.
                        featuredEvents.add((FeaturedEvent) TABLE.fromCursor(cursor));
                    } while (cursor.moveToNext()) ;
                }
            } finally {
                cursor.close();
            }
        }
        return featuredEvents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(featuredEventId);
        dest.writeLong(eventId);
        dest.writeLong(featuredEventTypeId);
        dest.writeInt(sortOrder);
        dest.writeInt(isRemoved ? 1 : 0);
    }

    private static final class FeaturedEventTable extends ModelReader {
        /**
         * Incoming keys match column names one for one.
         */
        protected FeaturedEventTable() {
            registerParser("FestAppFeaturedEventId", new LongParser("FestAppFeaturedEventId"));
            registerParser("EventId", new LongParser("EventId"));
            registerParser("FeaturedEventTypeId", new LongParser("FeaturedEventTypeId"));
            registerParser("SortOrder", new LongParser("SortOrder"));
            registerParser("IsRemoved", new BooleanParser("IsRemoved"));
        }

        @Override
        public String getCreateTableSql() {
            // IF NOT EXISTS keeps any existing table unchanged, so schema edits here reach only
            // new databases.
            return "CREATE TABLE IF NOT EXISTS FeaturedEvents(" +
                    "FestAppFeaturedEventId LONG PRIMARY KEY," +
                    "EventId LONG," +
                    "FeaturedEventTypeId LONG," +
                    "SortOrder INTEGER," +
                    "IsRemoved INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "FestAppFeaturedEventId";
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("FeaturedEvents");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEATURED_EVENT;
        }

        @Override
        public String getTableName() {
            return "FeaturedEvents";
        }

        @Override
        public Model fromCursor(final Cursor cursor) {
            // Reads four columns of the current row. featuredEventTypeId keeps its default of 0.
            final FeaturedEvent featuredEvent = new FeaturedEvent();

            featuredEvent.featuredEventId = getLong(cursor, "FestAppFeaturedEventId");
            featuredEvent.eventId = getLong(cursor, "EventId");
            featuredEvent.sortOrder = getInt(cursor, "SortOrder");
            featuredEvent.isRemoved = getBoolean(cursor, "IsRemoved");

            return featuredEvent;
        }
    }
}
