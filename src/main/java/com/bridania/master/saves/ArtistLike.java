/*
 * Loads the like state of one artist (dirty flag, liked flag, LikedTime) from the ArtistLikes
 * table of the user database when the object is constructed, using one query per column keyed on
 * ArtistId. Static helpers return id lists filtered by flag through AppUtils.readIdsFromCursor.
 * LOCK is a single shared instance of the empty nested Lock class; nothing in this class
 * synchronizes on it.
 */
package com.bridania.master.saves;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;

/**
 * Class that represents the like of an artist
 *
 * @see UserItem
 */
public class ArtistLike extends UserItem {
    private static final String TAG = ArtistLike.class.getSimpleName();
    public static final Lock LOCK = new Lock();

    public long artistId;
    public boolean isLiked;
    public boolean isDirty;
    public long lastModified;

    public Database database;

    public ArtistLike(long id) {
        this.database = DatabaseManager.getUserDatabase();
        this.artistId = id;
        // Row existence is tested first by loading every stored id. For a missing artist both
        // flags are false and lastModified keeps its default of 0.
        if (getAllArtistIds(this.database).contains(this.artistId)) {
            this.isDirty = isDirtyInDb(this.artistId);
            this.isLiked = isLikedInDb(this.artistId);
            this.lastModified = getLikedTimeInDb(this.artistId);
        } else {
            // this artist was not found in the database
            this.isDirty = false;
            this.isLiked = false;
        }
    }

    private boolean isDirtyInDb(long id) {
        // The true default applies only when no row matches. When a row exists, only a stored 1
        // counts as dirty, so 0 or 2 both give false.
        boolean isDirty = true;
        String query = "SELECT IsDirty FROM ArtistLikes WHERE ArtistId=" + id;

        Cursor c = this.database.rawQuery(query);
        try {
            if (c.moveToFirst()) {
                int _isDirty = c.getInt(0);
                if (_isDirty != 1)
                    isDirty = false;
            }
        } finally {
            c.close();
        }

        return isDirty;
    }


    /**
     * Check whether the artist with this id is liked
     *
     * @param id - artist id
     */
    private boolean isLikedInDb(long id) {
        boolean isLiked = true;
        String query = "SELECT IsLiked FROM ArtistLikes WHERE ArtistId=" + id;

        Cursor c = this.database.rawQuery(query);
        try {
            if (c.moveToFirst()) {
                int _isLiked = c.getInt(0);
                if (_isLiked != 1)
                    isLiked = false;
            }
        } finally {
            c.close();
        }

        return isLiked;
    }

    private long getLikedTimeInDb(long id) {
        long likedTime = 0;
        // Passes the id as a bound argument. Returns 0 when no row matches.
        Cursor c = this.database.rawQueryWithArgs("SELECT LikedTime FROM ArtistLikes WHERE ArtistId=?", new String[]{String.valueOf(id)});
        try {
            if (c.moveToFirst()) {
                likedTime = c.getLong(0);
            }
        } finally {
            c.close();
        }

        return likedTime;
    }

    public static ArrayList<Long> getAllArtistIds(Database db) {
        // Returns every stored id whatever its flags; the constructor uses it to test whether a
        // row exists.
        return AppUtils.readIdsFromCursor(db.rawQuery("SELECT ArtistId FROM ArtistLikes"));
    }

    public static ArrayList<Long> getLikedArtistIds(Database db) {
        return AppUtils.readIdsFromCursor(db.rawQuery("SELECT ArtistId FROM ArtistLikes WHERE IsLiked=1"));
    }

    public static ArrayList<Long> getDirtyArtistIds(Database db) {
        return AppUtils.readIdsFromCursor(db.rawQuery("SELECT ArtistId FROM ArtistLikes WHERE IsDirty=1"));
    }

    public static final class Lock {
    }
}
