/*
 * Runs SQL queries for the app's festival data (events, stages, map pins, parking, reviews, FAQs,
 * news, tickets, tags and weather) and turns the rows into id lists, single values or schema-built
 * model objects. Most queries hand their cursor to readIdList, which reads the first selected
 * column as a long and closes the cursor. Single-value lookups return null, 0 or -1 when no row
 * matches. Most methods take the Database to query, but the feed, news and notification lookups
 * pick the global or active app database from the app preferences, the tag, event and weather
 * lookups always use the active app database, and resetScheduledEvents reads from the given
 * database but writes to the user database. Event-type filters arrive either as a comma-separated
 * id string pasted into the SQL or split into bound placeholders by getEventIdsByTypeInTimeOrder.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.config.AppPreferences;
import com.bridania.master.config.GlobalPrefs.AppMode;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.saves.ScheduledEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DatabaseQueries {

    /**
     * Log tag taken from the class's simple name; used when a tag or event model cannot be loaded.
     */
    private static final String TAG = DatabaseQueries.class.getSimpleName();

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private DatabaseQueries(){

    }

    /**
     * Reads column 0 of each row as a long, in cursor order, and always closes the cursor, even
     * when reading throws, so callers must not use the cursor afterwards. An empty result gives an
     * empty list, not null. Most id queries in this class end here, so the id must be the first
     * selected column.
     */
    public static ArrayList<Long> readIdList(Cursor c){
        ArrayList<Long> ids = new ArrayList<>();

        try {
            // moveToNext from the starting position before the first row visits every row, so no
            // separate moveToFirst is needed.
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }

        return ids;
    }

    /**
     * Same contract as readIdList but for text: column 0 of each row as a String, with the cursor
     * closed in finally. Only the pin type display-name lookup uses it.
     */
    private static ArrayList<String> readStringList(Cursor c){
        ArrayList<String> list = new ArrayList<>();

        try {
            if (c.moveToFirst()) {
                do {
                    list.add(c.getString(0));
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        return list;
    }

    public static ArrayList<Long> getAllEventIds(Database db){
        // Sorted by start time, with the title breaking ties; getEventIdsInTimeRange and
        // getEventIdsByTypeInTimeOrder use the same order.
        Cursor c = db.rawQuery("SELECT EventId FROM Events ORDER BY StartTime ASC, EventTitle ASC");

        return readIdList(c);
    }
    public static ArrayList<Long> getEventIdsByType(Database db, long eventTypeId){
        Cursor c = db.rawQueryWithArgs("SELECT EventId FROM Events WHERE EventTypeId=?", new String[]{String.valueOf(eventTypeId)});

        return readIdList(c);
    }
    /**
     * inString is pasted into the SQL as is, so it must already be a comma-separated list of ids
     * such as "2,5"; the result is not ordered.
     */
    public static ArrayList<Long> getEventIdsInTypes(Database db, String inString){
        Cursor c = db.rawQuery("SELECT EventId FROM Events WHERE EventTypeId IN (" + inString + ")");

        return readIdList(c);
    }
    /**
     * Complement of getEventIdsInTypes, taking the same inString format.
     */
    public static ArrayList<Long> getEventIdsNotInTypes(Database db, String inString){
        Cursor c = db.rawQuery("SELECT EventId FROM Events WHERE EventTypeId NOT IN (" + inString + ")");

        return readIdList(c);
    }

    public static ArrayList<Long> getEventTypeIds(Database db){
        Cursor cursor = db.rawQuery("SELECT EventTypeId FROM EventTypes");

        return readIdList(cursor);
    }

    /**
     * Reads the scheduled ids from db, then sets the flag to 0 in the user database from
     * DatabaseManager, with one update per id. With no scheduled ids nothing is written.
     */
    public static void resetScheduledEvents(Database db) {
        List<Long> scheduledEvents = ScheduledEvent.getScheduledEventIds(db);

        if(!scheduledEvents.isEmpty()) {
            for (Long eventId : scheduledEvents) {
                // A fresh ContentValues per row holds only IsScheduled, so no other column is part
                // of the update.
                ContentValues cv = new ContentValues();
                cv.put("IsScheduled", 0);

                // The id is appended to the where clause, so each call updates only the rows with
                // that EventId.
                DatabaseManager.getUserDatabase().updateRows("ScheduledEvents", cv, "EventId=" + eventId);

            }
        }
    }

    public static List<Long> getEventIdsByStage(Database db, long stageId){
        Cursor c = db.rawQueryWithArgs("SELECT EventId FROM Events WHERE StageId=?", new String[]{String.valueOf(stageId)});

        return readIdList(c);
    }

    /**
     * stageId is bound as the only argument while inString is spliced into the text, so the single
     * ? belongs to StageId.
     */
    public static List<Long> getEventIdsByStageInTypes(Database db, long stageId, String inString){
        Cursor c = db.rawQueryWithArgs("SELECT EventId FROM Events WHERE StageId=? AND EventTypeId IN (" + inString + ")", new String[]{String.valueOf(stageId)});
        return readIdList(c);
    }

    public static List<Long> getEventIdsByStageNotInTypes(Database db, long stageId, String inString){
        Cursor c = db.rawQueryWithArgs("SELECT EventId FROM Events WHERE StageId=? AND EventTypeId NOT IN (" + inString + ")", new String[]{String.valueOf(stageId)});
        return readIdList(c);
    }

    /**
     * Half-open range: with rangeStart 100 and rangeEnd 200, an event starting at 100 is included
     * and one at 200 is not, so adjacent ranges do not return the same event twice.
     */
    public static List<Long> getEventIdsInTimeRange(Database db, long rangeStart, long rangeEnd){
        Cursor c = db.rawQueryWithArgs("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? ORDER BY StartTime ASC, EventTitle ASC", new String[]{String.valueOf(rangeStart), String.valueOf(rangeEnd)});
        return readIdList(c);
    }

    /**
     * Same half-open range as getEventIdsInTimeRange, with inString spliced into the SQL and no
     * ORDER BY.
     */
    public static List<Long> getEventIdsInTimeRangeAndTypes(Database db, long rangeStart, long rangeEnd, String inString){
        Cursor c = db.rawQueryWithArgs("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN (" + inString + ")", new String[]{String.valueOf(rangeStart), String.valueOf(rangeEnd)});
        return readIdList(c);
    }
    public static List<Long> getEventIdsInTimeRangeNotInTypes(Database db, long rangeStart, long rangeEnd, String inString){
        Cursor c = db.rawQueryWithArgs("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN (" + inString + ")", new String[]{String.valueOf(rangeStart), String.valueOf(rangeEnd)});
        return readIdList(c);
    }

    /**
     * Unlike getEventIdsInTimeRangeAndTypes, this binds each type id as a parameter and returns
     * the events ordered by start time, then title.
     */
    public static List<Long> getEventsBetweenWithTypes(Database db, long rangeStart, long rangeEnd, String inString){
        return getEventIdsByTypeInTimeOrder(db, "IN", inString, String.valueOf(rangeStart), String.valueOf(rangeEnd));
    }

    public static List<Long> getEventsBetweenWithoutTypes(Database db, long rangeStart, long rangeEnd, String inString){
        return getEventIdsByTypeInTimeOrder(db, "NOT IN", inString, String.valueOf(rangeStart), String.valueOf(rangeEnd));
    }

    /**
     * With no range values the varargs array is empty, so the helper leaves out the time condition
     * and filters on types only.
     */
    public static List<Long> getEventsWithTypes(Database db, String inString){
        return getEventIdsByTypeInTimeOrder(db, "IN", inString);
    }

    public static List<Long> getEventsWithoutTypes(Database db, String inString){
        return getEventIdsByTypeInTimeOrder(db, "NOT IN", inString);
    }

    /**
     * Ids of the events whose type is (IN) or is not (NOT IN) one of the comma-separated type ids,
     * within [range[0], range[1]) when a range is given, in the order of getEventIdsInTimeRange.
     */
    private static List<Long> getEventIdsByTypeInTimeOrder(Database db, String in, String typeCsv, String... range){
        // Worked example: typeCsv "3,7" with range {"100","200"} gives types {"3","7"}, args
        // {"100","200","3","7"} and marks "?,?".
        String[] types = typeCsv.split(",");
        // Range values go first because their placeholders come before the type placeholders in
        // the SQL; putting the types first would bind type ids to StartTime.
        List<String> args = new ArrayList<>(Arrays.asList(range));
        args.addAll(Arrays.asList(types));
        // One ? per split element; an empty typeCsv still splits into one empty string, so there
        // is one placeholder, bound to "".
        String marks = TextUtils.join(",", Collections.nCopies(types.length, "?"));
        // The time condition is added only when range is non-empty, and it has exactly two
        // placeholders, so callers pass either no range values or exactly two. The in argument is
        // inserted as SQL text; the four public callers pass only IN or NOT IN.
        Cursor c = db.rawQueryWithArgs("SELECT EventId FROM Events WHERE " + (range.length > 0 ? "StartTime >= ? AND StartTime < ? AND " : "")
                + "EventTypeId " + in + " (" + marks + ") ORDER BY StartTime ASC, EventTitle ASC", args.toArray(new String[0]));
        return readIdList(c);
    }

    /**
     * Argument order matches placeholder order: start, end, then stage id.
     */
    public static List<Long> getEventIdsInTimeRangeAtStage(Database db, long stageId, long rangeStart, long rangeEnd){
        Cursor c = db.rawQueryWithArgs("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND StageId=?", new String[]{String.valueOf(rangeStart), String.valueOf(rangeEnd), String.valueOf(stageId)});
        return readIdList(c);
    }

    /**
     * Type ids sorted alphabetically by EventTypeName rather than by id.
     */
    public static List<Long> getEventTypeIdsByName(Database db){
        Cursor c = db.rawQuery("SELECT EventTypeId FROM EventTypes ORDER BY EventTypeName ASC");
        return readIdList(c);
    }


    /**
     * Merges two sources: events whose ArtistId column names the artist, then events linked
     * through EventArtists. A linked id is added only if it is not already in the list and it
     * exists in Events, so EventArtists rows without an event are dropped and no linked id is
     * added twice. Example: Events gives [4], EventArtists gives [4, 9, 12], and Events holds 9
     * but not 12, so the result is [4, 9].
     */
    public static List<Long> getEventIdsForArtist(Database db, long artistId){
        List<Long> eventIds = readIdList(db.rawQueryWithArgs("Select EventId FROM Events WHERE ArtistId=?", new String[]{String.valueOf(artistId)}));
        // All event ids are loaded into a list and searched with contains, so each check scans the
        // whole list.
        List<Long> allEventIds = readIdList(db.rawQuery("Select EventId FROM Events"));

        List<Long> allArtistEventIds = readIdList(db.rawQueryWithArgs("Select EventId FROM EventArtists WHERE ArtistId=?", new String[]{String.valueOf(artistId)}));

        for (Long eventId : allArtistEventIds){
            if (!eventIds.contains(eventId)){
                if (allEventIds.contains(eventId)){
                    eventIds.add(eventId);
                }
            }
        }

        return eventIds;
    }

    /**
     * Only artists whose IsLineup flag is 1.
     */
    public static List<Long> getLineupArtistIds(Database db){
        Cursor c = db.rawQuery("SELECT ArtistId FROM Artists WHERE IsLineup=1");

        return readIdList(c);
    }

    /**
     * Returns 0 when the event has no row, so a 0 result can mean either a missing event or a
     * stored ArtistId of 0; getArtistIdsForEvent reads the EventArtists links instead.
     */
    public static long getArtistIdForEvent(Database db, long eventId){
        Cursor c = db.rawQueryWithArgs("Select ArtistId FROM Events WHERE EventId=?", new String[]{String.valueOf(eventId)});

        try {
            if (!c.moveToFirst()) {
                return 0;
            }

            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    public static List<Long> getArtistIdsForEvent(Database db, long eventId) {
        Cursor c = db.rawQueryWithArgs("SELECT ArtistId FROM EventArtists WHERE EventId=?", new String[]{String.valueOf(eventId)});
        return readIdList(c);
    }


    /**
     * The id is concatenated into the SQL text; returns null when no type matches.
     */
    public static String getEventTypeName(Database db, Long eventTypeId){
        String eventTypeName = null;

        Cursor c = db.rawQuery("SELECT EventTypeName FROM EventTypes WHERE EventTypeId=" + eventTypeId);

        try {
            if (!c.moveToFirst()) {
                return null;
            }

            eventTypeName = c.getString(0);

            return eventTypeName;
        } finally {
            c.close();
        }

    }

    /**
     * Adds a leading # when it is missing, so a stored "FF8800" becomes "#FF8800" and "#FF8800" is
     * returned as stored. Null or empty values come back unchanged, and a missing type gives null.
     */
    public static String getEventTypeColor(Database db, Long eventTypeId) {
        String color = null;
        Cursor c = db.rawQuery("SELECT EventTypeColor FROM EventTypes WHERE EventTypeId=" + eventTypeId);
        try {
            if (!c.moveToFirst()) {
                return null;
            }

            color = c.getString(0);

            if (color != null && !color.isEmpty()) {
                if (!color.startsWith("#")) {
                    color = "#" + color;
                }
            }
        } finally {
            c.close();
        }

        return color;

    }

    /**
     * One entry per matching event with no DISTINCT, so an artist with three events of the type
     * appears three times.
     */
    public static List<Long> getArtistIdsByEventType(Database db, long eventTypeId){
        Cursor c = db.rawQuery("SELECT ArtistId FROM Events WHERE EventTypeId=" + eventTypeId);
        return readIdList(c);
    }

    public static String getMapPinName(Database db, long mapPinId){
        String mapPinName = null;

        Cursor c = db.rawQueryWithArgs("SELECT MapPinName FROM POI WHERE MapPinId=?", new String[]{String.valueOf(mapPinId)});
        try {
            if (!c.moveToFirst()) {
                return null;
            }

            mapPinName = c.getString(0);

            return mapPinName;
        } finally {
            c.close();
        }
    }

    /**
     * 0 is returned both for a missing category and for a stored SortOrder of 0.
     */
    public static int getMapPinCategorySortOrder(Database db, long mapPinCategoryId){

        Cursor c = db.rawQueryWithArgs("SELECT SortOrder FROM MapPinCategories WHERE MapPinCategoryId=?", new String[]{String.valueOf(mapPinCategoryId)});

        try {
            if (!c.moveToFirst()) {
                return 0;
            }

            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    public static String getMapPinCategoryName(Database db, long mapPinCategoryId){
        String mapPinCategoryName = null;

        Cursor c = db.rawQueryWithArgs("SELECT MapPinCategoryName FROM MapPinCategories WHERE MapPinCategoryId=?", new String[]{String.valueOf(mapPinCategoryId)});

        try {
            if (!c.moveToFirst()) {
                return null;
            }

            mapPinCategoryName = c.getString(0);

            return mapPinCategoryName;
        } finally {
            c.close();
        }
    }

    public static String getMapPinTypeDisplayName(Database db, long mapPinTypeId){
        String mapPinTypeDisplayName = null;

        Cursor c = db.rawQueryWithArgs("SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinTypeId=?", new String[]{String.valueOf(mapPinTypeId)});
        try {
            if (!c.moveToFirst()) {
                return null;
            }

            mapPinTypeDisplayName = c.getString(0);

            return mapPinTypeDisplayName;
        } finally {
            c.close();
        }
    }

    /**
     * Returns a boxed Long so that a missing name can return null; if several categories share the
     * name, whichever row the cursor returns first is used.
     */
    public static Long getMapPinCategoryIdByName(Database db, String categoryName) {

        Cursor c = db.rawQueryWithArgs("SELECT MapPinCategoryId FROM MapPinCategories WHERE MapPinCategoryName=?", new String[]{categoryName});
        try {
            if (!c.moveToFirst()) {
                return null;
            }

            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /**
     * Same query as getMapPinTypeDisplayName, but the id arrives as text and is bound without
     * conversion.
     */
    public static String getMapPinTypeDisplayNameById(Database db, String mapPinTypeId){
        String mapPinTypeDisplayName = null;

        Cursor c = db.rawQueryWithArgs("SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinTypeId=?", new String[]{mapPinTypeId});
        try {
            if (!c.moveToFirst()) {
                return null;
            }

            mapPinTypeDisplayName = c.getString(0);

            return mapPinTypeDisplayName;
        } finally {
            c.close();
        }
    }

    /**
     * Reverse of the display-name lookup: null when no type has that name, and the first row
     * returned when several do.
     */
    public static Long getMapPinTypeIdByDisplayName(Database db, String displayName){

        Cursor c = db.rawQueryWithArgs("SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeDisplayName=?", new String[]{displayName});

        try {
            if (!c.moveToFirst()) {
                return null;
            }

            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /**
     * Null when no pin has this id.
     */
    public static Long getMapPinTypeIdForPin(Database db, long pinId){
        Cursor c = db.rawQueryWithArgs("SELECT MapPinTypeId FROM POI WHERE MapPinId=?", new String[]{String.valueOf(pinId)});

        try {
            if (!c.moveToFirst()) {
                return null;
            }

            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /**
     * Null when no parking type has this id.
     */
    public static String getParkingTypeName(Database db, long parkingTypeId){
        String parkingTypeName = null;

        Cursor c = db.rawQueryWithArgs("SELECT ParkingTypeName FROM ParkingTypes WHERE ParkingTypeId=?", new String[]{String.valueOf(parkingTypeId)});

        try {
            if (!c.moveToFirst()) {
                return null;
            }

            parkingTypeName = c.getString(0);

            return parkingTypeName;

        } finally {
            c.close();
        }

    }

    public static List<Long> getMapPinCategoryIds(Database db){
        Cursor c = db.rawQuery("SELECT MapPinCategoryId FROM MapPinCategories");

        return readIdList(c);
    }

    /**
     * Same query and result as getMapPinCategoryName.
     */
    public static String getMapPinCategoryNameForId(Database db, long categoryId){
        String mapPinCategoryName = null;

        Cursor c = db.rawQueryWithArgs("SELECT MapPinCategoryName FROM MapPinCategories WHERE MapPinCategoryId=?", new String[]{String.valueOf(categoryId)});
        try {
            if (!c.moveToFirst()) {
                return null;
            }

            mapPinCategoryName = c.getString(0);

            return mapPinCategoryName;
        } finally {
            c.close();
        }
    }

    /**
     * Two steps: collect every type id with this display name, then gather the pins of each type
     * through getMapPinIdsForTypes, so the pins of all same-named types are returned.
     */
    public static List<Long> getMapPinIdsByTypeName(Database db, String mapPinTypeName){
        Cursor c = db.rawQueryWithArgs("SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeDisplayName=?", new String[]{mapPinTypeName});

        List<Long> typeIds = readIdList(c);

        return getMapPinIdsForTypes(db, typeIds);
    }

    /**
     * Pins of every type in the category, grouped by type in the order the type query returns the
     * types.
     */
    public static List<Long> getMapPinIdsByCategory(Database db, int categoryId){
        Cursor c = db.rawQueryWithArgs("SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinCategoryId=?", new String[]{String.valueOf(categoryId)});

        List<Long> typeIds = readIdList(c);

        for (int i = 0; i < typeIds.size(); i++){
            new StringBuilder("type_id ").append(i).append(": ").append(typeIds.get(i));
        }

        return getMapPinIdsForTypes(db, typeIds);
    }

    public static List<Long> getMapPinIdsByType(Database db, long mapPinTypeId){
        Cursor c = db.rawQueryWithArgs("SELECT MapPinId FROM POI WHERE MapPinTypeId=?", new String[]{String.valueOf(mapPinTypeId)});
        return readIdList(c);
    }

    public static List<Long> getMapPinItemIds(Database db){
        Cursor c = db.rawQuery("SELECT MapPinItemId FROM MapPinItem");
        return readIdList(c);
    }

    /**
     * Walks from category to types to pins to items: for each pin, its items are appended in
     * MapPinItemSort order, so the list is grouped by pin.
     */
    public static List<Long> getMapPinItemIdsByCategory(Database db, long categoryId){
        List<Long> mapPinItemIds = new ArrayList<>();

        List<Long> mapPinIds = getMapPinIdsByCategory(db, (int) categoryId);
        for(Long mapPinId : mapPinIds){
            mapPinItemIds.addAll(getMapPinItemIdsByPin(db, mapPinId));
        }

        return mapPinItemIds;
    }

    public static List<Long> getMapPinItemIdsByPin(Database db, long mapPinId){
        // MapPinItemSort is selected only to drive the ORDER BY; readIdList reads column 0, the
        // item id.
        Cursor c = db.rawQueryWithArgs("SELECT MapPinItemId, MapPinItemSort FROM MapPinItem WHERE MapPinId=? ORDER BY MapPinItemSort ASC", new String[]{String.valueOf(mapPinId)});
        return readIdList(c);
    }

    public static List<Long> getMapPinSubTypeIds(Database db, long mapPinId){
        Cursor c = db.rawQueryWithArgs("SELECT SubTypeId FROM MapPinSubType WHERE MapPinId=?", new String[]{String.valueOf(mapPinId)});
        List<Long> subTypeIds= readIdList(c);

        for(int i=0; i< subTypeIds.size(); i++){
            new StringBuilder("SubTypeId ").append(i).append(": ").append(subTypeIds.get(i));
        }

        return subTypeIds;
    }

    /**
     * SELECT * is read by position, column 0 as the id and column 1 as the name, so the SubType
     * table's column order must keep that layout.
     */
    public static List<SubType> getSubTypes(Database db){
        List<SubType> subTypeList = new ArrayList<>();

        Cursor c = db.rawQuery("SELECT * FROM SubType");
        try {
            if (c.moveToFirst()) {
                do {
                    subTypeList.add(new SubType(c.getLong(0), c.getString(1)));
                }
                while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        return subTypeList;
    }

    public static List<Long> getMapPinTypeIdsByCategory(Database db, long categoryId){
        Cursor c = db.rawQueryWithArgs("SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinCategoryId=?", new String[]{String.valueOf(categoryId)});
        return readIdList(c);
    }

    public static List<Long> getMapPinTypeIds(Database db){
        Cursor c = db.rawQuery("SELECT MapPinTypeId FROM MapPinTypes");
        return readIdList(c);
    }

    /**
     * Returns every matching row as a list rather than a single value; the list is empty when the
     * type is absent.
     */
    public static List<Long> getMapPinCategoryIdForType(Database db, long mapPinTypeId){
        Cursor c = db.rawQueryWithArgs("SELECT MapPinCategoryId FROM MapPinTypes WHERE MapPinTypeId=?", new String[]{String.valueOf(mapPinTypeId)});
        return readIdList(c);
    }

    public static ArrayList<String> getMapPinTypeDisplayNamesByCategory(Database db, long mapPinCategoryId){
        Cursor c = db.rawQueryWithArgs("SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinCategoryId=?", new String[]{String.valueOf(mapPinCategoryId)});
        return readStringList(c);
    }

    /**
     * Runs one query per type id and appends the pins in type order; an empty typeIds returns an
     * empty list without querying.
     */
    private static List<Long> getMapPinIdsForTypes(Database db, List<Long> typeIds){
        List<Long> returnList = new ArrayList<>();

        for (Long typeId : typeIds){
            Cursor c = db.rawQueryWithArgs("SELECT MapPinId FROM POI WHERE MapPinTypeId=?", new String[]{Long.toString(typeId)});

            ArrayList<Long> pinIds = readIdList(c);

            returnList.addAll(pinIds);
        }

        return returnList;
    }

    public static List<Long> getParkingIds(Database db){
        Cursor c = db.rawQuery("SELECT ParkingId FROM Parking");
        return readIdList(c);
    }

    /**
     * Every row of the table named by ParkingType's schema, each turned into a model by the
     * schema's fromCursor at the current row.
     */
    public static List<ParkingType> getAllTableEntries(Database db){
        List<ParkingType> parkingTypes = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM " + ParkingType.SCHEMA.getTableName());

            try {
                if (cursor.moveToFirst()) {
                    do {
                        retrieveTableEntry(parkingTypes, cursor);

                    }
                    while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

        return parkingTypes;
    }

    /**
     * Converts only the cursor's current row; the caller advances the cursor.
     */
    private static void retrieveTableEntry(List<ParkingType> parkingTypes, Cursor cursor) {
        parkingTypes.add((ParkingType) ParkingType.SCHEMA.fromCursor(cursor));
    }

    public static List<Long> getParkingIdsByType(Database db, long parkingTypeId){
        Cursor c = db.rawQueryWithArgs("SELECT ParkingId FROM Parking WHERE ParkingTypeId = ?", new String[]{Long.toString(parkingTypeId)});
        return readIdList(c);
    }

    /**
     * moveToFirst's result is not checked; on an empty cursor isAfterLast is already true, so the
     * loop body never runs.
     */
    public static List<RecordInfo> getVendorReviews(Database db, long vendorId){
        List<RecordInfo> reviews = new ArrayList<>();

        Cursor c = db.queryRows("VendorReviews", null, "VendorId=?",
                new String[]{Long.toString(vendorId)}, null);

        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Each row is built as a VendorReview and stored in a list typed as RecordInfo.
                RecordInfo item = (VendorReview) VendorReview.schema.fromCursor(c);
                reviews.add(item);
                c.moveToNext();
            }
        } finally {
            c.close();
        }

        return reviews;
    }

    public static List<RecordInfo> getEventReviews(Database db, long eventId){
        List<RecordInfo> reviews = new ArrayList<>();

        // The three ReviewText conditions drop blank reviews: the empty string, SQL NULL and the
        // literal text 'null'.
        Cursor c = db.queryRows("EventReviews", null,
               "EventId=? AND ReviewText!='' AND ReviewText IS NOT NULL AND ReviewText!='null'",
               new String[]{Long.toString(eventId)}, null);

        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                RecordInfo item = (EventReview) EventReview.schema.fromCursor(c);
                reviews.add(item);
                c.moveToNext();
            }
        } finally {
            c.close();
        }

        return reviews;
    }

    /**
     * Returns null when the pin has no address row or when building the row throws.
     */
    public static MapPinAddress getMapPinAddress(Database db, long mapPinId){

        MapPinAddress mapPinAddress = null;

        Cursor c = db.rawQueryWithArgs("SELECT * FROM MapPinAddress WHERE MapPinId=?", new String[]{String.valueOf(mapPinId)});

        try {
            if (!c.moveToFirst()){
                return null;
            }
            // Only the first matching row is converted; any later rows are not read.
            try {
                mapPinAddress = (MapPinAddress) MapPinAddress.SCHEMA.fromCursor(c);
            } catch(Exception ignored){
            }
        } finally {
            c.close();
        }

        return mapPinAddress;
    }

    public static List<Long> getMapPinIds(Database db){
        Cursor c = db.rawQuery("SELECT MapPinId FROM POI");
        return readIdList(c);
    }

    public static List<Long> getPartnerIds(Database db){
        Cursor c = db.rawQuery("SELECT PartnerId FROM Partners");
        return readIdList(c);
    }

    // NewsFeed
    public static ArrayList<Long> getFeedIds(){
        // Reads from the global database only when the app mode is FEST_PROMOTER and automatic
        // timezone is on, and from the active app database otherwise; getNewsIds and
        // getNotificationIds make the same choice.
        Database db;
        if (PrefsRegistry.getConfig().getAppMode() == AppMode.FEST_PROMOTER && PrefsRegistry.getAccountPrefs().isAutoTimezone()){
            db = DatabaseManager.getGlobalDatabase();
        } else {
            db = DatabaseManager.getActiveAppDatabase();
        }

        Cursor cursor = db.rawQuery("SELECT AppFeedId FROM Feeds");

        return readIdList(cursor);
    }

    // faqs
    public static ArrayList<Long> getFaqIds(Database db) {
        // Faq ids in the order the query returns them, with no sorting.
        Cursor cursor = db.rawQuery("SELECT FaqId FROM Faq");

        return readIdList(cursor);
    }

    /**
     * FaqCategory rows in the order the query returns them, each built by the schema.
     */
    public static ArrayList<FaqCategory> getFaqCategories(Database db) {

        ArrayList<FaqCategory> categories = new ArrayList<FaqCategory>();

        Cursor c = db.rawQuery("SELECT * FROM FaqCategory");

        try {
            if (c.moveToFirst()) {
                do {
                    categories.add((FaqCategory) FaqCategory.SCHEMA.fromCursor(c));
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        return categories;
    }

    /**
     * Full Faq models for the category, built from SELECT * rows by the schema; an unknown
     * category gives an empty list.
     */
    public static List<Faq> getFaqsByCategory(Database db, long categoryId){
        Cursor cursor = db.rawQueryWithArgs("SELECT * FROM Faq WHERE FaqCategoryId=?", new String[]{String.valueOf(categoryId)});

        ArrayList<Faq> faqs = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {

                do {
                    faqs.add((Faq)Faq.SCHEMA.fromCursor(cursor));
                } while (cursor.moveToNext());

            }
        } finally {
            cursor.close();
        }

        return faqs;

    }

    /**
     * The count comes from the cursor's row count, so no row values are read; the cursor is closed
     * even if counting throws.
     */
    public static int getFaqCountByCategory(Database db, long categoryId){
        Cursor cursor = db.rawQueryWithArgs("SELECT FaqId FROM Faq WHERE FaqCategoryId=?", new String[]{String.valueOf(categoryId)});

        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    // news
    public static ArrayList<Long> getNewsIds(){
        // News ids newest first by CreatedDate.
        Database db;
        if (PrefsRegistry.getConfig().getAppMode() == AppMode.FEST_PROMOTER && PrefsRegistry.getAccountPrefs().isAutoTimezone()){
            db = DatabaseManager.getGlobalDatabase();
        } else {
            db = DatabaseManager.getActiveAppDatabase();
        }

        Cursor cursor = db.rawQuery("SELECT NewsId FROM News ORDER BY CreatedDate DESC");

        return readIdList(cursor);
    }

    public static ArrayList<Long> getNotificationIds(){
        Database db;
        if (PrefsRegistry.getConfig().getAppMode() == AppMode.FEST_PROMOTER && PrefsRegistry.getAccountPrefs().isAutoTimezone()){
            db = DatabaseManager.getGlobalDatabase();
        } else {
            db = DatabaseManager.getActiveAppDatabase();
        }

        // Keeps news whose FeedId equals the value from getNextPollTime, the onsite feed type id,
        // or -1, newest first; both preference values are concatenated into the SQL as numbers.
        long nextPollFeedId = PrefsRegistry.getAccountPrefs().getNextPollTime();
        long otsFeedId = PrefsRegistry.getAccountPrefs().getOnsiteFeedTypeId();
        PrefsRegistry.getAccountPrefs();
        AppPreferences.getUnsetValue();

        String newsQuery = "SELECT NewsId FROM News WHERE FeedId=" + nextPollFeedId + " OR FeedId=" + otsFeedId
                + " OR FeedId=-1 ORDER BY CreatedDate DESC";

        Cursor cursor = db.rawQuery(newsQuery);

        return readIdList(cursor);
    }

    public static ArrayList<Long> getScheduleDayIds(Database db){
        // The sort column's name comes from ScheduleDay.getStartColumnName, so the order follows
        // whatever column it reports.
        Cursor cursor = db.rawQuery("SELECT ScheduleDayId FROM ScheduleDays ORDER BY " + ScheduleDay.getStartColumnName() + " ASC");

        return readIdList(cursor);
    }

    /**
     * Without GROUP BY, MAX returns one row even on an empty table, with NULL in it, so -1 comes
     * back only when the cursor has no row at all.
     */
    public static long getLastScheduleDayEnd(Database db){
        Cursor cursor = db.rawQuery("SELECT MAX(ScheduleDayEnd) FROM ScheduleDays");

        try {
            if (!cursor.moveToFirst()) {
                return -1;
            }

            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    public static ArrayList<Long> getStageIds(Database db){
        // Stages in StageOrder order, lowest first.
        Cursor cursor = db.rawQuery("SELECT StageId FROM Stages ORDER BY StageOrder ASC");
        return readIdList(cursor);
    }

    public static String getStageName(Database db, long stageId){
        String stageName = null;

        Cursor c = db.rawQueryWithArgs("Select StageName FROM Stages WHERE StageId=?", new String[]{String.valueOf(stageId)});

        try {
            if (!c.moveToFirst()) {
                return null;
            }

            stageName = c.getString(0);

            return stageName;
        } finally {
            c.close();
        }
    }

    /**
     * Reads every matching row, and the last row that builds a non-null address wins. A row that
     * throws clears the result, but a later good row sets it again. Example: rows A, B, C where B
     * throws returns C; rows A, B where B throws returns null. No matching row also returns null.
     */
    public static StageAddress getAddressForStage(Database db, long stageId){
        StageAddress address = null;

        Cursor c = db.rawQueryWithArgs("SELECT * FROM Address WHERE StageId=?", new String[]{String.valueOf(stageId)});

        try {
            if(c.moveToFirst()) {
                do {
                    try {
                        StageAddress tempAddy = (StageAddress) StageAddress.SCHEMA.fromCursor(c);
                        // A null result from fromCursor keeps the address from an earlier row.
                        if (tempAddy != null) {
                            address = tempAddy;
                        }
                    } catch (Exception ignored) {
                        // an unreadable row discards the address found so far
                        address = null;
                    }
                } while (c.moveToNext());
            } else {
                return null;
            }
        } finally {
            c.close();
        }
        return address;
    }

    public static List<Long> getStageIdsByEventType(Database db, long eventTypeId){
        // One stage id per matching event with no DISTINCT, so a stage repeats once for each event
        // of the type.
        Cursor c = db.rawQueryWithArgs("SELECT StageId FROM Events WHERE EventTypeId=?", new String[]{String.valueOf(eventTypeId)});
        return readIdList(c);
    }

    public static List<Long> getStageIdsInEventTypes(Database db, String inString){
        // inString is spliced in as a comma-separated id list; stage ids repeat once per matching
        // event.
        Cursor c = db.rawQuery("SELECT StageId FROM Events WHERE EventTypeId IN (" + inString + ")");
        return readIdList(c);
    }

    public static List<Long> getStageIdsForEventTypeList(Database db, String inString){
        Cursor c = db.rawQuery("SELECT StageId FROM Events WHERE EventTypeId IN (" + inString + ")");
        return readIdList(c);
    }

    public static List<Long> getStageIdsNotInEventTypes(Database db, String inString){
        Cursor c = db.rawQuery("SELECT StageId FROM Events WHERE EventTypeId NOT IN (" + inString + ")");
        return readIdList(c);
    }

    public static ArrayList<Long> getTicketIdsByScheduleDay(Database db, long scheduleDayId){
        // Ticket ids for the schedule day; an unknown day gives an empty list.
        Cursor c = db.rawQueryWithArgs("SELECT TicketId FROM Tickets WHERE ScheduleDayId=?", new String[]{String.valueOf(scheduleDayId)});
        return readIdList(c);
    }

    public static String getTicketUrl(Database db, long ticketId){
        String url = null;

        Cursor c = db.rawQueryWithArgs("SELECT TicketUrl fROM Tickets WHERE TicketId=?", new String[]{String.valueOf(ticketId)});

        try {
            // A ticket id with no row returns null.
            if (!c.moveToFirst()) {
                return null;
            }

            url = c.getString(0);

            return url;
        } finally {
            c.close();
        }

    }

    /**
     * Uses the active app database rather than one passed in. The Event linking type's value is
     * built into the SQL while the event id is bound. Each tag id is loaded through ModelCore: an
     * id whose load throws is logged and skipped, root tags are left out, and a tag equal to one
     * already collected is added once, keeping the mapping order.
     */
    public static List<Tag> getTagsForEvent(Long eventId) {
        List<Tag> tags = new ArrayList<>();

        Database db = DatabaseManager.getActiveAppDatabase();
        String query = "SELECT TagId FROM TagMappings WHERE LinkingType=" + TagMapping.LinkingType.Event.value +
                " AND LinkingId=?";

        ArrayList<Long> tagIds = readIdList(db.rawQueryWithArgs(query, new String[]{String.valueOf(eventId)}));
        ModelCore core = ModelCore.getInstance();
        for (Long id : tagIds) {
            Tag tag;
            try {
                tag = (Tag) core.getModel(Model.ModelType.TAG, id, true);
            } catch (Exception e) {
                Log.e(TAG, "Null Tag model returned from id " + id, e);
                continue;
            }
            if (!tags.contains(tag) && !tag.isRoot) {
                tags.add(tag);
            }
        }

        return tags;
    }

    /**
     * Reverse of getTagsForEvent: loads the events linked to the tag from the active app database
     * as models, adds each one only once, then sorts them. An event whose load throws is logged
     * and left out.
     */
    public static List<Event> getEventsForTag(Long tagId) {

        Database db = DatabaseManager.getActiveAppDatabase();

        String query = "SELECT LinkingId FROM TagMappings WHERE LinkingType=" + TagMapping.LinkingType.Event.value +
                " AND TagId=" + tagId;

        ArrayList<Long> eventIds = readIdList(db.rawQuery(query));
        ModelCore core = ModelCore.getInstance();
        List<Event> events = new ArrayList<>();
        for (Long id : eventIds) {
            Event event = null;
            try {
                event = (Event) core.getModel(Model.ModelType.EVENT, id, true);
                if (!events.contains(event)) {
                    events.add(event);
                }
            } catch (Exception e) {
                Log.e(TAG, "Null Event model from id " + id, e);
            }
        }

        // Sorts by start time, falling back to the title when start times are equal. Titles
        // compare case-insensitively with a leading "the " ignored, and null titles sort after
        // named ones. Example: at the same time "The Zoo" and "apple" compare as "zoo" against
        // "apple", so apple comes first.
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event event1, Event event2) {
                String title1 = event1.getEventTitle();
                String title2 = event2.getEventTitle();

                int compare;
                if (event1.getStartTime() == event2.getStartTime()) {
                    if (title1 == null && title2 == null) {
                        compare = 0;
                    }
                    else if (title1 == null) {
                        compare = 1;
                    }
                    else if (title2 == null) {
                        compare = -1;
                    }
                    else {
                        // The prefix check is case-insensitive, so "THE Band" is trimmed as well;
                        // the 4 characters removed are "the " including the space.
                        if (title1.toLowerCase().startsWith("the ")) {
                            title1 = title1.substring(4);
                        }
                        if (title2.toLowerCase().startsWith("the ")) {
                            title2 = title2.substring(4);
                        }
                        compare = title1.toLowerCase().compareTo(title2.toLowerCase());
                    }
                } else {
                    compare = (int) (event1.getStartTime() - event2.getStartTime());
                }

                return compare;
            }
        });

        return events;
    }

    /**
     * Weather rows oldest first by Epoch from the active app database; a null cursor yields an
     * empty list.
     */
    public static List<Weather> getWeathers() {
        List<Weather> result = new ArrayList<>();

        Database db = DatabaseManager.getActiveAppDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Weathers ORDER BY Epoch ASC");

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        result.add((Weather) Weather.schema.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

}
