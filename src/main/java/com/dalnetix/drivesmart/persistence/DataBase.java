/*
 * Keeps trips, badge definitions and the user's unlocked badges in a local SQLite file, turning
 * model objects into rows and back. A single writable connection is opened when the class is first
 * used, and every method shares it. All public methods are static synchronized, so calls from any
 * thread run one at a time on the class lock. Nested calls, such as insertTrips calling
 * insertTrip, re-enter that lock without blocking. Dates are stored as ISO 8601 text through
 * UtilsDate, and the convert methods rebuild objects from cursor rows, yielding null when a row
 * cannot be read.
 */
package com.dalnetix.drivesmart.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.util.UtilsDate;

import java.util.ArrayList;
import java.util.List;

final class DataBase implements Constants {
	// Statics
	private final static String TAG = DataBase.class.getSimpleName();
	
	private final static String DATABASE_NAME = "drivesmart.db";
	private final static int DATABASE_VERSION = 4;
	/**
	 * Opened during class initialization through the helper, so the first use of DataBase creates
	 * or opens the file and runs onCreate on a fresh install. Application.getContext() must
	 * already be usable at that point.
	 */
	private final static SQLiteDatabase mDB = new DatabaseHelper(DATABASE_NAME, DATABASE_VERSION).getDataBase();
	
	private final static String TABLE_TRIPS = "Trips";
	private final static String TABLE_BADGES = "Badges";
	private final static String TABLE_USER_BADGES = "UserBadges";
	
	private final static String COLUMN_TRIP_ID = "trip_id";
	private final static String COLUMN_START_DATE = "startDate";
	private final static String COLUMN_END_DATE = "endDate";
	private final static String COLUMN_DISTANCE = "totalDistance";
	private final static String COLUMN_SCORE_TURNS = "scoreTurns";
	private final static String COLUMN_SCORE_BRAKE = "scoreBraking";
	private final static String COLUMN_SCORE_ACCEL = "scoreAcceleration";
	private final static String COLUMN_SCORE_GLOBAL = "scoreGlobal";
	private final static String COLUMN_TRIP_PENDING = "pending";
	private final static String COLUMN_RULES = "rules";
	
	private final static String COLUMN_BADGE_ID 	= "badge_id";
	private final static String COLUMN_UNLOCKED 	= "unlocked";
	private final static String COLUMN_NAME 		= "name";
	private final static String COLUMN_DESC 		= "desc";
	private final static String COLUMN_ABT 			= "abt";
	private final static String COLUMN_TITLE 		= "title";
	private final static String COLUMN_COMMENTS 	= "comments";
	private final static String COLUMN_ICON_S 		= "iconS";
	private final static String COLUMN_ICON_L 		= "iconL";
	
	/**
	 * Trip ids come from the Trip objects and serve as the key. The pending column is stored as 1
	 * or 0, and rules holds the experience-points JSON text.
	 */
	private final static String CREATE_TABLE_TRIPS = 
			"CREATE TABLE " + TABLE_TRIPS + " ("
				+ COLUMN_TRIP_ID 		+ " BIGINT PRIMARY KEY,"
				+ COLUMN_START_DATE 	+ " TEXT,"
				+ COLUMN_END_DATE 		+ " TEXT,"
				+ COLUMN_DISTANCE 		+ " REAL,"
				+ COLUMN_SCORE_TURNS 	+ " REAL,"
				+ COLUMN_SCORE_BRAKE 	+ " REAL,"
				+ COLUMN_SCORE_ACCEL 	+ " REAL,"
				+ COLUMN_SCORE_GLOBAL 	+ " REAL,"
				+ COLUMN_TRIP_PENDING 	+ " INTEGER,"
				+ COLUMN_RULES 			+ " TEXT"
			+ ")";
	
	private final static String CREATE_TABLE_BADGES = 
			"CREATE TABLE " + TABLE_BADGES + " ("
				+ COLUMN_BADGE_ID 		+ " INTEGER PRIMARY KEY,"
				+ COLUMN_NAME 			+ " TEXT,"
				+ COLUMN_DESC			+ " TEXT,"
				+ COLUMN_ABT			+ " TEXT,"
				+ COLUMN_TITLE			+ " TEXT,"
				+ COLUMN_COMMENTS 		+ " TEXT,"
				+ COLUMN_ICON_S 		+ " TEXT,"
				+ COLUMN_ICON_L 		+ " TEXT"
			+ ")";
	
