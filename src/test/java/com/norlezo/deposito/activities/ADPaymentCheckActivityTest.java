/*
 * Robolectric tests for the cheque payment form. Its first step starts the document scanner, whose
 * result fills in the bank, series and issuer CUIT. The public helpers open and scanned drive that
 * handshake and are shared with other tests: open grants permissions and checks the scanner start,
 * and scanned writes a real photo file and delivers it. The tests then type the rest of the form,
 * confirm, and check the fake backend's "cheques" and "pagos" collections, along with the CUIT and
 * duplicate checks that clear fields.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADEntregasActivityTest.select;
import static com.norlezo.deposito.activities.ADPagosPendientesActivityTest.home;
import static com.norlezo.deposito.activities.ADPagosPendientesActivityTest.toastShown;
import static com.norlezo.deposito.activities.ADPaymentCashActivityTest.pickClient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Cheque;
import com.norlezo.deposito.model.entity.Pago;
import com.norlezo.sostenscan.scanner.scan.ScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ADPaymentCheckActivityTest extends AppTest {

    /** Opens the cheque payment with its caller's intent; the photo step starts the scanner (137) at once. */
    public static ActivityController<ADPaymentCheckActivity> open(Intent intent) {
        // With camera and media already granted, setup goes straight to the scanner and does not
        // stop at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // setup() runs create, start and resume, and it is during those that the form starts the
        // scanner.
        ActivityController<ADPaymentCheckActivity> screen = Robolectric.buildActivity(ADPaymentCheckActivity.class, intent).setup();
        // The scanner is started for a result with request code 137, which is the code the form
        // expects back.
        assertEquals(137, shadowOf(screen.get()).peekNextStartedActivityForResult().requestCode);
        assertEquals(ScanActivity.class.getName(), nextStartedClass(screen.get()));
        return screen;
    }

    /** Hands back what the scanner returns: the photo (a file) and the bank, series and CUIT it read. */
    public static void scanned(ActivityController<ADPaymentCheckActivity> screen, String bank, String serie, String cuit) {
        // A real JPEG is written to the cache so the form has actual bytes to read and upload.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 140, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A write failure would make the rest of the test meaningless, so it fails the test at
            // once.
            throw new AssertionError(e);
        }
        Spinner banks = screen.get().findViewById(R.id.spnBanco);
        // The bank from the scan can be selected only once the spinner has its list and a default
        // item.
        waitFor(() -> banks.getAdapter() != null && banks.getSelectedItem() != null);   // the banks have arrived
        // The result carries the photo's file Uri and the bank, series and CUIT under the extra
        // keys the form reads.
        Intent data = new Intent().putExtra("IMAGE", Uri.fromFile(photo)).putExtra("BANK", bank)
                .putExtra("SERIE", serie).putExtra("CUIT", cuit);
        // Pausing and resuming around receiveResult follows the lifecycle of a real return from
        // the scanner.
        screen.pause();
        // lastStarted is taken to be the scanner intent that open checked.
        shadowOf(screen.get()).receiveResult(lastStarted, Activity.RESULT_OK, data);
        screen.resume();
        // The spinner reports its new selection only on a later main-looper pass, so one second of
        // looper time is run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // a frame passes: the spinner reports its new bank
    }

    /** The drawer's cheque payment for a user without box permissions (seller). */
    private ActivityController<ADPaymentCheckActivity> openFromDrawer() {
        login("vendedor1", "vendedor123");
        ADMainActivity main = home();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_check_payment));
        assertEquals(ADPaymentCheckActivity.class.getName(), nextStartedClass(main));
        // open checks the scanner start, so each drawer test begins at the photo step.
        ActivityController<ADPaymentCheckActivity> screen = open(lastStarted);
        Spinner banks = screen.get().findViewById(R.id.spnBanco);
        // Tests that call scanned wait for the selection themselves; here only the list is needed.
        waitFor(() -> banks.getAdapter() != null);
        return screen;
    }

    /**
     * The type and text helpers keep the view lookups and casts short in each test.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types what the photo does not give once the bank's branches are loaded: branch, dates and amount. */
    private static void typeTheRest(ADPaymentCheckActivity screen, String amount) {
        // The branch field is enabled only after the chosen bank's branches load; typing earlier
        // would be lost or refused.
        waitFor(() -> screen.findViewById(R.id.branchValue).isEnabled());
        type(screen, R.id.branchValue, "400 - Palermo");
        type(screen, R.id.fechaEmisionValue, "2025-04-01");
        type(screen, R.id.fechaValue, "2025-06-01");
        // The amount is typed in cents, so "15000000" is stored as 150000.00.
        type(screen, R.id.montoValue, amount);
    }

    /**
     * Returns the newest record of a collection, which is the one the last confirm created.
     */
    private JsonObject lastOf(String collection) {
        List<JsonObject> all = server.backend().collection(collection);
        return all.get(all.size() - 1);
    }

    /** The photo's bank, series and CUIT fill the form (a refused CUIT is typed again); the cheque, its payment and photo are recorded. */
    @Test
    public void recordsAChequePaymentFromItsPhoto() {
        ActivityController<ADPaymentCheckActivity> controller = openFromDrawer();
        ADPaymentCheckActivity screen = controller.get();
        // The scanned CUIT is one that another test shows to be blocked.
        scanned(controller, "MACRO", "87654321", "30788888886");
        assertEquals("MACRO", ((Spinner) screen.findViewById(R.id.spnBanco)).getSelectedItem().toString());
        assertEquals("87654321", text(screen, R.id.serieValue));
        EditText cuit = screen.findViewById(R.id.cuitValue);
        assertEquals("30788888886", cuit.getText().toString());
        // The CUIT check runs when the field loses focus, so the listener is called directly with
        // hasFocus false.
        cuit.getOnFocusChangeListener().onFocusChange(cuit, false);
        waitFor(() -> cuit.getText().length() == 0);   // the scanned CUIT is refused; the user types the right one
        cuit.setText("30799999990");
        // The branch, the dates and the amount are typed after the corrected CUIT, because the
        // scan does not supply them.
        typeTheRest(screen, "15000000");
        // The client suggestion is picked in mixed case while the cash test uses upper case, so
        // the form matches either.
        pickClient(screen.findViewById(R.id.clientValue), "Telas Norte SA - Telas Norte");
        int cheques = server.backend().collection("cheques").size();
        screen.findViewById(R.id.btnConfirm).performClick();
        waitFor(screen::isFinishing);

        assertEquals(cheques + 1, server.backend().collection("cheques").size());
        JsonObject cheque = lastOf("cheques");
        assertFalse(cheque.get("imagen").getAsString().isEmpty());   // the photo's upload keeps the typed CUIT
        // The bank, branch, series, typed CUIT and amount are joined into one line so all five are
        // checked in a single assert.
        assertEquals("MACRO 400 - Palermo 87654321 30799999990 150000.00", String.join(" ", cheque.get("banco").getAsString(),
                cheque.get("sucursal").getAsString(), cheque.get("serie").getAsString(), cheque.get("cuit").getAsString(), cheque.get("monto").getAsString()));
        // The cheque stores the picked client's CUIT, not its name.
        assertEquals("30744444440", cheque.get("cliente").getAsString());
        JsonObject pago = lastOf("pagos");
        assertEquals("Cheque", pago.get("tipo_pago").getAsString());
        // The payment points to the cheque through cheque_id, so the two records are linked.
        assertEquals(cheque.get("id").getAsString(), pago.get("cheque_id").getAsString());

        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1", result.getStringExtra("KEY_PAYMENT_COMPLETED"));
        assertEquals("87654321", ((Pago) result.getParcelableExtra("KEY_PAYMENT")).getSerie());
        // The result returns the saved cheque with the server's id, as well as the payment and the
        // completion flag.
        assertEquals(cheque.get("id").getAsLong(), ((Cheque) result.getParcelableExtra("KEY_CHEQUE")).getId());
    }

    /** The cheque of an order's payments screen is recorded on that order, whose client it takes, in the currency picked. */
    @Test
    public void aChequeFromAnOrderIsRecordedOnThatOrder() {
        loginAdmin();
        ADPaymentActivity payments = ADPaymentActivityTest.openPaymentsOf(100004);
        payments.findViewById(R.id.fab_check).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(payments.getWindowManager())).getViews();
        // The new-cheque button, unlike the gallery one, opens the form at the camera step, which
        // open then checks.
        windows.get(windows.size() - 1).findViewById(R.id.btnNewCheck).performClick();
        assertEquals(ADPaymentCheckActivity.class.getName(), nextStartedClass(payments));
        ActivityController<ADPaymentCheckActivity> controller = open(lastStarted);
        ADPaymentCheckActivity screen = controller.get();
        // The order's data loads asynchronously; the clear-order icon shows once it has loaded,
        // and the banks must be there before a scan.
        waitFor(() -> shown(screen.findViewById(R.id.imgClearOrder)) && ((Spinner) screen.findViewById(R.id.spnBanco)).getAdapter() != null);
        // An order fixes the client: the field is filled from the order and locked.
        assertFalse(screen.findViewById(R.id.clientValue).isEnabled());
        assertEquals("Perez Cortinas", text(screen, R.id.clientValue));
        scanned(controller, "MACRO", "55554444", "30799999990");
        typeTheRest(screen, "5000000");
        // The currency is picked after the amount, and the stored payment must follow that choice.
        select(screen, R.id.spnCurrency, "USD");
        screen.findViewById(R.id.btnConfirm).performClick();
        waitFor(screen::isFinishing);
        assertEquals("USD", lastOf("pagos").get("moneda").getAsString());
        assertEquals("100004", lastOf("cheques").get("pedido_id").getAsString());
        // The cheque's client is the order's client CUIT, not a picked one.
        assertEquals("20333333337", lastOf("cheques").get("cliente").getAsString());
        assertEquals("100004", lastOf("pagos").get("pedido_id").getAsString());
    }

    /** A cheque that already exists (bank and series) or a blocked issuer CUIT is cleared from the form. */
    @Test
    public void clearsAnExistingChequeAndABlockedCuit() {
        ActivityController<ADPaymentCheckActivity> controller = openFromDrawer();
        ADPaymentCheckActivity screen = controller.get();
        scanned(controller, "NACION", "12345678", "30799999990");
        ((Spinner) screen.findViewById(R.id.spnBanco)).setSelection(1);   // the photo's bank is not on the list: picked by hand
        EditText cuit = screen.findViewById(R.id.cuitValue);
        cuit.getOnFocusChangeListener().onFocusChange(cuit, false);
        // The bank with series "12345678" already exists on the server, so losing focus on the
        // CUIT brings the duplicate toast.
        waitFor(() -> toastShown(screen.getString(R.string.check_already_exists)));
        // Both the CUIT and the series are cleared; joining them checks the two at once.
        assertEquals("", cuit.getText().toString() + text(screen, R.id.serieValue));

        cuit.setText("30788888886");
        cuit.getOnFocusChangeListener().onFocusChange(cuit, false);
        // A blocked CUIT is emptied on focus loss and brings its own toast.
        waitFor(() -> cuit.getText().length() == 0);
        assertTrue(toastShown(screen.getString(R.string.detonated_cuit)));
    }

    /** Confirming without bank data, dates or client shows each field's error and sends nothing. */
    @Test
    public void refusesAnIncompleteCheque() {
        ADPaymentCheckActivity screen = openFromDrawer().get();
        int pagos = server.backend().collection("pagos").size();
        // A three-digit series is too short, so it gets a length error instead of being treated as
        // empty.
        type(screen, R.id.serieValue, "123");
        screen.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> toastShown(screen.getString(R.string.empty_some_field)));
        assertEquals(screen.getString(R.string.incorrect_serie_length), text(screen, R.id.serieLayout));
        assertEquals(screen.getString(R.string.incorrect_cuit_length), text(screen, R.id.cuitLayout));
        assertEquals(screen.getString(R.string.invalid_client), text(screen, R.id.clienteLayout));
        assertEquals(screen.getString(R.string.invalid_amount), text(screen, R.id.montoLayout));
        // With every field refused, no payment reaches the server.
        assertEquals(pagos, server.backend().collection("pagos").size());
    }
}
