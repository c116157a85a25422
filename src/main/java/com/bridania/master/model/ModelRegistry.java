/*
 * Central lookup from model types and table names to their schema readers, built once in the
 * constructor from a fixed list of schemas. readerFor resolves a name to a schema, and loadModel
 * fetches one row by id by choosing the database, running a parameterised query and handing the
 * row to that schema's fromCursor. Every other inherited method describes a single table, which
 * the registry is not, so each of them throws UnsupportedOperationException.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.bridania.master.config.GlobalPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.database.globalconfig.AppConfiguration;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ModelRegistry extends ModelReader {

    private static final String TAG = ModelRegistry.class.getSimpleName();

    /**
     * One reader per model type; filled in the constructor and only read afterwards, by loadModel.
     */
    private final Map<Model.ModelType, ModelReader> modelsByType;
    /**
     * Keyed by the JSON subpackage names each schema returns from getColumnNames (e.g. "News" or
     * "MapPinItems"). readerFor looks up this map.
     */
    private final Map<String, ModelReader> modelsByTableName;

    public ModelRegistry() {
        // A schema left out of this array cannot be found by readerFor or loadModel, so each new
        // model type must be added here.
        final ModelReader[] schemas = new ModelReader[]{
                Artist.TABLE,
                Event.TABLE,
                EventArtist.TABLE,
                EventType.schema,
                Faq.SCHEMA,
                FaqCategory.SCHEMA,
                FeaturedNews.TABLE,
                FeaturedEvent.TABLE,
                Feed.SCHEMA,
                Filter.SCHEMA,
                ColorOverlay.SCHEMA,
                ImageOverlay.SCHEMA,
                FoodType.SCHEMA,
                MapPinCategory.table,
                MapPinItem.table,
                MapPinSubType.table,
                MapPinItemType.table,
                MapPinType.table,
                MenuItem.SCHEMA,
                News.SCHEMA,
                Parking.SCHEMA,
                ParkingType.SCHEMA,
                Partner.SCHEMA,
                POI.SCHEMA,
                RadioHistory.TABLE,
                ScheduleDay.TABLE,
                Sponsor.TABLE,
                Stage.SCHEMA,
                StageAddress.SCHEMA,
                SubType.SCHEMA,
                Tickets.SCHEMA,
                TimelinePost.schema,
                TimelineFriend.schema,
                TimelineLocation.schema,
                VendorFoodType.schema,
                VendorReview.schema,
                EventBriteTicket.schema,
                MapPinAddress.SCHEMA,
                Weather.schema,
                AppConfiguration.TABLE,
                MapConfiguration.TABLE,
                Tag.SCHEMA,
                TagMapping.SCHEMA,
        };

        modelsByType = new HashMap<>();
        modelsByTableName = new HashMap<>();

        final int numSchemas = schemas.length;

        // Each schema is keyed by its model type and by every name from its getColumnNames, e.g.
        // MenuItem.SCHEMA under MENU_ITEM and "MenuItems". HashMap.put replaces earlier entries,
        // so if two schemas share a type or a name, the later one in the array wins.
        for(int i = 0; i < numSchemas; i++) {
            ModelReader modelReader = schemas[i];
            modelsByType.put(modelReader.getModelType(), modelReader);
            for(String columnName : modelReader.getColumnNames()) {
                modelsByTableName.put(columnName, modelReader);
            }
        }
    }

    @Override
    public final String getTableName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Model.ModelType getModelType() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final ModelReader readerFor(String table) {
        // HashMap.get returns null for a name no schema listed, so callers must check the result.
        return modelsByTableName.get(table);
    }

    @Override
    public final Collection<String> getColumnNames() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getIdColumn() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getCreateTableSql() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Model loadModel(Model.ModelType modelType, long id) {
        // modelType must be registered: for an unknown type this is null and building the query on
        // the next line throws NullPointerException.
        ModelReader modelReader = modelsByType.get(modelType);
        // For News this builds "SELECT * FROM News WHERE NewsId= ?". The id goes in as a bound
        // argument.
        String query = "SELECT * FROM " + modelReader.getTableName() + " WHERE " + modelReader.getIdColumn() + "= ?";
        Cursor c;

        // News and feed rows come from the global database only in fest promoter mode with the
        // account's auto-timezone flag set, as DatabaseQueries picks their ids. Every other case
        // reads the active app database.
        if ((modelType == Model.ModelType.NEWS || modelType == Model.ModelType.FEED) &&
                    PrefsRegistry.getConfig().getAppMode() == GlobalPrefs.AppMode.FEST_PROMOTER &&
                    PrefsRegistry.getAccountPrefs().isAutoTimezone()){
            // The id is bound as its decimal string, e.g. 42 becomes "42".
            c = DatabaseManager.getGlobalDatabase().rawQueryWithArgs(query, new String[]{String.valueOf(id)});
        } else {
            c = DatabaseManager.getActiveAppDatabase().rawQueryWithArgs(query, new String[]{String.valueOf(id)});
        }

        try {
            // A count other than one is only logged; loading still continues.
            if(c.getCount() != 1) {
                Log.e(TAG, "Result set not of size 1");
                Log.e(TAG, "ModelType: " + modelType);
                Log.e(TAG, "Id: " + id);
            }

            // With zero rows moveToFirst fails and null is returned; with several rows only the
            // first is turned into a model.
            if(!c.moveToFirst()) {
                return null;
            }

            return modelReader.fromCursor(c);

        } finally {
            // Runs on every path, including both returns and an exception from fromCursor, so the
            // cursor is always closed.
            c.close();
        }
    }

    @Override
    public final Model fromCursor(Cursor cursor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final ContentValues readValues(com.google.gson.stream.JsonReader jReader, ModelReader extraData, Database db) throws IOException {
        throw new UnsupportedOperationException();
    }
}
