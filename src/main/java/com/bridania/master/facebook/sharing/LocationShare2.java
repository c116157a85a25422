package com.bridania.master.facebook.sharing;

/**
 * A location shared by a Facebook user, kept in the LocationShares table of the app database.
 */
public class LocationShare2 {

    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS LocationShares(ShareId TEXT PRIMARY KEY,Latitude DOUBLE,Longitude DOUBLE,Timestamp INTEGER)";
    }
}
