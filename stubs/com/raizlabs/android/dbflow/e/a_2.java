/*
 * Stand-in for DBFlow's BaseModel (DBFlow is not served); e.a_2 is the obfuscated name the code uses.
 * save() updates the row when the adapter finds it by primary key, else inserts it and hands the new row id
 * back to the model.
 */
package com.raizlabs.android.dbflow.e;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.d.a.Condition;
import com.raizlabs.android.dbflow.e.a.f;

public abstract class a_2 implements g {

    @Override
    public void save() {
        h adapter = FlowManager.getModelAdapter(getClass());
        com.raizlabs.android.dbflow.e.a.g wrapper = FlowManager.getDatabase().getWrapper();
        SQLiteDatabase db = wrapper.getDatabase();
        if (adapter.a(this, wrapper)) {
            ContentValues values = new ContentValues();
            adapter.a(values, this);
            Condition where = adapter.a(this);
            db.update(adapter.b(), values, where.getQuery(), where.getArguments());
        } else {
            SQLiteStatement statement = db.compileStatement(adapter.c());
            try {
                adapter.a(new f(statement), this);
                adapter.a(this, statement.executeInsert());
            } finally {
                statement.close();
            }
        }
    }
}
