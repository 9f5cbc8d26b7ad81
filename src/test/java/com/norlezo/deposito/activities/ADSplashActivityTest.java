package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.norlezo.deposito.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ADSplashActivityTest extends AppTest {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.INTERNET, Manifest.permission.KILL_BACKGROUND_PROCESSES};

    /** A1: with every permission granted the app checks the server's version and, with no remembered user, opens login. */
    @Test
    public void startsAndOpensLoginWhenPermissionsAreGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        ADSplashActivity splash = start(ADSplashActivity.class, null);
        waitFor(() -> nextStartedClass(splash) != null);
        assertEquals(ADLoginActivity.class.getName(), lastStarted.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
