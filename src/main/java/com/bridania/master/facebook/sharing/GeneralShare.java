package com.bridania.master.facebook.sharing;

/**
 * A share record of a Facebook user, kept in the GeneralShares table of the app database.
 */
public class GeneralShare extends FacebookShare {

    @Override
    public String getTableName() {
        return "GeneralShares";
    }

    @Override
    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS GeneralShares(ShareId TEXT PRIMARY KEY,Name TEXT,Cover TEXT,Timestamp INTEGER)";
    }
}
