/*
 * Finds the app's storage folders and the files inside them, and manages the user's profile image.
 * The user, trips and app folders come from getPrivateDir, which uses the app's private
 * directories unless usePublicDir is set. The public folder on external storage, named after the
 * app label, holds temporary files. A new profile image is first written to a temp file in the
 * public folder, and it replaces the stored image only when confirmSaveUserImage copies it into
 * the user folder. The decoded image is cached in a static Bitmap, which each save, confirm or
 * delete reloads.
 */
package com.dalnetix.drivesmart.persistence;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.util.AdTracker;
import com.dalnetix.drivesmart.util.UtilsFile;
import com.dalnetix.drivesmart.util.UtilsProfileImage;

import java.io.File;
import java.util.Properties;

public class FileUtil implements Constants {
	// Constants
	public static final String USER_DIR_NAME = "user";
	public static final String TRIPS_DIR_NAME = "trips";
	public static final String APP_DIR_NAME = "appdata";
	
	// Statics
	private final static String TAG = FileUtil.class.getSimpleName();
	/**
	 * When false, the user, trips and app folders are in the app's private storage instead of
	 * under the public folder.
	 */
	private static boolean usePublicDir = false;
	private static File publicDir;
	private static Bitmap userImageBitmap;

	public static File getPublicDir() {
		// Rebuilt whenever the folder is missing on disk, so it is recreated after
		// deleteAllUserFiles removes it. mkdirs also creates any missing parent folders.
		if (publicDir == null || !publicDir.exists()) {
			Context context = Application.getContext();
			int stringId = context.getApplicationInfo().labelRes;
			String appName = context.getString(stringId);
			publicDir = new File(Environment.getExternalStorageDirectory() + File.separator + appName + File.separator);
			publicDir.mkdirs();	
		}
		return publicDir;
	}

	private static File getPrivateDir(String dirName) {
		File file;
		
		if (usePublicDir) {
			file = new File(getPublicDir(), dirName);
			file.mkdir();
		} else {
			ContextWrapper context = new ContextWrapper(Application.getContext());
			file = context.getDir(dirName, Context.MODE_PRIVATE);
		}
		
		return file;
	}
	
	public static File getUserDir() {
		return getPrivateDir(USER_DIR_NAME);
	}
	
	public static File getUserFile(String filename) {
		return new File(getUserDir(), filename);
	}
	
	public static File getTripsDir() {
		return getPrivateDir(TRIPS_DIR_NAME);
	}
	
	public static File getTripsFile(String filename) {
		return new File(getTripsDir(), filename);
	}
	
	public static File getAppDir() {
		return getPrivateDir(APP_DIR_NAME);
	}
	
	public static File getAppFile(String filename) {
		return new File(getAppDir(), filename);
	}
	
	public static File getUserImageFile() {
		return new File(getUserDir(), "userImage.png");
	}
	
	public static File getUserImageTempFile() {
		return new File(getPublicDir(), "userImage_tmp");
	}
	
	public static Bitmap getUserImageBitmap() {
		if (userImageBitmap == null) {
			resetUserImageBitmap();
		}
		return userImageBitmap;
	}
	
	private static void resetUserImageBitmap() {
		// Recycles the previous bitmap before reloading, so a Bitmap obtained earlier from
		// getUserImageBitmap must not be drawn after a save, confirm or delete.
		if (userImageBitmap != null) {
			userImageBitmap.recycle();
			userImageBitmap = null;
		}
		
		File file = FileUtil.getUserImageFile();
		// Without a stored image the cache stays null, and getUserImageBitmap tries to decode
		// again on its next call.
		if (file.exists()) {
			userImageBitmap = BitmapFactory.decodeFile(FileUtil.getUserImageFile().getPath());
		}
	}
	
	public static void saveUserImage(byte[] data) {
		try {
			File file = getUserImageFile();
			UtilsFile.saveBytesToFile(data, file);
			resetUserImageBitmap();
		} catch (Exception e) {
			Log.e(TAG, "Error saving user image", e);
		}
	}

	public static Uri saveImage(byte[] data, String name) {
		File file = getAppFile(name);
		
		return UtilsFile.saveBytesToFile(data, file);
	}
	
	public static Bitmap saveTempUserImage(Uri data, boolean isCamera) {
		Bitmap image = null;
		
		try {
			image = UtilsProfileImage.processBitmap(data, isCamera);
			
			File file = getUserImageTempFile();
			UtilsFile.saveBitmapToFile(image, file);
		} catch (Exception e) {
			// On failure, logs the error with the source path and returns whatever processBitmap
			// produced, or null if processBitmap threw.
			AdTracker.logError(e, data.getPath());
		}
		
		return image;
	}
	
	public static void confirmSaveUserImage() {
		File file = getUserImageTempFile();
		// Does nothing when no temp image exists. Otherwise it copies the image, deletes the temp
		// file and reloads the cached bitmap.
		if (file.exists()) {
			UtilsFile.copyFileToFile(file, getUserImageFile());
			file.delete();
			
			resetUserImageBitmap();
		}
	}
	
	public static File tempFileFromPrivateFile(String tempDirName, File file) {
		File tempDir = new File(FileUtil.getPublicDir(), tempDirName);
		
		return UtilsFile.copyFileToDir(file, tempDir);
	}
	
	public static Properties loadProperties(String filename) {
		File file = getAppFile(filename);
		
		return UtilsFile.loadProperties(file);
	}
	
	public static void saveProperties(Properties properties, String filename) {
		File file = getAppFile(filename);
		UtilsFile.saveProperties(properties, file);
	}

	public static void deleteTempFiles(String tempDirName) {
		File tempDir = new File(FileUtil.getPublicDir(), tempDirName);
		UtilsFile.deleteDir(tempDir);
	}

	public static void deleteAllUserFiles() {
		// Removes the whole public folder, including temp files, and the private user folder; the
		// trips and app folders are kept.
		UtilsFile.deleteDir(getPublicDir()); // Delete all public dir
		UtilsFile.deleteDir(getUserDir()); // Delete user dir (like private profile picture)
		resetUserImageBitmap();
	}
	
}
