/*
 * Posts, updates and cancels status-bar notifications that open MainActivity, and shows a simple
 * error dialog. Each notification id doubles as the PendingIntent request code and travels in the
 * launch intent under KEY_NOTIFICATION. removeNotification cancels a notification by that same id.
 */
package com.dalnetix.drivesmart.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.dalnetix.drivesmart.Constants;
import android.util.Log;

import com.dalnetix.drivesmart.MainActivity;
import com.dalnetix.drivesmart.cn.R;

/**
 * Helpers for posting and removing notifications.
 */
public class UtilsNotification {

    /**
     * Extra keys under which the notification id and, when given, the user id are put into the
     * launch intent.
     */
    public final static String KEY_NOTIFICATION = "notificationId";
    public final static String KEY_NOTIFICATION_USER_ID = "userId";
    private final static int MAX_PRIORITY = 999999999;

    /**
     * Send a notification.
     *
     * @param context The app context.
     * @param text The text to send.
     */
    public static void sendNotification(Context context, int notificationId, int title, String text, int userId) {
        NotificationManager mNotificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getResources().getString(title))
                .setContentText(text)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
                .setLights(Color.WHITE, 3000, 3000);

        // Creates an explicit intent for an Activity in your app
        Intent notificationIntent = new Intent(context, MainActivity.class);

        // SINGLE_TOP hands the tap to a MainActivity already on top through onNewIntent instead of
        // stacking a new instance.
        int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
        notificationIntent.addFlags(flags);

        notificationIntent.putExtra(UtilsNotification.KEY_NOTIFICATION, notificationId);
        // The user id is added only for values of 0 or more; pass -1 to leave it out.
        if (userId > -1) {
            notificationIntent.putExtra(UtilsNotification.KEY_NOTIFICATION_USER_ID, userId);
        }

        // Intents that differ only in extras count as the same PendingIntent, so the id as request
        // code keeps one per notification. FLAG_UPDATE_CURRENT then replaces the extras of an
        // existing one with the same id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);

        // notificationId allows updating the notification later on.
        mNotificationManager.notify(notificationId, mBuilder.getNotification());
    }

    /**
     * Cancels whatever either send method posted under this id.
     */
    public static void removeNotification(Context context, int notificationId){
        Log.d("stop_automatic", "QUITAMOS NOTIFICACION --> "+notificationId);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Shows a dialog titled by the error resource, with one button that only closes it.
     */
    public static void showAlertError(Context context, int error_int, int positive_button){
        new AlertDialog.Builder(context)
                .setTitle(error_int)
                .setPositiveButton(positive_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Posts a notification with Yes and No actions. Yes carries
     * NOTIFICATION_ACTION_DISABLE_START_AUTOMATIC as both extra and request code; No and a tap on
     * the body share contentIntent carrying notificationId. The request codes must differ or the
     * two PendingIntents would merge into one.
     */
    public static void sendButtonsNotification(Context context, int notificationId, int title, String text){
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationDisableStartIntent = new Intent(context, MainActivity.class);
        notificationDisableStartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationDisableStartIntent.putExtra(UtilsNotification.KEY_NOTIFICATION, Constants.NOTIFICATION_ACTION_DISABLE_START_AUTOMATIC);
        PendingIntent disableStartIntent = PendingIntent.getActivity(context, Constants.NOTIFICATION_ACTION_DISABLE_START_AUTOMATIC, notificationDisableStartIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra(UtilsNotification.KEY_NOTIFICATION, notificationId);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getResources().getString(title))
                .setContentText(text).setSmallIcon(R.drawable.ic_launcher)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[] {1000, 1000, 1000, 1000, 1000})
                .setLights(Color.WHITE, 3000, 3000)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(false)
                        .setPriority(MAX_PRIORITY)
                        .addAction(android.R.color.transparent, context.getResources().getString(R.string.general_yes_uppercase), disableStartIntent)
                        .addAction(android.R.color.transparent, context.getResources().getString(R.string.general_no_uppercase), contentIntent)
                        .build();
        // With auto-cancel off, the notification stays after a tap until it is cancelled by this
        // id.
        mNotificationManager.notify(notificationId, notification);
    }
}
