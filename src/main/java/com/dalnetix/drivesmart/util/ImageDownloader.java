package com.dalnetix.drivesmart.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads images in the background through ImageCache and shows them in an ImageView.
 */
public class ImageDownloader {

	/**
	 * Fetches the image into the cache only.
	 */
	public void download(String url) {
		download(url, null, 0, 0);
	}

	public void download(String url, ImageView imageView) {
		download(url, imageView, 0, 0);
	}

	/**
	 * Shows the image scaled to width x height when both are above 0. A view reused for another
	 * url before the download ends keeps the later image.
	 */
	public void download(final String url, final ImageView imageView, final int width, final int height) {
		if (imageView != null) {
			// The tag records the latest url asked for this view, and onPostExecute compares
			// against it.
			imageView.setTag(url);
			Bitmap cached = ImageCache.getCachedBitmap(url);
			if (cached != null) {
				// On a cache hit the image is shown at once on the calling thread and no task is
				// started.
				imageView.setImageBitmap(scale(cached, width, height));
				return;
			}
		}
		// THREAD_POOL_EXECUTOR lets several downloads run at once instead of queuing one after
		// another.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return ImageCache.getBitmapFromURL(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A view rebound to another url in the meantime keeps its newer image. A null
				// bitmap leaves the view as it was.
				if (bitmap != null && imageView != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(scale(bitmap, width, height));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static Bitmap scale(Bitmap bitmap, int width, int height) {
		// The cached bitmap is left at its downloaded size. Only the copy shown is scaled.
		return width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
	}
}
