/*
 * Defines a point-of-interest record that the app reads from a local SQL table, passes between
 * Android components as a Parcelable, and shows in discover and profile lists. The nested schema
 * class creates the POI table, registers parsers for incoming fields and builds POI objects from
 * cursor rows; its query helpers gather ids first, then load each full POI through the model core.
 * setFavorited writes straight to the active app database and marks the row dirty, so getDirtyIds
 * and getFavoriteIds later see the change. The Parcel constructor and writeToParcel must stay in
 * the same field order.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelReader;
import com.bridania.master.profile.ProfileLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class POI extends Model implements Parcelable, DiscoverItem, ProfileLabelProvider {
    private static final String TAG = POI.class.getSimpleName();

	/**
	 * Single shared schema instance; its constructor is private, so this is the only one, and
	 * fromCursor and the query helpers all go through it.
	 */
	public static final POISchema SCHEMA = new POISchema();

	/**
	 * Row primary key in the POI table, also returned as the item id and used in the WHERE clause
	 * of setFavorited.
	 */
	public long mapPinId;
	public long mapPinTypeId;
	public String mapPinName;
	public String mapPinDescription;
	public String commonLocation;
	private String originalImageUrl;
    public String twitterHandle;
    public String facebook;
    public String instagram;
	public String website;
	public double latitude;
	public double longitude;
	public boolean isNew;
	public boolean isFavorited;
    /**
     * Seconds since the epoch, set by setFavorited; stored in the LikedTime column, which has no
     * registered parser, so only local writes and cursor reads set it.
     */
    public long likedTime;
	public double averageRating;
	public int reviewCount;
	/**
	 * Despite its name, fromCursor fills this with a formatted price range built from the pin's
	 * item prices.
	 */
	public String distanceText;
	/**
	 * Loaded per row in fromCursor; it is neither parceled nor read from the parcel, so an
	 * unparceled POI has null categories and getCategoryNames returns an empty string.
	 */
	private ArrayList<SubType> categories;
	public SubType primaryCategory;
    /**
     * Set to true by setFavorited and saved in the IsDirty column, where getDirtyIds looks for
     * rows equal to 1.
     */
    public boolean isDirty = false;
    private String mapPinTypeDisplayName;
    private String listViewImageUrl;
    private String bigImageUrl;
    private String smallImageUrl;
    private String masterImageUrl;
    private String boothCode;
    private boolean isRemoved;
    private boolean isSelected;

	public POI() {

	}

	/**
	 * Only the id is set; every other field keeps its Java default until filled.
	 */
	public POI(long id) {
		super();
		this.mapPinId = id;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field on one side without the other shifts every later read. Booleans travel as ints, with
	 * 1 meaning true and anything else false.
	 */
	public POI(Parcel in) {
		mapPinId = in.readLong();
		mapPinTypeId = in.readLong();
		mapPinName = in.readString();
		mapPinDescription = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		commonLocation = in.readString();
        isRemoved = in.readInt()==1?true:false;
        bigImageUrl = in.readString();
        listViewImageUrl = in.readString();
        masterImageUrl = in.readString();
        originalImageUrl = in.readString();
        smallImageUrl = in.readString();
		twitterHandle = in.readString();
        mapPinTypeDisplayName = in.readString();
		website = in.readString();
        isDirty = in.readInt()==1?true:false;
        isSelected = in.readInt()==1?true:false;
		isNew = in.readInt()==1?true:false;
		isFavorited = in.readInt()==1?true:false;
        likedTime = in.readLong();
		averageRating = in.readDouble();
		reviewCount = in.readInt();
		distanceText = in.readString();
        boothCode = in.readString();
        facebook = in.readString();
        instagram = in.readString();
	}

	public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {
		@Override
		public POI createFromParcel(Parcel in) {
			return new POI(in);
		}

		@Override
		public POI[] newArray(int size) {
			return new POI[size];
		}
	};

    @SuppressWarnings("StringBufferReplaceableByString")
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MapPinId: ").append(mapPinId).append(" ; ");
		sb.append("MapPinTypeId: ").append(mapPinTypeId).append(" ; ");
		sb.append("MapPinName: ").append(mapPinName).append(" ; ");
		sb.append("MapPinDescription: ").append(mapPinDescription).append(" ; ");
		sb.append("Lat: ").append(latitude).append(" ; ");
		sb.append("Long: ").append(longitude).append(" ; ");
		sb.append("MapPinCommonLocation: ").append(commonLocation).append(" ; ");
        sb.append("IsRemoved: ").append(isRemoved).append(" ; ");
        sb.append("BigImageUrl: ").append(bigImageUrl).append(" ; ");
        sb.append("ListViewImageUrl: ").append(listViewImageUrl).append(" ; ");
        sb.append("MasterImageUrl: ").append(masterImageUrl).append(" ; ");
        sb.append("OriginalImageUrl: ").append(originalImageUrl).append(" ; ");
        sb.append("SmallImageUrl: ").append(smallImageUrl).append(" ; ");
		sb.append("TwitterHandle: ").append(twitterHandle).append(" ; ");
        sb.append("MapPinTypeDisplayName: ").append(mapPinTypeDisplayName).append(" ; ");
        sb.append("BoothCode: ").append(boothCode).append(" ; ");
        sb.append("Facebook: ").append(facebook).append(" ; ");
        sb.append("Instagram: ").append(instagram).append(" ; ");
		return sb.toString();
	}

	@Override
	public long getItemId() {
		return mapPinId;
	}

	@Override
	public ModelType getModelType() {
		return ModelType.POI;
	}

	@Override
	public String getLabel() {
        // Falls back to a fixed placeholder when the name is null, so callers of getName and the
        // alphabetical sort in getPoisForSelectedCategories always get a non-null string.
        return mapPinName != null ? mapPinName : "name not found";
	}

	public String getDisplayName() {
		// Substring match on the raw name: any name containing the fixed venue phrase gets the
		// fixed short name, and all others go through getLabel. The name must be non-null here,
		// because contains is called on it before any null check.
		if (mapPinName.contains("Austin City Limits Live")) {
			return "Moody";
		}
		else {
			return getLabel();
		}
	}

	public String getCommonLocation() {
		return commonLocation != null ? commonLocation : "";
	}

	public String getListViewImageUrl() {
        return listViewImageUrl != null ? listViewImageUrl : "";
    }

    public String getBigImageUrl() {
        return bigImageUrl != null ? bigImageUrl : "";
    }

	/**
	 * Joins category names with ", " and no trailing separator; for names Food and Drinks the loop
	 * gives "Food" then "Food, Drinks". A null or empty list yields "".
	 */
	public String getCategoryNames() {
		String ret = "";
		if (categories == null) return ret;
		for (int i = 0; i < categories.size(); i++) {
			ret += categories.get(i).name;
			if (i != (categories.size() - 1)) ret += ", ";
		}
		return ret;
	}

	/**
	 * Updates the in-memory flag and time, then writes the same values plus IsDirty=1 to the POI
	 * row matching mapPinId. The time is whole seconds, so 5,999 ms after the epoch is stored as
	 * 5.
	 */
	public void setFavorited(boolean isFavorited) {
        isDirty = true;
		this.isFavorited = isFavorited;
        likedTime = System.currentTimeMillis() / 1000;

        ContentValues v = new ContentValues();
        v.put(SCHEMA.MAP_PIN_ID, mapPinId);
        v.put(SCHEMA.IS_FAVORITED, isFavorited);
        v.put(SCHEMA.LIKED_TIME, likedTime);
        v.put(SCHEMA.IS_DIRTY, 1);

        // The update goes through the active app database at call time, so it must be open; rows
        // are matched only by mapPinId.
        DatabaseManager.getActiveAppDatabase().updateRows("POI", v, SCHEMA.MAP_PIN_ID + "=" + mapPinId);
	}

    @Override
    public String getName() {
        return getLabel();
    }

    @Override
    public String getSubtitle() {
        // The subtitle shown for discover items is the big image URL, or "" when none is set.
        return getBigImageUrl();
    }

    public boolean isMusician() {
        boolean isMusician = false;

        if(primaryCategory != null){

            // Lower-cased with a fixed locale so the match doesn't depend on the device language;
            // each of the twelve phrases is a substring test, so a category like "Lead Guitar
            // Player" matches "guitar player".
            String category = primaryCategory.name.toLowerCase(Locale.US);
            if(category.contains("entertainer") || category.contains("male vocalist") || category.contains("female vocalist")
                    || category.contains("songwriter") || category.contains("bass player") || category.contains("guitar player")
                    || category.contains("drummer") || category.contains("keyboards player") || category.contains("steel guitar")
                    || category.contains("specialty instrument") || category.contains("audio engineer")|| category.contains("producer")){

                isMusician = true;

            }
        }

        return isMusician;
    }

    public boolean isPromoter(){
        boolean isPromoter = false;

        if(primaryCategory != null){

            // True when the lower-cased primary category contains "promoter" or one other fixed
            // phrase; false when there is no primary category.
            if(primaryCategory.name.toLowerCase(Locale.US).contains("casey rivers talent buyer") || primaryCategory.name.toLowerCase(Locale.US).contains("promoter")){

                isPromoter = true;

            }

        }

        return isPromoter;
    }

    /**
     * Splits on single spaces. With two or more tokens, a name containing a double quote or hyphen
     * returns the second token, otherwise the last: "Jane Doe" gives "Doe", while "Jane \"JD\"
     * Doe" gives "\"JD\"". A one-token name is returned whole. mapPinName must be non-null.
     */
    public String getLastWord() {
        String[] nameStringArray = mapPinName.split(" ");

        if(nameStringArray.length > 1) {

            if (mapPinName.contains("\"") || mapPinName.contains("-")) {

                return nameStringArray[1].trim();

            } else {

                return nameStringArray[nameStringArray.length - 1].trim();

            }
        } else {

            return mapPinName;

        }
    }

    /**
     * "Jane Doe Smith" gives "Doe"; a name with no space is returned unchanged, and a null name
     * throws.
     */
    public String getSecondWord(){
        String[] nameStringArray = mapPinName.split(" ");

        if(nameStringArray.length > 1) {

            return nameStringArray[1].trim();

        } else {

            return mapPinName;

        }

    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		// Write order is the read order of the Parcel constructor; keep both in step.
		dest.writeLong(mapPinId);
		dest.writeLong(mapPinTypeId);
		dest.writeString(mapPinName);
		dest.writeString(mapPinDescription);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(commonLocation);
        dest.writeInt(isRemoved ? 1:0);
        dest.writeString(bigImageUrl);
        dest.writeString(listViewImageUrl);
        dest.writeString(masterImageUrl);
        dest.writeString(originalImageUrl);
        dest.writeString(smallImageUrl);
		dest.writeString(twitterHandle);
        dest.writeString(mapPinTypeDisplayName);
		dest.writeString(website);
        dest.writeInt(isDirty ? 1:0);
        dest.writeInt(isSelected ? 1:0);
		dest.writeInt(isNew ? 1:0);
		dest.writeInt(isFavorited ? 1:0);
        dest.writeLong(likedTime);
		dest.writeDouble(averageRating);
		dest.writeInt(reviewCount);
		dest.writeString(distanceText);
        dest.writeString(boothCode);
        dest.writeString(facebook);
        dest.writeString(instagram);
	}

	/**
	 * Field-by-field copy in which the categories list is assigned by reference, so both objects
	 * share one list and changes to it show in both.
	 */
	public POI copy() {
		POI poi = new POI();
		poi.mapPinId = this.mapPinId;
		poi.mapPinTypeId = this.mapPinTypeId;
		poi.mapPinName = this.mapPinName;
		poi.mapPinDescription = this.mapPinDescription;
		poi.latitude = this.latitude;
		poi.longitude = this.longitude;
		poi.commonLocation = this.commonLocation;
        poi.isRemoved = this.isRemoved;
        poi.bigImageUrl = this.bigImageUrl;
        poi.listViewImageUrl = this.listViewImageUrl;
        poi.masterImageUrl = this.masterImageUrl;
        poi.originalImageUrl = this.originalImageUrl;
        poi.smallImageUrl = this.smallImageUrl;
		poi.twitterHandle = this.twitterHandle;
        poi.mapPinTypeDisplayName = this.mapPinTypeDisplayName;
        poi.isDirty = this.isDirty;
        poi.isSelected = this.isSelected;
		poi.isNew = this.isNew;
		poi.isFavorited = this.isFavorited;
		poi.averageRating = this.averageRating;
		poi.reviewCount = this.reviewCount;
		poi.distanceText = this.distanceText;
		poi.categories = this.categories;
		poi.website = this.website;
        poi.boothCode = this.boothCode;
        poi.facebook = this.facebook;
        poi.instagram = this.instagram;
        poi.likedTime = this.likedTime;
		return poi;
	}

    /**
     * Returns ids of every row whose IsFavorited column equals 1, the value setFavorited stores
     * for true.
     */
    public static List<Long> getFavoriteIds(Database db) {
        return DatabaseQueries.readIdList(db.rawQuery("SELECT " + SCHEMA.MAP_PIN_ID + " FROM POI WHERE " + SCHEMA.IS_FAVORITED + "=1"));
    }

    /**
     * Returns ids of rows flagged dirty by setFavorited; nothing in this class clears the flag
     * again.
     */
    public static List<Long> getDirtyIds(Database db) {
        return DatabaseQueries.readIdList(db.rawQuery("SELECT " + SCHEMA.MAP_PIN_ID + " FROM POI WHERE " + SCHEMA.IS_DIRTY + "=1"));
    }

	public static final class POISchema extends ModelReader {

        public static final String MAP_PIN_ID = "MapPinId";
		public static final String MAP_PIN_TYPE_ID = "MapPinTypeId";
		public static final String MAP_PIN_NAME = "MapPinName";
		public static final String MAP_PIN_DESCRIPTION = "MapPinDescription";
		public static final String LATITUDE = "Lat";
		public static final String LONGITUDE = "Long";
		public static final String COMMON_LOCATION = "MapPinCommonLocation";
        public static final String IS_REMOVED = "IsRemoved";
        public static final String BIG_IMAGE_URL = "BigImageUrl";
        public static final String LIST_VIEW_IMAGE_URL = "ListViewImageUrl";
        public static final String MASTER_IMAGE_URL = "MasterImageUrl";
        public static final String ORIGINAL_IMAGE_URL = "OriginalImageUrl";
        public static final String SMALL_IMAGE_URL = "SmallImageUrl";
		public static final String TWITTER_HANDLE = "TwitterHandle";
        public static final String FACEBOOK = "Facebook";
        public static final String INSTAGRAM = "Instagram";
        public static final String MAP_PIN_TYPE_DISPLAY_NAME = "MapPinTypeDisplayName";
		/**
		 * The incoming key differs from the column it is stored in ("NumberOfReviews" versus
		 * "ReviewCount"), so the parser below is registered under the JSON name but built on the
		 * column name.
		 */
		static final String JSON_REVIEW_COUNT = "NumberOfReviews";
		public static final String REVIEW_COUNT = "ReviewCount";
		static final String JSON_AVERAGE_RATING = "AverageRating";
		public static final String AVERAGE_RATING = "AverageRating";
		public static final String IS_FAVORITED = "IsFavorited";
        public static final String LIKED_TIME = "LikedTime";
        public static final String IS_DIRTY = "IsDirty";
        public static final String MAP_PIN_WEBSITE = "MapPinWebsite";
        public static final String BOOTH_CODE = "BoothCode";

        /**
         * Each parser is registered under an incoming key and built on its column name; IsDirty
         * and LikedTime get no parser, so only local code sets them.
         */
        private POISchema() {
			registerParser(MAP_PIN_ID, new LongParser(MAP_PIN_ID));
			registerParser(MAP_PIN_TYPE_ID, new LongParser(MAP_PIN_TYPE_ID));
			registerParser(MAP_PIN_NAME, new StringParser(MAP_PIN_NAME));
			registerParser(MAP_PIN_DESCRIPTION, new StringParser(MAP_PIN_DESCRIPTION));
			registerParser(LATITUDE, new DoubleParser(LATITUDE));
			registerParser(LONGITUDE, new DoubleParser(LONGITUDE));
			registerParser(COMMON_LOCATION, new StringParser(COMMON_LOCATION));
            registerParser(IS_REMOVED, new BooleanParser(IS_REMOVED));
            registerParser(IS_FAVORITED, new BooleanParser(IS_FAVORITED));

            registerParser(BIG_IMAGE_URL, new StringParser(BIG_IMAGE_URL));
            registerParser(LIST_VIEW_IMAGE_URL, new StringParser(LIST_VIEW_IMAGE_URL));
            registerParser(MASTER_IMAGE_URL, new StringParser(MASTER_IMAGE_URL));
            registerParser(ORIGINAL_IMAGE_URL, new StringParser(ORIGINAL_IMAGE_URL));
            registerParser(SMALL_IMAGE_URL, new StringParser(SMALL_IMAGE_URL));
            registerParser(TWITTER_HANDLE, new StringParser(TWITTER_HANDLE));
            registerParser(MAP_PIN_TYPE_DISPLAY_NAME, new StringParser(MAP_PIN_TYPE_DISPLAY_NAME));

			registerParser(JSON_REVIEW_COUNT, new StringParser(REVIEW_COUNT));
			registerParser(JSON_AVERAGE_RATING, new StringParser(AVERAGE_RATING));
            registerParser(MAP_PIN_WEBSITE, new StringParser(MAP_PIN_WEBSITE));
            registerParser(BOOTH_CODE, new StringParser(BOOTH_CODE));
            registerParser(FACEBOOK, new StringParser(FACEBOOK));
            registerParser(INSTAGRAM, new StringParser(INSTAGRAM));
		}

		@Override
		public String getIdColumn() {
			return MAP_PIN_ID;
		}

		/**
		 * MapPinId is the INTEGER PRIMARY KEY, so inserting an existing id conflicts with that
		 * row. LikedTime is declared TEXT, though it is written and read as a long.
		 */
		@Override
		public String getCreateTableSql() {
			return "CREATE TABLE IF NOT EXISTS "
					+ "POI"
					+ "("
					+ MAP_PIN_ID + " INTEGER PRIMARY KEY,"
					+ MAP_PIN_TYPE_ID + " INTEGER,"
					+ MAP_PIN_NAME + " TEXT,"
					+ MAP_PIN_DESCRIPTION + " TEXT,"
					+ LATITUDE + " REAL,"
					+ LONGITUDE + " REAL,"
					+ COMMON_LOCATION + " TEXT,"
					+ IS_REMOVED + " INTEGER,"
                    + IS_FAVORITED + " BOOLEAN,"

                    + BIG_IMAGE_URL + " TEXT,"
                    + LIST_VIEW_IMAGE_URL + " TEXT,"
                    + MASTER_IMAGE_URL + " TEXT,"
                    + ORIGINAL_IMAGE_URL + " TEXT,"
                    + SMALL_IMAGE_URL + " TEXT,"
                    + TWITTER_HANDLE + " TEXT,"
                    + MAP_PIN_TYPE_DISPLAY_NAME + " TEXT,"

					+ POI.SCHEMA.REVIEW_COUNT + " INTEGER,"
					+ AVERAGE_RATING + " DOUBLE,"
                    + MAP_PIN_WEBSITE + " TEXT"
                    + ", " + BOOTH_CODE + " TEXT"
                    + "," + FACEBOOK + " TEXT"
                    + "," + INSTAGRAM + " TEXT"
                    + "," + LIKED_TIME + " TEXT"
                    + "," + IS_DIRTY + " BOOLEAN)";
		}

		@Override
		public ModelType getModelType() {
			return ModelType.POI;
		}

		@Override
		public Collection<String> getColumnNames() {
			// Returns a fixed list of seven names, the first being this table's name.
			return Arrays.asList(new String[] {"POI", "EatDrink", "Vendors", "Attractions", "Essentials", "VIP", "Assistance"});
		}

		@Override
		public String getTableName() {
			return "POI";
		}


		@Override
	    public Model fromCursor(Cursor cursor) {
			POI item = new POI();

            item.mapPinId = POI.SCHEMA.getLong(cursor, MAP_PIN_ID);
			item.mapPinTypeId = POI.SCHEMA.getLong(cursor, MAP_PIN_TYPE_ID);
			item.mapPinName = POI.SCHEMA.getString(cursor, MAP_PIN_NAME);
			item.mapPinDescription = POI.SCHEMA.getString(cursor, MAP_PIN_DESCRIPTION);
			item.latitude = POI.SCHEMA.getDouble(cursor, LATITUDE);
			item.longitude = POI.SCHEMA.getDouble(cursor, LONGITUDE);
			item.commonLocation = POI.SCHEMA.getString(cursor, COMMON_LOCATION);
            item.isRemoved = POI.SCHEMA.getBoolean(cursor, IS_REMOVED);
            item.isDirty = POI.SCHEMA.getBoolean(cursor, IS_DIRTY);
            item.isFavorited = POI.SCHEMA.getBoolean(cursor, IS_FAVORITED);

            item.bigImageUrl = POI.SCHEMA.getString(cursor, BIG_IMAGE_URL);
            item.listViewImageUrl = POI.SCHEMA.getString(cursor, LIST_VIEW_IMAGE_URL);
            item.masterImageUrl = POI.SCHEMA.getString(cursor, MASTER_IMAGE_URL);
            item.originalImageUrl = POI.SCHEMA.getString(cursor, ORIGINAL_IMAGE_URL);
            item.smallImageUrl = POI.SCHEMA.getString(cursor, SMALL_IMAGE_URL);
            item.twitterHandle = POI.SCHEMA.getString(cursor, TWITTER_HANDLE);
            item.mapPinTypeDisplayName = POI.SCHEMA.getString(cursor, MAP_PIN_TYPE_DISPLAY_NAME);

			item.averageRating = POI.SCHEMA.getDouble(cursor, AVERAGE_RATING);
			item.reviewCount = POI.SCHEMA.getInt(cursor, REVIEW_COUNT);
			item.website = POI.SCHEMA.getString(cursor, MAP_PIN_WEBSITE);
            item.boothCode = POI.SCHEMA.getString(cursor, BOOTH_CODE);

            item.facebook = POI.SCHEMA.getString(cursor, FACEBOOK);
            item.instagram = POI.SCHEMA.getString(cursor, INSTAGRAM);
            item.likedTime = POI.SCHEMA.getLong(cursor, LIKED_TIME);

            double minPrice = MapPinItem.MapPinItemTable.getMinPriceFrom(item.getItemId());
            double maxPrice = MapPinItem.MapPinItemTable.getMaxPriceTo(item.getItemId());
            // The formatted price range goes into distanceText; callers that show that field show
            // prices.
            item.distanceText = MapPinItem.formatPriceRange(minPrice, maxPrice, true);

            // The cast needs loadSubTypes to return an ArrayList; any other List type throws
            // ClassCastException here.
            item.categories = (ArrayList<SubType>) SubType.SubTypeSchema.loadSubTypes(DatabaseManager.getActiveAppDatabase(), item.getItemId());

			return item;
		}

        /**
         * Gets pin ids for the category, loads each full POI through the model core, and keeps
         * only those whose bigImageUrl is non-null, so an empty-string URL still passes. Any
         * exception while loading one id, including a failed cast, drops that id without a log.
         */
        public static List<POI> getPoisForCategory(int categoryId) {

            List<POI> pois = new ArrayList<POI>();
            Database mDatabase = DatabaseManager.getActiveAppDatabase();

            List<Long> mapPinIdsForCategory = DatabaseQueries.getMapPinIdsByCategory(mDatabase, categoryId);

            for (int i = 0; i < mapPinIdsForCategory.size(); i++) {
                try {
                    POI poi = (POI) ModelCore.getInstance().getModel(ModelType.POI, mapPinIdsForCategory.get(i), true);
                    if(poi.bigImageUrl != null){
                        pois.add(poi);
                    }
                } catch (Exception ignored) {
                }
            }


            return pois;
        }

        /**
         * Queries only the id column, optionally limited to rows with a non-null big image URL,
         * and sorts by rating, then review count (both descending), then name ascending. Two POIs
         * rated 4.5 with 10 and 3 reviews come out as 10 first. The limit string goes straight to
         * the query.
         */
        public static List<POI> searchPois(String limit, boolean image) {
            List<POI> pois = new ArrayList<POI>();

            Database db = DatabaseManager.getActiveAppDatabase();

            String query = image ? BIG_IMAGE_URL + " NOT NULL" : null;
            Cursor c = db.queryRowsWithLimit("POI", new String[] {MAP_PIN_ID}, query, null, AVERAGE_RATING + " DESC, " + REVIEW_COUNT + " DESC, " + MAP_PIN_NAME + " ASC" , limit);

            if(c != null){
                try{
                    // Column index is looked up once before the loop; each id is then loaded as a
                    // full POI, and ids that fail to load are skipped.
                    int idIndex = c.getColumnIndex(SCHEMA.MAP_PIN_ID);

                    while(c.moveToNext()){
                        try{
                            pois.add((POI) ModelCore.getInstance().getModel(ModelType.POI, c.getLong(idIndex), true));
                        }
                        catch (Exception ignored){}
                    }
                } finally {
                    // Closing in finally releases the cursor even if a load throws outside the
                    // inner catch.
                    c.close();
                }
            }

            return pois;
        }

        /**
         * Gathers POIs for each subtype id saved in the account prefs, in pref order; a POI that
         * belongs to two selected subtypes is added twice. A null id array gives an empty list.
         */
        public List<POI> getPoisForSelectedCategories(boolean doFilterImage) {
            List<POI> pois = new ArrayList<POI>();
            Database mDatabase = DatabaseManager.getActiveAppDatabase();

            // Get the selected subTypeIds from the prefs
            int[] subTypeIds = PrefsRegistry.getAccountPrefs().getFeaturedPoiSubtypes();

            if (subTypeIds != null) {
                // For each subTypeId
                for (int i = 0; i < subTypeIds.length; i++) {
                    if (doFilterImage) {
                        List<POI> subTypePois = getPoisForSubType(mDatabase, subTypeIds[i]);
                        for (POI poi : subTypePois) {
                            // getBigImageUrl turns null into "", so this keeps only POIs with a
                            // non-empty URL, which is stricter than the null check in
                            // getPoisForCategory.
                            if (!poi.getBigImageUrl().isEmpty()) {
                                pois.add(poi);
                            }
                        }
                    }
                    else {
                        pois.addAll(getPoisForSubType(mDatabase, subTypeIds[i]));
                    }
                }
            }

            if (PrefsRegistry.getAccountPrefs().isSortFeaturedPoisAlphabetically()) {
                Collections.sort(pois, new Comparator<POI>() {
                    @Override
                    public int compare(POI t1, POI t2) {
                        // String.compareTo is case-sensitive, so every upper-case label sorts
                        // before lower-case ones: "Zoo" comes before "apple".
                        return t1.getLabel().compareTo(t2.getLabel());
                    }
                });
            }

            return pois;
        }

        public static List<POI> getPoisForSubType(Database db, long subTypeId) {
            List<POI> pois = new ArrayList<POI>();

            // The subtype id is bound as a query argument rather than joined into the SQL string.
            List<Long> poiIds = DatabaseQueries.readIdList(db.rawQueryWithArgs("SELECT MapPinId FROM MapPinSubType WHERE SubTypeId=?", new String [] { String.valueOf(subTypeId) }));
            for (Long id : poiIds) {
                try {
                    // Each id is loaded through the model core; an id that throws is printed and
                    // skipped, so the result may hold fewer POIs than ids found.
                    pois.add((POI) ModelCore.getInstance().getModel(ModelType.POI, id, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return pois;
        }

	}
}
