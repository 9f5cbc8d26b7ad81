/*
 * Follows a QR login from the login screen through the scanner activity and back, and checks the
 * server, database and user it leaves behind. The test points the static default API address at
 * the test server. An @After method puts the original back, since the static field is shared by
 * every test in the same JVM.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.controller.UserController;

import org.junit.After;
import org.junit.Test;

public class ADScannerActivityTest extends AppTest {
    /**
     * Captured when the test instance is built, before the test body changes the static field.
     */
    private final String defaultServer = Service.WS_API_SOSTEN;

    @After
    public void restoreDefaultServer() {
        Service.WS_API_SOSTEN = defaultServer;
    }

    /** The QR code (user-database-password-server) read by the scanner chooses the server and DB and logs in. */
    @Test
    public void qrCodeLogsIn() {
        Service.WS_API_SOSTEN = server.baseUrl();   // the "DEFAULT" server of the code is this machine's stand-in
        // Removes any saved server so the one chosen by the QR code is what ends up stored.
        StorageHelper.getInstance().remove("API_SERVER");
        ADLoginActivity login = start(ADLoginActivity.class, null);
        login.findViewById(R.id.btnLoginQR).performClick();
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(ADScannerActivity.class.getName(), scan.getComponent().getClassName());

        ADScannerActivity scanner = start(ADScannerActivity.class, null);
        // Calls the scanner's result callback directly with a decoded QR result instead of a
        // camera frame; the scanner must answer with RESULT_OK.
        scanner.handleResult(new Result("admin-LIVE-admin123-DEFAULT", null, null, BarcodeFormat.QR_CODE));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Hands the scanner's result intent to login under the original request; login then signs
        // in and opens home.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        waitFor(() -> ADMainActivity.class.getName().equals(nextStartedClass(login)));
        assertEquals(server.baseUrl(), StorageHelper.getInstance().getPreferences("API_SERVER"));
        assertEquals("LIVE", StorageHelper.getInstance().getPreferences("database"));
        assertEquals("admin", UserController.getInstance().getUser().usuario);
    }
}
