/*
 * Offers static save, load and delete calls for badges, user badges and trips by passing them to
 * DataBase. It also keeps the user profile, language, country, analytics id and app locale in the
 * application's SharedPreferences. Deleting a trip also removes the CSV files that DataLogger
 * names after the trip. The stored profile is read back in full only while LoginManager reports a
 * logged-in user, and language has a separate guest value that serves as the fallback.
 */
package com.dalnetix.drivesmart.persistence;

import android.content.SharedPreferences;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.recorder.DataLogger;

import java.util.ArrayList;
import java.util.List;

public class Persistence implements Constants {

	private static final String TAG = Persistence.class.getSimpleName();

	/********************* Badges metodos ******************************/

	public static Badge getBadge(long idBadge) {
		return DataBase.getBadge(idBadge);
	}

	public static ArrayList<Badge> getBadges() {
		return DataBase.getBadges();
	}
	
	/**
	 * Collects the badge id of each user badge in list order, so an empty list queries with an
	 * empty id array.
	 */
	public static ArrayList<Badge> getBadges(List<UserBadge> userBadges) {
		int[] ids = new int[userBadges.size()];
		for (int i = 0; i < userBadges.size(); i++) {
			ids[i] = userBadges.get(i).getId();
		}
		return DataBase.getBadges(ids);
	}

	public static ArrayList<Badge> getBadges(int[] ids) {
		return DataBase.getBadges(ids);
	}

	public static void saveBadge(Badge badge) {
		DataBase.insertBadge(badge);
	}

	public static void saveBadges(List<Badge> badges) {
		DataBase.insertBadges(badges);
	}

	/********************* UserBadges metodos ******************************/

	public static UserBadge getUserBadge(long idBadge) {
		return DataBase.getUserBadge(idBadge);
	}

	public static void saveUserBadges(List<UserBadge> userBadges) {
		DataBase.insertUserBadges(userBadges);
	}

	public static List<UserBadge> getUserBadges() {
		return DataBase.getUserBadges();
	}

	/********************* Trips metodos ******************************/

	public static Trip getLastTrip() {
		return DataBase.getLastTrip();
	}

	public static List<Trip> getTripsByDate() {
		return DataBase.getTripsSortedByDate();
	}

	public static List<Trip> getTripsPendingToUpdate() {
		return DataBase.getTripsPendingToUpdate();
	}

	/**
	 * The trip id is its start time in milliseconds; a start of 1500000000123 gives id
	 * 1500000000123. Two trips starting in the same millisecond therefore get the same id. The
	 * trip passed in is changed in place before the insert.
	 */
	public static long saveTrip(Trip trip) {
		long id = trip.getStartDate().getTime();
		trip.setId(id);
		DataBase.insertTrip(trip);
		return trip.getId();
	}

	public static void saveTrips(List<Trip> trips) {
		DataBase.insertTrips(trips);
	}

	/**
	 * The file names come from the trip's start date, so the start date must still match the one
	 * used when recording. Files are deleted before the database row.
	 */
	public static void deleteTrip(Trip trip) {
		// Telemetry, Path and Events file deleting
		DataLogger.getAccelerationFile(trip).delete();
		DataLogger.getPathFile(trip).delete();
		DataLogger.getEventsFile(trip).delete();
		DataBase.deleteTrip(trip);
	}

	/**
	 * Passed straight to DataBase, whose handling of the points is not shown here.
	 */
	public static void deleteAllTripsExperiencePoints() {
		DataBase.deleteAllTripsExperiencePoints();
	}
	public static void updateTrip(Trip trip) {
		DataBase.updateTrip(trip);
	}
	public static void deleteAllBadges() {
		DataBase.deleteBadges();
	}
	
	/**
	 * The guest key is always written, but "language" only while logged in. As a result
	 * getUserProfile prefers the logged-in language and falls back to the guest one.
	 */
	public static void saveUserLanguage(String language) {
		SharedPreferences prefs = Application.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("language_guest", language);
		if(LoginManager.isUserLogged()){
			editor.putString("language", language);
		}
		editor.commit();
	}
	
	public static void saveUserCountry(String country) {
		SharedPreferences prefs = Application.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("country", country);
		editor.commit();
	}
	
	public static void saveGanalyticsId(String trackingid) {
		SharedPreferences prefs = Application.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ga_tracking_id", trackingid);
		editor.commit();
	}
	
	public static String getGanalyticsId() {
		SharedPreferences prefs = Application.getSharedPreferences();
		return prefs.getString("ga_tracking_id", null);
	}
	
