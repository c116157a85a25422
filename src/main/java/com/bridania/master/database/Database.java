package com.bridania.master.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * This class opens or creates one SQLite file in the app's database directory. Subclasses give the
 * version, the create step and the upgrade step.
 */
public abstract class Database {

    private static final String logTag = Database.class.getSimpleName();

	private Context context;
    
    /** For performance, Do not use synchronized methods unless writing */
	public SQLiteDatabase db;

	private String databaseName;
	
	public Database(Context context, String databaseName) {
		this.open(context, databaseName);
	}
	
	private synchronized void open(Context context, String databaseName) {
		// The application context is kept instead of the caller's context, so this object does not
		// hold on to an activity.
		this.context = context.getApplicationContext();
		this.databaseName = databaseName;
		
		File dbFile = this.context.getDatabasePath(this.databaseName);
		if (dbFile.exists()) {
			db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
			int newVersion = getVersion();

			// The upgrade runs only when the stored version is lower than getVersion.
			if (db.needUpgrade(newVersion))
			{
			    new StringBuilder("Upgrading database from ").append(db.getVersion()).append(" to ").append(newVersion);
				int upgradeResp = onUpgrade(db.getVersion(), newVersion);
				// The version is set to the lower of the two values, so an onUpgrade that returns
				// a higher number cannot push the stored version past getVersion.
				db.setVersion(Math.min(newVersion, upgradeResp));
			}
		} else {
			create(this.databaseName);
		}
	}

	/**
	 * Creates the database and its tables; deletes the file again if creating the tables fails
	 */
	private void create(String databaseName) {
		db = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
		// The version is set before the tables are created, so a new file never goes through
		// onUpgrade.
		db.setVersion(getVersion());
		try
		{
			onCreate();
		}
		catch (SQLiteException sqle)
		{
			deleteDatabaseFile();
			// The exception is rethrown after the file is deleted, so the next open starts again
			// from an empty database.
			throw sqle;
		}
	}

	/* May be called from onCreate or onUpgrade */
	public final void execSql(String sql)
	{
		db.execSQL(sql);
	}

	/* Be sure the values have Strings escaped properly */
	public final synchronized int deleteRows(String tableName, String whereClause)
	{
		return db.delete(tableName, whereClause, null);
	}

	/* The preferred way - the strings do not need SQL escaping */
	public final synchronized int deleteRowsWithArgs(String tableName, String whereClause, String[] whereArgs)
	{
		return db.delete(tableName, whereClause, whereArgs);
	}
	
	/* Returns the ID of the new row */
	public final synchronized long insertRow(String tableName, ContentValues values)
	{
		return db.insert(tableName, null, values);
	}
	
	/* Returns the ID of the new row, or -1 if a conflicting row already exists */
	public final synchronized long insertOrIgnoreRow(String tableName, ContentValues values)
	{
		return db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/* Returns the ID of the new row; a row with the same key is replaced */
	public final synchronized long insertOrReplace(String tableName, ContentValues values)
	{
		return db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public final Cursor rawQuery(String sql)
	{
		return db.rawQuery(sql, null);
	}

    /** Strings in selectArgs do not need to be SQL escaped */
	public final Cursor rawQueryWithArgs(String sql, String[] selectArgs)
	{
		return db.rawQuery(sql, selectArgs);
	}

	public final Cursor queryRows(String tableName, String[] columns, String selection, String[] selectionArgs, String sortBy)
	{
		return queryRowsWithLimit(tableName, columns, selection, selectionArgs, sortBy, null);
	}

	/* The SQL in the limit string is not escaped, so don't use input from users */
	public final Cursor queryRowsWithLimit(String tableName, String[] columns, String selection, String[] selectionArgs, String sortBy, String limit)
	{
		// The groupBy and having arguments are always null here.
		return db.query(tableName, columns, selection, selectionArgs, null, null, sortBy, limit);
	}
	
	/* Be sure the values have Strings escaped properly */
	public final synchronized int updateRows(String tableName, ContentValues values, String whereClause)
	{
		return db.update(tableName, values, whereClause, null);
	}

	/* The preferred way - the strings do not need SQL escaping */
	public final synchronized int updateRowsWithArgs(String tableName, ContentValues values, String whereClause, String[] whereArgs)
	{
		return db.update(tableName, values, whereClause, whereArgs);
	}

	public final void endTransaction() {
	    try {
	        this.db.endTransaction();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/** 
	 * This function is called when the existing database is older than getVersion()
	 * @return the version to set for the database
	 */
	protected abstract int onUpgrade(int oldVersion, int newVersion);

	/** This function called to create the DB */
	protected abstract void onCreate();

	/** Get the version the database needs to be */
	public abstract int getVersion();
	
	/**
	 * Attempts to delete the file for this database. 
	 * It's called if an SQLiteException is thrown during DB creation.
	 */
	private synchronized boolean deleteDatabaseFile() {
		if (db.isOpen())
			db.close();
		// The path is read from the db object after it is closed.
		return new File(db.getPath()).delete();
	}
	
	/* Deletes every row of every table; the tables stay */
	public final synchronized void clear() {
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type=? AND name<>? AND name NOT LIKE ?",
				new String[]{"table", "android_metadata", "sqlite%"});
		try {
			while (c.moveToNext()) {
				db.delete(c.getString(0), null, null);
			}
		} finally {
			c.close();
		}
	}

	public final synchronized boolean recreateDatabase() {
		boolean isDeleted= deleteDatabaseFile();
		if (isDeleted) {
			// The file is only created again when the delete worked. Otherwise false is returned
			// and db stays closed.
			create(this.databaseName);
			return true;
		}
		return false;
	}
}
