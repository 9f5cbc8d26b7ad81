/*
 * Robolectric tests for the purchase invoice form, which records a supplier voucher as a purchase.
 * open signs in, loads the home data and starts the form with the extras the list's payment button
 * sends. fill types one voucher whose net and IVA make a known total. The tests attach a PDF, a
 * scanned photo or a stored draft, then confirm. They then check the fake backend's "compras" and
 * "archivos" collections, the toasts and field errors, and the stored draft used for the round
 * trip through the external scanner app.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.loadHomeData;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.pdf;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.pick;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.scan;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Compra;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

public class ADPaymentInvoiceActivityTest extends AppTest {

    /** Opened as the list's fab (goToPayment "Factura") opens it, plus the caller's own extras. */
    private ADPaymentInvoiceActivity open(Bundle extras) {
        loginAdmin();
        loadHomeData();
        // The type and currency are added to the caller's own bundle, which is changed in place
        // and then used as the start extras.
        extras.putString("KEY_PAYMENT_TYPE", "Factura");
        extras.putString("KEY_CURRENCY_CASH", "ARS");
        return start(ADPaymentInvoiceActivity.class, extras);
    }

    /** Types a supplier's voucher: net 10.000,00 plus IVA 2.100,00, concept MERC. */
    private static void fill(ADPaymentInvoiceActivity screen, String cuit, String puntoVenta, String numero) {
        type(screen, R.id.cuitValue, cuit);
        type(screen, R.id.razonSocialValue, "Papelera Sur SA");
        type(screen, R.id.edtFecha, "2025-04-02");
        type(screen, R.id.puntoVentaValue, puntoVenta);
        type(screen, R.id.nroComprobanteValue, numero);
        // The amounts are typed in cents: "1000000" is 10.000,00 net and "210000" is 2.100,00 IVA,
        // for a 12.100,00 total.
        type(screen, R.id.edtMonto, "1000000");
        type(screen, R.id.edtMontoIva, "210000");
        ((Spinner) screen.findViewById(R.id.spnDetalleGasto)).setSelection(1);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private List<JsonObject> compras() {
        return server.backend().collection("compras");
    }

    /** A purchase with its PDF voucher passes the duplicate check and is registered; the caller gets it back. */
    @Test
    public void registersPurchaseWithPdfVoucher() throws Exception {
        ADPaymentInvoiceActivity screen = open(new Bundle());
        fill(screen, "30711111118", "0005", "00001234");
        // The total is worked out on the form as you type, before any confirm.
        assertEquals("12.100,00", ((TextView) screen.findViewById(R.id.edtMontoTotal)).getText().toString());

        screen.findViewById(R.id.btnUploadPDF).performClick();
        // The PDF picker's result is delivered by the shared pick helper, and the chosen file's
        // name then shows.
        pick(screen, pdf());
        assertTrue(shown(screen.findViewById(R.id.pdfFileName)));
        screen.findViewById(R.id.btnConfirm).performClick();
        waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Compra compra = shadowOf(screen).getResultIntent().getParcelableExtra("KEY_PURCHASE");
        // The server starts with two purchases (the refusal tests assert 2), so the new one is at
        // index 2.
        JsonObject saved = compras().get(2);
        assertEquals(compra.getId(), saved.get("id").getAsString());
        assertEquals("30711111118", saved.get("cuit").getAsString());
        assertEquals("10000.00", saved.get("neto").getAsString());
        assertEquals("12100.00", saved.get("total").getAsString());
        assertEquals("MERC", saved.get("gasto_codigo").getAsString());
        // The stored file's size must equal the test PDF's length, which shows the whole voucher
        // was uploaded.
        assertEquals(ADPurchaseInvoiceActivityTest.PDF.length(), archivo(saved.get("pdf").getAsString()).get("size").getAsInt());
    }

    /**
     * Looks up an uploaded file by the path the purchase stores; it returns null if no file has
     * that path.
     */
    private JsonObject archivo(String path) {
        return server.backend().collection("archivos").stream()
                .filter(a -> a.get("path").getAsString().equals(path)).findFirst().orElse(null);
    }

    /** A voucher the server already holds (same CUIT, point of sale, type and number) is refused before sending. */
    @Test
    public void refusesDuplicateVoucher() throws Exception {
        ADPaymentInvoiceActivity screen = open(new Bundle());
        // This CUIT, point of sale and number match a purchase already on the server.
        fill(screen, "30766666664", "0003", "00004567");
        screen.findViewById(R.id.btnUploadPDF).performClick();
        pick(screen, pdf());
        screen.findViewById(R.id.btnConfirm).performClick();
        // The duplicate check runs against the server before sending, so the test waits for its
        // toast.
        waitFor(() -> screen.getString(R.string.check_purchase_exist).equals(toast()));
        assertFalse(screen.isFinishing());
        assertEquals(2, compras().size());
    }

    /** Without a voucher, a CUIT and a concept nothing is sent and the fields show their errors. */
    @Test
    public void requiresVoucherCuitAndConcept() {
        ADPaymentInvoiceActivity screen = open(new Bundle());
        // The four-digit CUIT is too short, and no PDF is attached.
        fill(screen, "3071", "0005", "00001234");
        ((Spinner) screen.findViewById(R.id.spnDetalleGasto)).setSelection(0);
        screen.findViewById(R.id.btnConfirm).performClick();

        assertEquals(screen.getString(R.string.empty_some_field), toast());
        assertEquals(screen.getString(R.string.incorrect_cuit_length), ((TextView) screen.findViewById(R.id.cuitLayout)).getText().toString());
        assertEquals(screen.getString(R.string.invalid_PDF_comprobante), ((TextView) screen.findViewById(R.id.btnUploadPDFLayout)).getText().toString());
        // The concept has no text error; its layout becomes visible to mark it.
        assertTrue(shown(screen.findViewById(R.id.detalleGastoLayout)));
        assertFalse(screen.isFinishing());
        assertEquals(2, compras().size());
    }

    /** A photo from the scanner (137) becomes the PDF voucher that is uploaded with the purchase. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromScannerBecomesTheVoucher() throws Exception {
        ADPaymentInvoiceActivity screen = open(new Bundle());
        fill(screen, "30711111118", "0005", "00001235");
        screen.findViewById(R.id.btnTakePhotoPdf).performClick();
        // The scan helper returns the scanner's photo (request 137); the screen stays open and
        // holds the generated PDF.
        scan(screen);
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btnConfirm).performClick();
        waitFor(screen::isFinishing);

        JsonObject saved = compras().get(2);
        // The PDF made from the photo has no fixed size, so only a non-empty upload is checked.
        assertTrue(archivo(saved.get("pdf").getAsString()).get("size").getAsInt() > 0);
    }

    /** The CamScanner button keeps the draft for the return trip; back from CamScanner the draft and its PDF are filled in. */
    @Test
    public void camScannerKeepsTheDraftAndItsReturnFillsTheForm() throws Exception {
        ADPaymentInvoiceActivity screen = open(new Bundle());
        fill(screen, "30711111118", "0005", "00001236");
        screen.findViewById(R.id.btnUploadCs).performClick();
        // The button finishes the form at once, leaving a draft and a marker in the preferences
        // for the return.
        assertTrue(screen.isFinishing());
        assertEquals("KEY_CAM_SCANNER_FROM_NEW_PURCHASE", StorageHelper.getInstance().getPreferences("KEY_CAM_SCANNER_FROM"));
        // The draft is stored as JSON under KEY_PURCHASE and read back here with Gson, as the
        // return path needs it.
        Compra draft = new com.google.gson.Gson().fromJson(StorageHelper.getInstance().getPreferences("KEY_PURCHASE"), Compra.class);

        Bundle back = new Bundle();
        back.putParcelable("KEY_PURCHASE", draft);
        back.putParcelable("KEY_PDF_URI", pdf());
        // The return is simulated by starting the form with the draft and the PDF's Uri, as the
        // external app's return would bring them.
        ADPaymentInvoiceActivity again = start(ADPaymentInvoiceActivity.class, back);
        assertEquals("00001236", ((TextView) again.findViewById(R.id.nroComprobanteValue)).getText().toString());
        assertTrue(shown(again.findViewById(R.id.pdfFileName)));
        again.findViewById(R.id.btnConfirm).performClick();
        waitFor(again::isFinishing);
        // The purchase saved after the return keeps the voucher number typed before leaving.
        assertEquals("00001236", compras().get(2).get("numero_comprobante").getAsString());
    }
}
