/*
 * Robolectric tests of the session rules that the app's screens share, driven through the profile
 * and login screens: silent recovery after an authentication error, the throttled relogin
 * broadcast, the handling of a non-JSON reply, logout, the double back that leaves the app, and
 * the periodic version check. Each test starts from a logged-in admin and then changes preferences
 * in the StorageHelper singleton to provoke its case. The app and the assertions read the same
 * preferences, so a value written here steers the next request, and the tests read back what the
 * app stored. Work that waits on a server reply is awaited with waitFor before asserting.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADSplashActivityTest.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.view.PopUpServerSelect;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.security.Permission;
import java.time.Duration;

/** The session rules every ADBaseActivity screen shares, exercised on the profile (a screen with the drawer). */
public class ADBaseActivitySessionTest extends AppTest {

    @Before
    public void loggedIn() {
        // Every test begins logged in, so the profile screen opens without redirecting to login.
        loginAdmin();
    }

    private static ADProfileActivity openScreen() {
        // The profile is started with no extras.
        return start(ADProfileActivity.class, null);
    }

    private static void drawer(ADBaseActivity screen, int item) {
        // The item is looked up in the inflated nav_view menu, so an id missing from that menu
        // gives a null item.
        NavigationView nav = screen.findViewById(R.id.nav_view);
        // Calling onNavigationItemSelected directly runs the same handler a tap on the drawer
        // runs, without opening the drawer.
        screen.onNavigationItemSelected(nav.getMenu().findItem(item));
    }

    /** A reply with "Authentication Error" logs the remembered user in again silently and reopens home. */
    @Test
    public void expiredSessionIsRecovered() {
        // Replacing the stored hash with a value the server rejects makes the request sent by the
        // imports item come back with an authentication error.
        StorageHelper.getInstance().putPreferences("KEY_HASH_DEP", "expired");
        ADProfileActivity screen = openScreen();
        drawer(screen, R.id.nav_imports);
        // The recovery ends by starting home, so the test waits until some screen has been started
        // before checking which one.
        waitFor(() -> nextStartedClass(screen) != null);
        assertEquals(ADMainActivity.class.getName(), lastStarted.getComponent().getClassName());
        waitFor(() -> "Sesion Recuperada".equals(latestToast()));
        // A hash different from the planted one shows that a fresh login stored a new one.
        assertNotEquals("expired", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        assertTrue(UserController.getInstance().isUserLogged());
    }

    /** A relogin request runs at most every 5 s; without "remember me" it ends the session and opens login. */
    @Test
    public void reloginWithoutRememberGoesToLogin() {
        // With remember off, a relogin cannot log in again and takes the branch that ends the
        // session.
        StorageHelper.getInstance().putBoolPreferences("remember", false);
        ADProfileActivity screen = openScreen();
        // A timestamp of now puts the first broadcast inside the 5 s window, so it must start
        // nothing.
        StorageHelper.getInstance().putLongPreferences("KEY_LAST_RELOGIN", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("RELOGIN_BROADCAST"));
        // Idling the main looper delivers the broadcast to the screen's receiver before the
        // assertion.
        ShadowLooper.idleMainLooper();
        assertNull(nextStartedClass(screen));

        // Without the stored timestamp the window no longer applies, so the second broadcast acts.
        StorageHelper.getInstance().remove("KEY_LAST_RELOGIN");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("RELOGIN_BROADCAST"));
        waitFor(() -> nextStartedClass(screen) != null);
        assertEquals(ADLoginActivity.class.getName(), lastStarted.getComponent().getClassName());
        assertFalse(UserController.getInstance().isUserLogged());
        // The stored user name is emptied along with the session.
        assertEquals("", StorageHelper.getInstance().getPreferences("user"));
    }

