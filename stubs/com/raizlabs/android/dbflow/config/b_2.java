/*
 * Stand-in for DBFlow's DatabaseDefinition (DBFlow is not served): one SQLite file; tables are created by the
 * model adapters' CREATE statements (see FlowManager).
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.e.a.g;

public final class b_2 extends SQLiteOpenHelper {

    b_2(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public g getWrapper() {
        return new g(getWritableDatabase());
    }
}
