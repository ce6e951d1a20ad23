package com.dalnetix.dil.tex.sdk.tripdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Local trip database helper.
 */

public class TripDbSqliteHelper extends OrmLiteSqliteOpenHelper {

    // This is the value to be set if the database has to be changed
    private static final int DB_VERSION_CURRENT = 1;

    /**
     * Version 1 schema; onUpgrade drops and recreates, so stored trips are lost on any version
     * change.
     */
    private static final int DB_V1_ORIGINAL = 1;

    private static final String DB_NAME = "axatrip.db";

    private static final Logger mLogger = LoggerFactory.getLogger(TripDbSqliteHelper.class);

    private static TripDbSqliteHelper sInstance;

    private Context mContext;

    private Dao<Trip, String> mTripDao;
    private Dao<TripLocation, Integer> mTripLocationDao;
    private Dao<TripEvent, Integer> mTripEventDao;

    /**
     * Uses the application context so the helper does not hold on to an Activity.
     */
    public static synchronized TripDbSqliteHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TripDbSqliteHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private TripDbSqliteHelper(Context context) {
        // No cursor factory; DB_VERSION_CURRENT drives onUpgrade and onDowngrade.
        super(context, DB_NAME, null, DB_VERSION_CURRENT);
        mContext = context;
    }

    /**
     * Create the tables
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            mLogger.info("Creating local database");
            // Trip is created first because the other two tables hold a foreign key to it.
            TableUtils.createTable(connectionSource, Trip.class);
            TableUtils.createTable(connectionSource, TripLocation.class);
            TableUtils.createTable(connectionSource, TripEvent.class);
        } catch (SQLException e) {
            mLogger.error("Error", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Delete and re-create the database: happens during upgrade
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {
        resetDatabase(database);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The Toast is shown from the main thread, as the database may be opened on any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "Database was reseted due to version downgrade", Toast.LENGTH_LONG).show();
            }
        });
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Helper method to reset the database
     *
     * @param database Associated SQLiteDatabase
     */
    private void resetDatabase(SQLiteDatabase database) {
        mLogger.info("Deleting local database");
        try {
            TableUtils.dropTable(getConnectionSource(), Trip.class, true);
            TableUtils.dropTable(getConnectionSource(), TripLocation.class, true);
            TableUtils.dropTable(getConnectionSource(), TripEvent.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        onCreate(database, getConnectionSource());
    }

    /**
     * @return A Dao object to be used externally to manipulate Trips
     * @throws SQLException
     */
    public synchronized Dao<Trip, String> getTripDao() throws SQLException {
        if (mTripDao == null) {
            mTripDao = getDao(Trip.class);
        }
        return mTripDao;
    }

    /**
     * @return A Dao object to be used externally to manipulate Locations
     * @throws SQLException
     */
    public synchronized Dao<TripLocation, Integer> getTripLocationDao() throws SQLException {
        if (mTripLocationDao == null) {
            mTripLocationDao = getDao(TripLocation.class);
        }
        return mTripLocationDao;
    }

    /**
     * @return A Dao object to be used externally to manipulate Events
     * @throws SQLException
     */
    public synchronized Dao<TripEvent, Integer> getTripEventDao() throws SQLException {
        if (mTripEventDao == null) {
            mTripEventDao = getDao(TripEvent.class);
        }
        return mTripEventDao;
    }
}
