package com.bridania.master.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A schedule day read from the ScheduleDays table. It can be passed between components as a
 * Parcelable, and the day lists built below are filtered by which events fall inside it.
 */
public class ScheduleDay extends Model implements Parcelable {

    public static final String TAG = ScheduleDay.class.getSimpleName();
    public static final ModelReader TABLE = new ScheduleDayTable();

    private long id;
    public String name;
    public String title;
    public long begin;
    public long end;
    private String color;
    private boolean active;


    public ScheduleDay() {}

    /**
     * The field order must match writeToParcel exactly, because Parcel values are read back in the
     * order they were written.
     */
    private ScheduleDay(Parcel in) {

        id = in.readLong();
        name = in.readString();
        title = in.readString();
        begin = in.readLong();
        end = in.readLong();
        color = in.readString();
        // Booleans travel as an int, 1 for true and 0 for anything else, matching writeToParcel.
        active = in.readInt() == 1;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeLong(begin);
        dest.writeLong(end);
        dest.writeString(color);
        // active is written but fromCursor never sets it, so a day loaded from the database always
        // parcels it as false.
        dest.writeInt(active ? 1 : 0);
    }

    public final static Parcelable.Creator<ScheduleDay> CREATOR = new Parcelable.Creator<ScheduleDay>() {

        public ScheduleDay createFromParcel(Parcel in) {
            return new ScheduleDay(in);
        }

        public ScheduleDay[] newArray(int size) {
            return new ScheduleDay[size];
        }
    };


