/*
 * Static column descriptors for RecordedRule, each created from the class and a column name. The
 * names id, ruleId, name, type and timestamp match the table that RecordedRuleModelAdapter creates
 * and reads.
 */
package com.bridania.master.developer;

import com.raizlabs.android.dbflow.d.a.a.c_2;
import com.raizlabs.android.dbflow.d.a.a.d_2;
import com.raizlabs.android.dbflow.runtime.BaseContentProvider;

public final class RecordedRuleColumns {

    public static final BaseContentProvider.a_2 contentProvider = new BaseContentProvider.a_2() {};

    public static final c_2 idColumn = new c_2(RecordedRule.class, "id");

    public static final c_2 ruleIdColumn = new c_2(RecordedRule.class, "ruleId");

    public static final d_2<String> nameColumn = new d_2<>(RecordedRule.class, "name");

    public static final d_2<RecordedRule.RuleType> typeColumn = new d_2<>(RecordedRule.class, "type");

    public static final c_2 timestampColumn = new c_2(RecordedRule.class, "timestamp");
}
