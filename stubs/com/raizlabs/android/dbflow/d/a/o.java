/*
 * Stand-in for DBFlow's Select (DBFlow is not served), one builder for the whole chain the code writes:
 * a(Class) = from, a(condition) = where/and, a(property) = orderBy (newest row first, as the logs screen and
 * RecordedRuleQueries' comparator list them), b() = queryList, a(database) = count (with new o(k.a())).
 */
package com.raizlabs.android.dbflow.d.a;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.d.a.a.d_2;
import com.raizlabs.android.dbflow.e.h;

import java.util.ArrayList;
import java.util.List;

public class o {

    private final String columns;
    private Class<?> table;
    private final e where = e.h();
    private boolean hasWhere;
    private String orderBy;

    public o(k... methods) {
        columns = methods.length > 0 ? methods[0].sql : "*";
    }

    public o a(Class<?> table) {
        this.table = table;
        return this;
    }

    public o a(Condition condition) {
        where.a(condition);
        hasWhere = true;
        return this;
    }

    public o a(d_2<?> property) {
        orderBy = "`" + property.c() + "` DESC";
        return this;
    }

    private Cursor query(h adapter, SQLiteDatabase db) {
        String sql = "SELECT " + columns + " FROM " + adapter.b()
                + (hasWhere ? " WHERE " + where.getQuery() : "")
                + (orderBy != null ? " ORDER BY " + orderBy : "");
        return db.rawQuery(sql, where.getArguments());
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> b() {
        h adapter = FlowManager.getModelAdapter(table);
        List<T> list = new ArrayList<>();
        Cursor cursor = query(adapter, FlowManager.getDatabase().getReadableDatabase());
        try {
            while (cursor.moveToNext()) {
                com.raizlabs.android.dbflow.e.g model = adapter.e();
                adapter.a(cursor, model);
                list.add((T) model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public long a(com.raizlabs.android.dbflow.e.a.g database) {
        Cursor cursor = query(FlowManager.getModelAdapter(table), database.getDatabase());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }
}