    @Override
    public long getItemId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SCHEDULE_DAY;
    }

    /**
     * Two days count as equal when their ids match or when their begin times fall on the same
     * month and day-of-month in the default time zone. The year is ignored, so two days a year
     * apart are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ScheduleDay) {
            ScheduleDay scheduleDay = (ScheduleDay) o;
            // begin is in seconds, and Date takes milliseconds, so begin 1500000000 becomes
            // 1500000000000 ms.
            Date d0 = new Date(scheduleDay.begin * 1000);
            Date d1 = new Date(begin * 1000);
            if (id == scheduleDay.id) {
                return true;
            } else if (d0.getMonth() == d1.getMonth() && d0.getDate() == d1.getDate()) {
                return true;
            }
        }
        // Reached only when neither the id nor the month and day match, or when o is not a
        // ScheduleDay.
        return super.equals(o);
    }

    /**
     * Every day in the table with no event filter, sorted by begin.
     */
    public static List<ScheduleDay> getAllDays(){
        return queryDays(false, false, 0);
    }

    /**
     * Retrieve the ScheduleDay models for all days, which contains events
     *
     * @return the days that contain at least one event, sorted by their begin time
     */
    public static List<ScheduleDay> getDaysWithEvents2() {

        List<ScheduleDay> scheduleDays = queryDays(true, false, 0);
        return scheduleDays;
    }

    /**
     * Only days with at least one event on the given stage, sorted by begin.
     */
    public static List<ScheduleDay> getDaysForStage(long stageId) {

        List<ScheduleDay> scheduleDays = queryDays(false, true, stageId);
        return scheduleDays;
    }


    /**
     * Return a list of ScheduleDay objects which contain events .
     *
     * @param eventTypesCSV a comma separated list of event type identifiers.
     * @return list of ScheduleDays which contain at least one event of the event types specified
     */
    public static List<ScheduleDay> getDaysWithEventTypes(String eventTypesCSV) {

        ScheduleDay day;

        List<Long> scheduleDayIds = DatabaseQueries.getScheduleDayIds(DatabaseManager.getActiveAppDatabase());
        List<ScheduleDay> dayList = new ArrayList<ScheduleDay>();

        for (long id : scheduleDayIds) {
            // Get the ScheduleDay Model
            try {
                day = (ScheduleDay) ModelCore.getInstance().getModel(Model.ModelType.SCHEDULE_DAY, id, true);
            } catch (Exception e) {
                Log.e(TAG, "Null ScheduleDay model returned from id " + id, e);
                continue;
            }

            boolean result = hasEventsOfTypes(eventTypesCSV, day.begin, day.end);
            if (result) {
                // contains() uses equals, so a second day on the same calendar date is dropped
                // even when its id differs.
                if (!dayList.contains(day)) {
                    dayList.add(day);
                }
            }
        }
        return dayList;
    }


    /**
     * Return a list of ScheduleDay objects which contain events that are not of the type(s) specified.
     *
     * @param eventTypesCSV a comma separated list of event type identifiers.
     * @return list of ScheduleDays which contain events which are not of the type(s) specified.
     */
    public static List<ScheduleDay> getDaysWithoutEventTypes(String eventTypesCSV) {

        ScheduleDay day;

        List<Long> scheduleDayIds = DatabaseQueries.getScheduleDayIds(DatabaseManager.getActiveAppDatabase());
        List<ScheduleDay> dayList = new ArrayList<ScheduleDay>();

        for (long id : scheduleDayIds) {
            // Get the ScheduleDay Model

            try {
                day = (ScheduleDay) ModelCore.getInstance().getModel(Model.ModelType.SCHEDULE_DAY, id, true);
            } catch (Exception e) {
                Log.e(TAG, "Null ScheduleDay model returned from id " + id, e);
                continue;
            }

            boolean result = hasEventsNotOfTypes(eventTypesCSV, day.begin, day.end);
            if (result) {
                if (!dayList.contains(day)) {
                    dayList.add(day);
                }
            }
        }
        return dayList;
    }


    /**
     * enforceEvent keeps days that have any event. stageSpecific keeps days that have an event on
     * stageId. With both flags false, every day is kept. The stage check runs first, so when both
     * flags are set, a day passes if either test passes.
     */
    private static List<ScheduleDay> queryDays(boolean enforceEvent, boolean stageSpecific, long stageId) {
        /**
         * Retreives all of the days from the schedule day table, queries the events table to make sure
         * that there exists an event day at least once during that entire day
         */

        ScheduleDay day;

        List<Long> scheduleDayIds = DatabaseQueries.getScheduleDayIds(DatabaseManager.getActiveAppDatabase());
        List<ScheduleDay> dayList = new ArrayList<>();


        for(long id: scheduleDayIds) {

            // Get the ScheduleDay Model
            try {
                day = (ScheduleDay)ModelCore.getInstance().getModel(ModelType.SCHEDULE_DAY, id, true);
            } catch (Exception e) {
                Log.e(TAG, "Null ScheduleDay model returned from id " + id, e);
                continue;
            }

            if(stageSpecific && hasEventsInStage(stageId, day.begin, day.end)){
                if(!dayList.contains(day))
                    dayList.add(day);
            }else if(enforceEvent && hasEventsBetween(day.begin, day.end)){
                if(!dayList.contains(day))
                    dayList.add(day);
            }else if(!enforceEvent && !stageSpecific){
                if(!dayList.contains(day))
                    dayList.add(day);
            }
        }

        // The list is sorted ascending by begin time in seconds.
        Collections.sort(dayList, new Comparator<ScheduleDay>() {
            @Override
            public int compare(ScheduleDay days, ScheduleDay days2) {
                // The long difference is cast to int, which only orders correctly while the gap
                // between begin times fits in an int, about 68 years in seconds.
                return (int)(days.begin - days2.begin);
            }
        });

        return dayList;
    }
    /**
     * Perform a search for any events between begin and end times
     *
     * @param begin , the begin time of the spread
     * @param end   , the end time of the spread
     * @return , true if events are found, false if not
     */
    private static boolean hasEventsBetween(long begin, long end) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ?";


        Cursor cursor = DatabaseManager.getActiveAppDatabase().rawQueryWithArgs(query, new String[]{String.valueOf(begin), String.valueOf(end)});

        try {
            // moveToFirst is true only when at least one row matched. The cursor is closed on
            // every path.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Same half-open range as hasEventsBetween, limited to one StageId.
     */
    private static boolean hasEventsInStage(long stageId, long begin, long end) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND StageId=?";

        Cursor cursor = DatabaseManager.getActiveAppDatabase().rawQueryWithArgs(query, new String[]{String.valueOf(begin), String.valueOf(end), String.valueOf(stageId)});

        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Helper function for filtering out schedule days.
     *
     * Performs a search for any events between begin and end times which are in the list of event type ids specified.
     *
     * @param begin the beginning of the day, this should be inclusive of the query
     * @param end the end of the day, this should be exclusive of the query
     * @param eventTypesCSV a comma separated list of event types
     * @return true if events exist between the begin and end of the day which are of the event types specified
     */
    private static boolean hasEventsOfTypes(String eventTypesCSV, long begin, long end) {

        // eventTypesCSV is spliced directly into the SQL, so it must be a non-empty
        // comma-separated list of numeric ids. An empty string makes "IN ()" in the query.
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN (" + eventTypesCSV + ")";

        Cursor cursor = DatabaseManager.getActiveAppDatabase().rawQueryWithArgs(query, new String[]{String.valueOf(begin), String.valueOf(end)});

        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }


    /**
     * Helper function for filtering out schedule days.
     *
     * Performs a search for any events between begin and end times which are NOT in the list of event type ids specified.
     *
     * @param begin the beginning of the day, this should be inclusive of the query
     * @param end the end of the day, this should be exclusive of the query
     * @param eventTypesCSV a comma separated list of event types
     * @return true if events exist between the begin and end of the day which are NOT of the event types specified
     */
    private static boolean hasEventsNotOfTypes(String eventTypesCSV, long begin, long end) {

        // Same rules for eventTypesCSV as hasEventsOfTypes. An event with a NULL EventTypeId never
        // matches NOT IN.
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN (" + eventTypesCSV + ")";

        Cursor cursor = DatabaseManager.getActiveAppDatabase().rawQueryWithArgs(query, new String[]{String.valueOf(begin), String.valueOf(end)});

        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }


    /**
     * Maps ScheduleDays JSON keys to columns. The start column name comes from getStartColumnName
     * so that the parser, the schema and fromCursor stay in step.
     */
    private static final class ScheduleDayTable extends ModelReader {

        private ScheduleDayTable() {
            registerParser("ScheduleDayId", new LongParser("ScheduleDayId"));
            registerParser("ScheduleDayName", new StringParser("ScheduleDayName"));
            registerParser("ScheduleDayTitle", new StringParser("ScheduleDayTitle"));
            registerParser("ScheduleDayBegin", new LongParser(getStartColumnName()));
            registerParser("ScheduleDayEnd", new LongParser("ScheduleDayEnd"));
            registerParser("ScheduleDayColor", new StringParser("ScheduleDayColor"));
        }

        @Override
        public String getIdColumn() {
            return "ScheduleDayId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SCHEDULE_DAY;
        }

        @Override
        public String getCreateTableSql() {
            // The begin column name is inserted here and must stay the same as the one read in
            // fromCursor.
            String sql = "CREATE TABLE IF NOT EXISTS ScheduleDays(ScheduleDayId INTEGER PRIMARY KEY,ScheduleDayName TEXT,"
                    + getStartColumnName()
                    + " INTEGER,ScheduleDayEnd INTEGER,ScheduleDayColor TEXT,ScheduleDayTitle TEXT)";

            return sql;
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("ScheduleDays");
        }

        @Override
        public String getTableName() {
            return "ScheduleDays";
        }

        @Override
        public Model fromCursor(Cursor cursor) {
            ScheduleDay model = new ScheduleDay();
            model.id = getLong(cursor, "ScheduleDayId");
            model.name = getString(cursor, "ScheduleDayName");
            // title is not parcelled here. The active flag is left at its default false.
            model.begin = getLong(cursor, getStartColumnName());
            model.end = getLong(cursor, "ScheduleDayEnd");
            model.color = getString(cursor, "ScheduleDayColor");
            model.title = getString(cursor, "ScheduleDayTitle");
            return model;
        }
    }

    public static String getStartColumnName(){
        return "ScheduleDayStart";
    }
}
