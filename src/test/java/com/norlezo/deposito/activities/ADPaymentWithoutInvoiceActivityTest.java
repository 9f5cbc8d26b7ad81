/*
 * Tests the screen that records an expense without an invoice. open() gives it the extras the
 * expenses list sends, fill() types a complete valid expense that each test starts from, and the
 * checks read the test server's "gastos" collection. The tests cover a saved expense with an
 * attached PDF, the validation of description and concept, and the CamScanner round trip. In that
 * round trip the draft goes out through stored preferences and returns in a new screen instance.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.loadHomeData;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.pdf;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.pick;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Compra;
import com.norlezo.deposito.model.entity.Gasto;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class ADPaymentWithoutInvoiceActivityTest extends AppTest {

    /** Opened as the expenses list's fab (goToPayment "SinFactura") opens it. */
    private ADPaymentWithoutInvoiceActivity open() {
        loginAdmin();
        loadHomeData();
        Bundle extras = new Bundle();
        extras.putString("KEY_PAYMENT_TYPE", "SinFactura");
        extras.putString("KEY_CURRENCY_CASH", "ARS");
        return start(ADPaymentWithoutInvoiceActivity.class, extras);
    }

    /** Types an expense of 1.500,00 for "Peajes", concept VEH, type Operativo. */
    static void fill(ADPaymentWithoutInvoiceActivity screen) {
        type(screen, R.id.razonSocialValue, "Peajes");
        type(screen, R.id.edtFecha, "2025-04-03");
        // Typed as digits with two implied decimals: "150000" is saved as "1500.00" and displayed
        // as "1.500,00".
        type(screen, R.id.edtMonto, "150000");
        type(screen, R.id.edtDescripcion, "Autopista ida y vuelta");
        ((Spinner) screen.findViewById(R.id.spnDetalleGasto)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.spnTipoGasto)).setSelection(1);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private List<JsonObject> gastos() {
        return server.backend().collection("gastos");
    }

    /** An expense with its PDF is registered and its detail opens in place of the form. */
    @Test
    public void registersExpenseAndOpensItsDetail() throws Exception {
        ADPaymentWithoutInvoiceActivity screen = open();
        fill(screen);
        // The click starts the file request that pick() answers with the test PDF; the file name
        // becoming visible shows the PDF was taken.
        screen.findViewById(R.id.btnUploadPDF).performClick();
        pick(screen, pdf());
        assertTrue(shown(screen.findViewById(R.id.pdfFileName)));
        screen.findViewById(R.id.btnConfirm).performClick();
        waitFor(screen::isFinishing);

        // The seed holds two expenses (the validation test checks size 2), so the new one is at
        // index 2.
        JsonObject saved = gastos().get(2);
        assertEquals("1500.00", saved.get("monto").getAsString());
        assertEquals("VEH", saved.get("gasto_codigo").getAsString());
        assertEquals("Operativo", saved.get("gasto_tipo").getAsString());
        assertEquals("admin", saved.get("gasto_usuario").getAsString());
        assertTrue(saved.get("pdf").getAsString().startsWith("gastos/"));
        // After saving, the screen starts the detail for a result and finishes, so the detail
        // takes the form's place; its Gasto carries the saved id.
        ShadowActivity.IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ADNoInvoiceDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(saved.get("id").getAsString(), ((Gasto) detail.intent.getParcelableExtra("KEY_NO_INVOICE_DETAIL")).getId());
        assertEquals(screen.getString(R.string.payment_without_invoice_ok), toast());
    }

    /** Without a description and a concept nothing is sent and both fields show their errors. */
    @Test
    public void requiresDescriptionAndConcept() {
        ADPaymentWithoutInvoiceActivity screen = open();
        fill(screen);
        // Clearing the description and resetting the concept to position 0 leaves the rest of
        // fill() valid, so exactly these two errors appear.
        type(screen, R.id.edtDescripcion, "");
        ((Spinner) screen.findViewById(R.id.spnDetalleGasto)).setSelection(0);
        screen.findViewById(R.id.btnConfirm).performClick();

        assertEquals(screen.getString(R.string.empty_some_field), toast());
        assertEquals(screen.getString(R.string.empty_description), ((TextView) screen.findViewById(R.id.descripcionLayout)).getText().toString());
        assertEquals(screen.getString(R.string.empty_expense_detail), ((TextView) screen.findViewById(R.id.DetalleGasto)).getText().toString());
        assertFalse(screen.isFinishing());
        // Still two expenses: the refused confirm sent nothing.
        assertEquals(2, gastos().size());
    }

    /** The CamScanner button keeps the draft; back from CamScanner the draft and its PDF are filled in and sent. */
    @Test
    public void camScannerDraftComesBackAndIsSent() throws Exception {
        ADPaymentWithoutInvoiceActivity screen = open();
        fill(screen);
        // The CamScanner button stores where to return under KEY_CAM_SCANNER_FROM and the draft as
        // JSON under KEY_PURCHASE.
        screen.findViewById(R.id.btnUploadCs).performClick();
        assertEquals("KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE", StorageHelper.getInstance().getPreferences("KEY_CAM_SCANNER_FROM"));

        // The return from CamScanner is built by hand and given to a new instance of the screen.
        // It holds the PDF uri, the draft parsed back from the preferences into a Compra, and the
        // KEY_AUTO_NEW_PURCHASE_NO flag.
        Bundle back = new Bundle();
        back.putParcelable("KEY_PDF_URI", pdf());
        back.putParcelable("KEY_PURCHASE", new Gson().fromJson(StorageHelper.getInstance().getPreferences("KEY_PURCHASE"), Compra.class));
        back.putString("KEY_AUTO_NEW_PURCHASE_NO", "KEY_AUTO_NEW_PURCHASE_NO");
        ADPaymentWithoutInvoiceActivity again = start(ADPaymentWithoutInvoiceActivity.class, back);
        assertEquals("Autopista ida y vuelta", ((TextView) again.findViewById(R.id.edtDescripcion)).getText().toString());
        // Restoring the draft puts the amount back in display form: 1.500,00 for the typed 150000.
        assertEquals("1.500,00", ((TextView) again.findViewById(R.id.edtMonto)).getText().toString());
        again.findViewById(R.id.btnConfirm).performClick();
        waitFor(again::isFinishing);
        // Sent from the restored screen, the draft keeps concept VEH and gets the returned PDF
        // stored under gastos/.
        assertEquals("VEH", gastos().get(2).get("gasto_codigo").getAsString());
        assertTrue(gastos().get(2).get("pdf").getAsString().startsWith("gastos/"));
    }
}
