/*
 * Sends the boot broadcast and checks that it starts BackgroundRunningService, and that the
 * service then runs in the foreground with a notification on the app's channel.
 */
package com.galrifen.universal.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.galrifen.universal.services.BackgroundRunningService;
import com.rennelia.videodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class BootReciverTest {

    @Test
    public void bootStartsTheServiceInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // started service can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundRunningService.class.getName(), intent.getComponent().getClassName());

        ShadowService service = shadowOf(Robolectric.buildService(BackgroundRunningService.class, intent)
                .create().startCommand(0, 1).get());
        assertFalse(service.isForegroundStopped());
        Notification notification = service.getLastForegroundNotification();
        // On AppNotification's channel, under another id than its progress notification.
        assertEquals(app.getString(R.string.fcm_defaultSenderId), notification.getChannelId());
        // 101 is the id ruled out; if the two notifications shared an id, one would replace the
        // other.
        assertNotEquals(101, service.getLastForegroundNotificationId());
    }
}
