/*
 * Imports a proximity configuration from the event's "configurations" object into the local
 * proximity database, one section at a time: rules, then groups, then reactions, then reaction
 * groups. A section absent from the JSON leaves its tables untouched. Each present section reuses
 * one model instance across its array. Each element is parsed into it and skipped if parsing fails
 * or its mode is unknown; otherwise DbEntity.saveSynced writes it, upserting only the synced
 * columns. Link tables are cleared first because the group and reaction parsers write link rows
 * while they parse.
 */
package com.bridania.master.proximity;

import android.util.Log;

import com.bridania.master.proximity.model.DbEntity;
import com.bridania.master.proximity.model.Group;
import com.bridania.master.proximity.model.GroupReaction;
import com.bridania.master.proximity.model.Reaction;
import com.bridania.master.proximity.model.ReactionsGroup;
import com.bridania.master.proximity.model.Rule;
import com.bridania.master.proximity.model.RuleGroup;
import com.bridania.master.proximity.model.TimeWindow;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProximityConfigParser {

    private static final String tag = ProximityConfigParser.class.getSimpleName();

    public static void parseConfigurations(JSONObject event) {
        JSONObject data = event.optJSONObject("configurations");

        // Without a configurations object nothing is deleted or saved; the call only logs.
        if (data == null) {
            Log.e(tag, "Error Parsing Proximity");
            return;
        }

        JSONArray rules = data.optJSONArray("rules");
        JSONArray groups = data.optJSONArray("groups");
        JSONArray reactions = data.optJSONArray("reactions");
        JSONArray groupsReactions = data.optJSONArray("reactions_groups");

        // delete the link rows of each section being imported before import
        if (groups != null) RuleGroup.deleteAll();
        // This must run before the sections below. Group.parseGroup writes rule_group rows and
        // Reaction.parseWithWindows writes group_reaction rows while parsing, so clearing
        // afterwards would wipe the links just imported.
        if (reactions != null) GroupReaction.clearAll();

        // rules
        if (rules != null) {
            Rule rule = new Rule();
            Rule.delete(rule);
            for (int i = 0; i < rules.length(); i++) {
                rule = Rule.fromJson(rule, rules.optJSONObject(i));
                if (rule == null) {
                    continue; // failed to parse
                }
                if (!Rule.isValid(rule)) {
                    continue; // invalid
                }
                if (rule.type == Rule.RuleType.unknown || rule.mode == Rule.RuleMode.unknown) {
                    continue; // empty or wrong
                }
                DbEntity.saveSynced(rule); // save
            }
        }

        // groups
        if (groups != null) {
            Group group = new Group();
            // Group declares no delete of its own, so this is DbEntity.delete, which removes every
            // row of the groups table. Groups missing from the import are therefore gone, and an
            // imported group marked isRemoved finds no row and is simply not inserted.
            Group.delete(group);
            for (int i = 0; i < groups.length(); i++) {
                // Reusing the instance is fine for saving because parseGroup overwrites every
                // field that toSyncValues writes.
                group = Group.parseGroup(group, groups.optJSONObject(i));
                if (group == null) {
                    continue; // failed to parse
                }
                if (group.mode == Group.GroupMode.unknown) {
                    continue; // empty or wrong
                }
                DbEntity.saveSynced(group); // save
            }
        }

        // reactions
        if (reactions != null) {
            TimeWindow timeWindow = new TimeWindow();
            Reaction reaction = new Reaction();
            // Empties the reactions table the same way before the reactions are re-inserted.
            Reaction.delete(reaction);
            for (int i = 0; i < reactions.length(); i++) {
                reaction = Reaction.parseWithWindows(reaction, timeWindow, reactions.optJSONObject(i));
                if (reaction == null) {
                    continue; // failed to parse
                }
                if (reaction.mode == Reaction.ReactionMode.unknown) {
                    continue; // empty or wrong
                }
                DbEntity.saveSynced(reaction); // save
            }
        }

        // groups of reactions
        if (groupsReactions != null) {
            // Nothing is cleared for this section, so existing rows are only changed by the
            // id-based upsert in saveSynced.
            ReactionsGroup groupReaction = new ReactionsGroup();
            for (int i = 0; i < groupsReactions.length(); i++) {
                groupReaction = ReactionsGroup.fromJson(groupReaction, groupsReactions.optJSONObject(i));
                if (groupReaction == null) {
                    continue; // failed to parse
                }
                DbEntity.saveSynced(groupReaction); // save
            }
        }
    }
}
