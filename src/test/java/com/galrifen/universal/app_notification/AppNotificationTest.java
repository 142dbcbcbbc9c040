/*
 * Checks the progress notification posted by AppNotification. Repeated updates must replace one
 * notification under id 101 and keep the latest percent out of 100. The notification's channel
 * must exist, and only the first post may alert the user.
 */
package com.galrifen.universal.app_notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AppNotificationTest {

    @Test
    public void progressNotificationShowsItsPercent() {
        Application app = RuntimeEnvironment.getApplication();
        AppNotification appNotification = new AppNotification();
        appNotification.updateProgressNotification(app, 10);
        // Two updates of 10 and then 42 leave one notification showing 42, which proves the second
        // replaced the first under the same id.
        appNotification.updateProgressNotification(app, 42);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        ShadowNotificationManager shadow = shadowOf(manager);
        // Each update replaces the one notification.
        assertEquals(1, shadow.size());
        Notification notification = shadow.getNotification(101);
        assertEquals(42, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        // With a maximum of 100, the progress value reads directly as a percent.
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // From Android 8.0 a notification whose channel does not exist is not shown, so the
        // channel has to be registered with the manager.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void progressUpdatesAlertOnlyOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so the notifications from the other
        // test are gone.
        new AppNotification().updateProgressNotification(app, 10);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101);
        // FLAG_ONLY_ALERT_ONCE makes later updates under the same id replace the notification
        // without sounding or vibrating again.
        assertTrue((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
    }
}