	/**
	 * Keyed by badge id, so each badge can have at most one unlock row. The unlocked column holds
	 * an ISO 8601 date string.
	 */
	private final static String CREATE_TABLE_USER_BADGES = 
			"CREATE TABLE " + TABLE_USER_BADGES + " ("
				+ COLUMN_BADGE_ID 		+ " INTEGER PRIMARY KEY,"
				+ COLUMN_UNLOCKED 		+ " TEXT"
			+ ")";
	
	// Trip functions
		public static synchronized void insertTrip(Trip trip) {
			// Works as insert-or-update: an id that is already stored goes to updateTrip, which
			// rewrites only the pending flag and the rules JSON. The dates, distance and scores of
			// an existing trip stay as first saved.
			if (trip != null) {
				Log.d("tripid", "TRIP ID --> "  + trip.getId());
				if (existsTrip(trip)) {
					updateTrip(trip);
					Log.d("tripid", "UPDATE TRIP");
				} else {
					Log.d("tripid", "CREATE NEW TRIP");

					ContentValues values = new ContentValues();
					values.put(COLUMN_TRIP_ID, trip.getId());
					values.put(COLUMN_START_DATE, UtilsDate.formatISO8601(trip.getStartDate()));
					values.put(COLUMN_END_DATE, UtilsDate.formatISO8601(trip.getEndDate()));
					values.put(COLUMN_DISTANCE, trip.getTotalDistance());
					values.put(COLUMN_SCORE_TURNS, trip.getScoreTurns());
					values.put(COLUMN_SCORE_BRAKE, trip.getScoreBraking());
					values.put(COLUMN_SCORE_ACCEL, trip.getScoreAcceleration());
					values.put(COLUMN_SCORE_GLOBAL, trip.getScoreGlobal());
					// Booleans are stored as integers, and convertTrip reads any value above 0 as
					// true.
					values.put(COLUMN_TRIP_PENDING, trip.isPending() ? 1 : 0);
					values.put(COLUMN_RULES, trip.getExperiencePointsJSON());
					
					mDB.insert(TABLE_TRIPS, null, values);
				}
			}
		}
		
		private synchronized static boolean existsTrip(Trip trip) {
			boolean exist = false;
			
			if (trip != null) {
				String[] whereArgs = {trip.getId() + ""};
				// Only the presence of a row matters, and moveToFirst is false on an empty result.
				// The cursor is closed before the method returns.
				Cursor c = mDB.query(TABLE_TRIPS, null, COLUMN_TRIP_ID + "=?", whereArgs, null, null, null);
				exist = c.moveToFirst();
				c.close();
			}
			
			return exist;
		}

		public static synchronized void insertTrips(List<Trip> tripList) {
			if (tripList != null) {
				for (Trip trip : tripList) {
					// Each trip goes through the full insert-or-update path on its own, with no
					// shared transaction.
					insertTrip(trip);
				}
			}
		}
		
		public static synchronized Trip getLastTrip() {
			Trip trip = null;
			// Sorts newest first by comparing the stored start-date strings and limits the result
			// to one row. Returns null when the table is empty.
			Cursor c = mDB.query(TABLE_TRIPS, null, null, null, null, null, COLUMN_START_DATE + " DESC", "1");
			if (c.moveToFirst()) {
				trip = convertTrip(c);
			}
			c.close();
			return trip;
		}
		
