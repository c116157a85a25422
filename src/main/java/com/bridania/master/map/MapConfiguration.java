/*
 * Holds one map configuration record and moves it between three forms: an Android Parcel, a SQLite
 * row read and written through the nested MapConfigurationTable, and the values callers read
 * through its getters. Each record carries base values (bounds, zoom, KML URLs, version) plus a
 * parallel set of update values; hasUpdatePath() is the switch most getters use to choose between
 * the two sets. The update set is changed in memory, written back with saveUpdate(), re-read with
 * loadUpdate(), and reset for every row of the configured app by clearUpdateCache(). MapTier maps
 * the numeric typeKey to a named tier, and queryAll() uses it to filter rows.
 */
package com.bridania.master.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;
import com.bridania.master.util.LocaleUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Extends Model so the shared model code can treat a configuration like other records; getItemId()
 * exposes configId and getModelType() reports MAP_CONFIGURATION.
 */
public class MapConfiguration extends Model implements Parcelable {

    private static final String TAG = MapConfiguration.class.getSimpleName();

    /**
     * Single shared table reader; its query and update methods are synchronized, so all callers
     * going through TABLE are serialized on this one instance.
     */
    public static final MapConfigurationTable TABLE = new MapConfigurationTable();

    /**
     * Parcelable factory; createFromParcel delegates to the private Parcel constructor, which must
     * read fields in the exact order writeToParcel writes them.
     */
    public static final Parcelable.Creator<MapConfiguration> CREATOR = new Parcelable.Creator<MapConfiguration>() {
        @Override
        public MapConfiguration createFromParcel(Parcel in) {
            return new MapConfiguration(in);
        }

        @Override
        public MapConfiguration[] newArray(int size) {
            return new MapConfiguration[size];
        }
    };

    /**
     * Row primary key (the Id column), narrowed to int when read from the cursor.
     */
    private int configId;

    public int appId;

    private String displayName;
    private String displayNameEs;
    private String displayNameDe;
    private String displayNameFr;
    private String displayNameZh;
    private String displayNamePt;

    /**
     * Numeric tier value, resolved to a MapTier by MapTier.fromValue; it is also part of the key
     * used by saveUpdate() and loadUpdate().
     */
    public long typeKey;
    /**
     * Folder name used in getBasePath() when there is no update path, and the file name deleted
     * from the cache by clearUpdateCache().
     */
    public String localKey;
    public String updateKey;
    private long sortOrder;
    public boolean pinGroupingEnabled;
    public boolean showStageScheduled;
    public double swLat;
    public double swLon;
    public double neLat;
    public double neLon;

    /**
     * Base version; getVersionNumber() returns it only while updateVersionNumber is 0.
     */
    private long versionNumber;
    private long initialZoom;
    private long minZoom;
    private long maxZoom;

    /**
     * Update version; 0 means no update version is set, and clearUpdateCache() copies
     * versionNumber into it.
     */
    public long updateVersionNumber;

    public long updateZoom;
    /**
     * When non-null and non-empty, this path replaces the maps/appId/localKey base path and makes
     * the getters use the update bounds, zoom and KML URLs.
     */
    public String updatePath;
    public double updateSwLat;
    public double updateSwLon;
    public double updateNeLat;
    public double updateNeLon;
    public String updateKmlUrls;
    public long mapPinCategoryId;
    public long eventTypeId;
    public String saveKey;
    private String kmlUrls;

    /**
     * Reads fields in the same order and with the same types that writeToParcel writes them;
     * adding, removing or reordering a field in one method without the other shifts every later
     * value.
     */
    private MapConfiguration(Parcel in){
        configId = in.readInt();
        appId = in.readInt();
        displayName = in.readString();
        displayNameEs = in.readString();
        displayNameDe = in.readString();
        displayNameFr = in.readString();
        displayNameZh = in.readString();
        displayNamePt = in.readString();
        typeKey = in.readLong();
        localKey = in.readString();
        updateKey = in.readString();
        sortOrder = in.readLong();
        // Booleans travel as ints: 1 for true, 0 for false, and any non-zero value reads back as
        // true.
        pinGroupingEnabled = in.readInt() != 0;
        showStageScheduled = in.readInt() != 0;
        swLat = in.readDouble();
        swLon = in.readDouble();
        neLat = in.readDouble();
        neLon = in.readDouble();
        versionNumber = in.readLong();
        initialZoom = in.readLong();
        minZoom = in.readLong();
        maxZoom = in.readLong();
        updateVersionNumber = in.readLong();
        updateZoom = in.readLong();
        updatePath = in.readString();
        updateSwLat = in.readDouble();
        updateSwLon = in.readDouble();
        updateNeLat = in.readDouble();
        updateNeLon = in.readDouble();
        updateKmlUrls = in.readString();
        mapPinCategoryId = in.readLong();
        eventTypeId = in.readLong();
        saveKey = in.readString();
        kmlUrls = in.readString();
    }

