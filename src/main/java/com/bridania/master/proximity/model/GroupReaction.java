/*
 * Maintains the group_reaction link table between reactions and groups. Reaction.parseWithWindows
 * adds rows through link, and the configuration import empties the table through clearAll before
 * parsing reactions.
 */
package com.bridania.master.proximity.model;

import android.content.ContentValues;

import com.bridania.master.database.DatabaseManager;

public class GroupReaction {

    private static final String tag = GroupReaction.class.getSimpleName();

    static public int count = 0;

    public GroupReaction() {
        GroupReaction.count++;

        String msg = "Created new GroupReaction object. Total count = " + GroupReaction.count;
    }

    /**
     * Inserts a new row on every call without looking for an existing pair, so the same link can
     * be stored twice.
     */
    public static void link(long reactionId, long groupId) {
        ContentValues row = new ContentValues();
        row.put("group_id", groupId);
        row.put("reaction_id", reactionId);
        DatabaseManager.getProximityDatabase().insertRow("group_reaction", row);
    }

    public static String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + "group_reaction" +
                "(" +
                "id INTEGER PRIMARY KEY," +
                "group_id INTEGER," +
                "reaction_id INTEGER" +
                ")";
    }

    public static void clearAll() {
        DatabaseManager.getProximityDatabase().deleteRows("group_reaction", null);
    }
}
