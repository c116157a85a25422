/* Stand-in for DBFlow's Method (DBFlow is not served): k.a() = Method.count(). */
package com.raizlabs.android.dbflow.d.a;

public final class k {

    final String sql;

    private k(String sql) {
        this.sql = sql;
    }

    public static k a() {
        return new k("COUNT(*)");
    }
}
