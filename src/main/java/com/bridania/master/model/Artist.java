/*
 * Holds one artist row from the Artists table. Instances are rebuilt from a cursor by ArtistTable
 * or from a Parcel. ArtistTable defines the schema and the JSON-key-to-column parsers. It also
 * runs queries that first select only artist IDs and then load each full model through ModelCore,
 * keeping lineup artists only. The like score adds the stored Likes count to a pending local like
 * or unlike read through ArtistLike. isScheduled intersects the artist's event IDs from the app
 * database with the scheduled IDs from the user database.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelReader;
import com.bridania.master.profile.ProfileLabelProvider;
import com.bridania.master.saves.ArtistLike;
import com.bridania.master.saves.ScheduledEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Artist extends Model implements Parcelable, DiscoverItem,
		ProfileLabelProvider {
	private static final String TAG = Artist.class.getSimpleName();

	public EventType linkedModel;
	private boolean isDirty;
	private boolean isFeatured;
	private boolean isLiked;
	private boolean isMultiArtist;
	private long artistId;
	private long featuredSortOrder;
	private long likedTime;
	private long likes;
	public String artistBio;
	private String artistCompany;
	private String artistName;
	private String artistTitle;
	public String bigImage;
	public String facebook;
	public String instagram;
	public String listViewImage;
	public String masterImage;
	private String originalImage;
	private String shoutOut;
	public String smallImage;
	public String soundCloud;
	public String spotifyUri;
	public String twitter;
	public String video;
	public String website;
	/**
	 * Both timeline IDs are -1 until fromCursor or the Parcel constructor overwrites them.
	 */
	private long timelineArtistId = -1;
	private long timelineLineupId = -1;

	public boolean isLineupArtist;

	/**
	 * Reached only from ArtistTable.fromCursor. Every other instance comes from the Parcel
	 * constructor.
	 */
	private Artist() {
	}

	/**
	 * ArtistTable's constructor is private, so this is the only instance created in this file.
	 */
	public static final ArtistTable TABLE = new ArtistTable();

	@Override
	public final long getItemId() {
		return artistId;
	}

	@Override
	public final ModelType getModelType() {
		return ModelType.ARTIST;
	}

	/**
	 * TextUtils.isEmpty is true for both null and "", so these checks reject either.
	 */
	public final boolean hasTwitter() {
		return !TextUtils.isEmpty(twitter);
	}

	public final boolean hasFacebook() {
		return !TextUtils.isEmpty(facebook);
	}

	public final boolean hasSoundCloud() {
		return !TextUtils.isEmpty(soundCloud);
	}

	public final boolean hasSpotify() {
		// Only a URI with the "spotify:" scheme counts. For example, "spotify:track:abc" passes,
		// but a web link to the same track fails.
		return !TextUtils.isEmpty(spotifyUri)
				&& spotifyUri.startsWith("spotify:");
	}

	public final boolean hasVideo() {
		return !TextUtils.isEmpty(video);
	}

	public final boolean hasWebsite() {
		return ((website != null) && (website.length() > 0));
	}

	@Override
	public final String getLabel() {
		// Only one leading space is removed, so "  Name" becomes " Name". artistName must not be
		// null.
		return artistName.startsWith(" ") ? artistName.substring(1) : artistName;
	}

	/**
	 * Returns the relative like score for this artist.
	 *
	 * @return Score calculated as +1 if user liked, -1 if user unliked, +0 if no
	 *         change. Combines with BE value.
	 */
	public final long getLikeScore() {
		// Pending local state overrides nothing; it shifts the backend count by one. With likes =
		// 120, a dirty like gives 121, a dirty unlike gives 119, and a clean state gives 120.
		long userScore = 0;
		ArtistLike likeValue = new ArtistLike(artistId);
		if (likeValue.isDirty && likeValue.isLiked) {
			userScore = 1;
		} else if (likeValue.isDirty && !likeValue.isLiked) {
			userScore = -1;
		}
		return userScore + likes;
	}

	/**
	 * Returns true when the user has one or more scheduled events by this artist.
	 */
	public final boolean isScheduled() {
		boolean isScheduled = false;

		Database appDatabase = DatabaseManager.getActiveAppDatabase();
		Database userDatabase = DatabaseManager.getUserDatabase();
		List<Long> artistScheduledEventIds = DatabaseQueries
				.getEventIdsForArtist(appDatabase, artistId);
		List<Long> scheduledEventIds = ScheduledEvent
				.getScheduledEventIds(userDatabase);

		// A linear contains on a List for each event. The loop stops at the first match, and an
		// artist with no events returns false.
		for (long s : artistScheduledEventIds) {
			if (scheduledEventIds.contains(s)) {
				isScheduled = true;
				break;
			}
		}

		return isScheduled;

	}

	@Override
	public final String getSubtitle() {
		return bigImage;
	}

	@Override
	public final String getName() {
		// The name is the label, with one leading space removed.
		return getLabel();
	}

	public static final class ArtistTable extends ModelReader {

		private ArtistTable() {
			// Each incoming key is paired with a parser for a column of this table. Several keys
			// differ from their column: TwitterName goes with Twitter, ShoutOutText with ShoutOut,
			// and IsLineupArtist with IsLineup. IsLiked, IsDirty, LikedTime and IsRemoved have no
			// parser registered here.
			registerParser("ArtistId",
					new ModelReader.LongParser("ArtistId"));
			registerParser("ArtistName", new ModelReader.StringParser(
					"ArtistName"));
			registerParser("ArtistTitle", new ModelReader.StringParser(
					"ArtistTitle"));
			registerParser("ArtistCompany", new ModelReader.StringParser(
					"ArtistCompany"));
			registerParser("Likes", new ModelReader.LongParser(
					"Likes"));

			registerParser("ArtistBio", new ModelReader.StringParser(
					"ArtistBio"));
			registerParser("ShoutOutText", new ModelReader.StringParser(
					"ShoutOut"));
			registerParser("TwitterName", new ModelReader.StringParser(
					"Twitter"));
			registerParser("VideoUrl",
					new ModelReader.StringParser("Video"));
			registerParser("SoundCloud", new ModelReader.StringParser(
					"SoundCloud"));
			registerParser("SpotifyTrackUri",
					new ModelReader.StringParser("SpotifyTrackUri"));
			registerParser("InstagramUrl",
					new ModelReader.StringParser("InstagramUrl"));
			registerParser("WebsiteUrl", new ModelReader.StringParser(
					"Website"));

			registerParser("OriginalImageUrl", new ModelReader.StringParser(
					"OriginalImage"));
			registerParser("MasterImageUrl", new ModelReader.StringParser(
					"MasterImage"));
			registerParser("ListViewImageUrl", new ModelReader.StringParser(
					"ListViewImage"));
			registerParser("SmallImageUrl", new ModelReader.StringParser(
					"SmallImage"));
			registerParser("BigImageUrl", new ModelReader.StringParser(
					"BigImage"));
			registerParser("SchedulingServiceLineupId",
					new ModelReader.StringParser("TimelineLineupId"));
			registerParser("SchedulingServiceArtistId",
					new ModelReader.StringParser("TimelineArtistId"));
			registerParser("IsLineupArtist",
					new ModelReader.BooleanParser("IsLineup"));
			registerParser("IsMultiArtist",
					new ModelReader.BooleanParser("IsMultiArtist"));

			registerParser("FacebookUrl", new ModelReader.StringParser(
					"Facebook"));
			registerParser("IsFeaturedArtist", new ModelReader.BooleanParser(
					"IsFeatured"));
			registerParser("FeaturedSortOrder", new ModelReader.LongParser(
					"FeaturedSortOrder"));

		}

		/**
		 * withImages keeps only rows with a non-null BigImage. Rows are ordered by most likes
		 * first, and ties are broken by name. limit is passed through as the raw LIMIT string.
		 */
		public static List<Artist> queryByLimit(String limit, boolean withImages) {
			String selection = null;
			if (withImages) {
				selection = COL_BIGIMAGE + " NOT NULL";
			}
			String orderBy = COL_LIKES + " DESC, " + COL_NAME + " ASC";
			return queryArtists(selection, orderBy, limit);
		}

		public static List<Artist> queryFeatured(boolean withImages) {
			// Featured rows are ordered by FeaturedSortOrder ascending, with no limit passed.
			String selection = COL_ISFEATURED + "=1";
			if (withImages) {
				selection += " AND " + COL_BIGIMAGE + " NOT NULL";
			}
			return queryArtists(selection, COL_FEATUREDSORTORDER + " ASC",
					null);
		}

		/**
		 * Only the ID column is queried. Each row is then loaded in full through loadArtist, which
		 * drops non-lineup or failing artists. Because LIMIT applies before that filter, a limit
		 * of "10" can return fewer than 10 artists. A null cursor gives an empty list, and the
		 * cursor is closed in finally even if loading throws.
		 */
		public static List<Artist> queryArtists(String selection,
				String orderBy, String limit) {
			List<Artist> list = new ArrayList<Artist>();
			Database database = DatabaseManager.getActiveAppDatabase();
			Cursor c = database.queryRowsWithLimit(TABLE_NAME,
					new String[] { COL_ID }, selection, null,
					orderBy, limit);
			if (c != null) {
				try {
					final int idIndex = c.getColumnIndex(COL_ID);
					while (c.moveToNext()) {
						Artist artist = loadArtist(c.getLong(idIndex));
						if (artist != null) {
							list.add(artist);
						}
					}
				} finally {
					c.close();
				}
			}
			return list;
		}

		/**
		 * The cast, the ModelCore lookup and the isLineupArtist read all sit inside the try. A
		 * missing model or wrong type is therefore logged and returned as null, the same result as
		 * a non-lineup artist.
		 */
		private static Artist loadArtist(long artistId) {
			try {
				ModelCore modelCore = ModelCore.getInstance();
				Artist artist = (Artist) modelCore.getModel(ModelType.ARTIST,
						artistId, true);
				if (artist.isLineupArtist) {
					return artist;
				}
			} catch (Exception e) {
				Log.e(TAG, "Null artist model with id " + artistId, e);
			}

			return null;
		}

		@Override
		public final Model fromCursor(Cursor c) {
			// Fills every column in the schema except IsRemoved, which is created but never read
			// into the model.
			Artist ret = new Artist();
			ret.artistId = getLong(c, COL_ID);
			ret.artistName = getString(c, COL_NAME);
			ret.artistTitle = getString(c, COL_TITLE);
			ret.artistCompany = getString(c, COL_COMPANY);
			ret.likes = getLong(c, COL_LIKES);
			ret.isLiked = getBoolean(c, COL_ISLIKED);
			ret.isDirty = getBoolean(c, COL_ISDIRTY);
			ret.likedTime = getLong(c, COL_LIKEDTIME);
			ret.isFeatured = getBoolean(c, COL_ISFEATURED);
			ret.featuredSortOrder = getLong(c, COL_FEATUREDSORTORDER);

			ret.artistBio = getString(c, COL_BIO);
			ret.shoutOut = getString(c, COL_SHOUTOUT);
			ret.twitter = getString(c, COL_TWITTER);
			ret.video = getString(c, COL_VIDEO);
			String track = getString(c, COL_SOUNDCLOUD);
			// Keeps only the text after the last slash, so "a/b/track-name" becomes "track-name".
			// A value with no slash leaves soundCloud null, and a trailing slash gives "".
			if (track != null) {
				int index = track.lastIndexOf('/');
				if (index >= 0) {
					ret.soundCloud = track.substring(index + 1);
				}
			}
			ret.spotifyUri = getString(c, COL_SPOTIFY);
			ret.instagram = getString(c, COL_INSTAGRAM);
			ret.website = getString(c, COL_WEBSITE);

			ret.originalImage = getString(c, COL_ORIGINALIMAGE);
			ret.masterImage = getString(c, COL_MASTERIMAGE);
			ret.listViewImage = getString(c, COL_LISTVIEWIMAGE);
			ret.smallImage = getString(c, COL_SMALLIMAGE);
			ret.bigImage = getString(c, COL_BIGIMAGE);

			ret.timelineLineupId = getLong(c, COL_TIMELINELINEUPID);
			ret.timelineArtistId = getLong(c, COL_TIMELINEARTISTID);
			ret.isLineupArtist = getBoolean(c, COL_ISLINEUP);
			ret.isMultiArtist = getBoolean(c, COL_ISMULTIARTIST);
			ret.facebook = getString(c, COL_FACEBOOK);

			return ret;
		}

		@Override
		public final String getIdColumn() {
			return COL_ID;
		}

		@Override
		public final String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public final Collection<String> getColumnNames() {
			// The JSON subpackage key, which is also the table name.
			return Arrays.asList(new String[] { TABLE_NAME });
		}

		@Override
		public final ModelType getModelType() {
			return ModelType.ARTIST;
		}

		@Override
		public final String getCreateTableSql() {
			// IF NOT EXISTS means an existing Artists table keeps its old columns. A column added
			// to this string reaches only newly created tables. IsFeatured is declared BOOLEAN,
			// which SQLite stores with numeric affinity, like the INTEGER flags.
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ");
			sb.append(TABLE_NAME);
			sb.append("(");
			sb.append(COL_ID);
			sb.append(" INTEGER PRIMARY KEY,");
			sb.append(COL_NAME);
			sb.append(" TEXT,");
			sb.append(COL_TITLE);
			sb.append(" TEXT,");
			sb.append(COL_COMPANY);
			sb.append(" TEXT,");
			sb.append(COL_LIKES);
			sb.append(" INTEGER,");
			sb.append(COL_ISLIKED);
			sb.append(" INTEGER,");
			sb.append(COL_ISDIRTY);
			sb.append(" INTEGER,");
			sb.append(COL_LIKEDTIME);
			sb.append(" INTEGER,");
			sb.append(COL_ISFEATURED);
			sb.append(" BOOLEAN,");
			sb.append(COL_FEATUREDSORTORDER);
			sb.append(" INTEGER,");

			sb.append(COL_BIO);
			sb.append(" TEXT,");
			sb.append(COL_SHOUTOUT);
			sb.append(" TEXT,");
			sb.append(COL_TWITTER);
			sb.append(" TEXT,");
			sb.append(COL_SOUNDCLOUD);
			sb.append(" TEXT,");
			sb.append(COL_SPOTIFY);
			sb.append(" TEXT,");
			sb.append(COL_INSTAGRAM);
			sb.append(" TEXT,");
			sb.append(COL_ISREMOVED);
			sb.append(" INTEGER,");
			sb.append(COL_VIDEO);
			sb.append(" TEXT,");
			sb.append(COL_WEBSITE);
			sb.append(" TEXT,");

			sb.append(COL_ORIGINALIMAGE);
			sb.append(" TEXT,");
			sb.append(COL_MASTERIMAGE);
			sb.append(" TEXT,");
			sb.append(COL_LISTVIEWIMAGE);
			sb.append(" TEXT,");
			sb.append(COL_SMALLIMAGE);
			sb.append(" TEXT,");
			sb.append(COL_BIGIMAGE);
			sb.append(" TEXT,");
			sb.append(COL_TIMELINEARTISTID);
			sb.append(" INTEGER,");
			sb.append(COL_TIMELINELINEUPID);
			sb.append(" INTEGER,");
			sb.append(COL_ISLINEUP);
			sb.append(" INTEGER,");
			sb.append(COL_ISMULTIARTIST);
			sb.append(" INTEGER,");
			sb.append(COL_FACEBOOK);
			sb.append(" TEXT)");
			return sb.toString();
		}

		/**
		 * This name is also the JSON subpackage key returned by getColumnNames.
		 */
		public static final String TABLE_NAME = "Artists";

		public static final String COL_ID = "ArtistId";
		public static final String COL_NAME = "ArtistName";
		public static final String COL_TITLE = "ArtistTitle";
		public static final String COL_COMPANY = "ArtistCompany";
		public static final String COL_LIKES = "Likes";
		public static final String COL_ISLIKED = "IsLiked";
		public static final String COL_ISDIRTY = "IsDirty";
		public static final String COL_LIKEDTIME = "LikedTime";

		public static final String COL_ISFEATURED = "IsFeatured";
		public static final String COL_FEATUREDSORTORDER = "FeaturedSortOrder";
		public static final String COL_BIO = "ArtistBio";
		public static final String COL_SHOUTOUT = "ShoutOut";
		public static final String COL_TWITTER = "Twitter";
		public static final String COL_SOUNDCLOUD = "SoundCloud";
		public static final String COL_SPOTIFY = "SpotifyTrackUri";
		public static final String COL_INSTAGRAM = "InstagramUrl";
		public static final String COL_ISREMOVED = "IsRemoved";

		public static final String COL_VIDEO = "Video";
		public static final String COL_WEBSITE = "Website";

		public static final String COL_ORIGINALIMAGE = "OriginalImage";
		public static final String COL_MASTERIMAGE = "MasterImage";
		public static final String COL_LISTVIEWIMAGE = "ListViewImage";
		public static final String COL_SMALLIMAGE = "SmallImage";
		public static final String COL_BIGIMAGE = "BigImage";

		public static final String COL_TIMELINELINEUPID = "TimelineLineupId";
		public static final String COL_TIMELINEARTISTID = "TimelineArtistId";
		public static final String COL_ISLINEUP = "IsLineup";
		public static final String COL_ISMULTIARTIST = "IsMultiArtist";

		public static final String COL_FACEBOOK = "Facebook";
	}

	// ----- Parcelable -----

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the Parcel constructor field for field. Booleans travel as 1
		// or 0. isFeatured and featuredSortOrder come last, and any new field must go at the same
		// position in both methods. linkedModel is not written, so it is null after a round trip.
		out.writeLong(artistId);
		out.writeString(artistName);
		out.writeString(artistTitle);
		out.writeString(artistCompany);
		out.writeLong(likes);
		out.writeInt(isLiked ? 1 : 0);
		out.writeInt(isDirty ? 1 : 0);
		out.writeLong(likedTime);

		out.writeString(artistBio);
		out.writeString(shoutOut);
		out.writeString(twitter);
		out.writeString(soundCloud);
		out.writeString(spotifyUri);
		out.writeString(instagram);
		out.writeString(video);
		out.writeString(website);

		out.writeString(originalImage);
		out.writeString(masterImage);
		out.writeString(listViewImage);
		out.writeString(smallImage);
		out.writeString(bigImage);

		out.writeLong(timelineArtistId);
		out.writeLong(timelineLineupId);
		out.writeInt(isLineupArtist ? 1 : 0);
		out.writeInt(isMultiArtist ? 1 : 0);

		out.writeString(facebook);

		out.writeInt(isFeatured ? 1 : 0);
		out.writeLong(featuredSortOrder);
	}

	public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
		@Override
		public Artist createFromParcel(Parcel in) {
			// Delegates to the Parcel constructor, which reads the fields in the order
			// writeToParcel wrote them.
			return new Artist(in);
		}

		@Override
		public Artist[] newArray(int size) {
			return new Artist[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes. Any flag value other than 1 is read as
	 * false.
	 */
	public Artist(Parcel in) {
		artistId = in.readLong();
		artistName = in.readString();
		artistTitle = in.readString();
		artistCompany = in.readString();
		likes = in.readLong();
		isLiked = in.readInt() == 1;
		isDirty = in.readInt() == 1;
		likedTime = in.readLong();

		artistBio = in.readString();
		shoutOut = in.readString();
		twitter = in.readString();
		soundCloud = in.readString();
		spotifyUri = in.readString();
		instagram = in.readString();
		video = in.readString();
		website = in.readString();

		originalImage = in.readString();
		masterImage = in.readString();
		listViewImage = in.readString();
		smallImage = in.readString();
		bigImage = in.readString();

		timelineArtistId = in.readLong();
		timelineLineupId = in.readLong();
		isLineupArtist = in.readInt() == 1;
		isMultiArtist = in.readInt() == 1;

		facebook = in.readString();

		isFeatured = in.readInt() == 1;
		featuredSortOrder = in.readLong();
	}
}