    /**
     * Leaves every field at its Java default; readRow fills the fields straight from the cursor
     * after creating an instance with it.
     */
    public MapConfiguration() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(configId);
        dest.writeInt(appId);
        dest.writeString(displayName);
        dest.writeString(displayNameEs);
        dest.writeString(displayNameDe);
        dest.writeString(displayNameFr);
        dest.writeString(displayNameZh);
        dest.writeString(displayNamePt);
        dest.writeLong(typeKey);
        dest.writeString(localKey);
        dest.writeString(updateKey);
        dest.writeLong(sortOrder);
        dest.writeInt(pinGroupingEnabled ? 1 : 0);
        dest.writeInt(showStageScheduled ? 1 : 0);
        dest.writeDouble(swLat);
        dest.writeDouble(swLon);
        dest.writeDouble(neLat);
        dest.writeDouble(neLon);
        dest.writeLong(versionNumber);
        dest.writeLong(initialZoom);
        dest.writeLong(minZoom);
        dest.writeLong(maxZoom);
        dest.writeLong(updateVersionNumber);
        dest.writeLong(updateZoom);
        dest.writeString(updatePath);
        dest.writeDouble(updateSwLat);
        dest.writeDouble(updateSwLon);
        dest.writeDouble(updateNeLat);
        dest.writeDouble(updateNeLon);
        dest.writeString(updateKmlUrls);
        dest.writeLong(mapPinCategoryId);
        dest.writeLong(eventTypeId);
        dest.writeString(saveKey);
        dest.writeString(kmlUrls);
    }

    /**
     * Starts from the default displayName and replaces it only when the detected language is
     * Spanish, German, French, Chinese or Portuguese and the account prefs report a localized
     * package; in those branches, except Chinese, the matching field is returned as it is, even
     * when it holds null or an empty string.
     */
    public final String getLocalizedDisplayName() {
        String name = displayName;
        if(LocaleUtils.detectLanguage() == LocaleUtils.Iso3Language.SPANISH && PrefsRegistry.getAccountPrefs().isLocalizedPackage()) {
            name = displayNameEs;
        } else if(LocaleUtils.detectLanguage() == LocaleUtils.Iso3Language.GERMAN && PrefsRegistry.getAccountPrefs().isLocalizedPackage()) {
            name = displayNameDe;
        } else if(LocaleUtils.detectLanguage() == LocaleUtils.Iso3Language.FRENCH && PrefsRegistry.getAccountPrefs().isLocalizedPackage()) {
            name = displayNameFr;
        } else if(LocaleUtils.detectLanguage() == LocaleUtils.Iso3Language.CHINESE && PrefsRegistry.getAccountPrefs().isLocalizedPackage()) {
            // Chinese is the one language with a fallback: a non-empty displayNameZh wins;
            // otherwise a default name containing "Friend" becomes the map_tutorial_your_friend
            // resource string and any other name becomes map_title.
            if (displayNameZh != null && !displayNameZh.isEmpty()) {
                name = displayNameZh;
            } else if (name.contains("Friend")) {
                name = PrefsRegistry.getAccountPrefs().getResString(R.string.map_tutorial_your_friend);
            } else {
                name = PrefsRegistry.getAccountPrefs().getResString(R.string.map_title);
            }
        } else if(LocaleUtils.detectLanguage() == LocaleUtils.Iso3Language.PORTUGUESE && PrefsRegistry.getAccountPrefs().isLocalizedPackage()) {
            name = displayNamePt;
        }
        return name;
    }

    /**
     * Picks updateZoom whenever an update path is present, otherwise initialZoom; the choice
     * depends on the path, not on the update version.
     */
    public final long getZoom() {
        return hasUpdatePath() ? updateZoom : initialZoom;
    }

    /**
     * Example: versionNumber 3 with updateVersionNumber 0 returns 3; with updateVersionNumber 5 it
     * returns 5.
     */
    public final long getVersionNumber() {
        return updateVersionNumber == 0 ? versionNumber : updateVersionNumber;
    }

    /**
     * Follows the same rule as getZoom(): the update KML URL string when an update path is set,
     * otherwise the base kmlUrls string.
     */
    public final String getKmlUrls() {
        return hasUpdatePath() ? updateKmlUrls : kmlUrls;
    }

    @Override
    public final long getItemId() {
        return configId;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.MAP_CONFIGURATION;
    }

    /**
     * Without an update path the result is relative; for example appId 7 and localKey "park" give
     * maps/7/park with a slash separator.
     */
    public final String getBasePath() {
        if (hasUpdatePath()) {
            return updatePath;
        }
        return "maps" + File.separator + appId + File.separator + localKey;
    }

    /**
     * Comparing against "" with equalsIgnoreCase is a plain emptiness test, so only a non-null,
     * non-empty path counts.
     */
    public final boolean hasUpdatePath() {
        return updatePath != null && !"".equalsIgnoreCase(updatePath);
    }

    /**
     * Returns the midpoint of the chosen bounding box by averaging corners; for example south-west
     * (10, 20) and north-east (12, 24) give a center of (11, 22).
     */
    public final LatLng getCenter() {
        if (hasUpdatePath()) {
            return new LatLng((updateSwLat + updateNeLat) / 2.0, (updateSwLon + updateNeLon) / 2.0);
        }
        return new LatLng((swLat + neLat) / 2.0, (swLon + neLon) / 2.0);
    }

    /**
     * Appends ground_overlay/ground_overlay.png to getBasePath(), so it follows the update path
     * whenever one is set; with the example above it gives
     * maps/7/park/ground_overlay/ground_overlay.png.
     */
    public final String getGroundOverlayPath() {
        return getBasePath() + File.separator + "ground_overlay" + File.separator + "ground_overlay.png";
    }

    /**
     * Changes the in-memory update bounds only; nothing reaches the database until saveUpdate() is
     * called.
     */
    public final void setUpdateBounds(double swLat, double swLon, double neLat, double neLon) {
        updateSwLat = swLat;
        updateSwLon = swLon;
        updateNeLat = neLat;
        updateNeLon = neLon;
    }

    /**
     * Writes only the update columns, leaving the base columns and display names of the row as
     * they are.
     */
    public final void saveUpdate() {
        ContentValues cv = new ContentValues();
        cv.put(MapConfigurationTable.UPDATE_VERSION_NUMBER_KEY, updateVersionNumber);
        cv.put(MapConfigurationTable.UPDATE_PATH_KEY, updatePath);
        // Coordinates are stored as strings to match the TEXT columns; readRow parses them back
        // with Double.valueOf.
        cv.put(MapConfigurationTable.UPDATE_SW_LAT_KEY, String.valueOf(updateSwLat));
        cv.put(MapConfigurationTable.UPDATE_SW_LON_KEY, String.valueOf(updateSwLon));
        cv.put(MapConfigurationTable.UPDATE_NE_LAT_KEY, String.valueOf(updateNeLat));
        cv.put(MapConfigurationTable.UPDATE_NE_LON_KEY, String.valueOf(updateNeLon));
        cv.put(MapConfigurationTable.UPDATE_KML_URLS_KEY, updateKmlUrls);
        cv.put(MapConfigurationTable.UPDATE_ZOOM_KEY, updateZoom);

        // The row is matched on app id, type key and id together, so a record whose typeKey
        // differs from the stored row updates nothing.
        TABLE.updateRow(appId, typeKey, configId, cv);
    }

    /**
     * Reloads the eight update fields from the stored row matching this record's app id, type key
     * and id; all base fields keep their current in-memory values.
     */
    public final void loadUpdate() {
        MapConfiguration mapConfiguration = TABLE.queryByAppTypeAndId(appId, typeKey, configId);

        updateVersionNumber = mapConfiguration.updateVersionNumber;
        updatePath = mapConfiguration.updatePath;
        updateZoom = mapConfiguration.updateZoom;
        updateSwLat = mapConfiguration.updateSwLat;
        updateSwLon = mapConfiguration.updateSwLon;
        updateNeLat = mapConfiguration.updateNeLat;
        updateNeLon = mapConfiguration.updateNeLon;
        updateKmlUrls = mapConfiguration.updateKmlUrls;
    }

    /**
     * For every configuration returned by queryAll(), resets the update fields, saves them, and
     * deletes the matching cached file; rows skipped by queryAll()'s tier filter are not reset.
     */
    public static void clearUpdateCache(Context ctx) {
        Collection<MapConfiguration> maps = MapConfiguration.TABLE.queryAll();

        for (MapConfiguration mapConfiguration : maps) {
            // Copying the base version in makes getVersionNumber() return versionNumber even
            // though updateVersionNumber is then non-zero.
            mapConfiguration.updateVersionNumber = mapConfiguration.versionNumber;
            // An empty path makes hasUpdatePath() false, so zoom, bounds, KML URLs and base path
            // fall back to the base values.
            mapConfiguration.updatePath = "";
            mapConfiguration.updateZoom = 0L;
            mapConfiguration.updateSwLat = 0.0d;
            mapConfiguration.updateSwLon = 0.0d;
            mapConfiguration.updateNeLat = 0.0d;
            mapConfiguration.updateNeLon = 0.0d;
            mapConfiguration.updateKmlUrls = "";
            mapConfiguration.saveUpdate();
            try {
                // The cache path uses the app id from the global config, not this record's appId,
                // and ends in basic/localKey under the context cache directory.
                File f = new File(ctx.getCacheDir() + File.separator + "maps" + File.separator + PrefsRegistry.getConfig().getAppId() + File.separator + "basic" + File.separator + mapConfiguration.localKey);

                if (f.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }

            } catch (Exception ignored) {
                // A failure while deleting one cache file is printed and the loop continues with
                // the next configuration, whose update columns are still reset.
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Maps the MapConfiguration SQLite table to model objects: it supplies the table name, id
     * column and create statement to ModelReader and runs the app-scoped queries used above.
     */
    public static final class MapConfigurationTable extends ModelReader {

        @Override
        public final Model fromCursor(Cursor cursor) {
            return readRow(cursor);
        }

        public static final String TABLE_NAME = "MapConfiguration";
        public static final String ID_KEY = "Id";
        public static final String APP_ID_KEY = "AppId";
        public static final String DISPLAY_NAME_KEY = "DisplayName";
        public static final String DISPLAY_NAME_KEY_ES = "DisplayNameES";
        public static final String DISPLAY_NAME_KEY_DE = "DisplayNameDE";
        public static final String DISPLAY_NAME_KEY_FR = "DisplayNameFR";
        public static final String DISPLAY_NAME_KEY_ZH = "DisplayNameZH";
        public static final String DISPLAY_NAME_KEY_PT = "DisplayNamePT";
        public static final String TYPE_KEY = "TypeKey";
        public static final String LOCAL_KEY = "LocalKey";
        public static final String UPDATE_KEY = "UpdateKey";
        public static final String SORT_ORDER_KEY = "SortOrder";
        public static final String PIN_GROUPING_KEY = "PinGroupingEnabled";
        public static final String SHOW_STAGE_SCHEDULED = "ShowStageScheduled";
        public static final String SW_LAT_KEY = "SWLat";
        public static final String SW_LON_KEY = "SWLon";
        public static final String NE_LAT_KEY = "NELat";
        public static final String NE_LON_KEY = "NELon";
        public static final String VERSION_NUMBER_KEY = "VersionNumber";
        public static final String INITIAL_ZOOM_KEY = "InitialZoom";
        public static final String MIN_ZOOM_KEY = "MinZoom";
        public static final String MAX_ZOOM_KEY = "MaxZoom";
        public static final String UPDATE_VERSION_NUMBER_KEY = "UpdateVersionNumber";
        public static final String UPDATE_PATH_KEY = "UpdatePath";
        public static final String UPDATE_ZOOM_KEY = "UpdateZoom";
        public static final String UPDATE_SW_LAT_KEY = "Update_SWLat";
        public static final String UPDATE_SW_LON_KEY = "Update_SWLon";
        public static final String UPDATE_NE_LAT_KEY = "Update_NELat";
        public static final String UPDATE_NE_LON_KEY = "Update_NELon";
        public static final String UPDATE_KML_URLS_KEY = "Update_kmlURLs";
        public static final String MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
        public static final String EVENT_TYPE_ID = "EventTypeId";
        public static final String SAVE_KEY = "SaveKey";
        public static final String KML_URLS = "kmlURLs";

        /**
         * Registers one parser per column key with ModelReader, using the parser type that matches
         * how each value is stored, such as DoubleStringParser for the text coordinate columns.
         */
        protected MapConfigurationTable(){
            registerParser(ID_KEY, new LongParser(ID_KEY));
            registerParser(APP_ID_KEY, new LongParser(APP_ID_KEY));
            registerParser(DISPLAY_NAME_KEY, new StringParser(DISPLAY_NAME_KEY));
            registerParser(DISPLAY_NAME_KEY_ES, new StringParser(DISPLAY_NAME_KEY_ES));
            registerParser(DISPLAY_NAME_KEY_DE, new StringParser(DISPLAY_NAME_KEY_DE));
            registerParser(DISPLAY_NAME_KEY_FR, new StringParser(DISPLAY_NAME_KEY_FR));
            registerParser(DISPLAY_NAME_KEY_ZH, new StringParser(DISPLAY_NAME_KEY_ZH));
            registerParser(DISPLAY_NAME_KEY_PT, new StringParser(DISPLAY_NAME_KEY_PT));
            registerParser(TYPE_KEY, new LongParser(TYPE_KEY));
            registerParser(LOCAL_KEY, new StringParser(LOCAL_KEY));
            registerParser(UPDATE_KEY, new StringParser(UPDATE_KEY));
            registerParser(SORT_ORDER_KEY, new LongParser(SORT_ORDER_KEY));
            registerParser(PIN_GROUPING_KEY, new BooleanParser(PIN_GROUPING_KEY));
            registerParser(SHOW_STAGE_SCHEDULED, new BooleanParser(SHOW_STAGE_SCHEDULED));
            registerParser(SW_LAT_KEY, new DoubleStringParser(SW_LAT_KEY));
            registerParser(SW_LON_KEY, new DoubleStringParser(SW_LON_KEY));
            registerParser(NE_LAT_KEY, new DoubleStringParser(NE_LAT_KEY));
            registerParser(NE_LON_KEY, new DoubleStringParser(NE_LON_KEY));
            registerParser(VERSION_NUMBER_KEY, new LongParser(VERSION_NUMBER_KEY));
            registerParser(INITIAL_ZOOM_KEY, new StringParser(INITIAL_ZOOM_KEY));
            registerParser(MIN_ZOOM_KEY, new StringParser(MIN_ZOOM_KEY));
            registerParser(MAX_ZOOM_KEY, new StringParser(MAX_ZOOM_KEY));
            registerParser(UPDATE_VERSION_NUMBER_KEY, new LongParser(UPDATE_VERSION_NUMBER_KEY));
            registerParser(UPDATE_ZOOM_KEY, new LongParser(UPDATE_ZOOM_KEY));
            registerParser(UPDATE_PATH_KEY, new StringParser(UPDATE_PATH_KEY));
            registerParser(UPDATE_SW_LAT_KEY, new DoubleStringParser(UPDATE_SW_LAT_KEY));
            registerParser(UPDATE_SW_LON_KEY, new DoubleStringParser(UPDATE_SW_LON_KEY));
            registerParser(UPDATE_NE_LAT_KEY, new DoubleStringParser(UPDATE_NE_LAT_KEY));
            registerParser(UPDATE_NE_LON_KEY, new DoubleStringParser(UPDATE_NE_LON_KEY));
            // Both KML URL columns are registered with a JSON array parser, while readRow itself
            // reads them as plain strings.
            registerParser(UPDATE_KML_URLS_KEY, new JsonArrayParser(UPDATE_KML_URLS_KEY));
            registerParser(MAP_PIN_CATEGORY_ID, new LongParser(MAP_PIN_CATEGORY_ID));
            registerParser(EVENT_TYPE_ID, new LongParser(EVENT_TYPE_ID));
            registerParser(SAVE_KEY, new StringParser(SAVE_KEY));
            registerParser(KML_URLS, new JsonArrayParser(KML_URLS));
        }

        @Override
        public final String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.MAP_CONFIGURATION;
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList(
                    TABLE_NAME
            );
        }

        @Override
        public final String getIdColumn() {
            return ID_KEY;
        }

        /**
         * Builds the CREATE TABLE IF NOT EXISTS statement; running it on an existing table leaves
         * that table unchanged. Coordinates are TEXT columns and zooms and versions are INTEGER
         * columns.
         */
        @Override
        public final String getCreateTableSql() {
            StringBuilder sb = new StringBuilder();

            sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
            sb.append(ID_KEY).append(" INTEGER PRIMARY KEY,");
            sb.append(APP_ID_KEY).append(" INTEGER,");
            sb.append(TYPE_KEY).append(" INTEGER,");
            sb.append(DISPLAY_NAME_KEY).append(" TEXT,");
            sb.append(DISPLAY_NAME_KEY_ES).append(" TEXT,");
            sb.append(DISPLAY_NAME_KEY_DE).append(" TEXT,");
            sb.append(DISPLAY_NAME_KEY_FR).append(" TEXT,");
            sb.append(DISPLAY_NAME_KEY_ZH).append(" TEXT,");
            sb.append(DISPLAY_NAME_KEY_PT).append(" TEXT,");
            sb.append(LOCAL_KEY).append(" TEXT,");
            sb.append(UPDATE_KEY).append(" TEXT,");
            sb.append(SORT_ORDER_KEY).append(" INTEGER,");
            sb.append(PIN_GROUPING_KEY).append(" INTEGER,");
            sb.append(SHOW_STAGE_SCHEDULED).append(" INTEGER,");
            sb.append(SW_LAT_KEY).append(" TEXT,");
            sb.append(SW_LON_KEY).append(" TEXT,");
            sb.append(NE_LAT_KEY).append(" TEXT,");
            sb.append(NE_LON_KEY).append(" TEXT,");
            sb.append(VERSION_NUMBER_KEY).append(" INTEGER,");
            sb.append(INITIAL_ZOOM_KEY).append(" INTEGER,");
            sb.append(MIN_ZOOM_KEY).append(" INTEGER,");
            sb.append(MAX_ZOOM_KEY).append(" INTEGER,");
            sb.append(UPDATE_VERSION_NUMBER_KEY).append(" INTEGER,");
            sb.append(UPDATE_ZOOM_KEY).append(" INTEGER,");
            sb.append(UPDATE_PATH_KEY).append(" TEXT,");
            sb.append(UPDATE_SW_LAT_KEY).append(" TEXT,");
            sb.append(UPDATE_SW_LON_KEY).append(" TEXT,");
            sb.append(UPDATE_NE_LAT_KEY).append(" TEXT,");
            sb.append(UPDATE_NE_LON_KEY).append(" TEXT,");
            sb.append(UPDATE_KML_URLS_KEY).append(" TEXT,");
            sb.append(MAP_PIN_CATEGORY_ID).append(" INTEGER,");
            sb.append(EVENT_TYPE_ID).append(" INTEGER,");
            sb.append(SAVE_KEY).append(" TEXT,");
            sb.append(KML_URLS).append(" TEXT");
            sb.append(")");

            return sb.toString();
        }

        /**
         * Builds a configuration from the cursor's current row without moving the cursor; callers
         * position it first.
         */
        private static MapConfiguration readRow(Cursor cursor) {
            MapConfiguration mapConfiguration = new MapConfiguration();

            mapConfiguration.configId = getInt(cursor, ID_KEY);
            mapConfiguration.appId = getInt(cursor, APP_ID_KEY);
            mapConfiguration.displayName = getString(cursor, DISPLAY_NAME_KEY);
            mapConfiguration.typeKey = getLong(cursor, TYPE_KEY);
            mapConfiguration.localKey = getString(cursor, LOCAL_KEY);
            mapConfiguration.updateKey = getString(cursor, UPDATE_KEY);
            mapConfiguration.sortOrder = getLong(cursor, SORT_ORDER_KEY);
            mapConfiguration.pinGroupingEnabled = getBoolean(cursor, PIN_GROUPING_KEY);

            // A null coordinate column becomes "0" so Double.valueOf receives a string and the
            // coordinate reads as 0.0.
            String tempLat = getString(cursor, SW_LAT_KEY);
            if (tempLat == null) {
                tempLat = "0";
            }
            mapConfiguration.swLat = Double.valueOf(tempLat);

            String tempLon = getString(cursor, SW_LON_KEY);
            if (tempLon == null) {
                tempLon = "0";
            }
            mapConfiguration.swLon = Double.valueOf(tempLon);

            tempLat = getString(cursor, NE_LAT_KEY);
            if (tempLat == null) {
                tempLat = "0";
            }
            mapConfiguration.neLat = Double.valueOf(tempLat);

            tempLon = getString(cursor, NE_LON_KEY);
            if (tempLon == null) {
                tempLon = "0";
            }
            mapConfiguration.neLon = Double.valueOf(tempLon);

            mapConfiguration.versionNumber = getLong(cursor, VERSION_NUMBER_KEY);
            mapConfiguration.initialZoom = getLong(cursor, INITIAL_ZOOM_KEY);
            mapConfiguration.minZoom = getLong(cursor, MIN_ZOOM_KEY);
            mapConfiguration.maxZoom = getLong(cursor, MAX_ZOOM_KEY);

            // The update fields are read with the same null-to-zero defaults as the base
            // coordinates; a null UpdatePath stays null, which hasUpdatePath() treats as no
            // update.
            mapConfiguration.updateVersionNumber = getLong(cursor, UPDATE_VERSION_NUMBER_KEY);
            mapConfiguration.updateZoom = getLong(cursor, UPDATE_ZOOM_KEY);
            mapConfiguration.updatePath = getString(cursor, UPDATE_PATH_KEY);

            tempLat = getString(cursor, UPDATE_SW_LAT_KEY);
            if (tempLat == null) {
                tempLat = "0";
            }
            mapConfiguration.updateSwLat = Double.valueOf(tempLat);

            tempLon = getString(cursor, UPDATE_SW_LON_KEY);
            if (tempLon == null) {
                tempLon = "0";
            }
            mapConfiguration.updateSwLon = Double.valueOf(tempLon);

            tempLat = getString(cursor, UPDATE_NE_LAT_KEY);
            if (tempLat == null) {
                tempLat = "0";
            }
            mapConfiguration.updateNeLat = Double.valueOf(tempLat);

            tempLon = getString(cursor, UPDATE_NE_LON_KEY);
            if (tempLon == null) {
                tempLon = "0";
            }
            mapConfiguration.updateNeLon = Double.valueOf(tempLon);

            mapConfiguration.updateKmlUrls = getString(cursor, UPDATE_KML_URLS_KEY);

            // These columns are read inside a try block; if one read throws, the stack trace is
            // printed, the fields after it keep their defaults, and the partly filled object is
            // still returned.
            try {
                mapConfiguration.showStageScheduled = getBooleanOrFalse(cursor, SHOW_STAGE_SCHEDULED);
                mapConfiguration.mapPinCategoryId = getLong(cursor, MAP_PIN_CATEGORY_ID);
                mapConfiguration.eventTypeId = getLong(cursor, EVENT_TYPE_ID);
                mapConfiguration.saveKey = getString(cursor, SAVE_KEY);
                mapConfiguration.displayNameEs = getString(cursor, DISPLAY_NAME_KEY_ES);
                mapConfiguration.displayNameDe = getString(cursor, DISPLAY_NAME_KEY_DE);
                mapConfiguration.displayNameFr = getString(cursor, DISPLAY_NAME_KEY_FR);
                mapConfiguration.displayNameZh = getString(cursor, DISPLAY_NAME_KEY_ZH);
                mapConfiguration.displayNamePt = getString(cursor, DISPLAY_NAME_KEY_PT);
                mapConfiguration.kmlUrls = getString(cursor, KML_URLS);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return mapConfiguration;
        }

        /**
         * Returns every configuration of the app id from the global config, ordered by SortOrder
         * ascending, keeping only rows whose typeKey maps to a known tier below ProCategory.
         */
        public final synchronized List<MapConfiguration> queryAll() {
            List<MapConfiguration> mapsList = new ArrayList<>();
            Cursor cursor = DatabaseManager.getGlobalDatabase().queryRows(TABLE_NAME,
                    null,
                    APP_ID_KEY + "=?",
                    new String[] {Long.toString(PrefsRegistry.getConfig().getAppId())}, SORT_ORDER_KEY + " ASC");
            try {
                while (cursor.moveToNext()) {
                    MapConfiguration temp = readRow(cursor);
                    // Example: typeKey 6 (ProPath) is kept, 1001 (ProCategory) is dropped by the
                    // comparison, and 4 has no tier, so fromValue returns null and the row is
                    // dropped.
                    MapTier libraryNumber = MapTier.fromValue(temp.typeKey);
                    if (libraryNumber != null && libraryNumber.value < MapTier.ProCategory.value) {
                        mapsList.add(temp);
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if readRow throws.
                cursor.close();
            }

            return mapsList;
        }

        /**
         * Returns the first matching row by cursor order, with no ORDER BY, or null when no row
         * matches.
         */
        public final synchronized MapConfiguration queryByAppAndType(long appId, long typeKey) {
            Cursor cursor = DatabaseManager.getGlobalDatabase().queryRows(TABLE_NAME,
                    null,
                    APP_ID_KEY + "=? AND " + TYPE_KEY + "=?",
                    new String[] {Long.toString(appId), Long.toString(typeKey)}, null);
            try {
                if (cursor.moveToFirst()) {
                    return readRow(cursor);
                }
            } finally {
                cursor.close();
            }

            return null;
        }

        /**
         * Matches all three key columns and returns null when no row matches; loadUpdate() reads
         * its fields from the returned object.
         */
        public final synchronized MapConfiguration queryByAppTypeAndId(long appId, long typeKey, long id) {
            Cursor cursor = DatabaseManager.getGlobalDatabase().queryRows(TABLE_NAME,
                    null,
                    APP_ID_KEY + "=? AND " + TYPE_KEY + "=? AND " + ID_KEY + "=?",
                    new String[] {Long.toString(appId), Long.toString(typeKey), Long.toString(id)}, null);
            try {
                if (cursor.moveToFirst()) {
                    return readRow(cursor);
                }
            } finally {
                cursor.close();
            }

            return null;
        }

        /**
         * Looks a row up by app id and primary key, ignoring TypeKey; returns null when nothing
         * matches.
         */
        public final synchronized MapConfiguration queryByAppAndId(long appId, long id) {
            Cursor cursor = DatabaseManager.getGlobalDatabase().queryRows(TABLE_NAME,
                    null,
                    APP_ID_KEY + "=? AND " + ID_KEY  + "=?",
                    new String[] {Long.toString(appId), Long.toString(id)}, null);
            try {
                if (cursor.moveToFirst()) {
                    return readRow(cursor);
                }
            } finally {
                cursor.close();
            }

            return null;
        }

        /**
         * Updates every row matching app id, type key and id with the given values; values are
         * bound as string arguments.
         */
        public final synchronized void updateRow(long appId, long typeKey, long id, ContentValues values) {
            DatabaseManager.getGlobalDatabase().updateRowsWithArgs(TABLE_NAME,
                    values,
                    APP_ID_KEY + "=? AND " + TYPE_KEY + "=? AND " + ID_KEY + "=?",
                    new String[] {Long.toString(appId), Long.toString(typeKey), Long .toString(id)});
        }
    }

    /**
     * Named tiers for typeKey; the numbers are not contiguous, since 4 is unused and ProCategory
     * is 1001.
     */
    public enum MapTier {
        SimpleFest(0),
        ProFest(1),
        ProPark(2),
        ProLocation(3),
        ProEmployee(5),
        ProPath(6),
        ProCategory(1001);

        MapTier(int tierValue) {
            value = tierValue;
        }
        public long value;

        /**
         * Compares against each tier's value in turn and returns null for any number without a
         * tier, so callers must check for null as queryAll() does.
         */
        public static MapTier fromValue(long tier) {
            return tier == SimpleFest.value ? SimpleFest :
                   tier == ProFest.value ? ProFest :
                   tier == ProPark.value ? ProPark :
                   tier == ProLocation.value ? ProLocation :
                   tier == ProEmployee.value ? ProEmployee :
                   tier == ProPath.value ? ProPath :
                   tier == ProCategory.value ? ProCategory :
                   null;
        }
    }
}
