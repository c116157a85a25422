/*
 * Stand-in for DBFlow's ModelAdapter (DBFlow is not served), with the obfuscated member names the project's
 * adapter overrides: a() model class, b() table name, c() insert SQL, d() CREATE SQL, e() new model,
 * a(statement, model) bind insert, a(values, model) bind content values, a(cursor, model) load from cursor,
 * a(model) primary-key condition, a(model, id) update autoincrement, a(model, db) exists.
 */
package com.raizlabs.android.dbflow.e;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.b_2;
import com.raizlabs.android.dbflow.d.a.e;
import com.raizlabs.android.dbflow.e.a.f;

public abstract class h {

    public h(b_2 database) {
    }

    public abstract Class<?> a();

    public abstract String b();

    public abstract String c();

    public abstract String d();

    public abstract g e();

    public abstract void a(f statement, g model);

    public abstract void a(ContentValues contentValues, g model);

    public abstract void a(Cursor cursor, g model);

    public abstract e a(g model);

    public abstract void a(g model, Number insertId);

    public abstract boolean a(g model, com.raizlabs.android.dbflow.e.a.g db);
}
