package com.dalnetix.dil.tex.sdk.core.model;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dalnetix.dil.tex.sdk.core.service.AxaService;
import com.dalnetix.dil.tex.sdk.core.service.CollectorService;
import com.dalnetix.dil.tex.sdk.core.util.AxaDataSqliteHelper;

import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class tracking the motion sensors (accelerometer, gyroscope) to detect events
 * (accelerations, rotations) as well as storing their data locally.
 * 
 * The way this class works is the following :
 * <ul>
 *   <li>Trigger event detection (from TrackerDelegate), when specific thresholds are passed</li>
 *   <li>Store event components when they happen</li>
 *   <li>Buffer other motion data and flush buffer to local storage</li>
 * </ul>
 *
 */
public class MotionTracker implements SensorEventListener {
	/**
	 * Logger.
	 */
	private static final Logger mLogger = LoggerFactory.getLogger(MotionTracker.class);


	/**
	 * Gravitational acceleration.
	 */
	private static final float GRAVITY_FORCE = 9.81F;

	/**
	 * Sensor types needed.
	 */
	private static final int[] SENSORS_TYPES = new int[] {Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE};

	/**
	 * Sensor keys.
	 */
	private static final String[] SENSOR_KEYS = new String[]{"GRAVITY", "LINEAR_ACCELERATION", "GYROSCOPE"};

	/**
	 * Default acceleration, when an acceleration event is detected.
	 */
	private static final float DEFAULT_ACCELERATION_THRESHOLD = 1F;

	/**
	 * Default rotation threshold, when a rotation event is detected.
	 */
	private static final float DEFAULT_ROTATION_THRESHOLD = Float.MAX_VALUE;

	/**
	 * Default sensors sampling rate when device is in "stressed mode".
	 */
	private static final int DEFAULT_STRESSED_CAPTURE_RATE = 50000;

	/**
	 * Default sensors sampling rate when the device is in normal mode.
	 */
	private static final int DEFAULT_NORMAL_CAPTURE_RATE = 1000000;
	
	/**
	 * Default maximum age of buffered motion components, in milliseconds.
	 */
	private static final int DEFAULT_BUFFER_LIMIT = 30000;

	/**
	 * Compared against LocationTracker's last GPS speed; events are checked only when that speed
	 * is strictly above 2 m/s.
	 */
	private static final long SPEED_THRESHOLD_FOR_EVENT = 2L; // In m/s. Below this speed, no movement event is detected.



	/**
	 * Sensor manager
	 */
	private SensorManager mSensorManager;

	/**
	 * Sensors.
	 */
	private SparseArray<Sensor> mSensors;

	/**
	 * Components left in queue for current trip but still not sent to local storage.
	 */
	private final LinkedList<FixMotionComponent> mMotionBufferQueue;

	/**
	 * Elapsed time accumulators per sensor type, to know when samples are ready to be sent to local storage.
	 */
	private final SparseArray<SensorTimeAccumulator> mCaptureRateAccumulators;

	/**
	 * Maintain the latest sensors accuracies to check if each new sensor measurement is valid.
	 */
	private SparseIntArray mAccuracies;

	/**
	 * Current context.
	 */
	private CollectorService mContext;

	/**
	 * Database instance.
	 */
	private AxaDataSqliteHelper mDatabaseHelper;

	/**
	 * Sensors sampling rate when device is in "stressed mode".
	 */
	private int mStressedCaptureRate = DEFAULT_STRESSED_CAPTURE_RATE;

	/**
	 * Sensors sampling rate when device is in normal mode.
	 */
	private int mNormalCaptureRate = DEFAULT_NORMAL_CAPTURE_RATE;

	/**
	 * Maximum age of buffered motion components, in milliseconds.
	 */
	private int mMotionBufferLimit = DEFAULT_BUFFER_LIMIT;

	/**
	 * Location tracker.
	 */
	private LocationTracker mLocationTracker;

	/**
	 * Current acceleration detection threshold.
	 */
	private float mAccelerationThreshold = DEFAULT_ACCELERATION_THRESHOLD;

