/*
 * Defines the per-event SQLite schema and brings older files up to it, on top of the Database base
 * class, which opens the file inside its constructor. When no file exists, Database creates one
 * and runs onCreate, which executes every statement in the static list in order. A new file
 * therefore already has every column and starts at version 39. An existing file with a lower
 * stored version goes through onUpgrade, which applies each versioned step once, in ascending
 * order, for every threshold above the old version. The add-column steps are protected hooks, so a
 * subclass can change what a given version step alters while keeping this ordering.
 */
package com.bridania.master.database;

import android.content.Context;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.facebook.sharing.GeneralShare;
import com.bridania.master.facebook.sharing.FacebookLocationShare;
import com.bridania.master.facebook.sharing.ScheduleShare;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.EventArtist;
import com.bridania.master.model.FeaturedEvent;
import com.bridania.master.model.FeaturedNews;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.RadioHistory;
import com.bridania.master.model.TweetTables;
import com.bridania.master.model.Sponsor;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.model.Tag;
import com.bridania.master.model.TagMapping;
import com.bridania.master.model.Tickets;
import com.bridania.master.model.TimelineLocation;
import com.bridania.master.model.TimelinePost;
import com.bridania.master.model.VendorFoodType;
import com.bridania.master.model.VendorReview;
import com.bridania.master.model.Weather;
import com.bridania.master.model.EventBriteTicket;
import com.bridania.master.model.EventReview;
import com.bridania.master.model.EventType;
import com.bridania.master.model.Faq;
import com.bridania.master.model.FaqCategory;
import com.bridania.master.model.Feed;
import com.bridania.master.model.Filter;
import com.bridania.master.model.ColorOverlay;
import com.bridania.master.model.ImageOverlay;
import com.bridania.master.model.FoodType;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.MapPinSubType;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.MenuItem;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ParkingType;
import com.bridania.master.model.Partner;
import com.bridania.master.model.TagModel;
import com.bridania.master.proximity.manager.geofence.GeofenceRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The superclass constructor opens or creates the file, so onCreate or onUpgrade run before any
 * constructor of this class returns.
 */
public class AppDatabase extends Database
{
    private static final String logTag = AppDatabase.class.getSimpleName();

    /**
     * Shared by every instance and filled once when the class is initialized; onCreate runs these
     * statements in list order.
     */
    private static final List<String> createStatements = new ArrayList<String>();
    
