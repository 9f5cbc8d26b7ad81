package com.norlezo.deposito.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.helper.StorageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FirebaseTokenServiceTest extends AppTest {

    /** C8: a token refresh for a logged-in user runs to its end; registering the token is a stub that sends and stores nothing. */
    @Test
    public void tokenRefreshSendsNothing() {
        loginAdmin();
        FirebaseTokenService service = Robolectric.buildService(FirebaseTokenService.class,
                new Intent(RuntimeEnvironment.getApplication(), FirebaseTokenService.class)).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("", StorageHelper.getInstance().getPreferences("token"));
    }
}
