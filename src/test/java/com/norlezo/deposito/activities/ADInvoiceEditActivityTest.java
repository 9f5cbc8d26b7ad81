package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.loadHomeData;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.pdf;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.pick;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Compra;

import org.junit.Test;

public class ADInvoiceEditActivityTest extends AppTest {

    /** Opened as the detail's edit icon opens it (KEY_INVOICE_DETAIL), or as home does back from CamScanner (plus KEY_PDF_URI). */
    private ADInvoiceEditActivity open(Uri scannedPdf) {
        loginAdmin();
        loadHomeData();
        Bundle extras = new Bundle();
        extras.putParcelable("KEY_INVOICE_DETAIL", new Gson().fromJson(saved(), Compra.class));
        if (scannedPdf != null) extras.putParcelable("KEY_PDF_URI", scannedPdf);
        return start(ADInvoiceEditActivity.class, extras);
    }

    private JsonObject saved() {
        return server.backend().collection("compras").get(0);
    }

    private static TextView field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** Editing the supplier and the IVA recomputes the total and saves every field; back hands the edited purchase to the detail. */
    @Test
    public void savesEditedPurchase() {
        ADInvoiceEditActivity screen = open(null);
        assertEquals("100.000,00", field(screen, R.id.txtMontoNeto).getText().toString());
        field(screen, R.id.txtRazonSocial).setText("Proveedora Textil SRL");
        field(screen, R.id.txtMontoIva).setText("2500000");
        assertEquals("128.000,00", field(screen, R.id.txtMontoTotal).getText().toString());

        screen.findViewById(R.id.btnEdit).performClick();
        waitFor(() -> "Compra modificada".equals(toast()));
        assertEquals("PROVEEDORA TEXTIL SRL", saved().get("nombre").getAsString());
        assertEquals("128000.00", saved().get("total").getAsString());
        assertEquals("100000.00", saved().get("neto").getAsString());

        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Compra back = shadowOf(screen).getResultIntent().getParcelableExtra("KEY_INVOICE_DETAIL");
        assertEquals("PROVEEDORA TEXTIL SRL", back.getNombre());
    }

    /** An empty CUIT is refused on the screen and nothing reaches the server. */
    @Test
    public void refusesEmptyCuit() {
        ADInvoiceEditActivity screen = open(null);
        field(screen, R.id.txtCuit).setText("");
        field(screen, R.id.txtRazonSocial).setText("Otro");
        screen.findViewById(R.id.btnEdit).performClick();
        assertEquals(screen.getString(R.string.empty_cuit), field(screen, R.id.cuitLayout).getText().toString());
        assertEquals("Proveedora Textil SA", saved().get("nombre").getAsString());
    }

    /** A PDF picked while editing replaces only the voucher on the server. */
    @Test
    public void replacesOnlyTheVoucher() throws Exception {
        ADInvoiceEditActivity screen = open(null);
        field(screen, R.id.txtRazonSocial).setText("No enviado");
        screen.findViewById(R.id.btnUploadFile).performClick();
        pick(screen, pdf());
        waitFor(() -> !"compras/1.pdf".equals(saved().get("pdf").getAsString()));
        assertEquals("Proveedora Textil SA", saved().get("nombre").getAsString());
        assertFalse(screen.isFinishing());
    }

    /** The CamScanner button keeps the purchase for the return trip; the PDF it brings back is uploaded at once. */
    @Test
    public void camScannerPdfIsUploadedOnReturn() throws Exception {
        ADInvoiceEditActivity screen = open(null);
        screen.findViewById(R.id.imgEditCs).performClick();
        assertEquals("KEY_CAM_SCANNER_FROM_INVOICE_EDIT", StorageHelper.getInstance().getPreferences("KEY_CAM_SCANNER_FROM"));
        assertEquals("1", new Gson().fromJson(StorageHelper.getInstance().getPreferences("KEY_PURCHASE"), Compra.class).getId());

        open(pdf());
        waitFor(() -> !"compras/1.pdf".equals(saved().get("pdf").getAsString()));
        assertNotEquals("", saved().get("pdf").getAsString());
    }

    /** The voucher downloaded on opening is kept under the key its full-screen button hands on. */
    @Test
    public void fullScreenFindsTheDownloadedVoucher() {
        ADInvoiceEditActivity screen = open(null);
        waitFor(() -> shown(screen.findViewById(R.id.pdfInternalViewer)));
        screen.findViewById(R.id.fabFullscreen).performClick();
        String key = shadowOf(screen).getNextStartedActivity().getStringExtra("PREFIX_PDF_KEY");
        assertNotNull(AppController.getInstance().getmDownloadedFiles().get(key));
    }
}
