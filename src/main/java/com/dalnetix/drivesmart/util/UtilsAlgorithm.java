/*
 * Static helpers used around trip recording: checking that the GPS provider is enabled, turning an
 * acceleration magnitude into a warning level, mapping numeric event codes to warning types, and
 * deciding whether a finished trip is worth keeping. The helpers keep no state of their own.
 */
package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.location.LocationManager;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.recorder.DriveRecorder.WarningLevel;
import com.dalnetix.drivesmart.recorder.DriveRecorder.WarningType;
import com.dalnetix.drivesmart.recorder.eventRefinement.ScoreThresholds;

public class UtilsAlgorithm {
	/**
	 * Only the GPS provider is checked, so network location being enabled does not count.
	 */
	public static boolean checkLocationServicesEnabled() {
		LocationManager service = (LocationManager) Application
				.getContext().getSystemService(
						Context.LOCATION_SERVICE);
		boolean enabled = service
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		return enabled;
	}

	/**
	 * Without thresholds, fixed constants decide: at or above array element 6 gives High, at or
	 * above element 4 gives Medium, anything lower gives Low. With thresholds, a value below the
	 * 50-point threshold is Low, one at or above the 70-point threshold is High, and anything in
	 * between is Medium.
	 */
	public static WarningLevel checkLevelForAcceleration(double accMag,ScoreThresholds newAlgorithm) {
		if(newAlgorithm == null){
			if(accMag >= Constants.WARNING_LEVEL_THRESHOLD_ARRAY[6]){
				return WarningLevel.WarningLevelHigh;
			}else if(accMag >= Constants.WARNING_LEVEL_THRESHOLD_ARRAY[4]){
				return WarningLevel.WarningLevelMedium;
			}else if(accMag >= Constants.WARNING_LEVEL_THRESHOLD_ARRAY[1]){
				return WarningLevel.WarningLevelLow;
			}else return WarningLevel.WarningLevelLow;

		}else{
			if( accMag < newAlgorithm.getThreshold50Points()){
				return WarningLevel.WarningLevelLow;
			}else if (accMag >= newAlgorithm.getThreshold70Points()){
				return WarningLevel.WarningLevelHigh;
			}else return WarningLevel.WarningLevelMedium;
		}
	}

	/**
	 * Codes 2 and 3 both map to Turn; 0 and any code outside 0 to 4 give None.
	 */
	public static WarningType getWarningTypeByNewAlgorithm(int i) {
		switch (i) {
		case 0:
			return WarningType.WarningTypeNone;
		case 1:
			return WarningType.WarningTypeAcceleration;
		case 2:
			return WarningType.WarningTypeTurn;
		case 3:
			return WarningType.WarningTypeTurn;
		case 4:
			return WarningType.WarningTypeBrake;

		default:
			return WarningType.WarningTypeNone;
		}
	}

	/**
	 * Returns 0 for a trip worth keeping, otherwise a string resource id. Unless small trips are
	 * allowed, a distance under 500 or a driving time under 60 seconds fails first; otherwise,
	 * unless low scores are allowed, a global score under 105 fails.
	 */
	public static int checkValidTrip(MainActivity mainAc, Trip trip) {
		int infoMessage = 0;
		long tripTime = mainAc.getDrivingService().getTime();
		if (!Config.ALLOW_SMALL_USE
				&& (trip.getTotalDistance() < 500 || tripTime < 60 * 1000)) {
			infoMessage = R.string.new_session_small_use;
		} else if (!Config.ALLOW_LOW_SCORE && trip.getScoreGlobal() < 105){
			infoMessage = R.string.results_score_too_low;
		}
		return infoMessage;
	}
}
