package com.dorvarix.utils;

import android.content.Context;

import com.dorvarix.model.S4MStackData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the queue of pending requests in a file of the app's private storage, so requests that
 * could not be sent survive a restart.
 */
public class CacheManager {
	/**
	 * Resolved under getFilesDir, so the file is private to the app and is removed with its data.
	 */
	private static final String FILE_NAME = "s4m_request_cache";

	/**
	 * Returns null when nothing was saved or the file cannot be read.
	 */
	public static synchronized S4MStackData getObject(Context context) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (!file.exists())
			return null;
		// Any failure, including a class mismatch after S4MStackData changes, is logged and reads
		// as no saved queue.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (S4MStackData) in.readObject();
		} catch (Exception e) {
			Logr.e("Cache read error: " + e);
			return null;
		}
	}

	/**
	 * Both methods lock the class, so within the process a read never overlaps a write.
	 */
	public static synchronized void saveObject(Context context, S4MStackData data) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		// The whole file is replaced. A failure is only logged, and the caller is not told.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(data);
		} catch (Exception e) {
			Logr.e("Cache write error: " + e);
		}
	}
}
