/*
 * Manages the app's local SQLite database through OrmLite. One process-wide helper creates six
 * tables when the database is first opened, rebuilds them on any version change and hands out one
 * cached DAO per table. Callers get the helper through getInstance and then fetch DAOs, while the
 * Android open helper drives onCreate, onUpgrade and onDowngrade. Upgrades drop and recreate every
 * table, so stored rows do not survive a version change.
 */
package com.dalnetix.dil.tex.sdk.core.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalnetix.dil.tex.sdk.core.model.FixBattery;
import com.dalnetix.dil.tex.sdk.core.model.FixLocation;
import com.dalnetix.dil.tex.sdk.core.model.FixMotionComponent;
import com.dalnetix.dil.tex.sdk.core.model.FixObd2;
import com.dalnetix.dil.tex.sdk.core.model.FixTriggeredEvent;
import com.dalnetix.dil.tex.sdk.core.model.ProcessingQueue;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AxaDataSqliteHelper extends OrmLiteSqliteOpenHelper {

    private static final Logger mLogger = LoggerFactory.getLogger(AxaDataSqliteHelper.class);

    /**
     * Created lazily by getInstance from the application context, so the helper never keeps an
     * activity alive.
     */
    private static AxaDataSqliteHelper sInstance;
    private static final String DB_NAME = "axadata.db";
    private static final int DB_V4_TRIPID_STRING = 4; // id_trip to string
    /**
     * Any change to this number, up or down, makes the open helper call onUpgrade or onDowngrade,
     * and both end in resetDatabase.
     */
    private static final int DB_VERSION_CURRENT = DB_V4_TRIPID_STRING;

    /**
     * Synchronized so concurrent first calls build only one helper; the context is read only on
     * that first call, and later calls get the same instance whatever context they pass.
     */
    public static synchronized AxaDataSqliteHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AxaDataSqliteHelper(context.getApplicationContext());
        }
        return sInstance;
    }


    private Context mContext;

    // daos
    private Dao<ProcessingQueue, Integer> mQueueDao;
    private Dao<FixLocation, Integer> mLocationDao;
    private Dao<FixMotionComponent, Integer> mMotionDao;
    private Dao<FixTriggeredEvent, Integer> mTriggeredDao;
    private Dao<FixObd2, Integer> mObd2Dao;
    private Dao<FixBattery, Integer> mBatteryDao;

    private AxaDataSqliteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION_CURRENT);
        mContext = context;
    }

    /**
     * If one createTable throws, the remaining tables are skipped and the exception is only
     * printed, so the database can be left with some tables missing.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        mLogger.info("Creating local database");
        try {
            // create tables
            TableUtils.createTable(connectionSource, ProcessingQueue.class);
            TableUtils.createTable(connectionSource, FixLocation.class);
            TableUtils.createTable(connectionSource, FixMotionComponent.class);
            TableUtils.createTable(connectionSource, FixTriggeredEvent.class);
            TableUtils.createTable(connectionSource, FixObd2.class);
            TableUtils.createTable(connectionSource, FixBattery.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both version numbers are ignored: moving from any old version is handled by dropping and
     * recreating every table, not by migrating rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        resetDatabase(db);
    }

    /**
     * The three-argument onUpgrade of the OrmLite base helper supplies the connection source and
     * ends in the override above, so a downgrade also wipes the database.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    private void resetDatabase(SQLiteDatabase db) {
        mLogger.info("Deleting local database");
        // Passing true to dropTable ignores errors such as a missing table, so a partly created
        // database can still be reset.
        try {
            // recreate tables
            TableUtils.dropTable(this.getConnectionSource(), ProcessingQueue.class, true);
            TableUtils.dropTable(this.getConnectionSource(), FixLocation.class, true);
            TableUtils.dropTable(this.getConnectionSource(), FixMotionComponent.class, true);
            TableUtils.dropTable(this.getConnectionSource(), FixTriggeredEvent.class, true);
            TableUtils.dropTable(this.getConnectionSource(), FixObd2.class, true);
            TableUtils.dropTable(this.getConnectionSource(), FixBattery.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This sits after the try block, so tables are recreated even when a drop failed.
        onCreate(db, this.getConnectionSource());
    }

    /*
     * The Dao interface is your main interaction point for working with a database table. Dao classes are created
     * using the DaoManager
     */
    public synchronized Dao<FixLocation, Integer> getLocationDao() throws SQLException {
        // Each getter caches its DAO in a field on first use and is synchronized on the helper, so
        // two threads cannot both create it.
        if (mLocationDao == null) {
            mLocationDao = getDao(FixLocation.class);
        }
        return mLocationDao;
    }

    public synchronized Dao<FixMotionComponent, Integer> getMotionDao() throws SQLException {
        if (mMotionDao == null) {
            mMotionDao = getDao(FixMotionComponent.class);
        }
        return mMotionDao;
    }

    public synchronized Dao<FixTriggeredEvent, Integer> getTriggeredDao() throws SQLException {
        if (mTriggeredDao == null) {
            mTriggeredDao = getDao(FixTriggeredEvent.class);
        }
        return mTriggeredDao;
    }

    public synchronized Dao<FixObd2, Integer> getObd2Dao() throws SQLException {
        if (mObd2Dao == null) {
            mObd2Dao = getDao(FixObd2.class);
        }
        return mObd2Dao;
    }

    public synchronized Dao<FixBattery, Integer> getBatteryDao() throws SQLException {
        if (mBatteryDao == null) {
            mBatteryDao = getDao(FixBattery.class);
        }
        return mBatteryDao;
    }

    public synchronized Dao<ProcessingQueue, Integer> getProcessingQueueDao() throws SQLException {
        if (mQueueDao == null) {
            mQueueDao = getDao(ProcessingQueue.class);
        }
        return mQueueDao;
    }

}
