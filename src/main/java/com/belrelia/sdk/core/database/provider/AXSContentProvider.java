/*
 * Exposes ten local SQLite tables through Android's ContentProvider interface, and a shared static
 * UriMatcher routes each content URI to its table. setProviderAuthority must run before any URI
 * constant is read or any request arrives. It builds the public URI fields and registers each
 * table's path under the given authority; until then the URI fields are null and no URI matches.
 * onCreate opens the database once through DatabaseHelper and keeps the handle in db, which query,
 * insert, update and delete all share. Inserts act as upserts keyed on each table's primary key,
 * and successful writes notify observers of the request URI.
 */
package com.belrelia.sdk.core.database.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.belrelia.sdk.core.database.AXSEventDB;
import com.belrelia.sdk.core.database.AXSOrderDB;
import com.belrelia.sdk.core.database.AXSProductDB;
import com.belrelia.sdk.core.database.AXSTicketDB;
import com.belrelia.sdk.core.database.AXSVenueDB;
import com.belrelia.sdk.core.database.BaseDBObject;
import com.belrelia.sdk.core.database.DatabaseHelper;
import com.belrelia.sdk.core.database.FlashSeatsEventDB;
import com.belrelia.sdk.core.database.FlashSeatsListingDB;
import com.belrelia.sdk.core.database.FlashSeatsOfferDB;
import com.belrelia.sdk.core.database.FlashSeatsOrderDB;
import com.belrelia.sdk.core.database.FlashSeatsTicketDB;

/**
 * Content Provider
 */
public class AXSContentProvider extends ContentProvider {

    /**
     * AXS Db tables as URIs
     */
    public static Uri ORDER_URI;
    public static Uri PRODUCT_URI;
    public static Uri TICKET_URI;
    public static Uri EVENTS_URI;
    public static Uri VENUES_URI;
    public static Uri FLASHSEATS_ORDER_URI;
    public static Uri FLASHSEATS_TICKET_URI;
    public static Uri FLASHSEATS_EVENTS_URI;
    public static Uri FLASHSEATS_LISTING_URI;
    public static Uri FLASHSEATS_OFFER_URI;

    private String TAG = AXSContentProvider.class.getSimpleName();

    private DatabaseHelper dbHelper;
    /**
     * Shared handle used by every request method. onCreate sets it to null again when the helper
     * returns a read-only database.
     */
    private SQLiteDatabase db;

    /**
     * Base Authority
     */
    private static final String PATH = "axs";
    /**
     * Holds the authority last passed to setProviderAuthority. It is static, so every instance of
     * the provider in the process shares it.
     */
    private static String baseAuthority;

