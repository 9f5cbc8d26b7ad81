package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.controller.OrderController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as a user starts it: the host opens the launcher activity of the manifest, the user types a login, home
 * loads. The login screen writes its DEFAULT host into API_SERVER, so that host names the stand-in of this run.
 */
public class LauncherRunTest extends AppTest {

    /** Starts the activity that the given one started, as the host would. */
    private static Activity follow(Activity from) throws ClassNotFoundException {
        waitFor(() -> nextStartedClass(from) != null);
        return Robolectric.buildActivity(Class.forName(lastStarted.getComponent().getClassName()).asSubclass(Activity.class),
                lastStarted).setup().get();
    }

    @Test
    public void startsAtTheLauncherAndLogsInToHome() throws Exception {
        String defaultHost = Service.WS_API_SOSTEN;
        Service.WS_API_SOSTEN = server.baseUrl();
        try {
            StorageHelper.getInstance().remove("API_SERVER");
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(ADSplashActivityTest.PERMISSIONS);
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(ADSplashActivity.class, launcher).setup().get();

            Activity login = follow(splash);
            ((EditText) login.findViewById(R.id.registry_email)).setText("admin");
            ((EditText) login.findViewById(R.id.registry_clave)).setText("admin123");
            login.findViewById(R.id.btnLogin).performClick();

            ADMainActivity home = (ADMainActivity) follow(login);
            waitFor(() -> home.mLoading != null && !home.mLoading.isShowing());
            assertEquals(ADSplashActivity.class.getName(), launcher.getComponent().getClassName());
            assertEquals(server.baseUrl(), Service.getWSApi());
            assertEquals(server.backend().collection("clientes").size(), OrderController.getInstance().getmClientes().size());
        } finally {
            Service.WS_API_SOSTEN = defaultHost;
        }
    }
}
