/*
 * Robolectric tests of the profile screen as a logged-in admin, opened with no extras. They check
 * the user data, version and server lines, the e-mail chooser, and the call flow, which waits for
 * the CALL_PHONE permission before calling. They also check the DEV database switch, which logs in
 * again, reopens home and leaves a later profile marked as DEV.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADSplashActivityTest.latestToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.helper.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ADProfileActivityTest extends AppTest {

    /**
     * Runs before each test, so every profile opens on an admin session.
     */
    @Before
    public void loggedIn() {
        loginAdmin();
    }

    /** Opens the profile as the drawer's nav_profile does (no extras). */
    private ADProfileActivity openProfile() {
        return start(ADProfileActivity.class, null);
    }

    private static String text(ADProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** The profile shows the user's data, the version and the server host; the e-mail opens a mail app. */
    @Test
    public void showsOwnProfile() {
        ADProfileActivity profile = openProfile();
        assertEquals("ANA ADMINISTRADORA", text(profile, R.id.txtNombre));
        assertEquals("admin@example.com", text(profile, R.id.txtEmail));
        assertEquals("1140000001", text(profile, R.id.txtTelefono));
        assertEquals("Versión 1.8.23.l.522.040425", text(profile, R.id.txtVersion));
        assertEquals("Última versión: 522 - Versión mínima: 500", text(profile, R.id.txtVersionInfo));
        assertEquals("stub-server", text(profile, R.id.txtServerNameValue));
        // The address shows the local port the stub server listens on, so it is built from
        // server.port() rather than fixed.
        assertEquals("127.0.0.1:" + server.port(), text(profile, R.id.txtServerAddressValue));

        profile.findViewById(R.id.txtEmail).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent under EXTRA_INTENT; its recipients are the
        // profile's e-mail.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"admin@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** Tapping the phone asks for the call permission first and, once granted, calls the number. */
    @Test
    public void phoneIsCalledOncePermitted() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        // Robolectric's package manager resolves no activities by default, so a fake dialer is
        // registered for ACTION_DIAL with a tel: Uri.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")), dialer);
        ADProfileActivity profile = openProfile();

        profile.findViewById(R.id.txtTelefono).performClick();
        // The permission request uses code 4; the same code is passed back below so the screen
        // matches the answer.
        assertEquals(4, shadowOf(profile).getLastRequestedPermission().requestCode);
        shadowOf(profile).getNextStartedActivity(); // the host's permission request
        // Without the permission, tapping the phone starts no call.
        assertNull(nextStartedClass(profile));

        // The grant is recorded in the shadow application first, so a later permission check
        // passes; the result callback is then delivered by hand.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        profile.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent dials the profile's phone number.
        assertEquals("tel:1140000001", call.getDataString());
    }

    /** The profile's DEV switch logs in again on the DEV base, reopens home and marks the session recovered. */
    @Test
    public void databaseSwitchLogsInAgain() {
        ADProfileActivity profile = openProfile();
        Switch dev = profile.findViewById(R.id.swtDatabase);
        // Turning the switch on stores the DEV database under "database" at once, before the
        // asynchronous login again.
        dev.setChecked(true);
        assertEquals(Service.DATABASE_DEV, StorageHelper.getInstance().getPreferences("database"));
        // The login again runs asynchronously; the test waits until it starts an activity, which
        // must be the home screen.
        waitFor(() -> nextStartedClass(profile) != null);
        assertEquals(ADMainActivity.class.getName(), lastStarted.getComponent().getClassName());
        waitFor(() -> "Sesion Recuperada".equals(latestToast()));
        // After recovery LAST_DATABASE also records DEV.
        assertEquals(Service.DATABASE_DEV, StorageHelper.getInstance().getPreferences("LAST_DATABASE"));

        // A newly opened profile reads the stored choice: the switch is on, the red alert shows
        // and the toolbar turns red.
        ADProfileActivity onDev = openProfile();
        assertTrue(((Switch) onDev.findViewById(R.id.swtDatabase)).isChecked());
        assertEquals(View.VISIBLE, onDev.findViewById(R.id.developmentRedAlert).getVisibility());
        assertEquals(onDev.getResources().getColor(R.color.colorRed),
                ((ColorDrawable) onDev.findViewById(R.id.toolbar).getBackground()).getColor());
    }
}
