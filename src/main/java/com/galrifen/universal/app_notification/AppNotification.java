/*
 * Builds and posts a "Downloading Media Files" progress notification whose bar shows count out of
 * 100 and whose tap opens SplashActivityV3. On Android O and later it first registers a
 * notification channel, and the builder reuses the same string resource as its channel id so the
 * two match. Each call rebuilds the intent, channel and notification from scratch. Apart from the
 * intent field, nothing is kept between calls.
 */
package com.galrifen.universal.app_notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.rennelia.videodownloader.R;
import com.galrifen.universal.SplashActivityV3;

/**
 * Posts one progress notification under the fixed id NOTIFICATION_ID, so each call replaces the
 * previous one instead of stacking new entries.
 */
public class AppNotification {

    Intent notificationIntent;
    int NOTIFICATION_ID = 101;

    public void updateProgressNotification( Context context,final int count) {
        final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationIntent = new Intent(context, SplashActivityV3.class);
        notificationIntent.addCategory(context.getPackageName());
        // NOTIFICATION_ID doubles as the request code; with FLAG_UPDATE_CURRENT repeated calls
        // reuse one PendingIntent and refresh its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        // Channels exist only from API 26. Re-creating a channel with an existing id keeps the
        // user's settings, so repeating this on every progress update does not reset them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getResources().getString(az.plainpie.R.string.app_name);
            String description = context.getResources().getString(az.plainpie.R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelId = context.getResources().getString(R.string.fcm_defaultSenderId);
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // Must name the same resource as the channel id above, or on Android O and later the
        // notification goes to a channel that was never created and is not shown.
        String channalId = context.getResources().getString(R.string.fcm_defaultSenderId);
        // count is read as a percentage of a fixed max of 100, so count 45 fills the bar 45% and
        // is not clamped here. Only-alert-once keeps the sound and vibration defaults added below
        // from firing on every update.
        final NotificationCompat.Builder builderAction = new NotificationCompat.Builder(context, channalId)
                .setContentTitle("Downloading Media Files")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, count, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builderAction.setSmallIcon(R.drawable.status_app_icon);
        }else{
            builderAction.setSmallIcon(R.drawable.app_icon);
        }
        Notification executeActionNotification = builderAction.build();
        executeActionNotification.contentIntent = contentIntent;
        // OR-ing keeps the ongoing flag the builder already set and adds auto-cancel, so tapping
        // the notification also removes it.
        executeActionNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        executeActionNotification.defaults |= Notification.DEFAULT_SOUND;
        executeActionNotification.defaults |= Notification.DEFAULT_VIBRATE;

        mNotificationManager.notify(NOTIFICATION_ID, executeActionNotification);

    }
}
