/*
 * Receives OBD2 measures from a driver that talks over a Bluetooth connection. It stores one
 * measure out of each block straight away and keeps the others in a time-limited buffer that
 * flushBuffer writes out later. Messages from the Bluetooth service arrive on a Handler, which
 * reports connection changes to the delegate and starts the driver once connected. Stored measures
 * are stamped with the collector's current trip id when they are written.
 */
package com.dalnetix.dil.tex.sdk.core.model;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalnetix.dil.tex.sdk.core.service.AxaService;
import com.dalnetix.dil.tex.sdk.core.service.BluetoothService;
import com.dalnetix.dil.tex.sdk.core.service.CollectorService;
import com.dalnetix.dil.tex.sdk.core.util.AxaDataSqliteHelper;
import com.dalnetix.dil.tex.sdk.core.util.Obd2Driver;

import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Obd2Tracker implements Obd2Driver.OnObd2DataListener {

	/**
	 * Logger.
	 */
	private static final Logger mLogger = LoggerFactory.getLogger(Obd2Tracker.class);

	/**
	 * Default number of buffered OBD2 measures between two stored measures.
	 */
	private static final int DEFAULT_OBD2_UPLOAD_RATE = 50;
	/**
	 * Maximum age of buffered measures in milliseconds, compared against Date().getTime().
	 */
	private static final int DEFAULT_BUFFER_LIMIT = 30000;

	private Obd2Driver mDriver;
	private BluetoothService mBluetoothService;

	private CollectorService mContext;
	private AxaDataSqliteHelper mDatabaseHelper;
	
	private String mConnectedDeviceName;
	private Handler mBluetoothHandler;
	
	private AxaService.TrackerDelegate mDelegate;

	/**
	 * Counts measures buffered since the last one stored directly.
	 */
	private int mCaptureRateAccumulator;
	private int mObd2UploadRate = DEFAULT_OBD2_UPLOAD_RATE;
	private int mObd2BufferLimit = DEFAULT_BUFFER_LIMIT;
	private final LinkedList<FixObd2> mObd2BufferQueue;

	public Obd2Tracker(final CollectorService ctx, AxaDataSqliteHelper databaseHelper) {
		this.mCaptureRateAccumulator = 0;
		this.mObd2BufferQueue = new LinkedList<FixObd2>();
		this.mContext = ctx;
		this.mDatabaseHelper = databaseHelper;
		this.mBluetoothHandler = new BluetoothHandler();
		this.mBluetoothService = new BluetoothService(mBluetoothHandler);
		this.mDriver = new Obd2Driver(this, mBluetoothService);
	}

	public void connect(BluetoothDevice device) {
		mLogger.debug("connect");
		mBluetoothService.connect(device);
	}
	
	public void disconnect() {
		mBluetoothService.stop();
	}

	public boolean isConnected() {
		return mBluetoothService.getState() == BluetoothService.ConnectionState.CONNECTED;
	}

	public void enableTracking(boolean track) {
		mDriver.enableTracking(track);
	}

	@Override
	public void onObd2Data(FixObd2 measure) {
		// With the default rate of 50, measures seen with the counter at 0 through 50 are buffered
		// and the 52nd is stored, resetting the counter, so one measure in 52 reaches storage at
		// once.
		if (mCaptureRateAccumulator > mObd2UploadRate) {
			mCaptureRateAccumulator = 0;
			try {
				// The trip id is assigned at write time, replacing any value the measure carried.
				measure.trip_id = mContext.getCurrentTripId();
				ProcessingQueue processingQueue = new ProcessingQueue(measure.timestamp, mContext.getCurrentTripId());
				processingQueue.obd2 = measure;
				mDatabaseHelper.getObd2Dao().create(measure);
				mDatabaseHelper.getProcessingQueueDao().create(processingQueue);
			} catch (SQLException e) {
				mLogger.error("Error", e);
			}
		} else {
			// The measure stored directly is never buffered; buffered ones are pruned from the
			// head, oldest first, until the first is within the age limit.
			synchronized (mObd2BufferQueue) {
				mObd2BufferQueue.add(measure);
				while(!mObd2BufferQueue.isEmpty()) {
					if (new Date().getTime() - mObd2BufferQueue.getFirst().timestamp > mObd2BufferLimit){
						mObd2BufferQueue.removeFirst();
					}
					else {
						break;
					}
				}
			}
			mCaptureRateAccumulator += 1;
		}
	}
	

	public void flushBuffer() {
		// Expired measures are dropped first, so only those from the last mObd2BufferLimit
		// milliseconds are written.
		synchronized (mObd2BufferQueue) {
			while (mObd2BufferQueue.size() > 0) {
				FixObd2 first = mObd2BufferQueue.getFirst();
				if (new Date().getTime() - first.timestamp > mObd2BufferLimit) {
					mObd2BufferQueue.removeFirst();
				} else {
					break;
				}

			}
		}

		mLogger.debug("Flushing {} items.", mObd2BufferQueue.size());
		try {
			synchronized (mObd2BufferQueue) {
				mDatabaseHelper.getMotionDao().callBatchTasks(new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						// Every remaining measure is written in one batch and gets the trip id
						// current at flush time rather than at capture.
						for(FixObd2 measure : mObd2BufferQueue) {
							measure.trip_id = mContext.getCurrentTripId();
							ProcessingQueue processingQueue = new ProcessingQueue(measure.timestamp, mContext.getCurrentTripId());
							processingQueue.obd2 = measure;
							mDatabaseHelper.getObd2Dao().create(measure);
							mDatabaseHelper.getProcessingQueueDao().create(processingQueue);
						}
						// Reached only after every insert in the batch succeeds; an exception
						// leaves the buffer intact and is logged below.
						mObd2BufferQueue.removeAll(mObd2BufferQueue);
						return null;
					}
				});
			}
		} catch (Exception e) {
			mLogger.error("Error", e);
		}
	}

	public int getObd2BufferLimit() {
		return mObd2BufferLimit;
	}

	public void setDelegate(AxaService.TrackerDelegate delegate) {
		this.mDelegate = delegate;
	}

	@Override
	public void onDeviceName(String deviceName) {
		mConnectedDeviceName = deviceName;
	}

	private class BluetoothHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1, 2, 4 and 5 are handled; any other message is ignored.
			switch (msg.what) {
			case 1: // state change
				mLogger.info("MESSAGE_STATE_CHANGE: {}", msg.arg1);
				handleStateChange(msg.arg1);
				break;
			case 2: // response read
				// pass the received response to the driver
				mDriver.handleResponse(msg.obj.toString());
				break;
			case 4: // device name
				mConnectedDeviceName = msg.getData().getString("device_name");
				break;
			case 5: // toast
				Toast.makeText(mContext, msg.getData().getString("toast"),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

		private void handleStateChange(int newState) {
			switch (BluetoothService.ConnectionState.fromOrdinal(newState)) {
			// Notifies the delegate, then initializes the driver on the new link.
			case CONNECTED:
				Toast.makeText(mContext, "Connected to "
						+ mConnectedDeviceName, Toast.LENGTH_SHORT).show();
				mDelegate.onObd2ConnectionChange();
				mDriver.initialize();
				break;
			case CONNECTING:
				Toast.makeText(mContext, "Connecting...", Toast.LENGTH_SHORT).show();
				break;
			case LISTEN:
			// Listening and no connection both count as a connection change for the delegate,
			// while CONNECTING only shows a toast.
			case NONE:
				mDelegate.onObd2ConnectionChange();
				break;
			}
		}
	}
}
