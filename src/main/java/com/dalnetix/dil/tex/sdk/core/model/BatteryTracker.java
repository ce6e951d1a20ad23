/*
 * Receives battery change broadcasts while enabled, derives a percentage and a plugged, unplugged
 * or unknown state, and stores a FixBattery with a ProcessingQueue entry for the current trip. A
 * sample is stored only when the level or the state differs from the last stored one. Enabling
 * resets the remembered values, and registering for the sticky ACTION_BATTERY_CHANGED delivers the
 * current status at once, so a first sample is normally stored right after enabling.
 */
package com.dalnetix.dil.tex.sdk.core.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dalnetix.dil.tex.sdk.core.model.FixBattery.BatteryState;
import com.dalnetix.dil.tex.sdk.core.service.CollectorService;
import com.dalnetix.dil.tex.sdk.core.util.AxaDataSqliteHelper;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryTracker extends BroadcastReceiver {

    private final CollectorService mContext;
    private int mPreviousBatteryLevel;
    private BatteryState mPreviousBatteryState;
    private AxaDataSqliteHelper mDatabaseHelper;

    private final static Logger mLogger = LoggerFactory.getLogger(BatteryTracker.class);

    public BatteryTracker(CollectorService context, AxaDataSqliteHelper databaseHelper) {
        mContext = context;
        mDatabaseHelper = databaseHelper;
    }

    public void enableTracking(boolean enable) {
        if (enable) {
            // The state reset to unknown is paired with this level reset, so the first broadcast
            // after enabling counts as new unless it also gives level -1 and an unknown state.
            mPreviousBatteryLevel = -1; // 0 might be reached
            mPreviousBatteryState = BatteryState.unknown;
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            mContext.registerReceiver(this,batteryFilter);
        } else {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // for example when disabling twice; it is logged and ignored.
                mContext.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                mLogger.debug("Not serious: {}", e.getMessage());
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        // Float division avoids integer truncation: level 45 with scale 50 gives 0.9, which
        // becomes 90.
        int batteryLevel = (int)(100 * ((float) level / scale));
        int status = intent.getIntExtra("status", -1);


        boolean isCharging, isUnknown;
        isUnknown =  status == BatteryManager.BATTERY_STATUS_UNKNOWN;
        // A full battery counts as plugged; any other known status, such as discharging, falls
        // through to unplugged.
        isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        BatteryState batteryState = BatteryState.unknown;
        if(!isUnknown) {
            if(isCharging)
                batteryState = BatteryState.plugged;
            else
                batteryState = BatteryState.unplugged;
        }

        // Sample only if the charge state or the battery level changed
        boolean isNewState = batteryLevel != mPreviousBatteryLevel || !batteryState.equals(mPreviousBatteryState);

        if (isNewState) {
            // Remembered before the insert, so a failed insert is not retried when the next
            // identical broadcast arrives.
            mPreviousBatteryLevel = batteryLevel;
            mPreviousBatteryState = batteryState;

            try {
                FixBattery battery = new FixBattery(mContext.getCurrentTripId(), batteryLevel, batteryState);

                ProcessingQueue queue = new ProcessingQueue(battery.timestamp, mContext.getCurrentTripId());
                queue.battery = battery;

                // Unlike ActivityTracker, these two inserts are not wrapped in a batch.
                mDatabaseHelper.getBatteryDao().create(battery);
                mDatabaseHelper.getProcessingQueueDao().create(queue);
            } catch (SQLException e) {
                mLogger.error("Error", e);
            }
        }
    }
}
