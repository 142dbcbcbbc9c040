/*
 * Broadcast receiver that starts BackgroundRunningService. It does not check the intent's action,
 * so any broadcast delivered to it starts the service.
 */
package com.galrifen.universal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.galrifen.universal.services.BackgroundRunningService;

public class BootReciver extends BroadcastReceiver {

    public BootReciver() {
    }

    @Override
    public void onReceive(Context context , Intent intent) {
        Log.d("BootReciver" , "Hello onReceive ");
        startServiceinapp(context, BackgroundRunningService.class);

    }

    private void startServiceinapp(Context context, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        // From API 26 (Android O), a service started from the background must go through
        // startForegroundService. Older versions use plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
