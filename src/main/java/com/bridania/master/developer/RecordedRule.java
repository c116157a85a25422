/*
 * Record of a triggered rule: its rule id, name, type and timestamp, plus a recordId that the
 * model adapter fills from the table's id column.
 */
package com.bridania.master.developer;

import com.raizlabs.android.dbflow.e.a_2;

import java.text.SimpleDateFormat;

public class RecordedRule extends a_2 {

    long recordId;

    public long ruleId;

    public String ruleName;

    public RuleType ruleType;

    public long timestamp;

    public static enum RuleType {
        beacon("Beacon"),
        geo("Geofence"),
        garmevel("Garmevel"),
        unknown("null");

        private String label;

        RuleType(final String label) {
            this.label = label;
        }

        /**
         * Matches case-insensitively against the labels, not the constant names, so Geofence or
         * geofence gives geo. A null or unmatched label gives unknown.
         */
        public static RuleType fromLabel(final String label) {
            if (label != null) {
                RuleType[] allRuleTypes = RuleType.values();
                for (RuleType r : allRuleTypes) {
                    if (label.equalsIgnoreCase(r.label)) {
                        return r;
                    }
                }
            }
            return unknown;
        }
    }

    @Override
    public String toString() {
        // The long timestamp is handed to format, which treats a Number as epoch milliseconds.
        // ruleType prints as its constant name, such as geo.
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yy - HH:mm");
        return "Rule ID: " + ruleId + "\n" +
                "Rule Type: " + ruleType + "\n" +
                "Rule Name: " + ruleName + "\n" +
                "Time: " + fmt.format(timestamp);
    }

}
