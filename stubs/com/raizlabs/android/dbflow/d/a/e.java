/* Stand-in for DBFlow's ConditionGroup (DBFlow is not served): h() = clause(), a(condition) = and(condition). */
package com.raizlabs.android.dbflow.d.a;

import java.util.ArrayList;
import java.util.List;

public class e extends Condition {

    private final List<Condition> conditions = new ArrayList<>();

    private e() {
        super("");
    }

    public static e h() {
        return new e();
    }

    public e a(Condition condition) {
        conditions.add(condition);
        return this;
    }

    @Override
    public String getQuery() {
        StringBuilder sb = new StringBuilder();
        for (Condition c : conditions) {
            sb.append(sb.length() == 0 ? "" : " AND ").append('(').append(c.getQuery()).append(')');
        }
        return sb.toString();
    }

    @Override
    public String[] getArguments() {
        List<String> all = new ArrayList<>();
        for (Condition c : conditions) {
            for (String argument : c.getArguments()) {
                all.add(argument);
            }
        }
        return all.toArray(new String[0]);
    }
}