	/**
	 * Current rotation detection threshold.
	 */
	private float mRotationThreshold = DEFAULT_ROTATION_THRESHOLD;

	/**
	 * Tracking boolean.
	 */
	private boolean mTracking  = false;

	/**
	 * Keep track of previous state. Consider the raw sensor output always oscillates, we only check for a crossover.
	 */
	private boolean mIsOverAccelerationThreshold = false;

	/**
	 * Tracker delegate.
	 */
	private AxaService.TrackerDelegate mDelegate;

	/**
	 * This is the reference between the dates attributed by Android on the sensors events timestamp base (since device uptime)
	 * and the system timeline (java timestamp).
	 */
	private long mSensorTimeReference;
	/**
	 * Captured only when tracking starts; onSensorChanged stamps events from Date directly.
	 */
	private long mSystemTimeReference;

	public MotionTracker(final CollectorService ctx, AxaDataSqliteHelper databaseHelper, LocationTracker locationTracker) {
		// Create motion buffer
		this.mMotionBufferQueue = new LinkedList<FixMotionComponent>();
		this.mCaptureRateAccumulators = new SparseArray<SensorTimeAccumulator>();

		this.mContext = ctx;
		this.mLocationTracker = locationTracker;
		this.mSensorManager = (SensorManager) ctx
				.getSystemService(Context.SENSOR_SERVICE);
	
		// Sensors from device
		this.mSensors = new SparseArray<Sensor>();

		for (int i = 0; i < SENSORS_TYPES.length; ++i) {
			int type = SENSORS_TYPES[i];
			Sensor sensor = mSensorManager.getDefaultSensor(type);
			if (sensor != null) {
				mSensors.put(type, sensor);
				// Only sensors found on the device get an accumulator, and only those are
				// registered, so onSensorChanged never sees a type without one.
				mCaptureRateAccumulators.put(sensor.getType(), new SensorTimeAccumulator());
				mLogger.debug("Found sensor {} of type:", sensor, SENSOR_KEYS[i]);
			} else {
				mLogger.warn("Found no sensor of type : {}", SENSOR_KEYS[i]);
			}
		}

		this.mAccuracies = new SparseIntArray();
		
		// Keep a reference on the database
		this.mDatabaseHelper = databaseHelper;
	}

	/**
	 * Launch or stop tracking of sensors events.
	 * @param track Start or stop tracking.
	 */
	public void enableTracking(boolean track) {
		mTracking = track;
		if(track) {
			for (int i = 0; i < mSensors.size(); ++i) {
				// Every sensor is registered at the stressed rate; the normal rate is enforced in
				// software by the accumulators.
				mSensorManager.registerListener(this, mSensors.valueAt(i), mStressedCaptureRate);
			}
			// Reference points taken together so sensor time can be related to wall-clock time.
			mSensorTimeReference = System.nanoTime();
			mSystemTimeReference = System.currentTimeMillis();
		} else {
			mSensorManager.unregisterListener(this);
		}
	}

	/**
	 * Compute L2 norm for normalized squared value. This is used to optimize the amount of computation,
	 * since we only want to know if this value is over a threshold.
	 */
	private static float normL2(float[] values) {
		float res = 0F;
		for (float value : values) {
			res += value * value;
		}
		return res;
	}

