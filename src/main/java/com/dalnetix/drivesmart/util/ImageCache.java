package com.dalnetix.drivesmart.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Memory cache of downloaded images, keyed by url. ImageDownloader loads through it.
 */
public class ImageCache {

	private static final String TAG = ImageCache.class.getSimpleName();

	// Sized in kilobytes: an eighth of the memory the VM may use.
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// At least 1, so that even a tiny bitmap counts against the limit. Units are kilobytes
			// to match the maximum size, e.g. a 100x100 ARGB_8888 bitmap is 40000 bytes, counted
			// as 39.
			return Math.max(1, bitmap.getByteCount() / 1024);
		}
	};

	static Bitmap getCachedBitmap(String url) {
		return url == null ? null : CACHE.get(url);
	}

	/**
	 * Returns the image of the url from the cache, or downloads it; blocking, so call it off the
	 * main thread. Null when the url can't be read as an image.
	 */
	public static Bitmap getBitmapFromURL(String url) {
		Bitmap bitmap = getCachedBitmap(url);
		// A null url is neither cached nor fetched, and gives null.
		if (bitmap != null || url == null) {
			return bitmap;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading get 25 seconds each. A timeout is caught below and gives
			// null.
			connection.setConnectTimeout(25000);
			connection.setReadTimeout(25000);
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			if (bitmap != null) {
				// Only decoded images are cached, so a failed url is tried again on the next call.
				CACHE.put(url, bitmap);
			}
		} catch (Exception e) {
			Log.w(TAG, "Image not loaded: " + url, e);
		} finally {
			// Disconnected on failure too, so the connection is not left open.
			if (connection != null) connection.disconnect();
		}
		return bitmap;
	}
}
