/*
 * Delivers a messaging intent with title, body and notificationData extras to
 * ExpertFirebaseMessagingService, built and started through Robolectric. deliver() checks that
 * this yields exactly one notification with that title and text, on a channel named channel_id.
 * The two tests then check which activity the notification's content intent opens: MainActivity
 * while the menu runs, and BLEMainActivity when both isAppRunning flags are false. Each also
 * checks the static fields the service fills on that activity.
 */
package br.com.talsator.xair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message given to ExpertFirebaseMessagingService, as Android starts it, becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private Notification deliver() {
        Context app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "X-Air")
                .putExtra("body", "New firmware")
                .putExtra("notificationData", "fw-2");
        // startCommand hands the intent to the service the way Android would, after create.
        Robolectric.buildService(ExpertFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("channel_id"));
        // Exactly one notification must exist, so a second post from the same message would fail
        // here.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("X-Air", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New firmware", notification.extras.getString(Notification.EXTRA_TEXT));
        return notification;
    }

    @Test
    public void withTheMenuRunningTheNotificationOpensIt() {
        // Opening the menu in DEMO mode with an empty address makes MainActivity count as running.
        App.menu("DEMO", "");
        Intent opens = shadowOf(deliver().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("New firmware", opens.getStringExtra("notification"));
        assertEquals("fw-2", opens.getStringExtra("notificationData"));
        // The static notificationData field is set as well as the intent extra.
        assertEquals("fw-2", MainActivity.notificationData);
    }

    @Test
    public void withNoScreenRunningTheNotificationOpensTheLauncher() {
        // Clearing both flags by hand makes the service choose the launcher.
        MainActivity.isAppRunning = false;
        BLEMainActivity.isAppRunning = false;
        Intent opens = shadowOf(deliver().contentIntent).getSavedIntent();
        assertEquals(BLEMainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("fw-2", opens.getStringExtra("notificationData"));
        // In this case the body goes to BLEMainActivity.notification rather than into an extra.
        assertEquals("New firmware", BLEMainActivity.notification);
    }
}