    private static final String DATABASE_NAME = "axs_sdk_db";
    /**
     * Static and shared by all instances. UriMatcher returns NO_MATCH (-1) for any URI that was
     * never registered, which sends the request to the default branch of each switch below.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Builds each URI from the authority and the table name its DB singleton reports, then
     * registers that same authority and path in URI_MATCHER with the table's list code. Calling it
     * again reassigns the URI fields and adds further entries to the static matcher without
     * removing earlier ones.
     */
    public static void setProviderAuthority(String authority){
        baseAuthority = authority;
        ORDER_URI = Uri.parse("content://"+baseAuthority+"/"+ AXSOrderDB.getInstance().getTableName());
        PRODUCT_URI = Uri.parse("content://"+baseAuthority+"/"+AXSProductDB.getInstance().getTableName());
        TICKET_URI = Uri.parse("content://"+baseAuthority+"/"+AXSTicketDB.getInstance().getTableName());
        EVENTS_URI = Uri.parse("content://"+baseAuthority+"/"+AXSEventDB.getInstance().getTableName());
        VENUES_URI = Uri.parse("content://"+baseAuthority+"/"+ AXSVenueDB.getInstance().getTableName());
        FLASHSEATS_ORDER_URI = Uri.parse("content://"+baseAuthority+"/"+FlashSeatsOrderDB.getInstance().getTableName());
        FLASHSEATS_TICKET_URI = Uri.parse("content://"+baseAuthority+"/"+FlashSeatsTicketDB.getInstance().getTableName());
        FLASHSEATS_EVENTS_URI = Uri.parse("content://"+baseAuthority+"/"+FlashSeatsEventDB.getInstance().getTableName());
        FLASHSEATS_LISTING_URI = Uri.parse("content://"+baseAuthority+"/"+FlashSeatsListingDB.getInstance().getTableName());
        FLASHSEATS_OFFER_URI = Uri.parse("content://"+baseAuthority+"/"+FlashSeatsOfferDB.getInstance().getTableName());

        URI_MATCHER.addURI(baseAuthority, AXSOrderDB.getInstance().getTableName(), AXS_ORDERS_LIST);
        URI_MATCHER.addURI(baseAuthority, AXSProductDB.getInstance().getTableName(), AXS_PRODUCTS_LIST);
        URI_MATCHER.addURI(baseAuthority, AXSTicketDB.getInstance().getTableName(), AXS_TICKETS_LIST);
        URI_MATCHER.addURI(baseAuthority, AXSEventDB.getInstance().getTableName(), AXS_EVENTS_LIST);
        URI_MATCHER.addURI(baseAuthority, AXSVenueDB.getInstance().getTableName(), AXS_VENUES_LIST);
        URI_MATCHER.addURI(baseAuthority, FlashSeatsOrderDB.getInstance().getTableName(), FLASHSEATS_ORDERS_LIST);
        URI_MATCHER.addURI(baseAuthority, FlashSeatsTicketDB.getInstance().getTableName(), FLASHSEATS_TICKETS_LIST);
        URI_MATCHER.addURI(baseAuthority, FlashSeatsEventDB.getInstance().getTableName(), FLASHSEATS_EVENTS_LIST);
        URI_MATCHER.addURI(baseAuthority, FlashSeatsListingDB.getInstance().getTableName(), FLASHSEATS_LISTINGS_LIST);
        URI_MATCHER.addURI(baseAuthority, FlashSeatsOfferDB.getInstance().getTableName(), FLASHSEATS_OFFERS_LIST);
    }

    @Override
    public boolean onCreate() {
        // Android calls onCreate on the main thread when the provider starts, before it handles
        // any request. DatabaseHelper.getDb supplies the handle that all later calls use.
        dbHelper = new DatabaseHelper(getContext());
        db = dbHelper.getDb();
        boolean isCreated = false;
        // Returns true only when a writable database was obtained. A read-only handle is closed
        // and db is cleared, and a null handle leaves the result false.
        if (db != null) {
            if (db.isReadOnly()){
                db.close();
                db = null;
            }else {
                isCreated = true;
            }
        }
        return isCreated;
    }