	/**
	 * Compute L∞ norm (largest absolute value).
	 */
	private static float normLInf(float[] values) {
		float res = 0F;
		for (float value : values) {
			res = Math.max(res, Math.abs(value));
		}
		return res;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Wall-clock milliseconds; it overwrites event.timestamp below, so the accumulators
		// measure milliseconds too.
		long currentTimestamp = new Date().getTime();
		int sensorType = event.sensor.getType();
		// Check for accuracy to be set.
		int accuracy = mAccuracies.get(sensorType, 0);


		// Samples are dropped until onAccuracyChanged has reported a non-zero accuracy for this
		// sensor type.
		if (accuracy != 0) {
			// Set timestamp
			event.timestamp = currentTimestamp;

			FixMotionComponent comp = new FixMotionComponent(mContext.getCurrentTripId(), event);

			// Check sensor capture rates
			SensorTimeAccumulator timeAccumulator = mCaptureRateAccumulators.get(sensorType);
			timeAccumulator.updateAccumulator(event);

			// Rates are in microseconds and accumulators in milliseconds, hence the division by
			// 1000. Example: 50000 µs gives a 50 ms stress step and 1000000 µs gives a 1000 ms
			// normal step.
			boolean isStressEvent = (timeAccumulator.getStressAccumulator() >= mStressedCaptureRate / 1000);
			boolean isNormalEvent = (timeAccumulator.getNormalAccumulator() > mNormalCaptureRate / 1000);
			boolean isEventDetected = false;



			if (isStressEvent) {
				// Reset only when the stress step elapses, so detection runs at most once per
				// stress interval per sensor.
				timeAccumulator.flushStressAccumulator();
				
				if (mDelegate != null) {
					// Check for event, only if we are on a road (speed is high enough)
					if (mLocationTracker.getPreviousSpeed() > SPEED_THRESHOLD_FOR_EVENT) {
						switch(sensorType) {
							case Sensor.TYPE_GYROSCOPE:
								// Rotation check using L∞ norm.
								if (normLInf(event.values) >= mRotationThreshold) {
									mDelegate.onEventDetected(Event.ROTATION);
									comp.addEvent(Event.ROTATION);
									isEventDetected = true;
								}
								break;
							case Sensor.TYPE_LINEAR_ACCELERATION:
								// L2 Norm (normalized squared) is ok, function is monotonic
								if (normL2(event.values) >= mAccelerationThreshold * mAccelerationThreshold * GRAVITY_FORCE * GRAVITY_FORCE) {
									// Fires only on the transition into the over-threshold state,
									// so a sustained acceleration yields a single event until the
									// norm drops back below.
									if (!mIsOverAccelerationThreshold) {
										mLogger.debug("Acceleration event detected");
										mDelegate.onEventDetected(Event.ACCELERATION);
										comp.addEvent(Event.ACCELERATION);
										mIsOverAccelerationThreshold = true;
										isEventDetected = true;
									}
								} else if (mIsOverAccelerationThreshold) {
									mIsOverAccelerationThreshold = false;
								}
								break;
							default:
								break;
						}
					}
				}

			}

			// A detected event forces an immediate store even before the normal interval has
			// elapsed.
			if (isNormalEvent || isEventDetected) {
				// Save current component to local storage
				try {
					ProcessingQueue processingQueue = new ProcessingQueue(comp.timestamp, mContext.getCurrentTripId());
					processingQueue.motion = comp;
					mDatabaseHelper.getMotionDao().create(comp);
					mDatabaseHelper.getProcessingQueueDao().create(processingQueue);
				} catch (SQLException e) {
					mLogger.error("Error", e);
				}
				if (isNormalEvent) {
					// Reset normal capture rate accumulator even if the event has been forced by an acceleration/rotation event.
					timeAccumulator.flushNormalAccumulator();
				}
			} else {
				// Add current component to motion buffer queue.
				if(isStressEvent) {
					// Only samples at stress cadence are buffered; samples between stress steps
					// are discarded.
					synchronized (mMotionBufferQueue) {
						mMotionBufferQueue.add(comp);
						// Keeps only samples newer than mMotionBufferLimit milliseconds.
						removeExpiredMotions();
					}
				}
			}
		}
	}
	
