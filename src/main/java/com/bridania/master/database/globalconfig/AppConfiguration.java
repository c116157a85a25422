/*
 * Models one row of the ApplicationConfiguration table in the global database, describing an app
 * by id, names, package, sort order, removal flag and display styling. The nested
 * AppConfigurationTable registers a parser per column, supplies the CREATE TABLE statement, and
 * turns cursor rows into instances through readRow. Its loadAll and loadById query the global
 * database through DatabaseManager, so DatabaseManager.init2 must have run before they are called.
 * The second constructor builds a default configuration from the app-wide config when no row is
 * used.
 */
package com.bridania.master.database.globalconfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class AppConfiguration extends Model {
    /**
     * One shared reader instance describes the table for every AppConfiguration.
     */
    public static final AppConfigurationTable TABLE = new AppConfigurationTable();
	private static final String TAG5 = AppConfiguration.class.getSimpleName();
	
	/**
	 * appId doubles as the model's item id, and is the AppID primary key column.
	 */
	public int appId;
	public String displayName;
	private String logo;
	private String packageName;
	public String details;
	public long sortOrder;
	private boolean removed;
    public String backgroundDrawableName;
    public String logoDrawableName;
    public String textColor;

    // Getters
    public static int getAppId(AppConfiguration appconfig) {
        return appconfig.appId;
    }

    public static String getDisplayName(AppConfiguration appconfig) {
        return appconfig.displayName;
    }

    public static boolean isRemoved(AppConfiguration appconfig) {
        return appconfig.removed;
    }

    public static String getLogo(AppConfiguration appconfig) {
        return appconfig.logo;
    }

    public static String getPackageName(AppConfiguration appconfig) {
        return appconfig.packageName;
    }

    public static String getDetails(AppConfiguration appconfig) {
        return appconfig.details;
    }

    public static long getSortOrder(AppConfiguration appconfig) {
        return appconfig.sortOrder;
    }

    public static String getBackgroundDrawableName(AppConfiguration appconfig) {
        return appconfig.backgroundDrawableName;
    }

    public static String getLogoDrawableName(AppConfiguration appconfig) {
        return appconfig.logoDrawableName;
    }

    public static String getTextColor(AppConfiguration appconfig) {
        return appconfig.textColor;
    }


    /**
     * Leaves every field at its Java default; readRow fills them from a cursor row right after.
     */
    public AppConfiguration() {}

    /**
     * Builds a default entry without touching the database: display name from the festival-name
     * resource, package pointing at the server's packages endpoint, and empty logo, details and
     * drawable names.
     */
    public AppConfiguration(final int appId) {
        this.appId = appId;
        this.logo = "";
        this.displayName = PrefsRegistry.getConfig().getResString(R.string.GP_FESTIVAL_NAME);
        // With server URL S and app id 12 this gives S/api/Fest.svc/packages/12.
        this.packageName = PrefsRegistry.getConfig().getServerUrl() + "/api/Fest.svc/packages/" + appId;
        this.details = "";
        this.sortOrder = 1;
        this.removed = false;
        this.backgroundDrawableName = "";
        this.logoDrawableName = "";
        // Default text colour is white as a hex string, matching the TEXT type of the TextColor
        // column.
        this.textColor = "#FFFFFF";
    }

    @Override
    public final ModelType getModelType() { return ModelType.APPLICATION_CONFIGURATION; }

    @Override
    public final long getItemId() { return appId; }

    @Override
    public String toString() {
        // The string form is the display name, which is null on an instance from the no-arg
        // constructor until it is set.
        return displayName;
    }

    public static final class AppConfigurationTable extends ModelReader {
        protected AppConfigurationTable() {
            // Each parser is keyed by the column it reads; the keys match the columns created in
            // getCreateTableSql.
            registerParser("AppID", new LongParser("AppID"));
            registerParser("Logo", new StringParser("Logo"));
            registerParser("DisplayName", new StringParser("DisplayName"));
            registerParser("Package", new StringParser("Package"));
            registerParser("Details", new StringParser("Details"));
            registerParser("SortOrder", new LongParser("SortOrder"));
            registerParser("IsRemoved", new BooleanParser("IsRemoved"));
            registerParser("BackgroundDrawableName", new StringParser("BackgroundDrawableName"));
            registerParser("LogoDrawableName", new StringParser("LogoDrawableName"));
            registerParser("TextColor", new StringParser("TextColor"));
        }

        /**
         * Column names here must match those in getCreateTableSql and the parsers registered above.
         */
        private static AppConfiguration readRow(Cursor c) {
            // Reads only the row the cursor is on; the caller positions the cursor and closes it
            // afterwards.
            final AppConfiguration app = new AppConfiguration();
            app.appId = getInt(c,"AppID");
            app.details = getString(c,"Details");
            app.displayName = getString(c,"DisplayName");
            // IsRemoved is stored as an INTEGER column and read back as a boolean.
            app.removed = getBoolean(c,"IsRemoved");
            app.logo = getString(c,"Logo");
            app.packageName = getString(c,"Package");
            app.sortOrder = getLong(c, "SortOrder");
            app.backgroundDrawableName = getString(c, "BackgroundDrawableName");
            app.logoDrawableName = getString(c, "LogoDrawableName");
            app.textColor = getString(c, "TextColor");

            return app;
        }

        // Instance Methods
        @Override
        public final String getIdColumn() { return "AppID"; }

        @Override
        public final ModelType getModelType() { return ModelType.APPLICATION_CONFIGURATION; }

        @Override
        public final String getTableName() { return "ApplicationConfiguration"; }

        @Override
        public final String getCreateTableSql() {
            // AppID is the primary key, so the table holds at most one row per app id; INSERT
            // statements that reuse an id are rejected or replaced depending on how they are
            // written.
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +
                    "AppID INTEGER PRIMARY KEY," +
                    "Details TEXT," +
                    "DisplayName TEXT," +
                    "IsRemoved INTEGER," +
                    "Logo TEXT," +
                    "Package TEXT," +
                    "SortOrder INTEGER," +
                    "BackgroundDrawableName TEXT," +
                    "LogoDrawableName TEXT," +
                    "TextColor TEXT" +
                    ")";

        }

        @Override
        public final Model fromCursor(Cursor c) {
            return readRow(c);
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList(getTableName());
        }

        // Static Methods
        public static List<AppConfiguration> loadAll() {
            final List<AppConfiguration> result = new ArrayList<>();

            // Passes no column list or filter and SortOrder as the ordering, so every row comes
            // back sorted by SortOrder; an empty table gives an empty list.
            final Cursor cursor = DatabaseManager.getGlobalDatabase().queryRows("ApplicationConfiguration", null, null, null, "SortOrder");
            try {
                while(cursor.moveToNext()) {
                    AppConfiguration app = readRow(cursor);
                    result.add(app);
                }
            } finally {
                // The finally block closes the cursor even when readRow throws part way through
                // the loop.
                cursor.close();
            }

            return result;
        }

        public static AppConfiguration loadById(long appId) {
            // The id is passed as a bound argument string rather than joined into the SQL text.
            final Cursor cursor = DatabaseManager.getGlobalDatabase().queryRows("ApplicationConfiguration", null, "AppID=?", new String[]{Long.toString(appId)}, "SortOrder");
            try {
                // Because AppID is the primary key, at most one row matches; moveToFirst returning
                // false means the id is absent.
                if(cursor.moveToFirst()) {
                    return readRow(cursor);
                } else {
                    // A missing id throws SQLiteException, an unchecked exception, instead of
                    // returning null, so callers that expect absent ids must catch it.
                    throw new SQLiteException("App ID does not exist in the ApplicationConfiguration table. AppId:" + appId);
                }
            } finally {
                // The cursor is closed whether the method returns a row or throws.
                cursor.close();
            }
        }

    }
}
