/*
 * Runs core data work through one lazily built singleton: importing a JSON stream, upserting rows,
 * and reading models through caches. update runs an ImportTask on the caller's thread. That task
 * walks a JSON object whose first member is an array of subpackages, picks a ModelReader for each
 * by name, and upserts its rows inside one transaction per subpackage. getModel can read through
 * the cache2 cache before asking the loader. loadAsync runs lookups on an eight-thread pool and
 * posts the follow-up to the thread that asked. The volatile updating flag makes an import that
 * starts while another is still marked as running return without reading its stream.
 */
package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.util.Log;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ModelRegistry;
import com.bridania.master.model.Weather;
import com.bridania.master.modelcore.cache.ModelCache;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.modelcore.cache2.CacheProvider;
import com.bridania.master.settings2.AppSettings;
import com.bridania.master.util.AppUtils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ModelCore {

    /**
     * Created by init, which getInstance calls when it finds no instance yet.
     */
    private static ModelCore instance;

    private static final String TAG = ModelCore.class.getSimpleName();

    private final ModelReader loader;
    private final ExecutorService executor;
    private volatile boolean updating = false;

    /**
     * Synchronized so that concurrent first calls cannot build two cores.
     */
    private static synchronized void init(final ModelReader _loader) {
        if (instance == null) {
            instance = new ModelCore(_loader);
        }
    }

    /**
     * Empties both the festival node map and the cache2 model cache; getModel and AsyncLoadTask
     * use these.
     */
    public static void clearCaches() {
        ModelCache.getCacheForFestival().clear();
        CacheProvider.getCache().clear();
    }

    /**
     * When no core exists it builds one with a ModelRegistry, so callers do not have to initialise
     * it first.
     */
    public static synchronized ModelCore getInstance() {
        if (instance == null) {
            Log.e(TAG, "Core somehow null, retry initialization");
            init(new ModelRegistry());
            if (instance == null) {
                throw new IllegalStateException("ModelCore not initialized");
            }
        }
        return instance;
    }

    private ModelCore(final ModelReader loader) {
        this.loader = loader;
        // The pool of eight threads is used only by loadAsync.
        executor = Executors.newFixedThreadPool(8);
    }

    /**
     * Blocks until the import finishes or aborts. If another import is still marked as running, it
     * returns at once and the stream is not read.
     */
    public final void update(InputStream data, Database db, boolean overwrite) {
        //  This is what splits up the main JSON blob into sub-JSON pieces and
        //  then inserts them into the database.
        (new ImportTask(loader, data, db, overwrite)).run();
    }

    /**
     * Helper method for inserting or updating rows in a Database, depending on whether or not a
     * row already exists. If a row with a value in idColumn equal to that in the ContentVales
     * already exists, update that row, else insert a new row.
     *
     * @param db Database database to perform upsert on
     * @param tableName String name of the table to perform upsert on
     * @param idColumn String name of the ID column of tableName
     * @param values ContentValues containing the values to upsert
     */
    public static void upsert(Database db, String tableName, String idColumn, ContentValues values) {

        // IsRemoved is honoured only for tables other than ImageOverlays, ColorOverlays and
        // Weathers. For example, {Id=5, IsRemoved=true} on another table deletes row 5 if it
        // exists and inserts nothing if it does not. For those three tables the flag counts as
        // false and the row is upserted.
        boolean isRemoved = !(tableName.equals("ImageOverlays") || tableName.equals("ColorOverlays") || tableName.equals("Weathers"))
                && values.containsKey("IsRemoved")
                ? values.getAsBoolean("IsRemoved") : false;

        final boolean shouldRemoveRow = isRemoved && isRemoved;

        // The flag is taken out of the values so it is never written as a column.
        values.remove("IsRemoved");

        long rowId = 0;
        try {
            // getAsLong returns null when the id key is missing, and unboxing that throws. The
            // error is logged and rowId stays 0, so the lookup then targets id 0.
            rowId = values.getAsLong(idColumn);
        } catch (Exception ex) {
            Log.e(TAG, tableName + " " + idColumn + " caused an error");
            ex.printStackTrace();
        }

        final String where = idColumn + "= ?";

        if (db.db.inTransaction()) {
            // Lets other threads reach the database during a long import transaction before this
            // row is checked.
            db.db.yieldIfContendedSafely();
        }

        boolean exists = false;
        // The id is a bound argument, while the table and column names are joined into the SQL
        // text.
        Cursor c = db.rawQueryWithArgs("SELECT " + idColumn + " FROM " + tableName + " WHERE " + where, new String[]{String.valueOf(rowId)});

        try{
            // A lookup that throws leaves exists false, so the row falls through to the insert
            // path.
            exists = c.moveToFirst();
        } catch (SQLiteException e) {
            // a failed lookup counts as no existing row
        } finally {
            c.close();
        }

        if(exists){
            if (shouldRemoveRow) {
                db.deleteRowsWithArgs(tableName, where, new String[]{String.valueOf(rowId)});
            } else {
                // The update condition puts the numeric rowId straight into the clause rather than
                // binding it.
                db.updateRows(tableName, values, idColumn + "=" + rowId);
            }
        }else{
            // A removal for a row that is not present is a no-op rather than an insert.
            if(!shouldRemoveRow){
                db.insertRow(tableName, values);
            }
        }

    }

    /**
     * With readThrough, a cache hit returns at once and a miss is loaded and then stored in the
     * cache. Without it, the cache is neither read nor written. A null from the loader is turned
     * into a NullPointerException naming the type and id.
     */
    public final Model getModel(final Model.ModelType type, final long id, final boolean readThrough) throws Exception {

        final com.bridania.master.modelcore.cache2.ModelCache cache;
        if (readThrough) {
            cache = CacheProvider.getCache();
            Model cached = cache.get(type, id);
            if (null != cached) {
                return cached;
            }
        } else {
            cache = null;
        }

        final Model loaded = loader.loadModel(type, id);
        if (null == loaded) {
            throw new NullPointerException("Null model returned from a loader for request: " + type + "@" + id);
        }

        if (readThrough) {
            cache.put(type, loaded);
        }

        return loaded;

    }

    /**
     * Returns at once; the lookup runs on the pool, and the detach step later runs on the calling
     * thread.
     */
    public final void loadAsync(final String uid, final ModelNode.ModelNodeLink callback) {
        executor.execute(new AsyncLoadTask(uid, callback));
    }

    final class AsyncLoadTask implements Runnable {

        public final String key;
        public final ModelNode.ModelNodeLink callback;
        public final Handler handler;

        public AsyncLoadTask(final String key, final ModelNode.ModelNodeLink callback) {
            this.key = key;
            this.callback = callback;
            // The no-argument Handler binds to the creating thread's Looper, so loadAsync must be
            // called from a thread that has one.
            this.handler = new Handler();
        }

        @Override
        public final void run() {

            final Map<String, SoftReference<ModelNode>> cache = ModelCache.getCacheForFestival();

            final SoftReference<ModelNode> nodeRef = cache.get(key);
            // The soft reference may already have been cleared by the garbage collector, which
            // counts the same as no entry.
            final ModelNode maybe = null == nodeRef ? null : nodeRef.get();
            final ModelNode node;
            if (null != maybe) {
                // A cached node is attached through the callback; otherwise the callback's parent
                // is used and cached under the key.
                node = callback.attachChild(maybe);
            } else {
                node = callback.getParent();
            }

            // Stored as a soft reference, so the entry can be reclaimed under memory pressure.
            cache.put(key, new SoftReference<>(node));

            // The detach runs on the Handler's thread, not the pool thread.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    callback.detachChild(node);
                }
            });

        }

    }

    private final class ImportTask implements Runnable {

        private final ModelReader loader;
        private final InputStream stream;
        private final Database database;
        private final boolean overwrite;

        public ImportTask(final ModelReader _loader, final InputStream _stream, final Database _database, boolean overwrite) {

            loader = _loader;
            stream = _stream;
            database = _database;
            this.overwrite = overwrite;

        }

        @Override
        public final void run() {
            // Makes a second import that starts while the flag is set return without touching the
            // database.
            if (updating) {
                return;
            }

            updating = true;

            // A null stream means the download failed, so the flag is cleared and nothing is
            // imported.
            if (stream == null) {
                Log.e(TAG, "Core data download failed. Update completed abnormally.");
                updating = false;
                return;
            }

            try {

                JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF8"));
                // Lenient mode lets the reader accept JSON that strict parsing would reject.
                reader.setLenient(true);

                try {
                    reader.beginObject();
                } catch (IOException e) {
                    Log.e(TAG, "Error in the JSON package");
                    updating = false;
                    return;
                }

                // The first member's name is not checked; only the kind of its value matters.
                reader.nextName();
                String peek = reader.peek().toString();

                // A string in place of the subpackage array ends the import early, without calling
                // onCoreDataImported.
                if(peek.equals("STRING")){
                    updating = false;
                    return;
                }

                reader.beginArray();

                // mapPinLoaded records whether MapPinTypes names were read, loadedMapPins holds
                // those names, and inMapPinPackage is true while members of a MapPins object are
                // being read.
                boolean mapPinLoaded= false;
                List<String> loadedMapPins = new ArrayList<>();
                boolean mapPinPackageSeen = false;
                boolean inMapPinPackage = false;

                while (reader.hasNext()) {

                    boolean shouldReadObject = false;

                    // inside the MapPins object the subpackages are not wrapped in their own objects
                    if (!inMapPinPackage) {
                        // Outside MapPins each array element is an object wrapping one subpackage.
                        // Inside MapPins, successive names belong to that same object.
                        reader.beginObject();
                        shouldReadObject = true;
                    }

                    String jsonName = reader.nextName();

                    // For an element {"MapPins": {"A": [...], "B": [...]}}, this enters the
                    // MapPins object and jsonName becomes "A"; "B" is read on the next pass
                    // without a new beginObject.
                    if (jsonName.equalsIgnoreCase("MapPins")) {
                        reader.beginObject();
                        jsonName = reader.nextName();
                        mapPinPackageSeen = true;
                        inMapPinPackage = true;

                        shouldReadObject = true;
                    }

                    JsonToken st = reader.peek();

                    /* Settings subpackage doesn't have its own loader class; parse it directly */
                    if (jsonName.equalsIgnoreCase("Settings") && st == JsonToken.BEGIN_OBJECT) {
                        AppSettings.parser.parseSettings(reader, database, overwrite);
                    } else {
                        // Map pin type names are read from the database once per import, before the
                        // first subpackage of the MapPins package is matched against them.
                        if (mapPinPackageSeen && !mapPinLoaded) {
                            String[] column = {"MapPinTypeName"};

                            Cursor mapPinTypes = database.queryRows("MapPinTypes", column, null, null, null);
                            try {
                                mapPinTypes.moveToFirst();

                                // Walks the rows by position until it reaches the count. If the
                                // table is empty mapPinLoaded stays false, so the query runs again
                                // for later subpackages.
                                while (mapPinTypes.getPosition() < mapPinTypes.getCount()) {
                                    int stringIdx = mapPinTypes.getColumnIndex("MapPinTypeName");
                                    String idx6 = mapPinTypes.getString(stringIdx);

                                    loadedMapPins.add(idx6);
                                    mapPinLoaded = true;

                                    mapPinTypes.moveToNext();
                                }
                            } finally {
                                mapPinTypes.close();
                            }
                        }

                        final ModelReader ld;

                        // Type names already listed in MapPinTypes are parsed with the POI reader;
                        // Parking inside MapPins keeps its own reader.
                        if(!loadedMapPins.contains(jsonName) || (inMapPinPackage && jsonName.equals(Parking.SCHEMA.getTableName()))) {
                            ld= loader.readerFor(jsonName);
                        } else {
                            ld= loader.readerFor(Model.ModelType.POI.name());
                        }

                        // An unknown subpackage is skipped. Its wrapper object is closed, or,
                        // inside MapPins, the package is closed if that was its last member. This
                        // repeats the tail logic below because continue bypasses it.
                        if (null == ld) {
                            Log.e(TAG, "Can't find loader for: " + jsonName + ". Skipping subpackage.");
                            reader.skipValue();
                            if (shouldReadObject && !inMapPinPackage) {
                                reader.endObject();
                            }
                            if (inMapPinPackage) {
                                String peekEnd = reader.peek().toString();
                                if (peekEnd.equalsIgnoreCase("END_OBJECT")) {
                                    reader.endObject();
                                    reader.endObject();
                                    loadedMapPins.clear();
                                    inMapPinPackage = false;
                                } else {
                                    mapPinPackageSeen = true;
                                }
                            }
                            continue;
                        }

                        // Special case: if we're loading weather, blow away the table
                        if (jsonName.equalsIgnoreCase("Weathers")) {
                            // Weathers rows are therefore fully replaced; upsert also ignores
                            // IsRemoved for this table.
                            Weather.dropTable(database);
                        }

                        reader.beginArray();
                        try {
                            // One transaction covers the whole subpackage. If readValues or upsert
                            // throws, it ends without being marked successful.
                            database.db.beginTransactionNonExclusive();

                            while (reader.hasNext()) {

                                if (ld == null || loader == null) {
                                    Log.e(TAG, "there is a null\n" + ld + "\n" + reader + "\n" + loader + "\n");
                                }
                                // Each call consumes one element of the subpackage array and
                                // returns its column values.
                                ContentValues c = ld.readValues(reader, loader, database);

                                ModelCore.upsert(database, ld.getTableName(), ld.getIdColumn(), c);
                            }

                            database.db.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                        reader.endArray();
                    }


                    if (inMapPinPackage) {
                        String peekEnd = reader.peek().toString();
                        // END_OBJECT here means the MapPins object has no more members. The two
                        // endObject calls close it and the array element that wrapped it, and the
                        // collected type names are cleared.
                        if (peekEnd.equalsIgnoreCase("END_OBJECT")) {
                            reader.endObject();
                            reader.endObject();
                            loadedMapPins.clear();
                            inMapPinPackage = false;
                        } else {
                            mapPinPackageSeen = true;
                        }
                    } else {
                        // Closes the object that wrapped this single subpackage.
                        reader.endObject();
                    }

                }

                String peekEnd = reader.peek().toString();

                // The loop stops when hasNext is false, so the array is closed here before the
                // outer object.
                if(peekEnd.equalsIgnoreCase("END_ARRAY")){
                    reader.endArray();
                }

                reader.endObject();
            } catch (Exception ex) {
                // Any parse or database error aborts the rest of the import, clears the flag and
                // skips the account notification.
                Log.e(TAG, "Core data processing failed. Update completed abnormally", ex);
                updating = false;
                return;
            } finally {
                // Runs on every exit from the try block, so the stream is closed after success and
                // after failure.
                AppUtils.closeQuietly((Closeable) stream);
            }

            if (!overwrite) {
                // Only imports that are not overwrites notify the account preferences.
                PrefsRegistry.getAccountPrefs().onCoreDataImported();
            }

            updating = false;
        }

    }

}