	static
	{
	    // Mixes literal CREATE statements with SQL produced by the model schemas. The literal ones
	    // already contain the columns that the upgrade steps add to the same tables, such as
	    // AbsoluteStartTime on Events or IsFavorited on POI, so a new file needs no upgrade.
	    createStatements.addAll(Arrays.asList(new String[] {
	        "CREATE TABLE IF NOT EXISTS Artists(ArtistId INTEGER PRIMARY KEY,ArtistName TEXT,ArtistTitle TEXT,ArtistCompany TEXT,Likes INTEGER,IsLiked INTEGER,IsDirty INTEGER,LikedTime INTEGER,IsFeatured BOOLEAN,FeaturedSortOrder INTEGER,ArtistBio TEXT,ShoutOut TEXT,Twitter TEXT,SoundCloud TEXT,SpotifyTrackUri TEXT,InstagramUrl TEXT,IsRemoved INTEGER,Video TEXT,Website TEXT,OriginalImage TEXT,MasterImage TEXT,ListViewImage TEXT,SmallImage TEXT,BigImage TEXT,TimelineArtistId INTEGER,TimelineLineupId INTEGER,IsLineup INTEGER,IsMultiArtist INTEGER,Facebook TEXT)",
	        "CREATE TABLE IF NOT EXISTS Events(EventId INTEGER PRIMARY KEY,EventTypeId \t\t\tINTEGER,StageId \t\t\t\tINTEGER,ArtistId \t\t\tINTEGER,EventTitle \t\t\tTEXT,StartTime \t\t\tINTEGER,EndTime \t\t\t\tINTEGER,Scheduled \t\t\tINTEGER,IsScheduled \t\t\tINTEGER,IsDirty \t\t\t\tINTEGER,ScheduledTime \t\tINTEGER,IsMultiArtist \t\tINTEGER,TicketingUrl\t\t\tSTRING,ShowInfo TEXT,AlertMessage TEXT,IsFeatured INTEGER,TicketStatus TEXT,IsPaidEvent INTEGER,NumberOfReviews INTEGER,AverageRating DOUBLE,DoorDate INTEGER,venueName TEXT,venueAddress TEXT,venueCity TEXT,venueState TEXT,venueZip TEXT,EventCapacity DOUBLE,TicketsAvailable DOUBLE,Waitlisted INTEGER,SchedulingServiceEventId INTEGER,AbsoluteStartTime INTEGER,AbsoluteEndTime INTEGER,RegistrationUrl)",
            EventArtist.TABLE.getCreateTableSql(),
	        EventReview.schema.getCreateTableSql(),
	        EventType.schema.getCreateTableSql(),
	        Faq.SCHEMA.getCreateTableSql(),
            FaqCategory.SCHEMA.getCreateTableSql(),
            FeaturedEvent.TABLE.getCreateTableSql(),
            Feed.SCHEMA.getCreateTableSql(),
	        Filter.SCHEMA.getCreateTableSql(),
            ColorOverlay.SCHEMA.getCreateTableSql(),
            ImageOverlay.SCHEMA.getCreateTableSql(),
            FoodType.SCHEMA.getCreateTableSql(),
            "CREATE TABLE IF NOT EXISTS MapPinCategories(MapPinCategoryId INTEGER PRIMARY KEY, SortOrder INTEGER, MapPinCategoryName TEXT, CategoryColor TEXT)",
            "CREATE TABLE IF NOT EXISTS MapPinItem(MapPinItemId INTEGER PRIMARY KEY,IsRemoved INTEGER,Likes INTEGER,MapPinId INTEGER,MapPinItemBigImageUrl TEXT,MapPinItemDescription TEXT,MapPinItemListViewImageUrl TEXT,MapPinItemMasterImageUrl TEXT,MapPinItemName TEXT,MapPinItemOriginalImageUrl TEXT,MapPinItemPrice DOUBLE,MapPinItemSmallImageUrl TEXT,MapPinItemSort INTEGER,Tries INTEGER,MapPinItemAverageRating DOUBLE,NumberOfReviews INTEGER,IsUserMenu INTEGER,IsUserTried INTEGER,IsDirty INTEGER,TriedTime INTEGER,PriceFrom DOUBLE,PriceTo DOUBLE)",
            MapPinSubType.table.getCreateTableSql(),
            "CREATE TABLE IF NOT EXISTS MapPinItemType(MapPinItemTypeId INTEGER PRIMARY KEY,MapPinItemId INTEGER,SubTypeId INTEGER)",
            MapPinType.table.getCreateTableSql(),
            MenuItem.SCHEMA.getCreateTableSql(),
            "CREATE TABLE IF NOT EXISTS News(NewsId INTEGER PRIMARY KEY,NewsTitle TEXT,NewsText TEXT,AddDate INTEGER,CreatedDate INTEGER,FeedId INTEGER,GarmevelContentType TEXT,GarmevelContentUrl TEXT,IsFeatured BOOLEAN,NewsDate INTEGER,SmallImageUrl TEXT,BigImageUrl TEXT)",
            Parking.SCHEMA.getCreateTableSql(),
            ParkingType.SCHEMA.getCreateTableSql(),
            Partner.SCHEMA.getCreateTableSql(),
            "CREATE TABLE IF NOT EXISTS POI(MapPinId INTEGER PRIMARY KEY,MapPinTypeId INTEGER,MapPinName TEXT,MapPinDescription TEXT,Lat REAL,Long REAL,MapPinCommonLocation TEXT,IsRemoved INTEGER,IsFavorited BOOLEAN,BigImageUrl TEXT,ListViewImageUrl TEXT,MasterImageUrl TEXT,OriginalImageUrl TEXT,SmallImageUrl TEXT,TwitterHandle TEXT,MapPinTypeDisplayName TEXT,ReviewCount INTEGER,AverageRating DOUBLE,MapPinWebsite TEXT, BoothCode TEXT,Facebook TEXT,Instagram TEXT,LikedTime TEXT,IsDirty BOOLEAN)",
            TagModel.LOADER.getCreateTableSql(),
            RadioHistory.TABLE.getCreateTableSql(),
            ScheduleDay.TABLE.getCreateTableSql(),
            Sponsor.TABLE.getCreateTableSql(),
            Stage.SCHEMA.getCreateTableSql(),
            StageAddress.SCHEMA.getCreateTableSql(),
            "CREATE TABLE IF NOT EXISTS SubType(SubTypeId INTEGER PRIMARY KEY,SubTypeName TEXT,IsRemoved BOOLEAN)",
            Tickets.SCHEMA.getCreateTableSql(),
            VendorFoodType.schema.getCreateTableSql(),
            VendorReview.schema.getCreateTableSql(),
            TimelinePost.schema.getCreateTableSql(),
            "CREATE TABLE IF NOT EXISTS TimelineFriends(id INTEGER PRIMARY KEY,name TEXT)",
            TimelineLocation.schema.getCreateTableSql(),
            EventBriteTicket.schema.getCreateTableSql(),
            MapPinAddress.SCHEMA.getCreateTableSql(),
            Weather.schema.getCreateTableSql(),
            (new ScheduleShare()).getCreateTableSql(),
            (new FacebookLocationShare()).getCreateTableSql(),
            (new GeneralShare()).getCreateTableSql(),
            MapConfiguration.TABLE.getCreateTableSql(),
            Tag.SCHEMA.getCreateTableSql(),
            TagMapping.SCHEMA.getCreateTableSql(),
            GeofenceRegion.TABLE.getCreateTableSql(),
            FeaturedNews.TABLE.getCreateTableSql()
	    }));

	    // The tweet table statements come from an array and are appended after all the others, so
	    // they run last in onCreate.
	    createStatements.addAll(Arrays.asList(TweetTables.TWEET_TABLE_SQL));
	}
	