		public static synchronized void updateTrip(Trip trip) {
			if (trip != null) {
				int pending = trip.isPending() ? 1 : 0;
				
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_TRIP_PENDING, pending);
				cv.put(COLUMN_RULES, trip.getExperiencePointsJSON());
				
				// Matches by id. If no row has this id, nothing changes and no row is created.
				mDB.update(TABLE_TRIPS, cv, COLUMN_TRIP_ID + "=" + trip.getId(), null);
			}
		}

		public synchronized static List<Trip> getTripsSortedByDate() {
			List<Trip> list = new ArrayList<Trip>();
			
			// Converts every row. A row that convertTrip cannot read is added as null, so callers
			// may see null entries; an empty table gives an empty list.
			Cursor c = mDB.query(TABLE_TRIPS, null, null, null, null, null, COLUMN_START_DATE + " DESC");
			if (c.moveToFirst()) {
				do {
					Trip trip = convertTrip(c);
					list.add(trip);
				} while (c.moveToNext());
			}
			c.close();
			
			return list;
		}
		
		public synchronized static List<Trip> getTripsPendingToUpdate() {
			List<Trip> list = new ArrayList<Trip>();
			
			// Same as getTripsSortedByDate, but only for rows whose pending column is 1.
			Cursor c = mDB.query(TABLE_TRIPS, null, COLUMN_TRIP_PENDING + "=1", null, null, null, COLUMN_START_DATE + " DESC");
			if (c.moveToFirst()) {
				do {
					Trip trip = convertTrip(c);
					list.add(trip);
				} while (c.moveToNext());
			}
			c.close();
			
			return list;
		}
		
		public static synchronized void deleteTrip(Trip trip) {
			if (trip != null) {
				String[] whereArgs = {trip.getId() + ""};
				mDB.delete(TABLE_TRIPS, COLUMN_TRIP_ID + "=?", whereArgs);
			}
		}
		
		public static synchronized void deleteAllTripsExperiencePoints() {
			ContentValues cv = new ContentValues();
			// Clears the rules JSON of every trip in one update and keeps the trips themselves.
			cv.putNull(COLUMN_RULES);
			
			mDB.update(TABLE_TRIPS, cv, null, null);
		}
		
	// Badge functions
		public static synchronized void insertBadge(Badge badge) {
			if (badge != null) {
				// Passes the shared connection to the private overload, which takes the database
				// as a parameter.
				insertBadge(mDB, badge);
			}
		}
		
		private static synchronized void insertBadge(SQLiteDatabase db, Badge badge) {
			if (badge != null) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_BADGE_ID, badge.getId());
				values.put(COLUMN_NAME, badge.getName());
				values.put(COLUMN_DESC, badge.getDescription());
				values.put(COLUMN_ABT, badge.getAllBadgesText());
				values.put(COLUMN_TITLE, badge.getPopupTitle());
				values.put(COLUMN_COMMENTS, badge.getPopupComments());
				values.put(COLUMN_ICON_S, badge.getSmallImageURL());
				values.put(COLUMN_ICON_L, badge.getLargeImageURL());
				
				// insert returns the new row id. Because badge_id is an INTEGER PRIMARY KEY, that
				// id equals the stored badge_id. When the insert fails, for example because the id
				// is already present, it returns -1 and that value is set on the badge.
				int id = (int) db.insert(TABLE_BADGES, null, values);
				badge.setId(id);
			}
		}

		public static synchronized void insertBadges(List<Badge> badges) {
			if (badges != null) {
				for (Badge badge : badges) {
					insertBadge(mDB, badge);
				}
			}
		}
		
		public static synchronized Badge getBadge(long badgeId) {
			Badge badge = null;
			
			String[] selectionArgs = {Long.toString(badgeId)};
			Cursor c = mDB.query(TABLE_BADGES, null, COLUMN_BADGE_ID + "=?", selectionArgs, null, null, null);
			if (c.moveToFirst()) {
				badge = convertBadge(c);
			}
			c.close();
			
			return badge;
		}
		
		/**
		 * Runs one query per id and skips ids that have no row. The result follows the order of
		 * the input array, not the table.
		 */
		public synchronized static ArrayList<Badge> getBadges(int[] badgeIds) {
			ArrayList<Badge> badges = new ArrayList<Badge>();
			
			for (int id : badgeIds) {
				Badge badge = getBadge(id);
				if (badge != null) {
					badges.add(badge);
				}
			}
			
			return badges;
		}

		public synchronized static ArrayList<Badge> getBadges() {
			ArrayList<Badge> list = new ArrayList<Badge>();
			
			// Returns all badges ordered by id ascending, or an empty list when none are stored.
			Cursor c = mDB.query(TABLE_BADGES, null, null, null, null, null, COLUMN_BADGE_ID + " ASC");
			if (c.moveToFirst()) {
				do {
					Badge badge = convertBadge(c);
					list.add(badge);
				} while (c.moveToNext());
			}
			c.close();

			return list;
		}

		public static synchronized void deleteBadges() {
			// Dropping and recreating the table empties it and keeps its schema; trips and user
			// badges are not touched.
			mDB.execSQL("DROP TABLE IF EXISTS " + TABLE_BADGES);
	    	mDB.execSQL(CREATE_TABLE_BADGES);
		}

	// UserBadge functions
		public static synchronized void insertUserBadges(List<UserBadge> badges) {
			if (badges != null) {
				for (UserBadge badge : badges) {
					// Ids that are already present are skipped rather than overwritten, so a badge
					// keeps the first unlock date recorded for it.
					UserBadge tempBadge = getUserBadge(badge.getId());
					if (tempBadge == null) {
						ContentValues values = new ContentValues();
						values.put(COLUMN_BADGE_ID, badge.getId());
						values.put(COLUMN_UNLOCKED, UtilsDate.formatISO8601(badge.getUnlocked()));
						mDB.insert(TABLE_USER_BADGES, null, values);
					}
				}
			}
		}
		
		public static synchronized UserBadge getUserBadge(long userBadgeId) {
			UserBadge userBadge = null;
			
			String[] selectionArgs = {Long.toString(userBadgeId)};
			// Looks the row up by badge_id. Returns null if the row is absent or cannot be
			// converted.
			Cursor c = mDB.query(TABLE_USER_BADGES, null, COLUMN_BADGE_ID + "=?", selectionArgs, null, null, null);
			if (c.moveToFirst()) {
				userBadge = convertUserBadge(c);
			}
			c.close();
			
			return userBadge;
		}

		public synchronized static List<UserBadge> getUserBadges() {
			List<UserBadge> list = new ArrayList<UserBadge>();
			
			Cursor c = mDB.query(TABLE_USER_BADGES, null, null, null, null, null, COLUMN_BADGE_ID + " ASC");
			if (c.moveToFirst()) {
				do {
					UserBadge badge = convertUserBadge(c);
					list.add(badge);
				} while (c.moveToNext());
			}
			c.close();

			return list;
		}

	// Static conversion functions
		private static Trip convertTrip(Cursor c) {
			Trip trip = new Trip();
			
			try {
				if (c.getColumnIndex(COLUMN_TRIP_ID) != -1) {
					trip.setId(c.getLong(c.getColumnIndex(COLUMN_TRIP_ID)));
				}
				
				if (c.getColumnIndex(COLUMN_START_DATE) != -1) {
					trip.setStartDate(UtilsDate.parseISO8601(c.getString(c.getColumnIndex(COLUMN_START_DATE))));
				}
				
				if (c.getColumnIndex(COLUMN_END_DATE) != -1) {
					trip.setEndDate(UtilsDate.parseISO8601(c.getString(c.getColumnIndex(COLUMN_END_DATE))));
				}
				
				if (c.getColumnIndex(COLUMN_DISTANCE) != -1) {
					trip.setTotalDistance(c.getDouble(c.getColumnIndex(COLUMN_DISTANCE)));
				}
				
				if (c.getColumnIndex(COLUMN_SCORE_TURNS) != -1) {
					trip.setScoreTurns(c.getDouble(c.getColumnIndex(COLUMN_SCORE_TURNS)));
				}
				
				if (c.getColumnIndex(COLUMN_SCORE_BRAKE) != -1) {
					trip.setScoreBraking(c.getDouble(c.getColumnIndex(COLUMN_SCORE_BRAKE)));
				}
				
				if (c.getColumnIndex(COLUMN_SCORE_ACCEL) != -1) {
					trip.setScoreAcceleration(c.getDouble(c.getColumnIndex(COLUMN_SCORE_ACCEL)));
				}
				
				if (c.getColumnIndex(COLUMN_SCORE_GLOBAL) != -1) {
					trip.setScoreGlobal(c.getDouble(c.getColumnIndex(COLUMN_SCORE_GLOBAL)));
				}
				
				if (c.getColumnIndex(COLUMN_TRIP_PENDING) != -1) {
					trip.setPending(c.getInt(c.getColumnIndex(COLUMN_TRIP_PENDING)) > 0);
				}
				
				if (c.getColumnIndex(COLUMN_RULES) != -1) {
					trip.setExperiencePointsJSON(c.getString(c.getColumnIndex(COLUMN_RULES)));
				}
			} catch (Exception e) {
				trip = null;
				Log.e(TAG, "Error converting trip: " + e.getMessage(), e);
			}
			
			return trip;
		}
		
		/**
		 * Uses the same pattern as convertTrip: absent columns are skipped, and any failure yields
		 * null.
		 */
		private static Badge convertBadge(Cursor c) {
			Badge badge = new Badge();
			
			try {
				if (c.getColumnIndex(COLUMN_BADGE_ID) != -1) {
					badge.setId(c.getInt(c.getColumnIndex(COLUMN_BADGE_ID)));
				}
				
				if (c.getColumnIndex(COLUMN_NAME) != -1) {
					badge.setName(c.getString(c.getColumnIndex(COLUMN_NAME)));
				}
				
				if (c.getColumnIndex(COLUMN_DESC) != -1) {
					badge.setDescription(c.getString(c.getColumnIndex(COLUMN_DESC)));
				}
				
				if (c.getColumnIndex(COLUMN_ABT) != -1) {
					badge.setAllBadgesText(c.getString(c.getColumnIndex(COLUMN_ABT)));
				}
				
				if (c.getColumnIndex(COLUMN_TITLE) != -1) {
					badge.setPopupTitle(c.getString(c.getColumnIndex(COLUMN_TITLE)));
				}
				
				if (c.getColumnIndex(COLUMN_COMMENTS) != -1) {
					badge.setPopupComments(c.getString(c.getColumnIndex(COLUMN_COMMENTS)));
				}
				
				if (c.getColumnIndex(COLUMN_ICON_S) != -1) {
					badge.setSmallImageURL(c.getString(c.getColumnIndex(COLUMN_ICON_S)));
				}
				
				if (c.getColumnIndex(COLUMN_ICON_L) != -1) {
					badge.setLargeImageURL(c.getString(c.getColumnIndex(COLUMN_ICON_L)));
				}				
			} catch (Exception e) {
				badge = null;
				Log.e(TAG, "Error converting badge: " + e.getMessage(), e);
			}
			
			return badge;
		}
		
		/**
		 * Uses the same pattern again. The unlocked text is parsed back into a date, and a parse
		 * failure makes the result null.
		 */
		private static UserBadge convertUserBadge(Cursor c) {
			UserBadge userBadge = new UserBadge();
			
			try {
				if (c.getColumnIndex(COLUMN_BADGE_ID) != -1) {
					userBadge.setId(c.getInt(c.getColumnIndex(COLUMN_BADGE_ID)));
				}
				
				if (c.getColumnIndex(COLUMN_UNLOCKED) != -1) {
					userBadge.setUnlocked(UtilsDate.parseISO8601(c.getString(c.getColumnIndex(COLUMN_UNLOCKED))));
				}			
			} catch (Exception e) {
				userBadge = null;
				Log.e(TAG, "Error converting badge: " + e.getMessage(), e);
			}
			
			return userBadge;
		}
	
	// Utils
		public static synchronized void deleteUserData() {
			Log.d(TAG, "deleteUserData");

			// Clears the user's own data by dropping and recreating the trips and user badges
			// tables; the badge definitions table is kept.
			mDB.execSQL("DROP TABLE IF EXISTS " + TABLE_TRIPS);
			mDB.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_BADGES);
			
	    	mDB.execSQL(CREATE_TABLE_TRIPS);
	    	mDB.execSQL(CREATE_TABLE_USER_BADGES);
		}
		
	// Internal classes
		static class DatabaseHelper extends SQLiteOpenHelper {
			/**
			 * Holds this helper's cached connection, which is separate from the outer class's
			 * static field of the same name.
			 */
			private SQLiteDatabase mDB;
			
			DatabaseHelper(String databaseName, int databaseVersion) {
				super(Application.getContext(), databaseName, null, databaseVersion);
			}
			
			@Override
			public void onCreate(SQLiteDatabase db) {
				Log.d(TAG, "Creating new database");
				
				db.execSQL(CREATE_TABLE_TRIPS);
				db.execSQL(CREATE_TABLE_BADGES);
		    	db.execSQL(CREATE_TABLE_USER_BADGES);
			}
			
			@Override
			public void onUpgrade(SQLiteDatabase mDb, int oldVersion, int newVersion) {
				Log.d(TAG, String.format("Upgrading database from v%d to v%d", oldVersion, newVersion));
			}
			
			public SQLiteDatabase getDataBase() {
				// Calls getWritableDatabase only once; later calls return the same connection.
				if (mDB == null) {
					mDB = getWritableDatabase();
				}
				return mDB;
			}
		}
}
