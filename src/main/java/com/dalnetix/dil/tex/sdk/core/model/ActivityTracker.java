/*
 * Turns phone activity into stored trip events. Call state broadcasts, changes in the SMS provider
 * whose first queried row is a sent message, and incoming SMS broadcasts each end in triggerEvent.
 * triggerEvent writes a FixTriggeredEvent and a ProcessingQueue entry pointing to it for the
 * service's current trip inside one batch, then broadcasts the event through BroadcastHub.
 * enableTracking(true) registers both receivers and the observer on the CollectorService;
 * enableTracking(false) removes them and tolerates ones that are not registered.
 */
package com.dalnetix.dil.tex.sdk.core.model;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.dalnetix.dil.tex.sdk.core.service.CollectorService;
import com.dalnetix.dil.tex.sdk.core.util.AxaDataSqliteHelper;
import com.dalnetix.dil.tex.sdk.core.util.BroadcastHub;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityTracker {

    private CollectorService mContext;
    private AxaDataSqliteHelper mDatabaseHelper;

    private final static Logger mLogger = LoggerFactory.getLogger(ActivityTracker.class);

    private static final String BROADCAST_CALL_STATE = "android.intent.action.PHONE_STATE";
    private static final Uri SMS_STATUS_URI = Uri.parse("content://sms");

    public ActivityTracker(CollectorService context, AxaDataSqliteHelper databaseHelper) {
        mContext = context;
        mDatabaseHelper = databaseHelper;
    }

    /**
     * The action check skips other intents. A missing or unknown state string keeps the CALL_IDLE
     * default, so every phone state broadcast records some call event.
     */
    private BroadcastReceiver _phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BROADCAST_CALL_STATE.equals(intent.getAction())) {
                Event eventType = Event.CALL_IDLE;
                String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)) {
                    eventType = Event.CALL_IDLE;
                } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
                    eventType = Event.CALL_BUSY;
                } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
                    eventType = Event.CALL_RINGING;
                }
                mLogger.debug("Call state: {}", eventType);
                triggerEvent(eventType);
            }
        }
    };

    //When the outgoing SMS is updated, this event is received.
    private ContentObserver mSmsObserver = new SmsContentObserver(new Handler());

    /**
     * Watches the whole SMS provider, so onChange fires on any SMS change, not only on sends, and
     * the type of the first returned row decides whether SMS_SENT is recorded. Callbacks arrive
     * through the Handler built at field initialisation, which binds to the looper of the thread
     * that constructs this tracker.
     */
    private class SmsContentObserver extends ContentObserver {

        public SmsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // No projection, selection or sort order is given, and only the first row the provider
            // returns is inspected.
            Cursor c = mContext.getContentResolver().query(SMS_STATUS_URI, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                int typeColumn = c.getColumnIndex("type");
                int type = c.getInt(typeColumn);
                /* The SMS-messages are stored according to their type which can be:
                        * 1 = Received.
                        * 2 = Sent.
                        * 3 = Draft.
                        * 4 = Outbox.
                        * 5 = Failed.
                        * 6 = Queued.
                        */
                if (type == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT) {
                    // A sent SMS records one SMS_SENT event for each change notification that
                    // finds such a first row.
                    triggerEvent(Event.SMS_SENT);
                }

                c.close();
            }
        }
    }

    // Event hook for received SMS
    private BroadcastReceiver mSmsListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each SMS_RECEIVED broadcast records one event; the message content is never read.
            triggerEvent(Event.SMS_RECEIVED);
        }
    };

    public void enableTracking(boolean enable) {
        if (enable) {
            final IntentFilter phoneStateIntentFilter = new IntentFilter();
            phoneStateIntentFilter.addAction(BROADCAST_CALL_STATE);
            mContext.registerReceiver(_phoneStateReceiver, phoneStateIntentFilter);
            final ContentResolver contentResolver = mContext.getContentResolver();
            contentResolver.registerContentObserver(SMS_STATUS_URI, true, mSmsObserver);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            mContext.registerReceiver(mSmsListener, filter);
        } else {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered, for example when tracking is disabled twice; it is logged and ignored.
            try {
                mContext.unregisterReceiver(_phoneStateReceiver);
            } catch(IllegalArgumentException e) {
                mLogger.debug("Not serious: {}", e.getMessage());
            }
            try {
                // The observer is removed before the SMS receiver, so an exception from the
                // receiver unregister still leaves the observer removed.
                mContext.getContentResolver().unregisterContentObserver(mSmsObserver);
                mContext.unregisterReceiver(mSmsListener);
            } catch(IllegalArgumentException e) {
                mLogger.debug("Not serious: {}", e.getMessage());
            }
        }
    }

    public void triggerEvent(final Event event) {
        try {
            // Both inserts and the broadcast run in one callBatchTasks call on the motion DAO, so
            // the event row and its queue row are written together.
            mDatabaseHelper.getMotionDao().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    FixTriggeredEvent e = new FixTriggeredEvent(mContext.getCurrentTripId(), event);

                    ProcessingQueue queue = new ProcessingQueue(e.timestamp, mContext.getCurrentTripId());
                    queue.event = e;

                    // The event is inserted before the queue row, so its generated id is set when
                    // the queue row that refers to it is written.
                    mDatabaseHelper.getTriggeredDao().create(e);
                    mDatabaseHelper.getProcessingQueueDao().create(queue);
                    // The broadcast comes only after both inserts succeed; if an insert throws,
                    // nothing is broadcast.
                    BroadcastHub.getHub(mContext).broadcastSensorEvent(event, e.timestamp, e.trip_id);

                    return null;
                }
            });
        } catch (Exception e) {
            // Database and broadcast failures are logged and swallowed, so callers, including the
            // receivers above, never see an exception.
            mLogger.error("Error", e);
        }
    }
}
