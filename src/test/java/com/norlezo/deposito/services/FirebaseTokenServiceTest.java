package com.norlezo.deposito.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADLoginActivity;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.controller.UserController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FirebaseTokenServiceTest extends AppTest {

    /** The system starts the token service, as on a token refresh; its call, if any, is answered. */
    private static void refreshToken() throws Exception {
        Robolectric.buildService(FirebaseTokenService.class,
                new Intent(RuntimeEnvironment.getApplication(), FirebaseTokenService.class)).create().startCommand(0, 1);
        callsDone();
    }

    /** A refresh with nobody logged in sends nothing; after a typed login it registers the device's token for that user once. */
    @Test
    public void tokenRefreshRegistersTheTokenOnceForTheLoggedInUser() throws Exception {
        refreshToken();
        assertTrue(server.backend().collection("usuarios_tokens").isEmpty());

        String defaultHost = Service.WS_API_SOSTEN;
        Service.WS_API_SOSTEN = server.baseUrl(); // the login screen writes its default host into API_SERVER
        try {
            Activity login = start(ADLoginActivity.class, null);
            ((EditText) login.findViewById(R.id.registry_email)).setText("admin");
            ((EditText) login.findViewById(R.id.registry_clave)).setText("admin123");
            login.findViewById(R.id.btnLogin).performClick();
            waitFor(() -> nextStartedClass(login) != null);
        } finally {
            Service.WS_API_SOSTEN = defaultHost;
        }
        refreshToken();
        String token = FirebaseInstanceId.getInstance().getToken();
        JsonObject stored = server.backend().collection("usuarios_tokens").get(0);
        assertEquals(1, server.backend().collection("usuarios_tokens").size());
        assertEquals(UserController.getInstance().getUser().id, stored.get("usuario_id").getAsString());
        assertEquals(token, stored.get("token").getAsString());
        assertEquals(token, StorageHelper.getInstance().getPreferences("token"));

        stored.addProperty("token", ""); // a second call would store the token again
        refreshToken();
        assertEquals("", stored.get("token").getAsString());
    }
}