    /**
     * Returns a cursor with the requested dataset
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                  String sortOrder){
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String orderBy;
        // Each matched branch names its table and falls back to a descending order on an id column
        // when the caller gives no sort order. TextUtils.isEmpty treats null and "" alike, so a
        // null sortOrder on the products URI yields ORDER BY product_id DESC, while "name ASC" is
        // used as given.
        int uriType = URI_MATCHER.match(uri);
        switch (uriType){
            case AXS_ORDERS_LIST:
                // "order" is an SQL keyword, so the table name is quoted
                queryBuilder.setTables("'order'");
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "order_date DESC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case AXS_PRODUCTS_LIST:
                queryBuilder.setTables("product");
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "product_id DESC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case AXS_TICKETS_LIST:
                queryBuilder.setTables("ticket");
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "ticket_id DESC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case AXS_EVENTS_LIST:
                queryBuilder.setTables("event");
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "event_id DESC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case AXS_VENUES_LIST:
                queryBuilder.setTables("venue");
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "venue_id DESC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case FLASHSEATS_ORDERS_LIST:
                queryBuilder.setTables("flashseats_order");
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "order_id DESC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case FLASHSEATS_TICKETS_LIST:
                queryBuilder.setTables("flashseats_ticket");
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "ticket_id DESC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case FLASHSEATS_EVENTS_LIST:
                queryBuilder.setTables("flashseats_event");
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "event_id DESC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case FLASHSEATS_LISTINGS_LIST:
                queryBuilder.setTables("flashseats_listing");
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "listing_id DESC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case FLASHSEATS_OFFERS_LIST:
                queryBuilder.setTables("flashseats_offer");
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "offer_id DESC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            // An unmatched URI leaves the builder with no table set and passes the caller's
            // sortOrder through unchanged.
            default:
                orderBy = sortOrder;
                break;
        }

        // Projection, selection and selectionArgs come straight from the caller, with
        // selectionArgs bound to the ? placeholders in selection. No GROUP BY or HAVING clause is
        // applied.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Registers the request URI on the cursor, so a later notifyChange on that URI from
        // insertRow, updateRow or deleteRow tells the cursor's observers that the data changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Each matched URI passes its table's DB singleton to insertRow, which needs the primary key
     * name as well as the table name.
     */
    @Override public Uri insert(Uri uri, ContentValues values) {
        int uriType = URI_MATCHER.match(uri);
        Uri resultUri = null;
        switch (uriType){
            case AXS_ORDERS_LIST:
                resultUri = insertRow(uri, AXSOrderDB.getInstance(), values);
                break;
            case AXS_PRODUCTS_LIST:
                resultUri = insertRow(uri, AXSProductDB.getInstance(), values);
                break;
            case AXS_TICKETS_LIST:
                resultUri = insertRow(uri, AXSTicketDB.getInstance(), values);
                break;
            case AXS_EVENTS_LIST:
                resultUri = insertRow(uri, AXSEventDB.getInstance(), values);
                break;
            case AXS_VENUES_LIST:
                resultUri = insertRow(uri, AXSVenueDB.getInstance(), values);
                break;
            case FLASHSEATS_ORDERS_LIST:
                resultUri = insertRow(uri, FlashSeatsOrderDB.getInstance(), values);
                break;
            case FLASHSEATS_TICKETS_LIST:
                resultUri = insertRow(uri, FlashSeatsTicketDB.getInstance(), values);
                break;
            case FLASHSEATS_EVENTS_LIST:
                resultUri = insertRow(uri, FlashSeatsEventDB.getInstance(), values);
                break;
            case FLASHSEATS_LISTINGS_LIST:
                resultUri = insertRow(uri, FlashSeatsListingDB.getInstance(), values);
                break;
            case FLASHSEATS_OFFERS_LIST:
                resultUri = insertRow(uri, FlashSeatsOfferDB.getInstance(), values);
                break;
            default:
                break;
        }
        // insertRow returns null on failure, and the default branch leaves resultUri null. Both an
        // unknown URI and a failed write therefore reach the caller as an SQLException.
        if (resultUri == null) {
            throw new SQLException("Problem while inserting into uri: " + uri);
        }
        // The returned URI is the request URI itself, with no row id appended.
        return resultUri;
    }


