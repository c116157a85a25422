/*
 * Models one item attached to a map pin, read from the MapPinItem table, and formats its price
 * range for display. MapPinItemTable turns each cursor row into a MapPinItem in fromCursor, which
 * also loads the item's sub types, keyed by the item id. The static helpers getMinPriceFrom and
 * getMaxPriceTo run one-row queries to find a pin's price bounds. formatPriceRange is public and
 * static, so callers can format bounds of their own, and it reads the dollar-sign setting from
 * account preferences on each call. Every database access goes through
 * DatabaseManager.getActiveAppDatabase().
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MapPinItem extends Model {
	private static final String TAG = MapPinItem.class.getSimpleName();

    public static final MapPinItemTable table = new MapPinItemTable();

    private long sortOrder;
    private long mapPinItemId;
    private long likes;
    /**
     * Id of the owning pin. hasRelatedItemWithImage looks up items by this id, and getMinPriceFrom
     * and getMaxPriceTo filter on the same MapPinId column.
     */
    public long mapPinId;
    private boolean isUserMenu;
    private boolean isUserTried;
    private long triedTime;
    /**
     * A value of -1 in either bound means there is no price range, and formatPriceRange then
     * returns null.
     */
    private double priceFrom;
    private double priceTo;

    private String description;
    private String name;
    public double price;
    public long tries;
    public double averageRating;
    public long numberOfReviews;

    /**
     * Filled in fromCursor by a separate sub type load; getItemTypeNames joins their names and
     * expects this list to be set.
     */
    private List<SubType> itemTypes;
    public SubType subType;

    private String bigImageUrl;
    private String masterImageUrl;
    private String originalImageUrl;
    private String smallImageUrl;
    /**
     * Public; hasRelatedItemWithImage checks this field to decide whether an item has an image.
     */
    public String listViewImageUrl;

    private MapPinItem() {
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.MAP_PIN_ITEM;
    }

    public final String getDescription() {
        return this.description == null ? null : this.description;
    }

    @Override
    public final long getItemId() {
        return mapPinItemId;
    }

    public final String getName() {
        return name == null ? null : name;
    }

    /**
     * Passes priceFromOnly as false, so a single positive price is still shown when there is no
     * range.
     */
    public final String getPriceText() {
        return formatPriceRange(priceFrom, priceTo, false);
    }

    /**
     * Returns null unless both bounds differ from -1. When priceTo exceeds priceFrom, both are
     * formatted with two decimals: 5 and 12.5 give "$5.00 - $12.50" with the dollar-sign setting
     * on and "5.00 - 12.50" with it off. Otherwise priceFrom is formatted alone, for example
     * "$5.00" for 5 and 5, but only when priceFrom is positive and priceFromOnly is false. With
     * priceFromOnly true, or priceFrom 0, the result is null.
     */
    public static String formatPriceRange(double priceFrom, double priceTo, boolean priceFromOnly) {
        boolean showDollarSign;
        String priceText = null;

        if(priceFrom != -1 && priceTo != -1) {
            if (priceTo > priceFrom) {
                // The preference is read on every call rather than cached, so a changed setting
                // shows on the next format.
                showDollarSign = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_MY_MENU_SHOW_DOLLAR_SIGN);
                // String.format uses the default locale, so the decimal separator can be a comma
                // on some devices.
                priceText = showDollarSign ? "$" + String.format("%.2f", priceFrom) + " - $" +
                        String.format("%.2f", priceTo) : String.format("%.2f", priceFrom) + " - " +
                        String.format("%.2f", priceTo);
            } else if (priceFrom > 0d && priceFromOnly == false) {
                showDollarSign = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_MY_MENU_SHOW_DOLLAR_SIGN);
                priceText = showDollarSign ? "$" + String.format("%.2f", priceFrom) : String.format("%.2f", priceFrom);
            }
        }

        return priceText;
    }

    /**
     * Joins names in list order with ", " between them and nothing after the last: names A and B
     * give "A, B", and an empty list gives an empty string.
     */
    public final String getItemTypeNames() {

        String itemTypeNames = "";

        for (int i = 0; i < this.itemTypes.size(); i++) {
            itemTypeNames += this.itemTypes.get(i).name;

            if (i != this.itemTypes.size() - 1) {
                itemTypeNames += ", ";
            }
        }

        return itemTypeNames;
    }

    /**
     * Gets the item ids stored for this item's mapPinId, loads each one through ModelCore, and
     * stops at the first whose listViewImageUrl is neither null nor empty. Any exception during
     * lookup or loading is printed, and the method then returns false, since a match breaks out of
     * the loop at once.
     */
    public final boolean hasRelatedItemWithImage(){
        boolean result = false;

        try {
            List<Long> pinMapItemIds = DatabaseQueries.getMapPinItemIdsByPin(DatabaseManager.getActiveAppDatabase(), this.mapPinId);
            for (int i = 0; i < pinMapItemIds.size(); i++) {
                // The cast expects ModelCore to return a MapPinItem for the MAP_PIN_ITEM type.
                MapPinItem mapPinItem = (MapPinItem) ModelCore.getInstance().getModel(ModelType.MAP_PIN_ITEM, pinMapItemIds.get(i), true);
                if (!TextUtils.isEmpty(mapPinItem.listViewImageUrl)) {
                    result = true;
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static final class MapPinItemTable extends ModelReader {
        /**
         * Each key is paired with a parser for its column: ids, counts and the sort order use
         * LongParser, URLs and text use StringParser, and the price, bounds and rating use
         * DoubleParser.
         */
        private MapPinItemTable() {
            registerParser("MapPinItemId", new LongParser("MapPinItemId"));
            registerParser("Likes", new LongParser("Likes"));
            registerParser("MapPinId", new LongParser("MapPinId"));
            registerParser("MapPinItemBigImageUrl", new StringParser("MapPinItemBigImageUrl"));
            registerParser("MapPinItemDescription", new StringParser("MapPinItemDescription"));
            registerParser("MapPinItemListViewImageUrl", new StringParser("MapPinItemListViewImageUrl"));
            registerParser("MapPinMasterImageUrl", new StringParser("MapPinItemMasterImageUrl"));
            registerParser("MapPinItemName", new StringParser("MapPinItemName"));
            registerParser("MapPinOriginalImageUrl", new StringParser("MapPinItemOriginalImageUrl"));
            registerParser("MapPinItemPrice", new DoubleParser("MapPinItemPrice"));
            registerParser("MapPinItemSmallImageUrl", new StringParser("MapPinItemSmallImageUrl"));
            registerParser("MapPinItemSort", new LongParser("MapPinItemSort"));
            registerParser("Tries", new LongParser("Tries"));
            registerParser("MapPinItemAverageRating", new DoubleParser("MapPinItemAverageRating"));
            registerParser("NumberOfReviews", new LongParser("NumberOfReviews"));
            registerParser("PriceFrom", new DoubleParser("PriceFrom"));
            registerParser("PriceTo", new DoubleParser("PriceTo"));
        }

        @Override
        public final String getTableName() {
            return "MapPinItem";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.MAP_PIN_ITEM;
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList("MapPinItems");
        }

        /**
         * Returns the CREATE TABLE statement.
         */
        @Override
        public final String getCreateTableSql() {
            // IF NOT EXISTS leaves an existing table unchanged, so columns added here are not
            // created on databases that already have the table. PriceFrom and PriceTo are the
            // columns the price helpers below query directly.
            return "CREATE TABLE IF NOT EXISTS MapPinItem" +
                    "(MapPinItemId INTEGER PRIMARY KEY" +
                    ",IsRemoved INTEGER" +
                    ",Likes INTEGER" +
                    ",MapPinId INTEGER" +
                    ",MapPinItemBigImageUrl TEXT" +
                    ",MapPinItemDescription TEXT" +
                    ",MapPinItemListViewImageUrl TEXT" +
                    ",MapPinItemMasterImageUrl TEXT" +
                    ",MapPinItemName TEXT" +
                    ",MapPinItemOriginalImageUrl TEXT" +
                    ",MapPinItemPrice DOUBLE" +
                    ",MapPinItemSmallImageUrl TEXT" +
                    ",MapPinItemSort INTEGER" +
                    ",Tries INTEGER" +
                    ",MapPinItemAverageRating DOUBLE" +
                    ",NumberOfReviews INTEGER" +
                    ",IsUserMenu INTEGER" +
                    ",IsUserTried INTEGER" +
                    ",IsDirty INTEGER" +
                    ",TriedTime INTEGER" +
                    ",PriceFrom DOUBLE" +
                    ",PriceTo DOUBLE" +
                    ")";
        }

        @Override
        public final Model fromCursor(Cursor c) {
            MapPinItem pinItem = new MapPinItem();
            pinItem.mapPinItemId = getLong(c, "MapPinItemId");
            pinItem.likes = getLong(c, "Likes");
            pinItem.mapPinId = getLong(c, "MapPinId");
            pinItem.bigImageUrl = getString(c, "MapPinItemBigImageUrl");
            pinItem.description = getString(c, "MapPinItemDescription");
            pinItem.listViewImageUrl = getString(c, "MapPinItemListViewImageUrl");
            pinItem.masterImageUrl = getString(c, "MapPinItemMasterImageUrl");
            pinItem.name = getString(c, "MapPinItemName");
            pinItem.originalImageUrl = getString(c, "MapPinItemOriginalImageUrl");
            pinItem.price = getDouble(c, "MapPinItemPrice");
            pinItem.smallImageUrl = getString(c, "MapPinItemSmallImageUrl");
            pinItem.sortOrder = getLong(c, "MapPinItemSort");
            pinItem.tries = getLong(c, "Tries");
            // Read as a float and widened to double, so the rating has float precision.
            pinItem.averageRating = getFloat(c, "MapPinItemAverageRating");
            pinItem.numberOfReviews = getLong(c, "NumberOfReviews");
            pinItem.isUserMenu = getBoolean(c, "IsUserMenu");
            pinItem.isUserTried = getBoolean(c, "IsUserTried");
            pinItem.triedTime = getLong(c, "TriedTime");
            pinItem.priceFrom = getDouble(c, "PriceFrom");
            pinItem.priceTo = getDouble(c, "PriceTo");
            // Must run after mapPinItemId is set, because that id keys the sub type load; every
            // model built here triggers this extra database read.
            pinItem.itemTypes = SubType.SCHEMA.loadSubTypesForMapPinItem(DatabaseManager.getActiveAppDatabase(), pinItem.mapPinItemId);

            return pinItem;
        }

        @Override
        public final String getIdColumn() {
            return "MapPinItemId";
        }

        /**
         * Returns the lowest PriceFrom of the pin's items, or 0 when none is usable.
         */
        public static double getMinPriceFrom(long mapPinId) {
            // Takes only the single lowest non-negative PriceFrom row for the pin.
            Cursor c = DatabaseManager.getActiveAppDatabase().queryRowsWithLimit("MapPinItem", new String[]{"PriceFrom"}, "MapPinId = ? AND PriceFrom >= 0",
                    new String[]{String.valueOf(mapPinId)}, "PriceFrom ASC", "1");

            double minPriceFrom = 0;

            if (c != null) {
                try {
                    int minPriceFromColumnIndex = c.getColumnIndex("PriceFrom");

                    // LIMIT 1 allows at most one pass; a read exception is logged and the method
                    // falls through to return 0.
                    while (c.moveToNext()) {

                        try {
                            minPriceFrom = c.getDouble(minPriceFromColumnIndex);
                            // Negative values are rejected; items priced -1 (no price) are
                            // excluded by the query.
                            if(minPriceFrom >= 0 && minPriceFrom != Double.NaN){
                                return minPriceFrom;
                            }
                        }catch (Exception e){
                            Log.e(TAG, "No price ranges found on MapPinItem models for MapPinId " + mapPinId, e);
                        }
                    }
                } finally {
                    c.close();
                }
            }
            // Reached when the cursor is null, no row matched, or reading the value failed.
            return 0;
        }

        /**
         * Returns the highest PriceTo of the pin's items; falls back to the highest
         * PriceFrom when that is not positive, and returns 0 when nothing usable is found.
         */
        public static double getMaxPriceTo(long mapPinId) {
            // First pass fetches the single highest PriceTo for the pin and accepts it only if it
            // is positive; for example, PriceTo values 8 and 15 return 15.
            Cursor c = DatabaseManager.getActiveAppDatabase().queryRowsWithLimit("MapPinItem", new String[]{"PriceTo"}, "MapPinId = ?",
                    new String[]{String.valueOf(mapPinId)}, "PriceTo DESC", "1");

            double maxPriceTo = 0;

            if (c != null) {
                try {
                    final int maxPriceToColumnIndex = c.getColumnIndex("PriceTo");
                    while (c.moveToNext()) {
                        try{
                            maxPriceTo = c.getDouble(maxPriceToColumnIndex);
                            if (maxPriceTo > 0 && maxPriceTo != Double.NaN) {
                                return maxPriceTo;
                            }
                        }catch (Exception e){
                            Log.e(TAG, "No price ranges found on MapPinItem models for MapPinId " + mapPinId, e);
                        }
                    }
                } finally {
                    c.close();
                }
            }

            // Runs when the first pass found no row, or only a non-positive PriceTo such as -1.
            // For example, with PriceFrom values 4 and 9 the second query returns 9. The first
            // cursor is already closed by its finally block before c is reassigned.
            if(maxPriceTo <= 0){
                c = DatabaseManager.getActiveAppDatabase().queryRowsWithLimit("MapPinItem", new String[]{"PriceFrom"}, "MapPinId = ?",
                        new String[]{String.valueOf(mapPinId)}, "PriceFrom DESC", "1");

                if (c != null) {
                    try {
                        final int maxPriceFromColumnIndex = c.getColumnIndex("PriceFrom");
                        while (c.moveToNext()) {
                            try {
                                maxPriceTo = c.getDouble(maxPriceFromColumnIndex);
                                // Unlike the PriceTo pass, zero is accepted here; a negative
                                // PriceFrom such as -1 falls through to return 0.
                                if (maxPriceTo >= 0 && maxPriceTo != Double.NaN) {
                                    return maxPriceTo;
                                }
                            }catch (Exception e){
                                Log.e(TAG, "No price ranges found on MapPinItem models for MapPinId " + mapPinId, e);
                            }
                        }
                    } finally {
                        c.close();
                    }
                }
            }

            return 0;
        }
    }
}