	/**
	 * A null user or null points object is replaced by a new default one, so every profile key is
	 * still written. resetAllUserData relies on this to overwrite the stored profile.
	 */
	public static void saveUserProfile(UserProfile user) {

		// Fall back to an empty profile
		if (user == null) {
			user = new UserProfile();
		}
		
		com.dalnetix.drivesmart.model.UserPoints userPoints = user.getUserPoints();

		if (userPoints == null) {
			userPoints = new com.dalnetix.drivesmart.model.UserPoints();
		}

		SharedPreferences prefs = Application.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("userId", user.getUserId());
		editor.putString("addressCity", user.getAddressCity());
		editor.putString("addressNumber", user.getAddressNumber());
		editor.putString("addressPostcode", user.getAddressPostcode());
		editor.putString("addressStreet", user.getAddressStreet());
		editor.putString("email", user.getEmail());
		editor.putString("firstName", user.getFirstName());
		editor.putString("language", user.getLanguage());
		editor.putString("lastName", user.getLastName());
		editor.putBoolean("newsLetterUpdates", user.getNewsLetterUpdates());
		editor.putString("phone", user.getPhone());
		editor.putString("vehicleBrand", user.getVehicleBrand());
		editor.putString("vehicleVersion", user.getVehicleVersion());
		editor.putInt("vehicleCombustion", user.getVehicleCombustion());

		// The points fields go into the same flat preference keys that getUserProfile reads back.
		editor.putLong("points", userPoints.getPoints());
		editor.putLong("nextLevel", userPoints.getNextLevel());
		editor.putString("nextLevelName", userPoints.getNextLevelName());
		editor.putFloat("distance", userPoints.getDistance());
		editor.putInt("sessions", userPoints.getSessions());
		editor.putInt("level", userPoints.getLevel());
		editor.putString("levelName", userPoints.getLevelName());
		editor.putInt("bestScore", userPoints.getBestScore());

		editor.commit();
	}

	public static void setAppLocale(String appLocale) {
		SharedPreferences prefs = Application.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("applocale", appLocale);
		editor.commit();
	}

	public static String getAppLocale() {
		SharedPreferences prefs = Application.getSharedPreferences();
		return prefs.getString("applocale", null);
	}
	
	/**
	 * The country is filled in even for guests. The other fields are read only for a logged-in
	 * user; missing strings default to "", except userId, language and nextLevelName, which
	 * default to null, and missing numbers default to 0.
	 */
	public static UserProfile getUserProfile() {

		SharedPreferences prefs = Application.getSharedPreferences();
		UserProfile user = new UserProfile();
		UserPoints userPoints = new UserPoints();
		user.setUserPoints(userPoints);
		user.setCountry(prefs.getString("country", null));

		// If user is logged, return complete user
		if (LoginManager.isUserLogged()) {

			userPoints.setPoints(prefs.getLong("points", 0));
			userPoints.setNextLevel(prefs.getLong("nextLevel", 0));
			userPoints.setNextLevelName(prefs.getString("nextLevelName", null));
			userPoints.setDistance(prefs.getFloat("distance", 0));
			userPoints.setSessions(prefs.getInt("sessions", 0));
			userPoints.setLevel(prefs.getInt("level", 0));
			userPoints.setLevelName(prefs.getString("levelName", ""));
			userPoints.setBestScore(prefs.getInt("bestScore", 0));

			user.setUserId(prefs.getString("userId", null));
			user.setAddressCity(prefs.getString("addressCity", ""));
			user.setAddressNumber(prefs.getString("addressNumber", ""));
			user.setAddressPostcode(prefs.getString("addressPostcode", ""));
			user.setAddressStreet(prefs.getString("addressStreet", ""));
			user.setEmail(prefs.getString("email", ""));
			user.setFirstName(prefs.getString("firstName", ""));
			user.setLanguage(prefs.getString("language", null));
			user.setLastName(prefs.getString("lastName", ""));
			user.setNewsLetterUpdates(prefs.getBoolean("newsLetterUpdates", false));
			user.setPhone(prefs.getString("phone", ""));
			user.setVehicleBrand(prefs.getString("vehicleBrand", ""));
			user.setVehicleVersion(prefs.getString("vehicleVersion", ""));
			user.setVehicleCombustion(prefs.getInt("vehicleCombustion", 0));

		}// If not, only the country is set
		
		// Fall back to the guest language
		if (user.getLanguage() == null) {
			user.setLanguage(prefs.getString("language_guest", null));
		}

		return user;
	}

	/**
	 * Clears the database first, then the files, then overwrites the profile with defaults.
	 */
	public static void resetAllUserData() {
		// deleting all data in local DB
		DataBase.deleteUserData();

		// deleting all data in files
		FileUtil.deleteAllUserFiles();

		// reset Userprofile
		saveUserProfile(null);
	}
}
