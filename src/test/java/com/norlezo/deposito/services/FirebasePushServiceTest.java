package com.norlezo.deposito.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norlezo.deposito.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

public class FirebasePushServiceTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a push with that data payload, as FCM starts the service. */
    private void push(String... data) {
        Intent intent = new Intent(app, FirebasePushService.class);
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        Robolectric.buildService(FirebasePushService.class, intent).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** With the app in front, a push shows its text as a system notification and hands its action to the app as a "PUSH" broadcast. */
    @Test
    public void pushInForegroundNotifiesAndBroadcastsItsAction() {
        push("PUSH_MESSAGE", "Pedido 1002 listo", "PUSH_ACTION", "HOME");
        assertEquals("Pedido 1002 listo", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(FirebasePushService.BROADCAST_ACTION, broadcast.getAction());
        assertEquals("HOME", broadcast.getStringExtra("PUSH_ACTION"));
    }

    /** With the app in the background, the action launches the app instead; a push without data does nothing. */
    @Test
    public void pushInBackgroundLaunchesTheApp() {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        push("PUSH_ACTION", "HOME");
        Intent launch = shadowOf(app).getNextStartedActivity();
        System.out.println("LAUNCH " + launch);
        assertEquals("HOME", launch.getStringExtra("PUSH_ACTION"));
        assertTrue(notifications().isEmpty());

        push();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(notifications().isEmpty());
    }
}