    /**
     * Routes the URI to a table name and delegates to updateRow. An unknown URI falls to default
     * and reports 0 rows, the same result as an update that matched nothing.
     */
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int deleted = 0;
        int uriType = URI_MATCHER.match(uri);
        switch (uriType){
            case AXS_ORDERS_LIST:
                deleted = updateRow(uri,AXSOrderDB.getInstance().getTableName(), values, selection, selectionArgs);
                break;
            case AXS_PRODUCTS_LIST:
                deleted = updateRow(uri, AXSProductDB.getInstance().getTableName(), values, selection, selectionArgs);
                break;
            case AXS_TICKETS_LIST:
                deleted = updateRow(uri, AXSTicketDB.getInstance().getTableName(), values, selection, selectionArgs);
                break;
            case AXS_EVENTS_LIST:
                deleted = updateRow(uri, AXSEventDB.getInstance().getTableName(), values, selection, selectionArgs);
                break;
            case AXS_VENUES_LIST:
                deleted = updateRow(uri, AXSVenueDB.getInstance().getTableName(), values, selection, selectionArgs);
                break;
            case FLASHSEATS_ORDERS_LIST:
                deleted = updateRow(uri, FlashSeatsOrderDB.getInstance().getTableName(), values, selection, selectionArgs);
                break;
            case FLASHSEATS_TICKETS_LIST:
                deleted = updateRow(uri, FlashSeatsTicketDB.getInstance().getTableName(), values, selection, selectionArgs);
                break;
            case FLASHSEATS_EVENTS_LIST:
                deleted = updateRow(uri, FlashSeatsEventDB.getInstance().getTableName(), values, selection, selectionArgs);
                break;
            case FLASHSEATS_LISTINGS_LIST:
                deleted = updateRow(uri, FlashSeatsListingDB.getInstance().getTableName(), values, selection, selectionArgs);
                break;
            case FLASHSEATS_OFFERS_LIST:
                deleted = updateRow(uri, FlashSeatsOfferDB.getInstance().getTableName(), values, selection, selectionArgs);
                break;
            default:
                break;
        }
        return deleted;
    }

    /**
     * Updates matching rows in the db
     * @return number of rows updated
     */
    private int updateRow(Uri uri, String table, ContentValues values, String selection, String[] selectionArgs){
        int updated;
        // Any exception from SQLite is caught and reported as 0 rows, so the caller sees the same
        // value as for a selection that matched no row.
        try {
            updated = db.update(table, values, selection, selectionArgs);
        }catch (Exception e){
            return 0;
        }
        // Observers are notified only when at least one row actually changed, so cursors
        // registered on the URI are not told of a change that did not happen.
        if (updated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return updated;
    }

    /**
     * Returns null for every URI, so the provider reports no MIME type for any of its tables.
     */
    @Override public String getType(Uri uri) {
        return null;
    }

    /**
     * Uses the same routing as update. An unmatched URI deletes nothing and returns 0.
     */
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        int uriType = URI_MATCHER.match(uri);
        switch (uriType){
            case AXS_ORDERS_LIST:
                deleted = deleteRow(uri,AXSOrderDB.getInstance().getTableName(), selection, selectionArgs);
                break;
            case AXS_PRODUCTS_LIST:
                deleted = deleteRow(uri, AXSProductDB.getInstance().getTableName(), selection, selectionArgs);
                break;
            case AXS_TICKETS_LIST:
                deleted = deleteRow(uri, AXSTicketDB.getInstance().getTableName(), selection, selectionArgs);
                break;
            case AXS_EVENTS_LIST:
                deleted = deleteRow(uri, AXSEventDB.getInstance().getTableName(), selection, selectionArgs);
                break;
            case AXS_VENUES_LIST:
                deleted = deleteRow(uri, AXSVenueDB.getInstance().getTableName(), selection, selectionArgs);
                break;
            case FLASHSEATS_ORDERS_LIST:
                deleted = deleteRow(uri, FlashSeatsOrderDB.getInstance().getTableName(), selection, selectionArgs);
                break;
            case FLASHSEATS_TICKETS_LIST:
                deleted = deleteRow(uri, FlashSeatsTicketDB.getInstance().getTableName(), selection, selectionArgs);
                break;
            case FLASHSEATS_EVENTS_LIST:
                deleted = deleteRow(uri, FlashSeatsEventDB.getInstance().getTableName(), selection, selectionArgs);
                break;
            case FLASHSEATS_LISTINGS_LIST:
                deleted = deleteRow(uri, FlashSeatsListingDB.getInstance().getTableName(), selection, selectionArgs);
                break;
            case FLASHSEATS_OFFERS_LIST:
                deleted = deleteRow(uri, FlashSeatsOfferDB.getInstance().getTableName(), selection, selectionArgs);
                break;
            default:
                break;
        }
        return deleted;
    }

    /**
     * Deletes a row from the db
     * @param uri uri reference
     * @param table table reference
     * @param selection selection for DB query
     *  @param selectionArgs selection args for DB query.
     * @return number of rows deleted
     */
    private int deleteRow(Uri uri, String table, String selection, String[] selectionArgs){
        int deleted = 0;
        try {
            // Under SQLiteDatabase.delete, a null selection removes every row in the table.
            deleted = db.delete(table, selection, selectionArgs);
            // A count of zero returns early, so no change notification is sent when nothing was
            // removed.
            if (deleted <= 0){
                return 0;
            }
        }catch (Exception e){
            // deleted is still 0 when db.delete itself throws, so a failure also reports 0 rows
            // and sends no notification.
            return deleted;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    /**
     * Insert or update a row of data to the DB
     * @param dbObject table object reference.
     * @param values values to be inserted or updated on the DB.
     * @return Uri on successful insert/update or null on failed attempt.
     */
    private Uri insertRow(Uri uri, BaseDBObject dbObject, ContentValues values){
        // Starts at 0, so an exception before either write leaves it at 0 and the method returns
        // null.
        long insertId = 0;
        try {
            // Looks up rows whose primary key equals the incoming value to choose between insert
            // and update. String.valueOf turns a missing key into the text "null", which matches
            // no row unless a key holds that text, so the record is inserted.
            Cursor cursor = db.query(dbObject.getTableName(),
                    null,
                    dbObject.getPrimaryKey() + "=?",
                    new String[]{ String.valueOf(values.get(dbObject.getPrimaryKey())) },
                    null,
                    null,
                    null
            );

            // The cursor is closed right after counting, because only the number of matches is
            // needed.
            int existing = cursor.getCount();
            cursor.close();
            if (existing == 0){
                String.format("%s:%s not found in the '%s' table, inserting new record",
                        dbObject.getPrimaryKey(), values.get(dbObject.getPrimaryKey()), dbObject.getTableName());
                // db.insert returns the new row id, or -1 on error, so a failed insert falls into
                // the null result below.
                insertId = db.insert(dbObject.getTableName(), null, values);
            }else{
                String.format("%s:%s is already in the '%s' table, updating existing record",
                        dbObject.getPrimaryKey(), values.get(dbObject.getPrimaryKey()), dbObject.getTableName());
                // For an existing key, insertId holds the number of rows updated, for example 1
                // for one matching row, so any positive count counts as success.
                insertId = db.update(dbObject.getTableName(), values, dbObject.getPrimaryKey() + "=?",
                        new String[]{ values.getAsString(dbObject.getPrimaryKey())});
            }
        } catch(Exception err) {
            // The exception is logged under the DB_ERROR tag and not rethrown. insertId then keeps
            // whatever value it held before the failing call.
            Log.e("DB_ERROR", err.toString());
        }
        // A positive value from either branch triggers notifyChange on the request URI. A value of
        // 0 or -1 turns the result into null, which insert then reports as an SQLException.
        if (insertId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            uri = null;
        }

        return uri;
    }

    /**
     * Match codes registered in URI_MATCHER. Each must be distinct and differ from
     * UriMatcher.NO_MATCH (-1), so the switch statements can tell the tables apart and send
     * unknown URIs to default.
     */
    private static final int AXS_ORDERS_LIST = 0;
    private static final int AXS_PRODUCTS_LIST = 1;
    private static final int AXS_TICKETS_LIST = 2;
    private static final int AXS_EVENTS_LIST = 3;
    private static final int AXS_VENUES_LIST = 4;
    private static final int FLASHSEATS_ORDERS_LIST = 5;
    private static final int FLASHSEATS_TICKETS_LIST = 6;
    private static final int FLASHSEATS_EVENTS_LIST = 7;
    private static final int FLASHSEATS_LISTINGS_LIST = 8;
    private static final int FLASHSEATS_OFFERS_LIST = 9;


}
