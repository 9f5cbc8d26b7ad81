/*
 * Checks the detail screen of an expense without invoice against the fake backend. Each test logs
 * in, loads the home data and opens the screen with a Gasto parsed from the backend's gastos
 * collection. The tests cover the shown fields and an edit round trip, and a user for whom the
 * edit icon is hidden. They also cover uploading a picked PDF as the voucher and the server
 * refusing an expense id it lacks. Picking files and reading toasts come from the purchase-invoice
 * test's helpers.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.loadHomeData;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.PDF;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.pdf;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.pick;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.model.entity.Gasto;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ADNoInvoiceDetailActivityTest extends AppTest {

    /** Opened as a row of the expenses list (or the new-expense form) opens it: the Gasto under KEY_NO_INVOICE_DETAIL. */
    private ADNoInvoiceDetailActivity open(String user, String password, JsonObject gasto) {
        login(user, password);
        loadHomeData();
        Bundle extras = new Bundle();
        // Gson maps the backend's JSON row straight onto the entity, so the screen receives the
        // same fields the server holds.
        extras.putParcelable("KEY_NO_INVOICE_DETAIL", new Gson().fromJson(gasto, Gasto.class));
        return start(ADNoInvoiceDetailActivity.class, extras);
    }

    private JsonObject gasto(int index) {
        // Read again on every call, so a check made after an upload sees the server's row as it is
        // then.
        return server.backend().collection("gastos").get(index);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The detail shows the expense with its company, user, concept and amount; edit opens the editor and shows what it returns. */
    @Test
    public void showsExpenseAndEditsIt() {
        ADNoInvoiceDetailActivity screen = open("admin", "admin123", gasto(0));
        assertEquals("Deposito Central SA", text(screen, R.id.txtEmpresa));
        assertEquals("Combustible", text(screen, R.id.txtNombre));
        assertEquals("Diego Deposito", text(screen, R.id.txtUsuario));
        assertEquals("VEH - Vehiculos", text(screen, R.id.txtConcepto));
        assertEquals("Diego Deposito", text(screen, R.id.txtGeneradoPor));
        // The amount is shown with dot thousands and comma decimals.
        assertEquals("35.000,00", text(screen, R.id.txtMontoNeto));
        assertTrue(text(screen, R.id.txtComprobante).endsWith("gastos/1.pdf"));
        // The voucher arrives asynchronously, so the viewer is waited for instead of asserted at
        // once.
        waitFor(() -> shown(screen.findViewById(R.id.pdfInternalViewer))); // the voucher, from the file host

        screen.findViewById(R.id.imgEdit).performClick();
        // The editor is never run: its start is taken from the shadow, and its reply is built
        // here.
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ADNoInvoiceEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The request code is pinned, since receiveResult below replies to this started intent.
        assertEquals(129, edit.requestCode);
        // The reply is the Gasto the detail sent, changed and returned under KEY_PURCHASE with
        // KEY_WAS_EDITED set, as the editor returns it.
        Gasto edited = edit.intent.getParcelableExtra("KEY_NO_INVOICE_DETAIL");
        edited.setDescripcion("Nafta y peajes");
        shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_OK,
                new Intent().putExtra("KEY_PURCHASE", edited).putExtra("KEY_WAS_EDITED", true));
        assertEquals("Nafta y peajes", text(screen, R.id.txtDescripcion));

        // Back finishes with RESULT_OK and hands the edited Gasto out under KEY_NO_INVOICE_DETAIL.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Nafta y peajes", ((Gasto) shadowOf(screen).getResultIntent().getParcelableExtra("KEY_NO_INVOICE_DETAIL")).getDescripcion());
    }

    /** Without compras_abm there is no edit icon; an expense without voucher says so. */
    @Test
    public void hidesEditWithoutPermissionAndShowsMissingVoucher() {
        // Expense 1 has an empty pdf field, which the last test also asserts, so the
        // missing-voucher frame shows.
        ADNoInvoiceDetailActivity screen = open("deposito", "deposito123", gasto(1));
        assertFalse(shown(screen.findViewById(R.id.imgEdit)));
        assertTrue(shown(screen.findViewById(R.id.frame_no_pdf)));
    }

    /** A PDF picked on the detail becomes the expense's voucher on the server. */
    @Test
    public void attachesPickedPdf() throws Exception {
        ADNoInvoiceDetailActivity screen = open("admin", "admin123", gasto(1));
        screen.findViewById(R.id.btnUploadPDF).performClick();
        pick(screen, pdf());
        waitFor(() -> "Gasto modificado".equals(toast()));
        // The server stores the uploaded voucher under a gastos/ path.
        assertTrue(gasto(1).get("pdf").getAsString().startsWith("gastos/"));
        // Only the voucher is written; other fields such as the name keep their values.
        assertEquals("Limpieza", gasto(1).get("nombre").getAsString());
        // the new voucher is then downloaded and shown
        String key = "PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + gasto(1).get("id").getAsString();
        waitFor(() -> AppController.getInstance().getmDownloadedFiles().get(key) != null
                && AppController.getInstance().getmDownloadedFiles().get(key).length() == PDF.length());
    }

    /** The server's refusal is shown as its message and nothing changes. */
    @Test
    public void showsTheServersRefusal() throws Exception {
        // A deep copy with an id the server lacks, so the upload is refused and backend row 1 is
        // left as it was.
        JsonObject missing = gasto(1).deepCopy();
        missing.addProperty("id", "99");
        ADNoInvoiceDetailActivity screen = open("admin", "admin123", missing);
        screen.findViewById(R.id.btnUploadPDF).performClick();
        pick(screen, pdf());
        waitFor(() -> "Gasto inexistente".equals(ShadowToast.getTextOfLatestToast()));
        // Row 1 keeps its empty pdf after the refusal.
        assertEquals("", gasto(1).get("pdf").getAsString());
    }
}
