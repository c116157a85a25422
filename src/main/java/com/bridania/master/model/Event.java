/*
 * Models one festival event as a database row, an in-memory object and a Parcel, and provides the
 * queries that build event lists for display. EventTable holds two things: the parsers for
 * incoming records and the SQL schema of the Events table. Its fromCursor turns a row into an
 * Event, and both list queries reload each event by id through ModelCore. Those queries then join
 * in the artist's BigImage and, for featured lists, a SortOrder taken from the FeaturedEvents
 * table. Fields move through the Parcel in one fixed order that the constructor and writeToParcel
 * must both keep.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelReader;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Event extends Model implements Parcelable, DiscoverItem {
    public static final String TAG = Event.class.getSimpleName();

    /**
     * EventTable's constructor is private, so this is its only instance, and callers reach the
     * instance method getFeaturedEvents through it.
     */
    public static final EventTable TABLE = new EventTable();
    /**
     * Unparcelling delegates to the Parcel constructor, so any field added to writeToParcel must
     * also be read there, at the same position.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(final Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(final int size) {
            return new Event[size];
        }
    };

    protected long eventId;
    protected long eventTypeId;
    protected long stageId;
    protected long artistId;
    protected String title;
    /**
     * Held in seconds: getStartTimeMillis multiplies it by 1000.
     */
    protected long startTime;
    protected long endTime;
    /**
     * The stored Scheduled column value. getScheduledTimeAdjusted shifts it by one, and
     * getEventsForArtist sorts on it in descending order.
     */
    protected long scheduled;
    protected long doorDate;
    public boolean isMultiArtist;
    public String ticketingUrl;
    public String alertMessage;
    public boolean isFeatured;
    public boolean isPaidEvent;
    public String ticketStatus;
    public String showInfo;
    public int numberOfReviews;
    public double averageRating;
    public String registrationUrl;

    private String venueName;
    private String venueAddress;
    private String venueCity;
    private String venueState;
    private String venueZip;
    private double eventCapacity;
    public double ticketsAvailable;
    private boolean isWaitlisted;
    private long schedulingServiceEventId;

    /**
     * Read from the ScheduledTime column and carried through parcels. It is separate from
     * scheduled and is not touched by getScheduledTimeAdjusted.
     */
    private long scheduledTime;
    /**
     * Only the two EventTable list queries fill this, from the artist's BigImage column. An Event
     * built by fromCursor alone leaves it null, so getSubtitle returns null for such an event.
     */
    private String bigImage;
    /**
     * Filled only by fromCursor, from festivalToUserTime, and not parcelled, so an unparcelled
     * Event has 0 in both absolute fields.
     */
    private long absoluteStartTime;
    private long absoluteEndTime;

    /**
     * Set by queryEvents from FeaturedEvents.SortOrder and used only by its comparator. It is not
     * parcelled, so it is 0 after unparcelling.
     */
    int sortOrder;

    public Event() {
        //constructor used by reader
    }

    /**
     * Reads must follow writeToParcel exactly, type for type. Swapping any two reads would shift
     * every later field. Booleans travel as ints where 1 means true.
     */
    public Event(final Parcel in) {
        eventId = in.readLong();
        eventTypeId = in.readLong();
        stageId = in.readLong();
        artistId = in.readLong();
        bigImage = in.readString();
        title = in.readString();
        showInfo = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        scheduled = in.readLong();
        scheduledTime = in.readLong();
        isMultiArtist = in.readInt() == 1;
        ticketingUrl = in.readString();
        alertMessage = in.readString();
        isFeatured = in.readInt() == 1 ;
        ticketStatus = in.readString();
        isPaidEvent = in.readInt() == 1 ;
        numberOfReviews = in.readInt();
        averageRating = in.readDouble();
        doorDate = in.readLong();
        venueName = in.readString();
        venueAddress = in.readString();
        venueCity = in.readString();
        venueState = in.readString();
        venueZip = in.readString();
        eventCapacity = in.readDouble();
        ticketsAvailable = in.readDouble();
        isWaitlisted = in.readInt() == 1;
        schedulingServiceEventId = in.readLong();
        registrationUrl = in.readString();

    }

    @Override
    public long getItemId() {
        return eventId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return bigImage;
    }

    public long getEventTypeId() {
        return eventTypeId;
    }

    public long getStageId() {
        return stageId;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getEventTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStartTimeMillis() {
        // Converts seconds to milliseconds, e.g. 1,700 becomes 1,700,000. The result is a long, so
        // it does not overflow for realistic second counts.
        return startTime * 1000;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Corrects the stored count with the pending local state of a fresh ScheduledEvent for this
     * id. With scheduled = 10, a dirty and scheduled state gives 11, and dirty but unscheduled
     * gives 9. A state that is not dirty leaves it at 10.
     */
    public long getScheduledTimeAdjusted() {
        final ScheduledEvent scheduledEvent = new ScheduledEvent(eventId);
        final boolean isDirty = scheduledEvent.isDirty;
        final boolean isScheduled = scheduledEvent.isScheduled;
        final long adjustment;

        if (isDirty && isScheduled) {
            adjustment = 1;
        } else if (isDirty && !isScheduled) {
            adjustment = -1;
        } else {
            adjustment = 0;
        }

        return scheduled + adjustment;
    }

    /**
     * A new ScheduledEvent is built on every call, so the answer reflects its state at call time,
     * not anything cached on this object.
     */
    public boolean isLocal() {
        return new ScheduledEvent(eventId).isScheduled;
    }

    public long getAbsoluteStartTime() {
        // Returns 0 when fromCursor has not set the value, for instance after unparcelling.
        // Otherwise it returns the converted user-time start.
        if (absoluteStartTime == 0) {
            return 0;
        }

        return absoluteStartTime;
    }

    public static final class EventTable extends ModelReader {

        /**
         * Each entry pairs an incoming record key with a parser named for its column. The key and
         * column differ only for Title, whose value lands in EventTitle, the name fromCursor
         * reads.
         */
        private EventTable() {
            registerParser("EventId", new LongParser("EventId"));
            registerParser("EventTypeId", new LongParser("EventTypeId"));
            registerParser("StageId", new LongParser("StageId"));
            registerParser("ArtistId", new LongParser("ArtistId"));
            registerParser("Title", new StringParser("EventTitle"));
            registerParser("StartTime", new LongParser("StartTime"));
            registerParser("EndTime", new LongParser("EndTime"));
            registerParser("Scheduled", new LongParser("Scheduled"));
            registerParser("IsMultiArtist", new BooleanParser("IsMultiArtist"));
            registerParser("TicketingUrl", new StringParser("TicketingUrl"));
            registerParser("ShowInfo", new StringParser("ShowInfo"));
            registerParser("AlertMessage", new StringParser("AlertMessage"));
            registerParser("IsFeatured", new BooleanParser("IsFeatured"));
            registerParser("TicketStatus", new StringParser("TicketStatus"));
            registerParser("IsPaidEvent", new BooleanParser("IsPaidEvent"));
            registerParser("NumberOfReviews", new LongParser("NumberOfReviews"));
            registerParser("AverageRating", new DoubleParser("AverageRating"));
            registerParser("DoorDate", new StringParser("DoorDate"));
            registerParser("venueName", new StringParser("venueName"));
            registerParser("venueAddress", new StringParser("venueAddress"));
            registerParser("venueCity", new StringParser("venueCity"));
            registerParser("venueState", new StringParser("venueState"));
            registerParser("venueZip", new StringParser("venueZip"));
            registerParser("EventCapacity", new DoubleParser("EventCapacity"));
            registerParser("TicketsAvailable", new DoubleParser("TicketsAvailable"));
            registerParser("SchedulingServiceEventId", new LongParser("SchedulingServiceEventId"));
            registerParser("RegistrationUrl", new StringParser("RegistrationUrl"));
        }

        @Override
        public String getIdColumn() {
            return "EventId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT;
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("Events");
        }

        @Override
        public String getTableName() {
            return "Events";
        }

        @Override
        public String getCreateTableSql() {
            // Because of IF NOT EXISTS, an Events table that already exists is kept as it is.
            // Columns added to this string then do not appear in it, which is what the guarded
            // reads in fromCursor allow for.
            return "CREATE TABLE IF NOT EXISTS Events(" +
                    "EventId INTEGER PRIMARY KEY," +
                    "EventTypeId \t\t\tINTEGER," +
                    "StageId \t\t\t\tINTEGER," +
                    "ArtistId \t\t\tINTEGER," +
                    "EventTitle \t\t\tTEXT," +
                    "StartTime \t\t\tINTEGER," +
                    "EndTime \t\t\t\tINTEGER," +
                    "Scheduled \t\t\tINTEGER," +
                    "IsScheduled \t\t\tINTEGER," +
                    "IsDirty \t\t\t\tINTEGER," +
                    "ScheduledTime \t\tINTEGER," +
                    "IsMultiArtist \t\tINTEGER," +
                    "TicketingUrl\t\t\tSTRING," +
                    "ShowInfo TEXT," +
                    "AlertMessage TEXT," +
                    "IsFeatured INTEGER," +
                    "TicketStatus TEXT," +
                    "IsPaidEvent INTEGER," +
                    "NumberOfReviews INTEGER," +
                    "AverageRating DOUBLE," +
                    "DoorDate INTEGER," +
                    "venueName TEXT," +
                    "venueAddress TEXT," +
                    "venueCity TEXT," +
                    "venueState TEXT," +
                    "venueZip TEXT," +
                    "EventCapacity DOUBLE," +
                    "TicketsAvailable DOUBLE," +
                    "Waitlisted INTEGER," +
                    "SchedulingServiceEventId INTEGER," +
                    "AbsoluteStartTime INTEGER," +
                    "AbsoluteEndTime INTEGER," +
                    "RegistrationUrl)";
        }

        @Override
        public Model fromCursor(final Cursor cursor) {
            // Builds the Event straight from the cursor's current row without moving it. The
            // caller must have positioned the cursor first.
            final Event event = new Event();

            event.eventId = getLong(cursor,"EventId");
            event.eventTypeId = getLong(cursor,"EventTypeId");
            event.stageId = getLong(cursor,"StageId");
            event.artistId = getLong(cursor,"ArtistId");
            event.title = getString(cursor,"EventTitle");
            event.startTime = getLong(cursor,"StartTime");
            event.endTime = getLong(cursor,"EndTime");
            event.scheduled = getLong(cursor,"Scheduled");
            event.scheduledTime = getLong(cursor,"ScheduledTime");
            event.isMultiArtist = getBoolean(cursor,"IsMultiArtist");
            event.ticketingUrl = getString(cursor,"TicketingUrl");
            // These columns may be missing. The first RuntimeException is logged and skips the
            // rest of the block, so a failure at AlertMessage also leaves every later field here
            // at its default value.
            try {
                event.alertMessage = getString(cursor,"AlertMessage");
                event.isFeatured = getBoolean(cursor,"IsFeatured");
                event.ticketStatus = getString(cursor,"TicketStatus");
                event.isPaidEvent = getBoolean(cursor,"IsPaidEvent");
                event.showInfo = getString(cursor,"ShowInfo");
                event.numberOfReviews = getInt(cursor,"NumberOfReviews");
                event.averageRating = getDouble(cursor,"AverageRating");
                event.doorDate = getLong(cursor,"DoorDate");
                event.venueName = getString(cursor, "venueName");
                event.venueAddress = getString(cursor, "venueAddress");
                event.venueCity = getString(cursor, "venueCity");
                event.venueState = getString(cursor, "venueState");
                event.venueZip = getString(cursor, "venueZip");
                event.eventCapacity = getDouble(cursor, "EventCapacity");
                event.ticketsAvailable = getDouble(cursor, "TicketsAvailable");
                event.schedulingServiceEventId = getLong(cursor, "SchedulingServiceEventId");
                event.registrationUrl = getString(cursor, "RegistrationUrl");
            } catch (RuntimeException e) {
                Log.e(TAG, "Error reading model data that may not exist", e);
            }
            // This read sits outside the try, so a RuntimeException here goes to the caller rather
            // than being logged.
            event.isWaitlisted = getBoolean(cursor, "Waitlisted");

            // Must come after startTime and endTime are read, since both conversions use them.
            event.absoluteStartTime = TimeUtils.festivalToUserTime(event.startTime);
            event.absoluteEndTime = TimeUtils.festivalToUserTime(event.endTime);

            return event;
        }

        /**
         * The Events query has no WHERE clause, so it walks events in Scheduled DESC, EventTitle
         * ASC order, up to withLimit rows. For each event it then looks up that event's artist.
         * The result keeps this order, minus any skipped events.
         */
        public static List<Event> getEventsForArtist(String withLimit, boolean withBigImage) {
            List<Event> eventsForArtist = new ArrayList<>();

            Database database = DatabaseManager.getActiveAppDatabase();

            // Only ids are fetched here. Each full Event is then loaded through ModelCore, so its
            // fields come from there rather than from this cursor.
            Cursor cursor = database.queryRowsWithLimit("Events",new String[]{"EventId"}
                    ,null,null,"Scheduled DESC, EventTitle ASC", withLimit);

            String where;
            String[] whereArgs;

            if(cursor != null){
                try{
                    final int eventIdColumnIndex = cursor.getColumnIndex("EventId");
                    Event event;
                    while(cursor.moveToNext()){
                        try {
                            // An event that fails to load is logged and skipped, and the loop goes
                            // on with the next id.
                            event = (Event) ModelCore.getInstance().getModel(ModelType.EVENT, cursor.getLong(eventIdColumnIndex), true);
                        } catch (Exception e) {
                            Log.e(TAG, "Null event returned from id " + cursor.getLong(eventIdColumnIndex), e);
                            continue;
                        }

                        where = "ArtistId = ?" + (withBigImage ? " AND BigImage NOT NULL" : "");
                        whereArgs = new String[] { event.artistId + ""};

                        // The where string built just above adds "BigImage NOT NULL" when
                        // withBigImage is true, so artists without an image then yield no row.
                        Cursor artistsCursor = database.queryRows("Artists",new String[] {"BigImage"}
                                ,where,whereArgs,null);

                        try{
                            // The event is added only when a matching artist row exists. Its
                            // bigImage is taken from the first such row.
                            if(artistsCursor.moveToFirst()){
                                event.bigImage = artistsCursor.getString(artistsCursor.getColumnIndex("BigImage"));
                                eventsForArtist.add(event);
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                        } finally {
                            artistsCursor.close();
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            return eventsForArtist;
        }

        /**
         * The argument is the string "1". Because IsFeatured is declared INTEGER, SQLite's column
         * affinity lets it match stored 1 values.
         */
        public List<Event> getFeaturedEvents() {
            return queryEvents("IsFeatured = ?",
                    new String[]{"1"});
        }

        /**
         * Keeps only the events that have both a FeaturedEvents row and an Artists row with a
         * non-null BigImage. It then orders them by that SortOrder.
         */
        private List<Event> queryEvents(String selection, String[] selectionArgs) {
            List<Event> events = new ArrayList<>();

            Database database = DatabaseManager.getActiveAppDatabase();

            Cursor cursor = database.queryRows("Events",new String[] 	{"Event" + "Id","EventTitle","ArtistId"}
                    ,selection,selectionArgs,null);

            Cursor featuredCursor;
            Cursor artistsCursor;

            if(cursor != null){
                try{
                    final int eventIdColumnIndex = cursor.getColumnIndex("EventId"); //Prefetch column index
                    Event event;
                    while(cursor.moveToNext()){
                        try {
                            event = (Event) ModelCore.getInstance().getModel(ModelType.EVENT, cursor.getLong(eventIdColumnIndex), true);
                        } catch (Exception e) {
                            Log.e(TAG, "Null event returned from id " + cursor.getLong(eventIdColumnIndex), e);
                            continue;
                        }

                        // Looked up by the event id from the outer cursor. Only the first matching
                        // row's SortOrder is used.
                        featuredCursor = database.queryRows("FeaturedEvents",new String[] {"SortOrder"}
                                ,"EventId = ?",new String[] { cursor.getLong(eventIdColumnIndex) + ""},null);

                        artistsCursor = database.queryRows("Artists",new String[] {"BigImage"}
                                ,"ArtistId = ?",new String[] { event.artistId + ""},null);

                        try{
                            // If either lookup finds nothing, the event is dropped without an
                            // error, and the same holds when the image is null.
                            if(featuredCursor.moveToFirst() && artistsCursor.moveToFirst()){
                                event.sortOrder = featuredCursor.getInt(featuredCursor.getColumnIndex("SortOrder"));
                                event.bigImage = artistsCursor.getString(artistsCursor.getColumnIndex("BigImage"));
                                if(event.bigImage != null){
                                    events.add(event);
                                }
                            }
                        } finally {
                            // Both per-row cursors are closed on every pass, including after an
                            // exception, so none stay open across loop iterations.
                            artistsCursor.close();
                            featuredCursor.close();
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // Ascending by sortOrder: values 3, 1, 2 come out as 1, 2, 3. Events with equal values
            // keep their query order, since Collections.sort is stable.
            Collections.sort(events, new Comparator<Event>() {
                @Override
                public int compare(final Event lhs, final Event rhs) {
                    return lhs.sortOrder - rhs.sortOrder;
                }
            });

            return events;
        }

        /**
         * Joins Artists with EventArtists on ArtistId for this event's id and loads each artist
         * through ModelCore.
         */
        public static List<Artist> getArtistsForEvent(Database database, Event event){
            List<Artist> artistsPerformingAtThisEvent = new ArrayList<>();
            Cursor cursor = database.rawQueryWithArgs("SELECT * FROM Artists, EventArtists WHERE (Artists.ArtistId = EventArtists.ArtistId AND EventArtists.EventId=?)", new String[]{String.valueOf(event.getItemId())});

            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 of SELECT * is the first Artists column, since Artists comes
                        // first in the FROM list. It is passed to getModel as the artist id.
                        artistsPerformingAtThisEvent.add((Artist)ModelCore.getInstance().getModel(ModelType.ARTIST, cursor.getLong(0), true));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // An exception stops the loop, so the caller gets the artists loaded up to that
                // point.
                e.printStackTrace();
            } finally {
                cursor.close();
            }

            return artistsPerformingAtThisEvent;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(eventId);
        dest.writeLong(eventTypeId);
        dest.writeLong(stageId);
        dest.writeLong(artistId);
        dest.writeString(bigImage);
        dest.writeString(title);
        dest.writeString(showInfo);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(scheduled);
        dest.writeLong(scheduledTime);
        dest.writeInt(isMultiArtist ? 1 : 0);
        dest.writeString(ticketingUrl);
        dest.writeString(alertMessage);
        dest.writeInt(isFeatured ? 1 : 0);
        dest.writeString(ticketStatus);
        dest.writeInt(isPaidEvent ? 1 : 0);
        dest.writeInt(numberOfReviews);
        dest.writeDouble(averageRating);
        dest.writeLong(doorDate);
        dest.writeString(venueName);
        dest.writeString(venueAddress);
        dest.writeString(venueCity);
        dest.writeString(venueState);
        dest.writeString(venueZip);
        dest.writeDouble(eventCapacity);
        dest.writeDouble(ticketsAvailable);
        dest.writeInt(isWaitlisted ? 1 : 0);
        dest.writeLong(schedulingServiceEventId);
        dest.writeString(registrationUrl);
    }

    /**
     * A cell in a row and column grid tied to a start time. A new slot starts out available.
     */
    public static final class EventSlot {
        public long startTime;
        public int row;
        public int column;
        public boolean available;

        public EventSlot(long startTime, int row, int column) {
            super();
            this.startTime = startTime;
            this.row = row;
            this.column = column;
            this.available = true;
        }
    }
}
