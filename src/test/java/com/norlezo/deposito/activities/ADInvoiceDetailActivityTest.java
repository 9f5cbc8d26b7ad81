/*
 * Drives the purchase detail screen under Robolectric against the inherited server's backend. It
 * checks what the screen shows, the edit round trip with the editor screen, and the voucher
 * upload. Each test logs in, loads the home reference data and starts the screen with a purchase
 * read from the backend's "compras" collection, so every expected value comes from that
 * collection's first two records. PDF picking and the toast check reuse static helpers from
 * ADPurchaseInvoiceActivityTest.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.loadHomeData;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.pdf;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Compra;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class ADInvoiceDetailActivityTest extends AppTest {

    /** Opened as a row of the purchases list opens it: the server's purchase under KEY_INVOICE_DETAIL. */
    private ADInvoiceDetailActivity open(String user, String password, Compra compra) {
        login(user, password);
        loadHomeData();
        Bundle extras = new Bundle();
        extras.putParcelable("KEY_INVOICE_DETAIL", compra);
        return start(ADInvoiceDetailActivity.class, extras);
    }

    private Compra compra(int index) {
        // Gson maps the stored JSON record straight into a Compra, so the parcel carries exactly
        // the backend's fields. Index 0 is viewed as admin and index 1 as the deposito user.
        return new Gson().fromJson(server.backend().collection("compras").get(index), Compra.class);
    }

    private static String text(Activity screen, int id) {
        // Casts to TextView, so the id must name a TextView or a subclass, or a ClassCastException
        // ends the test.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The detail shows the purchase's company, supplier, concept, voucher and amounts; edit opens the editor, whose result is shown. */
    @Test
    public void showsPurchaseAndEditsIt() {
        ADInvoiceDetailActivity screen = open("admin", "admin123", compra(0));
        assertEquals("DEPOSITO CENTRAL SA", text(screen, R.id.txtEmpresa));
        assertEquals("Proveedora Textil SA", text(screen, R.id.txtRazonSocial));
        assertEquals("MERC - MERCADERIA", text(screen, R.id.txtConcepto));
        assertEquals("0003-FA-00004567", text(screen, R.id.txtComprobante));
        // The total is shown with dot grouping and a comma before the decimals, while the IIBB
        // retention keeps the plain two-decimal form "3000.00"; both formats are pinned.
        assertEquals("124.000,00", text(screen, R.id.txtMontoTotal));
        assertFalse(shown(screen.findViewById(R.id.linear_monto_no_gravado)));
        assertEquals("3000.00", text(screen, R.id.txtMontoRetencionIbb));
        // Waits instead of asserting at once because the viewer appears only after an asynchronous
        // download.
        waitFor(() -> shown(screen.findViewById(R.id.pdfViewer))); // the voucher, from the file host

        screen.findViewById(R.id.imgEdit).performClick();
        // The edit icon must start the editor for a result, so the screen's request code is
        // captured and pinned at 130.
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ADInvoiceEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(130, edit.requestCode);
        // The test plays the editor's part: it renames the supplier on the purchase the editor
        // received and returns it as RESULT_OK under the same key, so the detail must read the
        // result and redraw.
        Compra edited = edit.intent.getParcelableExtra("KEY_INVOICE_DETAIL");
        edited.setNombre("Proveedora Textil SRL");
        shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_INVOICE_DETAIL", edited));
        assertEquals("Proveedora Textil SRL", text(screen, R.id.txtRazonSocial));

        // Back hands the edited purchase on under KEY_PURCHASE, a different key from the one the
        // detail was opened with.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Compra back = shadowOf(screen).getResultIntent().getParcelableExtra("KEY_PURCHASE");
        assertEquals("Proveedora Textil SRL", back.getNombre());
    }

    /** Without the compras_abm permission the edit icon stays hidden. */
    @Test
    public void hidesEditWithoutPermission() {
        ADInvoiceDetailActivity screen = open("deposito", "deposito123", compra(1));
        assertFalse(shown(screen.findViewById(R.id.imgEdit)));
    }

    /** A PDF picked on the detail replaces the purchase's voucher on the server, then the screen closes. */
    @Test
    public void attachesPickedPdf() throws Exception {
        ADInvoiceDetailActivity screen = open("admin", "admin123", compra(0));
        screen.findViewById(R.id.btnUploadPDF).performClick();
        pick(screen, pdf());
        waitFor(screen::isFinishing);
        JsonObject saved = server.backend().collection("compras").get(0);
        // Only checks that the stored path moved away from the seeded "compras/1.pdf", not what
        // the new path is.
        assertNotEquals("compras/1.pdf", saved.get("pdf").getAsString());
        assertEquals("Compra modificada", ADPurchaseInvoiceActivityTest.toast());
    }

    /** When the server does not confirm the change the screen stays and offers a retry. */
    @Test
    public void offersRetryWhenTheServerRefuses() throws Exception {
        // deepCopy lets the id be changed to 99 without altering the record the backend stores.
        JsonObject gone = server.backend().collection("compras").get(0).deepCopy();
        gone.addProperty("id", "99");
        ADInvoiceDetailActivity screen = open("admin", "admin123", new Gson().fromJson(gone, Compra.class));
        screen.findViewById(R.id.btnUploadPDF).performClick();
        pick(screen, pdf());
        // Waits for the alert, then requires that it is showing and that the screen has not begun
        // to finish.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(screen.isFinishing());
    }
}
