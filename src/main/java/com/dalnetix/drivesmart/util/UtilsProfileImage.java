package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dalnetix.drivesmart.Application;

import java.io.IOException;

/**
 * Utils class to load an image from a file path.
 */
public class UtilsProfileImage {

    private static final String TAG = UtilsProfileImage.class.getSimpleName();
    private static final int REQUIRED_SIZE = 300; //Dimension for the image

    /**
     * Load and process an image from an external file.
     */
    public static Bitmap processBitmap(Uri sourceUri, boolean takePhoto) throws IOException {

        int degrees;
        degrees = getRotationDegrees(sourceUri);
        Log.d("degrees","------------------------------------------degrees --> "+degrees);
        if (!takePhoto) {
           degrees = getOrientation(Application.getContext(), sourceUri);
        }

        // Guarded Bitmap resources
        Bitmap source = null;
        Bitmap scaled = null;
        Bitmap rotated = null;
        Bitmap cropped = null;

        try {
            // Load, scale, rotate, and crop the bitmap
            int ssize = calculateSampleSize(sourceUri);
            source = loadOriginalSample(sourceUri, ssize);
            scaled = scaleImage(source);
            rotated = rotateImage(scaled, degrees);

            cropped = cropSquareImage(rotated);
            return cropped;
        } finally {
            // Destroy guarded Bitmaps, except one that is itself the result
            if (source != cropped) {
                destroy(source);
            }
            if (scaled != cropped) {
                destroy(scaled);
            }
            if (rotated != cropped) {
                destroy(rotated);
            }
        }
    }

    /**
     * Returns the image rotation read from the EXIF orientation tag.
     */
    private static int getRotationDegrees(Uri sourceUri) {
        int degrees = 0;

        try {

            ExifInterface exiffInterface = new ExifInterface(sourceUri.getPath());
            int orientation = exiffInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            Log.d(TAG, "Error getting image rotation", e);
            Log.w(TAG, "Error getting image rotation");
        }

        return degrees;
    }

    /**
     * Gives the ORIENTATION column of the first row or -1; a null cursor throws.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return -1;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the sample size used to load the image, based on its dimensions read without loading the whole image.
     */
    private static int calculateSampleSize(Uri sourceUri) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        AssetFileDescriptor descriptor = Application.getContext().getContentResolver().openAssetFileDescriptor(sourceUri, "r");
        BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options); // Just get image size
        descriptor.close();

        // Sample by the ratio of the smaller side to the required size, when both sides exceed it.
        final int srcHeight = options.outHeight;
        final int srcWidth = options.outWidth;

        // outWidth and outHeight stay -1 when the bounds decode fails.
        if (srcHeight == -1 || srcWidth == -1) {
            throw new RuntimeException("Invalid image file");
        }

        int ssize = 1;
        if (srcHeight > REQUIRED_SIZE && srcWidth > REQUIRED_SIZE) {
            if (srcWidth > srcHeight) {
                ssize = Math.round((float) srcHeight / (float) REQUIRED_SIZE);
            } else {
                ssize = Math.round((float) srcWidth / (float) REQUIRED_SIZE);
            }
        }
        AdTracker.leaveBreadcrumb(srcWidth + "x" + srcHeight + ", sampleSize=" + ssize);
        return ssize;
    }

    /**
     * Attempts to load the source image subsampled.
     */
    private static Bitmap loadOriginalSample(Uri sourceUri, int sampleSize) throws IOException {
        AssetFileDescriptor descriptor = null;
        Bitmap scaled = null;

        descriptor = Application.getContext().getContentResolver().openAssetFileDescriptor(sourceUri, "r");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        scaled = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
        descriptor.close();

        return  scaled;

    }

    /**
     * @param original
     * @return image in the required dimension.
     */
    private static Bitmap scaleImage(Bitmap original) {
        int h = 0;
        int w = 0;
        if (original.getWidth() >= original.getHeight()) {
            w = original.getWidth() * REQUIRED_SIZE / original.getHeight();
            h = REQUIRED_SIZE;
        } else {
            w = REQUIRED_SIZE;
            h = original.getHeight() * REQUIRED_SIZE / original.getWidth();
        }

        AdTracker.leaveBreadcrumb("scaleImage " + w + "x" + h);
        // This is the only place that is being called the heavy scale bitmap function.
        return Bitmap.createScaledBitmap(original, w, h, true);
    }

    /**
     * @param original
     * @param degrees
     * @return image rotated.
     */
    private static Bitmap rotateImage(Bitmap original, int degrees) {
        Bitmap rotated = original;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        }
        return rotated;
    }

    /**
     * @param original
     * @return cropped image in square form.
     */
    private static Bitmap cropSquareImage(Bitmap original) {
        // Takes the centred 300x300 square, which fits because the shorter side was scaled to
        // exactly 300.
        int x = 0;
        int y = 0;

        if (original.getWidth() >= original.getHeight()) {
            x = (original.getWidth() / 2) - (original.getHeight() / 2);
        } else {
            y = (original.getHeight() / 2) - (original.getWidth() / 2);
        }

        AdTracker.leaveBreadcrumb("cropSquareImage " + original.getWidth() + "x" + original.getHeight());
        return Bitmap.createBitmap(original, x, y, REQUIRED_SIZE, REQUIRED_SIZE);
    }

    private static void destroy(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

}