	public void flushBuffer() {
		// Expired samples are dropped before the batch write, so only the last mMotionBufferLimit
		// milliseconds are stored.
		removeExpiredMotions();
		mLogger.debug("Flushing {} items.", mMotionBufferQueue.size());
		try {
			synchronized (mMotionBufferQueue) {
				mDatabaseHelper.getMotionDao().callBatchTasks(new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						// Each queue row takes the trip id at flush time, not at sample time.
						for(FixMotionComponent comp : mMotionBufferQueue) {
							ProcessingQueue processingQueue = new ProcessingQueue(comp.timestamp, mContext.getCurrentTripId());
							processingQueue.motion = comp;
							mDatabaseHelper.getMotionDao().create(comp);
							mDatabaseHelper.getProcessingQueueDao().create(processingQueue);
						}
						// The buffer is emptied only if the whole batch succeeded; on an exception
						// the samples stay queued.
						mMotionBufferQueue.removeAll(mMotionBufferQueue);
						return null;
					}
				});
			}
		} catch (Exception e) {
			mLogger.error("Error", e);
		}
	}

	/**
	 * Tracks elapsed time since the last flush, separately for the normal and stress cadences, for
	 * one sensor.
	 */
	private class SensorTimeAccumulator {
		private long normalAccumulator = 0L;
		private long stressAccumulator = 0L;
		private long lastTimestamp = 0L;

		public void updateAccumulator(SensorEvent event) {
			// The first sample only seeds lastTimestamp, so it contributes a delta of zero.
			if (lastTimestamp <= 0) {
				lastTimestamp = event.timestamp;
			}
			long timeDelta = event.timestamp - lastTimestamp;
			lastTimestamp = event.timestamp;
			normalAccumulator += timeDelta;
			stressAccumulator += timeDelta;
		}
		public long getNormalAccumulator() {
			return normalAccumulator;
		}
		public long getStressAccumulator() {
			return stressAccumulator;
		}
		public void flushNormalAccumulator(){
			normalAccumulator = 0L;
		}
		public void flushStressAccumulator() {
			stressAccumulator = 0L;
		}
	}


	/**
	 * Empty motion buffer from current components which are too old.
	 */
	private void removeExpiredMotions() {
		synchronized (mMotionBufferQueue) {
			Date currentDate = new Date();
			while (mMotionBufferQueue.size() > 0) {
				FixMotionComponent first = mMotionBufferQueue.getFirst();
				// Assumes the oldest entry is first, which holds because samples are appended in
				// arrival order.
				if (currentDate.getTime() - first.timestamp > mMotionBufferLimit) {
					mMotionBufferQueue.removeFirst();
				} else {
					break;
				}

			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		this.mAccuracies.put(sensor.getType(), accuracy);
	}


	/**
	 * Change stressed accelerometer sampling frequency yielding a capture event.
	 * @param stressedCaptureRate New capture rate in microseconds.
	 */
	public void setStressedCaptureRate(int stressedCaptureRate) {
		if (stressedCaptureRate >= 0) {
			mStressedCaptureRate = stressedCaptureRate;
			// Re-registers listeners so the new stressed rate takes effect; when not tracking this
			// just unregisters.
			enableTracking(mTracking);
		}
	}
	
	/**
	 * Change normal accelerometer sampling frequency yielding a capture event.
	 * @param normalCaptureRate New capture rate in microseconds.
	 */
	public void setNormalCaptureRate(int normalCaptureRate) {
		if (normalCaptureRate >= 0) {
			mNormalCaptureRate = normalCaptureRate;
		}
	}

	/**
	 * Set a different threshold for acceleration detection
	 * @param accelerationThreshold Fraction of the gravitational acceleration
	 */
	public void setAccelerationThreshold(float accelerationThreshold) {
		// The negated test also accepts NaN, which would make every comparison fail and disable
		// acceleration events.
		if (!(accelerationThreshold <= 0)) {
			this.mAccelerationThreshold = accelerationThreshold;
		}
	}

	/**
	 * Set a different threshold for rotation detection
	 * @param rotationThreshold Threshold on the largest gyroscope axis value
	 */
	public void setRotationThreshold(float rotationThreshold) {
		// Defaults to Float.MAX_VALUE, so rotation events are disabled until a positive threshold
		// is set.
		if (!(rotationThreshold <= 0)) {
			this.mRotationThreshold = rotationThreshold;
		}
	}

	/**
	 * Set motion component delegate
	 * @param delegate The class which will be notified when a motion event is detected.
	 */
	public void setDelegate(AxaService.TrackerDelegate delegate) {
		this.mDelegate = delegate;
	}

	/**
	 * Maximum age of buffered motion components.
     * @return Buffer limit in milliseconds
	 */
	public int getMotionBufferLimit() {
		return mMotionBufferLimit;
	}
}
