/*
 * Writes per-trip CSV logs: acceleration samples, GPS path points and driving events, each in its
 * own file. Every file name is a type prefix plus a suffix derived from the trip's start time. The
 * constructor writes the header rows and records that suffix as the last used one. Callers then
 * append rows through the add methods. deleteUnusedFiles later removes CSV files that match
 * neither a saved trip nor the last-used suffix.
 */
package com.dalnetix.drivesmart.recorder;

import android.os.Environment;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.persistence.FileUtil;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.util.UtilsFile;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class DataLogger {

	private static final String TAG = DataLogger.class.getSimpleName();
	private static final String SUFFIX_ACCEL = "accel";
	private static final String SUFFIX_PATH = "path";
	private static final String SUFFIX_EVENTS = "events";

	private File accelerationFile;
	private File pathFile;
	private File eventsFile;
	//will be used to create public files
	private File ecriptedFile;
	private File notEncriptedFile;
	private File ecriptedFileEvents;
	private File notEncriptedFileEvents;
	private boolean createPublicFiles=false; 

	/**
	 * Saving the suffix lets deleteUnusedFiles keep the files of a trip that is still recording
	 * and not yet in the database.
	 */
	DataLogger(Trip trip) {

		accelerationFile = getAccelerationFile(trip);
		pathFile = getPathFile(trip);
		eventsFile = getEventsFile(trip);

		UtilsFile.addTextToFile(accelerationFile, "time;rawX;rawY;rawZ;filteredX;filteredY;filteredZ;rawTurn;rawBrake;rawAccel;scaledTurn;scaledBrake;scaledAccel\n");
		UtilsFile.addTextToFile(pathFile, "time;latitude;longitude;accuracy;heading;speed\n");
		UtilsFile.addTextToFile(eventsFile, "time;latitude;longitude;event type;event level;acceleration;score\n");
		if(createPublicFiles){
			createPublicFiles(trip);
			UtilsFile.addTextToFiles(ecriptedFile, notEncriptedFile, "time;latitude;longitude;accuracy;heading;speed\n");
			UtilsFile.addTextToFiles(ecriptedFileEvents, notEncriptedFileEvents, "time;latitude;longitude;event type;event level;acceleration;score\n");
		}

		setLastUsedSuffix(getFileSuffix(trip));
	}

	private static void setLastUsedSuffix(String suffix)
	{
		Application.getSharedPreferences().edit().putString("DataLogger:LastUsedSuffix", suffix).commit();
	}

	private static String getLastUsedSuffix()
	{
		return Application.getSharedPreferences().getString("DataLogger:LastUsedSuffix", "");
	}

	void addMotionData(DriveData data) {

		writeFormatToFile(accelerationFile, "%d;%f;%f;%f;%f;%f;%f;%f;%f;%f;%f;%f;%f\n", data.time, data.rawX, data.rawY, data.rawZ,
				data.filteredX, data.filteredY, data.filteredZ,
				data.rawTurn, data.rawBrake, data.rawAccel, 
				data.scaledTurn, data.scaledBrake, data.scaledAccel);

	}

	void addPathData(PathData data) {
		writeFormatToFile(pathFile, "%d;%f;%f;%f;%f;%f\n", data.time, data.latitude, data.longitude, data.accuracy, data.heading, data.speed);

		if(createPublicFiles){
			String dataText=String.format(Locale.US, "%d;%f;%f;%f;%f;%f\n", data.time, data.latitude, data.longitude, data.accuracy, data.heading, data.speed);
			UtilsFile.addTextToFiles(ecriptedFile, notEncriptedFile, dataText);
		}
	}

	void addEventData(EventData data) {
		writeFormatToFile(eventsFile, "%d;%f;%f;%s;%s;%f;%f;%f\n",
				data.time, data.latitude, data.longitude, data.eventType, data.eventLevel, data.acceleration,
				data.score,
				data.distance);

	}

	/**
	 * Locale.US keeps '.' as the decimal mark, so decimal commas from other locales cannot mix
	 * with the ';' separators.
	 */
	private void writeFormatToFile(File file, String format, Object... args) {
		String text = String.format(Locale.US, format, args);
		UtilsFile.addTextToFile(file, text);
	}

	public static File getAccelerationFile(Trip trip) {
		return FileUtil.getTripsFile(SUFFIX_ACCEL+getFileSuffix(trip));
	}

	public static File getPathFile(Trip trip) {
		return FileUtil.getTripsFile(SUFFIX_PATH+getFileSuffix(trip));
	}

	public static File getEventsFile(Trip trip) {
		return FileUtil.getTripsFile(SUFFIX_EVENTS+getFileSuffix(trip));
	}

	/**
	 * The start time is cut to whole seconds and then wrapped again. For example, 1500000000123
	 * becomes "_1500000000123", then "_1500000000", then "__1500000000.csv", or
	 * "__1500000000_encrypted.csv" when encryption is available. Trips that start within the same
	 * second share file names.
	 */
	public static String getFileSuffix(Trip trip) {
		String suffix = String.format(Locale.US, "_%d", trip.getStartDate().getTime());
		suffix = suffix.substring(0, suffix.length() - 3);
		if(Application.getContext().getResources().getBoolean(R.bool.encryption_is_available))
		{
			suffix = String.format(Locale.US, "_%s_encrypted.csv", suffix);
		}
		else
		{
			suffix = String.format(Locale.US, "_%s.csv", suffix);
		}
		return suffix;
	}

	public static void deleteUnusedFiles() {
		List<Trip> trips = Persistence.getTripsByDate();
		String lastUsedSuffix = getLastUsedSuffix();

		// Only regular .csv files are considered; directories and other files are skipped.
		for (File file : FileUtil.getTripsDir().listFiles()) {
			if (!file.isFile() || !file.getName().endsWith(".csv")) {
				continue;
			}

			boolean found = false;
			// When sending is disabled, accel files skip the check and are always deleted. Path
			// and events files are kept when their name ends with a known suffix.
			if(!file.getName().startsWith(SUFFIX_ACCEL) || Config.ENABLE_SEND_DATA) // accel files can be deleted if sending is disabled
			{
				// The last-used suffix is checked before the trip loop, so the active trip's files
				// are kept even with no saved trips.
				found = file.getName().endsWith(lastUsedSuffix);
				for (Trip trip : trips) {

					if (file.getName().endsWith(getFileSuffix(trip))) {
						found = true;
						break;
					}
				}
			}

			if (!found) {
				file.delete();
				Log.d(TAG, "Deleted file: " + file.getName());
			}
		}
	}

	private void createPublicFiles(Trip trip) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"AxaDriveFiles");

		dir.mkdirs();
		ecriptedFile= new File(dir, "encripted"+getFileSuffix(trip));
		notEncriptedFile= new File(dir, "notEncripted"+getFileSuffix(trip));
		ecriptedFileEvents=new File(dir, "encriptedEvents"+getFileSuffix(trip));
		notEncriptedFileEvents=new File(dir, "notEncriptedEvents"+getFileSuffix(trip));
	}

}
