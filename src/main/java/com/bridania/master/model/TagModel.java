/*
 * Persists tags as rows of the "UrbanAirshipTag" table, each holding an id, a name and a
 * registration flag. An instance writes itself through save, which upserts on TagId, and the
 * static queries turn rows back into instances through the nested reader. Only the registered
 * rows, sorted by name, are exposed as a list or as a JSON array of names. The nested reader also
 * supplies the table schema, the id column and the row mapping used when core data is imported.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

public final class TagModel extends Model {

    public long tagId;
    public String name;
    public boolean isRegistered;

    private boolean enabled = false;

    /**
     * Shared reader that readList uses to turn each cursor row into a TagModel.
     */
    public static final ModelReader LOADER = new TagLoader();

    public TagModel() {

    }

    /**
     * tagId is left at its default of 0 here, so a save before an id is assigned targets the row
     * whose TagId is 0.
     */
    public TagModel(String tagName, boolean isRegistered) {
        this.name = tagName;
        this.isRegistered = isRegistered;
    }

    @Override
    public long getItemId() {
        return tagId;
    }

    /**
     * Every call writes straight to the database, so changing the flag costs one full upsert.
     */
    public void setRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered;
        save();
    }

    public void save() {
        // makes sure the model core has been initialized
        ModelCore.getInstance();
        // Obtained only after the core exists, because getInstance can build it on demand.
        Database db = DatabaseManager.getGlobalDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put("TagId", tagId);
        initialValues.put("Name", name);
        initialValues.put("IsRegistered", isRegistered);

        // upsert looks for a row with this TagId and updates it if found, otherwise inserts. The
        // values carry no IsRemoved key, so this path never deletes.
        ModelCore.upsert(db, "UrbanAirshipTag", "TagId", initialValues);
    }

    public static void deleteAll() {
        DatabaseManager.getGlobalDatabase().deleteRows("UrbanAirshipTag", null);
    }

    public static List<TagModel> getAll() {
        Cursor cursor = DatabaseManager.getGlobalDatabase().rawQuery("SELECT * FROM UrbanAirshipTag ORDER BY Name");
        return readList(cursor);
    }

    public static List<TagModel> getRegisteredTags() {
        Database db = DatabaseManager.getGlobalDatabase();

        // ContentValues stores a boolean as the integer 1 or 0, so the selection argument "1"
        // matches tags saved with isRegistered true.
        Cursor cursor = db.queryRowsWithLimit("UrbanAirshipTag", null, "IsRegistered= ?", new String[]{"1"}, "Name", null);

        return readList(cursor);

    }

    /**
     * Returns an empty list for a null cursor or one with no rows, and closes any non-null cursor
     * even if reading a row throws.
     */
    private static List<TagModel> readList(Cursor cursor) {

        List<TagModel> tags = new ArrayList<>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        tags.add((TagModel) LOADER.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return tags;
    }

    /**
     * Names keep the name order of getRegisteredTags; with no registered tags the result is an
     * empty JSON array.
     */
    public static JSONArray getRegisteredNames() {
        JSONArray tags = new JSONArray();

        List<TagModel> tagList = TagModel.getRegisteredTags();

        for (TagModel tag : tagList) {
            tags.put(tag.name);
        }

        return tags;
    }

    /**
     * Returns the same list getRegisteredTags builds, with no further filtering.
     */
    public static List getRegisteredList() {
        List<TagModel> tags = TagModel.getRegisteredTags();

        return tags;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.URBAN_AIRSHIP_TAG;
    }

    /**
     * The import code calls upsert with getTableName() as the table and getIdColumn() as the id
     * column. For tags that gives table "UrbanAirshipTag" and id column "TagId".
     */
    private static final class TagLoader extends ModelReader {

        protected TagLoader() {
            // empty constructor
        }

        @Override
        public String getIdColumn() {
            return "TagId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.URBAN_AIRSHIP_TAG;
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("UrbanAirshipTag");
        }

        @Override
        public String getCreateTableSql() {
            // Declaring TagId as INTEGER PRIMARY KEY makes it SQLite's rowid, so two rows cannot
            // share an id.
            return "CREATE TABLE IF NOT EXISTS " + "UrbanAirshipTag" + "(" + "TagId INTEGER PRIMARY KEY," + "Name TEXT," + "IsRegistered INTEGER" + ")";
        }

        @Override
        public String getTableName() {
            return "UrbanAirshipTag";
        }

        @Override
        public Model fromCursor(Cursor cursor) {
            final TagModel model = new TagModel();

            // Each field is read by column name, so the order of columns in the table does not
            // matter here.
            model.tagId = getLong(cursor, "TagId");
            model.name = getString(cursor, "Name");
            model.isRegistered = getBoolean(cursor, "IsRegistered");

            return model;
        }
    }

}
