/*
 * A Robolectric test of the periodic notification check started from the home screen. It has the
 * home schedule its alarm, fires that alarm's PendingIntent and then runs by hand the service
 * whose start was recorded, because Robolectric only records service starts. It first marks every
 * backend notification and message unread, so the badges the drawer header should show become the
 * total notification count and the count of messages addressed to admin.
 */
package com.norlezo.deposito.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADMainActivity;
import com.norlezo.deposito.activities.HomeTest;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.receivers.AlarmReceiverNotifications;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class CheckNotificationServiceTest extends HomeTest {

    /**
     * Reads a counter TextView from the first header view of the navigation drawer.
     */
    private static String badge(ADMainActivity home, int id) {
        return ((TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id)).getText().toString();
    }

    /** The alarm home sets (Android < O) fires every 60 s; the check it starts asks the server and the open screen's badges follow. */
    @Test
    public void alarmCheckUpdatesTheOpenScreensBadges() throws Exception {
        ADMainActivity home = openHome("admin", "admin123");
        Application app = RuntimeEnvironment.getApplication();
        ResourcesHelper.setupAlarmNotificationService(home);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The repeat interval is in milliseconds, so 60000 is the 60 s named above.
        assertEquals(60000L, alarm.interval);

        // Marking every row unread makes the expected badge equal a plain count of the collection,
        // as computed below.
        for (JsonObject n : server.backend().collection("notificaciones")) n.addProperty("leido", "0");
        for (JsonObject m : server.backend().collection("mensajes")) m.addProperty("leido", "0");
        // Sending the alarm's PendingIntent runs its receiver, which asks for the check service to
        // start. That start is only recorded, so the test waits for it and then builds the service
        // itself.
        alarm.operation.send();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(CheckNotificationService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildService(CheckNotificationService.class, check).create().startCommand(0, 1);

        String notifications = String.valueOf(server.backend().collection("notificaciones").size());
        String messages = String.valueOf(server.backend().collection("mensajes").stream()
                .filter(m -> "admin".equals(m.get("_para").getAsString())).count());
        // The service's server calls finish asynchronously, so the test waits until both header
        // badges show the expected counts.
        waitFor(() -> notifications.equals(badge(home, R.id.notif_count)) && messages.equals(badge(home, R.id.message_count)));
    }
}
