/* Stand-in for DBFlow's Property<T> (DBFlow is not served): a(value) = eq(value), c() = the column name. */
package com.raizlabs.android.dbflow.d.a.a;

import com.raizlabs.android.dbflow.d.a.Condition;

public class d_2<T> {

    protected final String name;

    public d_2(Class<?> table, String name) {
        this.name = name;
    }

    public Condition a(T value) {
        return new Condition("`" + name + "`=?", value);
    }

    public String c() {
        return name;
    }
}
