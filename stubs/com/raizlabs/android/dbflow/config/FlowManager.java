/*
 * Stand-in for DBFlow's FlowManager (DBFlow is not served). a(config) = init(FlowConfig). It keeps one SQLite
 * database (b_2) and finds the model adapter of a model class by the name the project gives it,
 * <ModelClass>ModelAdapter (DBFlow's generated database holder, which registers adapters, is not in the tree);
 * the adapter's CREATE statement runs when it is first used.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.e.h;

import java.util.HashMap;
import java.util.Map;

public final class FlowManager {

    static final String DATABASE_NAME = "DBFlowDatabase.db";

    private static Context context;
    private static b_2 database;
    private static final Map<Class<?>, h> adapters = new HashMap<>();

    /** init(FlowConfig). */
    public static synchronized void a(d_2 config) {
        context = config.context;
        database = null;
        adapters.clear();
        if (config.openDatabasesOnInit) {
            getDatabase().getWritableDatabase();
        }
    }

    public static synchronized b_2 getDatabase() {
        if (context == null) {
            throw new IllegalStateException("FlowManager has not been initialized");
        }
        if (database == null) {
            database = new b_2(context, DATABASE_NAME);
        }
        return database;
    }

    public static synchronized h getModelAdapter(Class<?> modelClass) {
        h adapter = adapters.get(modelClass);
        if (adapter == null) {
            b_2 db = getDatabase();
            try {
                adapter = (h) Class.forName(modelClass.getName() + "ModelAdapter")
                        .getConstructor(b_2.class).newInstance(db);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No model adapter for " + modelClass.getName(), e);
            }
            db.getWritableDatabase().execSQL(adapter.d());
            adapters.put(modelClass, adapter);
        }
        return adapter;
    }
}
