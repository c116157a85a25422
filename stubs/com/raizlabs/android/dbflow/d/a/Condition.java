/*
 * Stand-in for DBFlow's Condition (DBFlow is not served; the code never names this type): one SQL condition
 * with its values as parameters.
 */
package com.raizlabs.android.dbflow.d.a;

import java.util.ArrayList;
import java.util.List;

public class Condition {

    private final String query;
    private final List<String> arguments = new ArrayList<>();

    public Condition(String query, Object... values) {
        this.query = query;
        for (Object value : values) {
            arguments.add(value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value));
        }
    }

    public String getQuery() {
        return query;
    }

    public String[] getArguments() {
        return arguments.toArray(new String[0]);
    }
}
