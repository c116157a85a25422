/*
 * Maintains the rule_group table, which links rule ids to group ids. Static helpers create the
 * table, add one link and clear all links.
 */
package com.bridania.master.proximity.model;

import android.content.ContentValues;

import com.bridania.master.database.DatabaseManager;

/**
 * Link table between rules and their groups.
 */
public class RuleGroup {
	
	private static final String TAG = RuleGroup.class.getSimpleName();

    public static int instanceCount;
    
    /**
     * The table has no uniqueness constraint, so calling this twice for the same pair stores two
     * rows. The id column is left for SQLite to assign.
     */
    public static void addRuleToGroup(long groupId, long ruleId) {
        ContentValues values = new ContentValues();
        values.put("rule_id", ruleId);
        values.put("group_id", groupId);

        DatabaseManager.getProximityDatabase().insertRow("rule_group", values);
    }

    public static String createTableSql() {
        StringBuilder ruleGroupSql = new StringBuilder();

        ruleGroupSql.append("CREATE TABLE IF NOT EXISTS ").append("rule_group").append("(");
        ruleGroupSql.append("id INTEGER PRIMARY KEY,");
        ruleGroupSql.append("rule_id INTEGER,");
        ruleGroupSql.append("group_id INTEGER");
        ruleGroupSql.append(")");

        return ruleGroupSql.toString();
    }

    public RuleGroup() {
    	instanceCount++;
    }

    public static void deleteAll() {
        DatabaseManager.getProximityDatabase().deleteRows("rule_group", null);
    }
}
