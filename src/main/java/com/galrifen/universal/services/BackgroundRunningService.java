package com.galrifen.universal.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.rennelia.videodownloader.R;
import com.galrifen.universal.helper.ClipBoardService;

/**
 * Foreground service that watches the clipboard while it runs and hands links given to
 * startDownloadingLink to ClipBoardService.
 */
public class BackgroundRunningService extends Service {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TYPED = "typed";
    // Must differ from AppNotification's id (101), which its progress updates replace.
    private static final int FOREGROUND_ID = 1;

    private ClipBoardService clipBoardService;

    /**
     * Starts the service as BootReciver does, with the link to download. typed is true for a link
     * typed in the app, which is downloaded whatever the auto-download setting. A null url only
     * starts the service.
     */
    public static void startDownloadingLink(Context context, String url, boolean typed) {
        Intent intent = new Intent(context, BackgroundRunningService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TYPED, typed);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(FOREGROUND_ID, buildNotification());
        clipBoardService = new ClipBoardService(this);
        clipBoardService.register();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startForegroundService call expects startForeground; repeating it is harmless.
        startForeground(FOREGROUND_ID, buildNotification());
        String url = intent != null ? intent.getStringExtra(EXTRA_URL) : null;
        if (url != null) {
            clipBoardService.handleLink(url, intent.getBooleanExtra(EXTRA_TYPED, false));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        clipBoardService.unregister();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification buildNotification() {
        // The channel AppNotification uses; creating it again with the same id is harmless.
        String channelId = getString(R.string.fcm_defaultSenderId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getString(R.string.app_name));
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Watching copied links")
                .setSmallIcon(R.drawable.status_app_icon)
                .setOngoing(true)
                .build();
    }
}
