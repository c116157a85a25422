/* Stand-in for DBFlow's DatabaseStatement (DBFlow is not served): a(i, long|String) binds, a(i) binds null. */
package com.raizlabs.android.dbflow.e.a;

import android.database.sqlite.SQLiteStatement;

public class f {

    private final SQLiteStatement statement;

    public f(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void a(int index, long value) {
        statement.bindLong(index, value);
    }

    public void a(int index, String value) {
        statement.bindString(index, value);
    }

    public void a(int index) {
        statement.bindNull(index);
    }
}
