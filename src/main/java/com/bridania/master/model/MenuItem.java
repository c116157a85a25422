/*
 * Holds one menu item row from the MenuItems table and the schema object that creates that table
 * and turns cursor rows into MenuItem instances. The private constructor means instances come only
 * from MenuItemSchema.fromCursor, which fills every field from a column of the same meaning.
 * SCHEMA is the shared reader that ModelRegistry lists, so it can be found by model type MENU_ITEM
 * or by the name "MenuItems".
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class MenuItem extends Model {
    /**
     * Single shared schema instance, created when the class loads, so its constructor's parser
     * registrations run once.
     */
    public static final ModelReader SCHEMA = new MenuItemSchema();

    /**
     * Fields mirror the MenuItems columns and are set only by fromCursor; the boolean flags come
     * from INTEGER columns of the same names.
     */
    private boolean isDirty;
    private boolean isUserMenu;
    private boolean isUserTried;
    /**
     * Price is the only real-valued column (REAL), so it is read with getDouble while the other
     * numbers use getLong.
     */
    private double menuItemPrice;
    private long likes;
    private long menuItemId;
    private long menuItemSort;
    private long ratingTotal;
    private long reviewCount;
    private long tried;
    private long triedTime;
    private long vendorId;
    private String menuItemDescription;
    private String menuItemImage;
    private String menuItemName;
    private String menuItemUrlId;

    private MenuItem() {
    }

    @Override
    public final String toString() {
        // Each field is appended as "Name: value ; ", so an item with id 5 and vendor 2 starts
        // "MenuItemId: 5 ; VendorId: 2 ; "; null strings print as "null".
        String s = new String();

        s += "MenuItemId: " + menuItemId + " ; ";
        s += "VendorId: " + vendorId + " ; ";
        s += "IsUserTried: " + isUserTried + " ; ";
        s += "IsUserMenu: " + isUserMenu + " ; ";
        s += "MenuItemUrlId: " + menuItemUrlId + " ; ";
        s += "MenuItemImage: " + menuItemImage + " ; ";
        s += "MenuItemPrice: " + menuItemPrice + " ; ";
        s += "MenuItemSort: " + menuItemSort + " ; ";
        s += "MenuItemName: " + menuItemName + " ; ";
        s += "MenuItemDescription: " + menuItemDescription + " ; ";
        s += "Likes: " + likes + " ; ";
        s += "Tried: " + tried + " ; ";
        s += "TriedTime: " + triedTime + " ; ";
        s += "ReviewCount: " + reviewCount + " ; ";
        s += "RatingTotal: " + ratingTotal + " ; ";
        s += "IsDirty: " + isDirty + " ; ";

        return s;
    }

    @Override
    public final long getItemId() {
        // The row's primary key is the model id, which is also the value ModelRegistry.loadModel
        // matches against the MenuItemId column.
        return menuItemId;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.MENU_ITEM;
    }


    /**
     * Table "MenuItems" with id column "MenuItemId". The CREATE statement comes from getCreateTableSql.
     */
    private final static class MenuItemSchema extends ModelReader {

        @Override
        public final String getIdColumn() {
            return "MenuItemId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.MENU_ITEM;
        }

        @Override
        public final Collection<String> getColumnNames() {
            // This single name is the key ModelRegistry maps to this schema, so
            // readerFor("MenuItems") returns it.
            return Arrays.asList("MenuItems");
        }

        @Override
        public final String getTableName() {
            return "MenuItems";
        }

        @Override
        public final Model fromCursor(Cursor cursor) {
            // Reads from the cursor's current row, so the caller must position the cursor first;
            // each value is fetched by column name, so column order in the query does not matter.
            MenuItem item = new MenuItem();

            item.menuItemId = getLong(cursor, "MenuItemId");
            item.vendorId = getLong(cursor, "VendorId");
            item.isUserTried = getBoolean(cursor, "IsUserTried");
            item.isUserMenu = getBoolean(cursor, "IsUserMenu");
            item.menuItemUrlId = getString(cursor, "MenuItemUrlId");
            item.menuItemImage = getString(cursor, "MenuItemImage");
            item.menuItemPrice = getDouble(cursor, "MenuItemPrice");
            item.menuItemSort = getLong(cursor, "MenuItemSort");
            item.menuItemName = getString(cursor, "MenuItemName");
            item.menuItemDescription = getString(cursor, "MenuItemDescription");
            item.likes = getLong(cursor, "Likes");
            item.tried = getLong(cursor, "Tried");
            item.ratingTotal = getLong(cursor, "RatingTotal");
            item.reviewCount = getLong(cursor, "ReviewCount");
            item.triedTime = getLong(cursor, "TriedTime");
            item.isDirty = getBoolean(cursor, "IsDirty");

            return item;
        }


        /**
         * Registers parsers for ids, sort and likes as long, price as double, and image, name and
         * description as string. The key "Tries" is paired with a parser named "Tried", the name
         * of the table column.
         */
        private MenuItemSchema() {
            registerParser("MenuItemId", new LongParser("MenuItemId"));
            registerParser("VendorId", new LongParser("VendorId"));
            registerParser("MenuItemImage", new StringParser("MenuItemImage"));
            registerParser("MenuItemPrice", new DoubleParser("MenuItemPrice"));
            registerParser("MenuItemSort", new LongParser("MenuItemSort"));
            registerParser("MenuItemName", new StringParser("MenuItemName"));
            registerParser("MenuItemDescription", new StringParser("MenuItemDescription"));
            registerParser("Likes", new LongParser("Likes"));
            registerParser("Tries", new LongParser("Tried"));
        }

        /**
         * Returns the CREATE TABLE statement. "IF NOT EXISTS" makes it a no-op
         * when the table already exists.
         */
        @Override
        public final String getCreateTableSql() {
            // Column names must stay the ones fromCursor reads, since every value is read back by
            // name.
            return "CREATE TABLE IF NOT EXISTS MenuItems" + "("
                    + "MenuItemId INTEGER PRIMARY KEY,"
                    + "VendorId INTEGER,"
                    + "IsUserTried INTEGER,"
                    + "IsUserMenu INTEGER,"
                    + "MenuItemUrlId TEXT,"
                    + "MenuItemImage TEXT,"
                    + "MenuItemPrice REAL,"
                    + "MenuItemSort INTEGER,"
                    + "MenuItemName TEXT,"
                    + "MenuItemDescription TEXT,"
                    + "Likes INTEGER,"
                    + "Tried INTEGER,"
                    + "TriedTime INTEGER,"
                    + "ReviewCount INTEGER,"
                    + "RatingTotal INTEGER,"
                    + "IsRemoved INTEGER,"
                    + "IsDirty INTEGER"
                    + ")";
        }
    }
}
