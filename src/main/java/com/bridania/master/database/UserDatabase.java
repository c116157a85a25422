/*
 * Defines the schema of the per-app user database, whose name is a configured prefix joined to the
 * app id with "-". onCreate builds four tables for a new database, and onUpgrade adds the POISaves
 * table to a database that was created at version 1, so both paths end with the same tables at
 * version 2.
 */
package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;

public class UserDatabase extends Database {

	/* package */ UserDatabase(Context context, int appId) {
        // For app id 7 the name becomes the configured user prefix followed by "-7", so each app
        // id gets a separate database.
        super(context, PrefsRegistry.getConfig().getResString(R.string.GP_DB_NAME_PREFIX_USER)+"-"+appId);
	}

	@Override
	protected final int onUpgrade(final int oldVersion, final int newVersion) {

		// Only an old version of 1 runs any SQL; any other old version falls through and is
		// returned as upgraded without changes.
		switch (oldVersion) {
			// IF NOT EXISTS makes this harmless if POISaves is already present, since onCreate
			// creates the same table.
			case 1:
				// This is the upgrade process from version 1 to version 2
				// Add the POI saves table
                execSql("CREATE TABLE IF NOT EXISTS POISaves(MapPinId INTEGER,IsDirty INTEGER,IsTried INTEGER,IsUserMenu INTEGER,TriedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
		}
		// Returning newVersion reports that the database is now at the requested version.
		return newVersion;
	}

	@Override
	public final int getVersion() {
		// Version 2 must stay in step with the upgrade cases above, since only the move from 1 has
		// upgrade SQL.
		return 2;
	}

	@Override
	protected final void onCreate() {
		// Event, artist and map pin rows each carry an IsDirty flag and four spare text columns,
		// KeyAdd1 to KeyAdd4.
		execSql("CREATE TABLE IF NOT EXISTS ScheduledEvents(EventId INTEGER PRIMARY KEY,IsDirty INTEGER,IsScheduled INTEGER,ScheduledTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
		
		execSql("CREATE TABLE IF NOT EXISTS ArtistLikes(ArtistId INTEGER PRIMARY KEY,IsDirty INTEGER,IsLiked INTEGER,LikedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
		
		// Unlike the two tables above, MapPinSaves and POISaves declare no primary key, so the
		// table itself does not stop duplicate MapPinId rows.
		execSql("CREATE TABLE IF NOT EXISTS MapPinSaves(MapPinId INTEGER,IsDirty INTEGER,IsTried INTEGER,IsUserMenu INTEGER,TriedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");

		//Create POI saves table
		execSql("CREATE TABLE IF NOT EXISTS POISaves(MapPinId INTEGER,IsDirty INTEGER,IsTried INTEGER,IsUserMenu INTEGER,TriedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
	}
}
