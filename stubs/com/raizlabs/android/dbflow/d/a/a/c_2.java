/*
 * Stand-in for DBFlow's numeric column property (DBFlow is not served): a(int) and b(long) = eq,
 * c(long) = greaterThanOrEq, d(long) = lessThanOrEq; c() is the column name.
 */
package com.raizlabs.android.dbflow.d.a.a;

import com.raizlabs.android.dbflow.d.a.Condition;

public class c_2 extends d_2<Number> {

    public c_2(Class<?> table, String name) {
        super(table, name);
    }

    public Condition a(int value) {
        return new Condition("`" + name + "`=?", value);
    }

    public Condition b(long value) {
        return new Condition("`" + name + "`=?", value);
    }

    public Condition c(long value) {
        return new Condition("`" + name + "`>=?", value);
    }

    public Condition d(long value) {
        return new Condition("`" + name + "`<=?", value);
    }
}
