/*
 * Keeps the app-wide database: a single file named by the configured global prefix, with no event
 * suffix. It creates the full AppDatabase schema plus the application configuration table. Its
 * version hooks are overridden so that the same upgrade thresholds alter global tables instead. It
 * stops at version 35, so the per-event steps for 36 to 39 never run here.
 */
package com.bridania.master.database;

import android.content.Context;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.Sponsor;
import com.bridania.master.model.TagModel;

public class GlobalDatabase extends AppDatabase
{

	private static final String logTag = GlobalDatabase.class.getSimpleName();

	/**
	 * Package-private; the super call opens the file, so this class's onCreate or onUpgrade runs
	 * during this constructor.
	 */
	GlobalDatabase(Context context) {
		super(context, PrefsRegistry.getConfig().getResString(R.string.GP_DB_NAME_PREFIX_GLOBAL));
	}

	@Override
	protected final void onCreate()
	{
		// Creates all AppDatabase tables first, then the global-only ones below.
		super.onCreate();

		execSql(com.bridania.master.database.globalconfig.AppConfiguration.TABLE.getCreateTableSql());
        execSql(TagModel.LOADER.getCreateTableSql());
	}

    /**
     * Uses the same thresholds as the parent up to 35, and dynamic dispatch runs the global
     * variants of the hooks below. Files at version 7 or older are still rebuilt, and the rebuild
     * runs this class's onCreate.
     */
    @Override
    protected final int onUpgrade(int oldVersion, int newVersion) {
        if (oldVersion <= 7) {
            recreateDatabase();
        } else if (oldVersion <= newVersion) {

            if (oldVersion < 23) {
                addAbsoluteTimeColumns();
            }
            if (oldVersion < 24) {
                addMapPinWebsiteColumn();
            }
            if (oldVersion < 25) {
                addMapPinItemTypeColumns();
            }
            if (oldVersion < 32) {
                addSponsorImage2xColumn();
            }
            if (oldVersion < 33) {
                addSpotifyTrackUriColumn();
            }
            if (oldVersion < 34) {
                addInstagramUrlColumn();
            }
            if (oldVersion < 35) {
                addIsFavoritedColumn();
            }
        } else {
            // Reached only for a stored version above 35; the parent finds no step to run and
            // returns newVersion.
            return super.onUpgrade(oldVersion, newVersion);
        }
        return newVersion;
    }

	/**
	 * Because the version is 35, a file already at 35 is never passed to onUpgrade.
	 */
	@Override
	public final int getVersion() {
		return 35;
	}

	/**
	 * Uses the version-23 slot to add BackgroundDrawableName to ApplicationConfiguration.
	 */
	@Override
	protected final void addAbsoluteTimeColumns()
    {
        try
        {
            execSql("ALTER TABLE ApplicationConfiguration ADD COLUMN BackgroundDrawableName TEXT");
        }
        catch (Exception e)
        {
            Log.e(logTag, "Global upgrade to version 23 failed", e);
        }
    }

    /**
     * Uses the version-24 slot to add two kml columns to MapConfiguration; if the first ALTER
     * fails, the second is skipped.
     */
    @Override
    protected final void addMapPinWebsiteColumn()
    {
        try
        {
            execSql("ALTER TABLE MapConfiguration ADD COLUMN kmlURLs TEXT");

            execSql("ALTER TABLE MapConfiguration ADD COLUMN Update_kmlURLs TEXT");
        }
        catch (Exception e)
        {
            Log.e(logTag, "Global upgrade to version 24 failed", e);
        }
    }

    /**
     * Uses the version-25 slot to add logo and text colour columns to ApplicationConfiguration.
     */
    @Override
    protected final void addMapPinItemTypeColumns()
    {
        try
        {
            execSql("ALTER TABLE ApplicationConfiguration ADD COLUMN LogoDrawableName TEXT");

            execSql("ALTER TABLE ApplicationConfiguration ADD COLUMN TextColor TEXT");
        }
        catch (Exception e)
        {
            Log.e(logTag, "Global upgrade to version 25 failed", e);
        }
    }

    @Override
    protected final void addSponsorImage2xColumn() { // version 32
        try {
            execSql("ALTER TABLE " + Sponsor.TABLE.getTableName()
                    + " ADD COLUMN SponsorImage2x TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Global upgrade to version 32 failed", e);
        }
    }

    @Override
    protected final void addSpotifyTrackUriColumn()  { // version 33
        try {
            execSql("ALTER TABLE Artists ADD COLUMN SpotifyTrackUri TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Global upgrade to version 33 failed", e);
        }
    }

    @Override
    protected final void addInstagramUrlColumn()  { // version 34
        try {
            execSql("ALTER TABLE Artists ADD COLUMN InstagramUrl TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Global upgrade to version 34 failed", e);
        }
    }

    @Override
    protected final void addIsFavoritedColumn() {
        // version 35
        try {
            execSql("ALTER TABLE POI ADD COLUMN IsFavorited BOOLEAN");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 35 failed", e);
        }
    }
}