    /**
     * Builds a per-event name from the configured prefix, so eventId 12 gives the prefix followed
     * by "-12" and each event gets its own database file.
     */
    AppDatabase(Context context, int eventId) {
        this(context, PrefsRegistry.getConfig().getResString(R.string.GP_DB_NAME_PREFIX_APP) + "-" + eventId);
    }

	/**
	 * Takes the full database name; the super call opens or creates the file immediately.
	 */
	public AppDatabase(Context context, String databaseName) {
		super(context, databaseName);
	}

	/**
	 * Database.open calls this only when the stored version is below getVersion(). The value
	 * returned, capped at newVersion, becomes the stored version.
	 */
	@Override
	protected int onUpgrade(int oldVersion, int newVersion) {
        // Files at version 7 or older are not migrated: the file is deleted and rebuilt from
        // createStatements, and the rebuilt file already carries the current version.
        if (oldVersion <= 7) {
            recreateDatabase();
        } else if (oldVersion <= newVersion) {

            // Each guard uses the version that introduced its step, so every step numbered above
            // oldVersion runs, oldest first. For example, oldVersion 33 runs the steps for 34, 35,
            // 36, 37, 38 and 39 and skips the earlier ones. Versions 26 to 31 have no step, so a
            // file at 28 starts with the version-32 step.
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
            if (oldVersion < 36) {
                // A failure is logged and swallowed. The remaining statements in this block are
                // skipped, but later version blocks still run and the stored version is still
                // raised to newVersion.
                try {
                    execSql("ALTER TABLE News ADD COLUMN GarmevelContentType TEXT");
                    execSql("ALTER TABLE News ADD COLUMN GarmevelContentUrl TEXT");
                } catch (Exception e) {
                    Log.e(logTag, "Upgrade to version 36 failed", e);
                }
            }
            if (oldVersion < 37) {
                try {
                    execSql("ALTER TABLE POI ADD COLUMN LikedTime TEXT");
                    execSql("ALTER TABLE POI ADD COLUMN IsDirty BOOLEAN");
                } catch (Exception e) {
                    Log.e(logTag, "Upgrade to version 37 failed", e);
                }
            }
            if (oldVersion < 38) {

                try {

                    // The FeaturedNews table is created first, so if this statement throws, none
                    // of the four News columns below are added.
                    execSql(FeaturedNews.TABLE.getCreateTableSql());

                    execSql("ALTER TABLE News ADD COLUMN IsFeatured BOOLEAN");
                    execSql("ALTER TABLE News ADD COLUMN NewsDate INTEGER");
                    execSql("ALTER TABLE News ADD COLUMN SmallImageUrl TEXT");
                    execSql("ALTER TABLE News ADD COLUMN BigImageUrl TEXT");

                } catch (Exception e) {
                    Log.e(logTag, "Upgrade to version 38 failed", e);
                }
            }
            if (oldVersion < 39) {
                try {
                    execSql(ScheduleDay.TABLE.getCreateTableSql());
                    // Runs after the ScheduleDay create statement, so files that had no such table
                    // get it created before this ALTER targets it.
                    execSql("ALTER TABLE " + ScheduleDay.TABLE.getTableName() + " ADD COLUMN ScheduleDayTitle TEXT");
                } catch (Exception e) {
                    Log.e(logTag, "Upgrade to version 39 failed", e);
                }

            }
        }

		// Also reached when oldVersion is above newVersion; in that case no step runs and
		// newVersion is returned as is.
		return newVersion;
	}

