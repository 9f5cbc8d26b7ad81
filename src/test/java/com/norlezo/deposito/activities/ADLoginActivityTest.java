/*
 * Tests the login screen under Robolectric: the password toggle, input checks, the server round
 * trip that loads the user and permissions and opens home, and the clearing of cached data when
 * the user or database changes. It also covers the version gate, the database switch, the server
 * chooser, the info popup and the tablet orientation choice. Service's static host fields are
 * pointed at the test server before each test and restored after it, so every login request
 * reaches its backend. Results are read from StorageHelper preferences, the UserController
 * singleton and the intents the screen starts.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADSplashActivityTest.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.controller.UserController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ADLoginActivityTest extends AppTest {

    /**
     * Holds the host value found before each test, so restoreHosts can put it back.
     */
    private String defaultHost;
    private String amazonHost;

    /** The login screen writes the DEFAULT host (or Amazon for DEV) into API_SERVER: both name the stand-in here. */
    @Before
    public void hosts() {
        // The Service fields are static and outlive a test, so their values are saved first.
        // Without restoreHosts, every later test class would keep the server's base URL.
        defaultHost = Service.WS_API_SOSTEN;
        amazonHost = Service.WS_API_AMAZON;
        Service.WS_API_SOSTEN = server.baseUrl();
        Service.WS_API_AMAZON = server.baseUrl();
    }

    @After
    public void restoreHosts() {
        Service.WS_API_SOSTEN = defaultHost;
        Service.WS_API_AMAZON = amazonHost;
    }

    /** Opens login as the splash does with no remembered user. */
    private ADLoginActivity openLogin() {
        // No extras, matching a start with no remembered user.
        return start(ADLoginActivity.class, null);
    }

    private void submit(ADLoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.registry_email)).setText(user);
        ((EditText) login.findViewById(R.id.registry_clave)).setText(password);
        // Fails with a message when the button is disabled. Otherwise performClick would do
        // nothing and only a later wait would time out.
        assertTrue("login button enabled", login.findViewById(R.id.btnLogin).isEnabled());
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** User and password with "remember me" log in, load the permissions and open home; the eye shows the password. */
    @Test
    public void logsInAndOpensHome() {
        ADLoginActivity login = openLogin();
        EditText password = login.findViewById(R.id.registry_clave);
        // The password starts masked. The eye sets the transformation to null to show it, and a
        // second tap masks it again.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.imgEye).performClick();
        assertNull(password.getTransformationMethod());
        login.findViewById(R.id.imgEye).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        ((CheckBox) login.findViewById(R.id.chkRememberMe)).setChecked(true);
        submit(login, "admin", "admin123");
        waitFor(() -> nextStartedClass(login) != null);
        assertEquals(ADMainActivity.class.getName(), lastStarted.getComponent().getClassName());
        // Tests the CLEAR_TOP bit on its own with a mask, since other flags may also be set on the
        // intent.
        assertTrue((lastStarted.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(login.isFinishing());
        // The superuser permission and the user's name come from the server's answer, as held by
        // UserController.
        assertEquals("1", UserController.getInstance().getUserPermission().getSuperuser());
        assertEquals("Ana Administradora", UserController.getInstance().getUser().nombre);
        // Remember me stores remember as true, and the user name is stored as LAST_USER_LOGIN,
        // which cachedDataIsClearedWhenTheUserChanges depends on.
        assertTrue(StorageHelper.getInstance().getBoolPreferences("remember"));
        assertEquals("admin", StorageHelper.getInstance().getPreferences("LAST_USER_LOGIN"));
    }

    /** An empty password is refused before any request and a wrong one shows the server's message; the user may retry. */
    @Test
    public void emptyOrWrongPasswordIsRefused() {
        ADLoginActivity login = openLogin();
        // The empty_login alert is checked without waiting, so the refusal happens synchronously
        // on the click, before any request.
        submit(login, "admin", "");
        assertEquals(login.getString(R.string.empty_login),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        submit(login, "admin", "wrong");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Usuario o contraseña incorrectos".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // After the failed login the button is enabled again, no user is logged in and no screen
        // was started, so a retry is possible.
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertFalse(UserController.getInstance().isUserLogged());
        assertNull(nextStartedClass(login));
    }

    /** The cached data of another user, database or server is dropped at login; the same user's is kept. */
    @Test
    public void cachedDataIsClearedWhenTheUserChanges() {
        StorageHelper prefs = StorageHelper.getInstance();
        // Seeds an earlier login by deposito on LIVE with a cached client list. Admin is a
        // different user, so this login must empty KEY_CLIENTS, which then reads as "".
        prefs.putPreferences("LAST_USER_LOGIN", "deposito");
        prefs.putPreferences("LAST_DATABASE", "LIVE");
        prefs.putPreferences("KEY_CLIENTS", "[]");
        ADLoginActivity other = openLogin();
        submit(other, "admin", "admin123");
        waitFor(() -> nextStartedClass(other) != null);
        assertEquals("", prefs.getPreferences("KEY_CLIENTS"));

        // The first login left admin as the last user, so reseeding the list and logging in as
        // admin again must keep "[]".
        prefs.putPreferences("KEY_CLIENTS", "[]");
        ADLoginActivity same = openLogin();
        submit(same, "admin", "admin123");
        waitFor(() -> nextStartedClass(same) != null);
        assertEquals("[]", prefs.getPreferences("KEY_CLIENTS"));
    }

    /** After login a server that requires a newer version forces the update and lets nobody in. */
    @Test
    public void requiredVersionStopsTheLogin() {
        // Latest 530 and minimum 525 both exceed the latest 522 that infoShowsVersions reads with
        // the default settings.
        server.backend().setSetting("app_latest", "530");
        server.backend().setSetting("app_min", "525");
        ADLoginActivity login = openLogin();
        submit(login, "admin", "admin123");
        // The update dialog is identified by its title; no user is logged in and no screen starts.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(login.getString(R.string.new_version), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(UserController.getInstance().isUserLogged());
        assertNull(nextStartedClass(login));
    }

    /** The DEV switch picks the DEV base on the Amazon server and logs in there; a server that serves LIVE only is refused. */
    @Test
    public void devSwitchLogsIntoTheDevBase() {
        ADLoginActivity login = openLogin();
        SwitchCompat dev = login.findViewById(R.id.swtDatabase);
        TextView selected = login.findViewById(R.id.txtServerSelected);
        // DEFAULT is the label while the switch is off. Turning it on writes the DEV database and
        // the Amazon host into preferences at once, before any login.
        assertEquals("DEFAULT", selected.getText().toString());
        dev.setChecked(true);
        assertEquals("Amazon", selected.getText().toString());
        assertEquals(Service.DATABASE_DEV, StorageHelper.getInstance().getPreferences("database"));
        // After hosts() the Amazon field holds the server's base URL, so the DEV login still
        // reaches the same backend.
        assertEquals(Service.WS_API_AMAZON, StorageHelper.getInstance().getPreferences("API_SERVER"));

        submit(login, "admin", "admin123");
        waitFor(() -> nextStartedClass(login) != null);
        assertEquals(ADMainActivity.class.getName(), lastStarted.getComponent().getClassName());
        // The database used is kept as LAST_DATABASE, the key
        // cachedDataIsClearedWhenTheUserChanges seeds with LIVE.
        assertEquals(Service.DATABASE_DEV, StorageHelper.getInstance().getPreferences("LAST_DATABASE"));

        // The backend now lists only LIVE, so a DEV login is refused with the distincts_databases
        // toast and no screen starts.
        server.backend().setSetting("databases", Service.DATABASE_LIVE);
        submit(login, "admin", "admin123");
        waitFor(() -> login.getString(R.string.distincts_databases).equals(latestToast()));
        assertNull(nextStartedClass(login));

        // Switching back restores the DEFAULT label and the LIVE database.
        dev.setChecked(false);
        assertEquals("DEFAULT", selected.getText().toString());
        assertEquals(Service.DATABASE_LIVE, StorageHelper.getInstance().getPreferences("database"));
    }

    /** The server chooser stores the chosen API server and names it on the screen. */
    @Test
    public void chosenServerIsStored() {
        ADLoginActivity login = openLogin();
        // The row opens a dialog with a radio group. Checking Google and confirming closes the
        // dialog and stores Service.WS_API_GOOGLE as API_SERVER.
        login.findViewById(R.id.linearServerSwitch).performClick();
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        ((RadioGroup) chooser.findViewById(R.id.radioServers)).check(R.id.radioGoogle);
        chooser.findViewById(R.id.btnConfirm).performClick();
        assertFalse(chooser.isShowing());
        assertEquals("Google", ((TextView) login.findViewById(R.id.txtServerSelected)).getText().toString());
        assertEquals(Service.WS_API_GOOGLE, StorageHelper.getInstance().getPreferences("API_SERVER"));
    }

    /** The info icon shows the version and the server's latest and minimum versions from the start check. */
    @Test
    public void infoShowsVersions() {
        // A minimum of 510 is set before the splash runs, because the popup shows the versions
        // that the splash's start check fetched.
        server.backend().setSetting("app_min", "510");
        // These grants let the splash go on to its next screen. waitFor then holds until it does,
        // so the check has finished before login opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.INTERNET, Manifest.permission.KILL_BACKGROUND_PROCESSES);
        ADSplashActivity splash = start(ADSplashActivity.class, null);
        waitFor(() -> nextStartedClass(splash) != null);

        ADLoginActivity login = openLogin();
        login.findViewById(R.id.imgInfo).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View info = popup.getContentView();
        // The app's version string is shown as is. The second line joins the latest version, 522
        // from the default settings, with the 510 minimum set above.
        assertEquals("Versión 1.8.23.l.522.040425", ((TextView) info.findViewById(R.id.txtVersion)).getText().toString());
        assertEquals("Última versión: 522 - Versión mínima: 510",
                ((TextView) info.findViewById(R.id.txtVersionInfo)).getText().toString());
        // Only the prefix is checked, so the year itself may vary.
        assertTrue(((TextView) info.findViewById(R.id.txtYearCopy)).getText().toString().startsWith("© 20"));
    }

    /** On a tablet the orientation icons fix the screen to portrait or landscape. */
    @Test
    @Config(qualifiers = "xlarge")
    public void tabletOrientationIsChosen() {
        ADLoginActivity login = openLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.relativeOrientation).getVisibility());
        login.findViewById(R.id.imgPortrait).performClick();
        // Portrait is stored as 1 and landscape as 2 in a long preference, and each tap sets the
        // requested orientation at once.
        assertEquals(1, StorageHelper.getInstance().getLongPreferences("KEY_SELECTED_ORIENTATION"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, login.getRequestedOrientation());
        login.findViewById(R.id.imgLandscape).performClick();
        assertEquals(2, StorageHelper.getInstance().getLongPreferences("KEY_SELECTED_ORIENTATION"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, login.getRequestedOrientation());
    }

    /** Phones have no orientation choice and stay in portrait. */
    @Test
    public void phoneStaysPortrait() {
        ADLoginActivity login = openLogin();
        // With the default qualifiers the row is GONE and portrait is requested.
        assertEquals(View.GONE, login.findViewById(R.id.relativeOrientation).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, login.getRequestedOrientation());
    }
}
