/*
 * Covers the splash screen's start-up decisions: the permission request, the version check against
 * the server's latest and minimum settings, auto-login of a remembered user, and recovery from a
 * server that returns non-JSON. Most tests grant PERMISSIONS up front through startGranted and
 * adjust backend settings or stored preferences. They then wait for the next started activity, a
 * dialog or a toast. The portal helper runs a separate local HTTP server and saves its address as
 * API_SERVER, so its test must stop it afterwards.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ADSplashActivityTest extends AppTest {

    /**
     * Granted to the application before the splash starts, so the splash goes on without asking
     * for permissions.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.INTERNET, Manifest.permission.KILL_BACKGROUND_PROCESSES};

    /** Text of the latest toast, plain or the app's coloured top toast. */
    static String latestToast() {
        // Returns null when no toast has been shown.
        if (ShadowToast.getLatestToast() == null) return null;
        // The app's top toast carries a TextView as its view, so its text is read from that view;
        // plain toasts are read through the shadow.
        return ShadowToast.getLatestToast().getView() instanceof TextView
                ? ((TextView) ShadowToast.getLatestToast().getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    private ADSplashActivity startGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting on the application shadow makes the splash's permission checks pass.
        shadowOf(app).grantPermissions(PERMISSIONS);
        return start(ADSplashActivity.class, null);
    }

    private void setVersions(String latest, String min) {
        server.backend().setSetting("app_latest", latest);
        server.backend().setSetting("app_min", min);
    }

    /** With every permission granted the app checks the server's version and, with no remembered user, opens login. */
    @Test
    public void startsAndOpensLoginWhenPermissionsAreGranted() {
        ADSplashActivity splash = startGranted();
        waitFor(() -> nextStartedClass(splash) != null);
        assertEquals(ADLoginActivity.class.getName(), lastStarted.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The permissions are asked once; granting them all continues to login, a denial closes the app with a message. */
    @Test
    public void permissionAnswerContinuesOrCloses() {
        // Two runs on fresh activities: pass 0 grants the first answer, pass 1 denies it.
        for (int denied = 0; denied < 2; denied++) {
            ADSplashActivity splash = start(ADSplashActivity.class, null);
            String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            // The splash asks with request code 1, and the same code is passed back below.
            assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
            shadowOf(splash).getNextStartedActivity(); // the host's permission request
            // A new int array holds zeros and PERMISSION_GRANTED is 0, so every answer but the
            // first is already granted; only answers[0] changes between passes.
            int[] answers = new int[asked.length];
            answers[0] = denied == 1 ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            splash.onRequestPermissionsResult(1, asked, answers);
            if (denied == 0) {
                waitFor(() -> nextStartedClass(splash) != null);
                assertEquals(ADLoginActivity.class.getName(), lastStarted.getComponent().getClassName());
            } else {
                assertEquals(splash.getString(R.string.settings_permissions), ShadowToast.getTextOfLatestToast());
                assertTrue(splash.isFinishing());
                // After a denial the splash finishes without starting any screen.
                assertNull(nextStartedClass(splash));
            }
        }
    }

    /** A newer optional version offers the update; declining it goes on into the app. */
    @Test
    public void optionalUpdateCanBeSkipped() {
        // Worked example: the installed version is 522, asserted later as APP_CURRENT_VERSION.
        // Latest 530 is newer but the minimum of 500 is met, so the update is only offered.
        setVersions("530", "500");
        ADSplashActivity splash = startGranted();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.new_version_regular), shadowOf(dialog).getTitle().toString());
        assertNull(nextStartedClass(splash));

        // The negative button declines the update, and navigation continues to login.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> nextStartedClass(splash) != null);
        assertEquals(ADLoginActivity.class.getName(), lastStarted.getComponent().getClassName());
    }

    /** Below the server's minimum version the app cannot be entered: cancel closes it, update opens the updater app. */
    @Test
    public void requiredUpdateBlocksTheApp() {
        // A minimum of 525 is above the installed 522, so the update becomes required and there is
        // no way into the app.
        setVersions("530", "525");
        ADSplashActivity refused = startGranted();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(refused.getString(R.string.new_version), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling the required update finishes the splash with nothing started.
        waitFor(refused::isFinishing);
        assertNull(nextStartedClass(refused));

        ComponentName updater = new ComponentName("com.norlezo.updater", "com.norlezo.updater.Main");
        // Registers an updater activity with a launcher filter so the package manager can resolve
        // the updater app's launch intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(updater);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(updater, launcher);
        // Clears the first run's dialog so the next wait sees the new splash's dialog instead.
        ShadowAlertDialog.reset();
        ADSplashActivity updating = startGranted();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(updating::isFinishing);
        assertEquals("com.norlezo.updater", nextStartedClass(updating) == null ? null : lastStarted.getComponent().getPackageName());
        // The updater receives both the installed version and the server's latest version as
        // string extras.
        assertEquals("522", lastStarted.getStringExtra("APP_CURRENT_VERSION"));
        assertEquals("530", lastStarted.getStringExtra("APP_NEW_VERSION"));
        assertTrue(updating.isFinishing());
    }

    /** A remembered user is logged in again and the home screen opens with the server's orders loaded. */
    @Test
    public void rememberedUserGoesStraightHome() {
        loginAdmin();
        ADSplashActivity splash = startGranted();
        waitFor(() -> nextStartedClass(splash) != null);
        assertEquals(ADMainActivity.class.getName(), lastStarted.getComponent().getClassName());
        // The home response is stored in the user controller, showing that the automatic login
        // also loaded home's data.
        assertTrue(UserController.getInstance().getHomeResponse() != null);
    }

    /** A remembered user the server no longer accepts is forgotten and sent to login; another database stops with a warning. */
    @Test
    public void autoLoginFailuresAndDatabaseMismatch() {
        loginAdmin();
        JsonObject admin = server.backend().collection("usuarios").get(0);
        // With the password changed in the backend, the remembered credentials fail, so the splash
        // forgets the user and shows login.
        admin.addProperty("password", "changed");
        ADSplashActivity rejected = startGranted();
        waitFor(() -> nextStartedClass(rejected) != null);
        assertEquals(ADLoginActivity.class.getName(), lastStarted.getComponent().getClassName());
        assertFalse(StorageHelper.getInstance().getBoolPreferences("remember"));

        admin.addProperty("password", "admin123");
        StorageHelper.getInstance().putPreferences("database", "DEV");
        loginAdmin();
        // The locally saved database DEV no longer matches the server's databases setting LIVE;
        // the splash warns with a toast, starts nothing and leaves the saved database unchanged.
        server.backend().setSetting("databases", "LIVE");
        ADSplashActivity mismatch = startGranted();
        waitFor(() -> mismatch.getString(R.string.distincts_databases).equals(latestToast()));
        assertNull(nextStartedClass(mismatch));
        assertEquals("DEV", StorageHelper.getInstance().getPreferences("database"));
    }

    /** A server that answers every path with a web page instead of JSON (a captive portal, a wrong host). */
    static HttpServer portal() throws IOException {
        // Port 0 lets the OS choose a free port; the actual port is read back when the address is
        // saved below.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path returns status 200 with a small HTML page of known length, so the client gets
        // a successful reply whose body is not JSON.
        portal.createContext("/", exchange -> {
            byte[] page = "<html>portal</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        // Saved as the app's API server so the splash's calls reach this server.
        StorageHelper.getInstance().putPreferences("API_SERVER", "http://127.0.0.1:" + portal.getAddress().getPort() + "/");
        return portal;
    }

    /** A server that answers with something other than JSON: the splash shows it, forgets the server and forces login. */
    @Test
    public void nonJsonReplyForcesLogin() throws IOException {
        HttpServer portal = portal();
        // The finally block stops the portal even when an assertion fails, which frees its port.
        try {
            ADSplashActivity splash = startGranted();
            waitFor(() -> nextStartedClass(splash) != null);
            assertEquals(ADLoginActivity.class.getName(), lastStarted.getComponent().getClassName());
            // Login is started with FLAG_ACTIVITY_CLEAR_TASK, the saved server is emptied, and the
            // error dialog's message ends with the page the server returned.
            assertTrue((lastStarted.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertEquals("", StorageHelper.getInstance().getPreferences("API_SERVER"));
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                    .endsWith("<html>portal</html>"));
        } finally {
            portal.stop(0);
        }
    }
}
