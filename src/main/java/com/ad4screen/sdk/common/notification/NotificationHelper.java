/*
 * Builds one notification per call with NotificationCompat and posts it through the system
 * NotificationManager, on the calling thread. show first makes the channel exist on Android 8.0
 * and later, then sets the basic fields, then picks an expanded style. That style is a downloaded
 * picture when one is wanted and it loads, otherwise the big text if there is any. The picture
 * download blocks the caller until it ends, and the callback runs only after notify returns.
 */
package com.ad4screen.sdk.common.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.service.modules.push.PopupFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Builds and posts the notification of a push. {@link #impl} is the one instance.
 */
public final class NotificationHelper {

    public static final NotificationHelper impl = new NotificationHelper();

    private static final String CHANNEL = "com.ad4screen.sdk.push";

    private NotificationHelper() {
    }

    /**
     * Shows the notification: its text expands to bigText, or to the picture at imageUrl unless the
     * style asks for text; then tells the callback.
     */
    public void show(Context context, String style, int notificationId, int icon, String sound, String ticker,
            String text, String title, String appTitle, String bigTitle, String bigText, String imageUrl,
            PendingIntent contentIntent, PopupFactory.Callback callback) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 a notification needs a channel; creating it on each call with the same
            // id keeps a single channel, named after the app.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, appTitle, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title != null ? title : appTitle)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Any non-null sound turns on the device's default sound; the string's value is not read
        // here.
        if (sound != null) {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }
        // A "bigtext" style (in any case) or a missing url skips the download; a failed download
        // also gives null, which falls through to the text style below.
        Bitmap picture = imageUrl == null || "bigtext".equalsIgnoreCase(style) ? null : download(imageUrl);
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setBigContentTitle(bigTitle)
                    .setSummaryText(text));
        } else if (bigText != null) {
            // Reached with no picture; with no bigText either, the notification keeps only its
            // one-line text.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText).setBigContentTitle(bigTitle));
        }
        // Posting again with the same notificationId replaces the earlier notification.
        manager.notify(notificationId, builder.build());
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Returns null after a warning when the url is bad, the connection fails or the read throws;
     * decodeStream itself gives null for bytes that are not an image.
     */
    private static Bitmap download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.warn("Notification|Could not load picture " + url);
            return null;
        }
    }
}
