/*
 * Builds read queries over RecordedRule: either one query per rule id with the results merged, or
 * a single query by rule type.
 */
package com.bridania.master.developer;

import com.raizlabs.android.dbflow.d.a.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class RecordedRuleQueries {

    public static List<RecordedRule> getRulesByIds(long[] ids) {
        List<RecordedRule> rules = new ArrayList<>();
        for (long id : ids) {
            List<RecordedRule> r = new o().a(RecordedRule.class)
                    .a(RecordedRuleColumns.ruleIdColumn.a((int) id))
                    .a(RecordedRuleColumns.idColumn)
                    .b();
            rules.addAll(r);
        }
        // The merged rows are re-sorted by recordId, highest first; getRulesByType does no such
        // sort. An empty ids array gives an empty list.
        Collections.sort(rules, new IdDescendingComparator());
        return rules;
    }

    public static List<RecordedRule> getRulesByType(final RecordedRule.RuleType type) {
        return new o().a(RecordedRule.class)
                .a(RecordedRuleColumns.typeColumn.a(type))
                .a(RecordedRuleColumns.idColumn)
                .b();
    }

    public static final class IdDescendingComparator implements Comparator {

        @Override
        public final int compare(final Object lhs, final Object rhs) {
            // Returns rhs minus lhs, so for recordIds 3 and 7 the result is 4 and the record with
            // 7 comes first.
            return (int) ((RecordedRule) rhs).recordId - (int) ((RecordedRule) lhs).recordId;
        }
    }
}