	/**
	 * Runs once, inside Database.create, after the version has been set. A SQLiteException from
	 * any statement makes create delete the file and rethrow, so a partly built schema is not
	 * kept.
	 */
	@Override
	protected void onCreate() {
		for (String sql : createStatements)
		{
		    execSql(sql);
		}
	}

	/**
	 * A new step in onUpgrade only runs while this value is above its threshold. New files skip
	 * onUpgrade entirely, so createStatements must already contain whatever a step adds.
	 */
	@Override
	public int getVersion() {
		// With 39 here, a file stored at 38 receives only the version-39 step.
		return 39;
	}

	/**
	 * Version-23 hook, overridable so a subclass can change which table it alters. Catching
	 * Exception keeps a failed ALTER, such as one for a column that already exists, from aborting
	 * the rest of onUpgrade.
	 */
	protected void addAbsoluteTimeColumns()
    {
        try
        {
            execSql("ALTER TABLE Events ADD COLUMN AbsoluteStartTime INTEGER");

            execSql("ALTER TABLE Events ADD COLUMN AbsoluteEndTime INTEGER");
        }
        catch (Exception e)
        {
            Log.e(logTag, "Upgrade to version 23 failed", e);
        }
    }

    /**
     * Version-24 hook; a failure is logged and onUpgrade continues with the next version.
     */
    protected void addMapPinWebsiteColumn()
    {
        try
        {
            execSql("ALTER TABLE POI ADD COLUMN MapPinWebsite TEXT");
        }
        catch (Exception e)
        {
            Log.e(logTag, "Upgrade to version 24 failed", e);
        }
    }

    /**
     * Version-25 hook; if the first ALTER throws, the second column is not added.
     */
    protected void addMapPinItemTypeColumns()
    {
        try
        {
            execSql("ALTER TABLE MapPinItemType ADD COLUMN MapPinItemId INTEGER");

            execSql("ALTER TABLE MapPinItemType ADD COLUMN SubTypeId INTEGER");
        }
        catch (Exception e)
        {
            Log.e(logTag, "Upgrade to version 25 failed", e);
        }
    }

    /**
     * Takes the table name from the Sponsor schema instead of a literal, so the ALTER follows that
     * schema's name.
     */
    protected void addSponsorImage2xColumn() { // version 32
        try {
            execSql("ALTER TABLE " + Sponsor.TABLE.getTableName()
                    + " ADD COLUMN SponsorImage2x TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 32 failed", e);
        }
    }

    /**
     * Version-33 hook for the Artists table; errors are logged only.
     */
    protected void addSpotifyTrackUriColumn() { // version 33
        try {
            execSql("ALTER TABLE Artists ADD COLUMN SpotifyTrackUri TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 33 failed", e);
        }
    }

    protected void addInstagramUrlColumn() { // version 34
        try {
            execSql("ALTER TABLE Artists ADD COLUMN InstagramUrl TEXT");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 34 failed", e);
        }
    }

    /**
     * Version-35 hook; GlobalDatabase overrides it with the same statement.
     */
    protected void addIsFavoritedColumn() {
        // version 35
        try {
            execSql("ALTER TABLE POI ADD COLUMN IsFavorited BOOLEAN");
        } catch (Exception e) {
            Log.e(logTag, "Upgrade to version 35 failed", e);
        }
    }
}
