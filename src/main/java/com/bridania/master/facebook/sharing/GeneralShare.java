package com.bridania.master.facebook.sharing;

/**
 * A share record of a Facebook user, kept in the GeneralShares table of the app database.
 */
public class GeneralShare {

    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS GeneralShares(ShareId TEXT PRIMARY KEY,Timestamp INTEGER)";
    }
}