    /** A non-JSON reply is shown and the chosen server forgotten; the login screen shows it once, with the server chooser. */
    @Test
    public void nonJsonReplyIsShownAndServerReset() throws IOException {
        // The profile is built through a controller so that it can be paused and stopped later,
        // before the login screen starts.
        ActivityController<ADProfileActivity> shown = Robolectric.buildActivity(ADProfileActivity.class).setup();
        ADProfileActivity screen = shown.get();
        // The portal server answers with an HTML body; the dialog below expects its text appended
        // to the JSON error title.
        HttpServer portal = ADSplashActivityTest.portal();
        try {
            drawer(screen, R.id.nav_imports);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(screen.getString(R.string.error_json_title) + "<html>portal</html>",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // The chosen server is forgotten, which leaves API_SERVER empty.
            assertEquals("", StorageHelper.getInstance().getPreferences("API_SERVER"));
            // The error only shows a dialog and opens no screen.
            assertNull(nextStartedClass(screen));

            // Had the stamp stayed, the login attempt below would fall inside the 10 s window and
            // its alert would not be shown.
            StorageHelper.getInstance().remove("KEY_LAST_JSON_ERROR"); // reports are throttled to one per 10 s
            // The profile is paused and stopped, as it would be when another screen covers it.
            shown.pause().stop();
            ADLoginActivity login = start(ADLoginActivity.class, null); // it stores its default server
            // The server is pointed back at the portal only after login has stored its default, so
            // the login request also gets the HTML reply.
            StorageHelper.getInstance().putPreferences("API_SERVER", "http://127.0.0.1:" + portal.getAddress().getPort() + "/");
            // Clearing the record of shown dialogs makes the counts below see only the dialogs
            // from the login attempt.
            ShadowDialog.reset();
            ((EditText) login.findViewById(R.id.registry_email)).setText("admin");
            ((EditText) login.findViewById(R.id.registry_clave)).setText("admin123");
            login.findViewById(R.id.btnLogin).performClick();
            // Two dialogs are expected: the error alert and the server chooser.
            waitFor(() -> ShadowDialog.getShownDialogs().size() >= 2);
            // Idling once more lets any further alert appear before counting, so a second error
            // dialog would make the count fail.
            ShadowLooper.idleMainLooper();
            long errors = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count();
            assertEquals(1, errors);
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PopUpServerSelect && d.isShowing()));
            // After the failed attempt the login button is usable again.
            assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        } finally {
            // Stopping in finally frees the port even when an assertion fails; 0 means no delay
            // before stopping.
            portal.stop(0);
        }
    }

    /** Closing the session from the drawer clears the user's data and returns to login. */
    @Test
    public void logoutReturnsToLogin() {
        ADProfileActivity screen = openScreen();
        drawer(screen, R.id.nav_close_session);
        // Logout starts login at once, so no waitFor is needed.
        assertEquals(ADLoginActivity.class.getName(), nextStartedClass(screen));
        // CLEAR_TOP asks that the screens above login in the back stack be removed.
        assertTrue((lastStarted.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
        assertFalse(UserController.getInstance().isUserLogged());
        assertFalse(StorageHelper.getInstance().getBoolPreferences("remember"));
        assertEquals("", StorageHelper.getInstance().getPreferences("user"));
    }

    /** The first back on login only warns; a second back while the warning is on screen closes the app. */
    @Test
    public void backTwiceLeavesTheApp() {
        ADLoginActivity login = start(ADLoginActivity.class, null);
        login.onBackPressed();
        assertEquals(login.getString(R.string.close_app), latestToast());
        // The first back only shows the warning and does not finish the screen.
        assertFalse(login.isFinishing());
        // The host draws the toast in a window of its own while it is on screen.
        login.getWindowManager().addView(ShadowToast.getLatestToast().getView(), new WindowManager.LayoutParams());

        // A one-element array lets the anonymous SecurityManager record the status, since a
        // captured local must be effectively final.
        int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // The manager permits every permission check but turns System.exit into a
        // SecurityException after recording its status, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            login.onBackPressed();
        } finally {
            // The previous manager is restored in finally so later tests run without the exit
            // trap, even if back throws.
            System.setSecurityManager(previous);
        }
        // An exit status of 0 shows that System.exit was called with 0 rather than left uncalled,
        // which would leave -1.
        assertEquals(0, exitStatus[0]);
        assertTrue(login.isFinishing());
    }

    /** Ten minutes after a screen resumes it checks the version again and offers a newer one. */
    @Test
    public void versionIsCheckedEveryTenMinutes() {
        ADProfileActivity screen = openScreen();
        // The newer version is set after the screen has resumed, so only a later check can find
        // it.
        server.backend().setSetting("app_latest", "530");
        // Nine minutes of main-looper time are not enough for the check, so no dialog exists yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // One more minute reaches the ten-minute mark at which the check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Dialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.new_version_regular), shadowOf((AlertDialog) update).getTitle().toString());
        // The version read from the reply is kept in the interceptor's static lastVersion.
        assertEquals(530, com.norlezo.deposito.model.rest.CustomResponseInterceptor.lastVersion);
    }
}
