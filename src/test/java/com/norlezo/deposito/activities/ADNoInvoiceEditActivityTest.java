/*
 * Checks the editor of an expense without invoice. Each test opens it with the backend's first
 * gasto, either plain as the detail opens it or, as after CamScanner, with a scanned PDF URI and
 * the auto-edit flag. The tests cover saving the edited fields with the result the detail reads
 * and a voucher-only upload that leaves the screen open. They also cover the CamScanner path,
 * where the expense is kept in preferences and the scanned PDF reaches the server only on the next
 * save.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.loadHomeData;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.pdf;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Gasto;

import org.junit.Test;

public class ADNoInvoiceEditActivityTest extends AppTest {

    /** Opened as the detail's edit icon opens it (KEY_NO_INVOICE_DETAIL), or as home does back from CamScanner (plus KEY_PDF_URI). */
    private ADNoInvoiceEditActivity open(Uri scannedPdf) {
        loginAdmin();
        loadHomeData();
        Bundle extras = new Bundle();
        extras.putParcelable("KEY_NO_INVOICE_DETAIL", new Gson().fromJson(saved(), Gasto.class));
        // Both extras are added together; the auto-edit extra carries its own key as its value.
        if (scannedPdf != null) {
            extras.putParcelable("KEY_PDF_URI", scannedPdf);
            extras.putString("KEY_AUTO_EDIT_PURCHASE_NO_INVOICE", "KEY_AUTO_EDIT_PURCHASE_NO_INVOICE");
        }
        return start(ADNoInvoiceEditActivity.class, extras);
    }

    private JsonObject saved() {
        return server.backend().collection("gastos").get(0);
    }

    /** The edited description and amount are saved with the expense's other fields; the detail gets the expense back as edited. */
    @Test
    public void savesEditedExpense() {
        ADNoInvoiceEditActivity screen = open(null);
        TextView monto = screen.findViewById(R.id.txtMontoNeto);
        assertEquals("35.000,00", monto.getText().toString());
        ((TextView) screen.findViewById(R.id.txtDescripcion)).setText("Nafta y peajes");
        // Typed digits are read as cents: 4000000 is saved as 40000.00.
        monto.setText("4000000");
        screen.findViewById(R.id.btnEdit).performClick();
        // Saving is awaited through the screen finishing before the backend is read.
        waitFor(screen::isFinishing);

        assertEquals("Nafta y peajes", saved().get("descripcion").getAsString());
        assertEquals("40000.00", saved().get("monto").getAsString());
        // Fields the form does not show are sent back with their stored values.
        assertEquals("Operativo", saved().get("gasto_tipo").getAsString());
        assertEquals("deposito", saved().get("gasto_usuario").getAsString());
        assertEquals("VEH", saved().get("gasto_codigo").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("KEY_WAS_EDITED", false));
        assertEquals("Nafta y peajes", ((Gasto) shadowOf(screen).getResultIntent().getParcelableExtra("KEY_PURCHASE")).getDescripcion());
    }

    /** A PDF picked while editing replaces only the voucher; the screen stays open. */
    @Test
    public void replacesOnlyTheVoucher() throws Exception {
        ADNoInvoiceEditActivity screen = open(null);
        ((TextView) screen.findViewById(R.id.txtDescripcion)).setText("No enviado");
        screen.findViewById(R.id.btnUploadFile).performClick();
        pick(screen, pdf());
        // Waits until the stored pdf path differs from the seed's gastos/1.pdf.
        waitFor(() -> !"gastos/1.pdf".equals(saved().get("pdf").getAsString()));
        assertEquals("Nafta camioneta reparto", saved().get("descripcion").getAsString());
        assertFalse(screen.isFinishing());
    }

    /** The CamScanner button keeps the expense; the PDF it brings back is shown and sent with the next save. */
    @Test
    public void camScannerPdfIsSentWithTheNextSave() throws Exception {
        // Before leaving for the scanner, the editor stores in preferences where it came from and
        // the expense as JSON, whose id is read back here.
        open(null).findViewById(R.id.imgEditCs).performClick();
        assertEquals("KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE_EDIT", StorageHelper.getInstance().getPreferences("KEY_CAM_SCANNER_FROM"));
        assertEquals("1", new Gson().fromJson(StorageHelper.getInstance().getPreferences("KEY_NO_INVOICE_DETAIL"), Gasto.class).getId());

        ADNoInvoiceEditActivity screen = open(pdf());
        // Opening with the scanned PDF uploads nothing yet; the stored voucher is unchanged until
        // save.
        assertEquals("gastos/1.pdf", saved().get("pdf").getAsString());
        screen.findViewById(R.id.btnEdit).performClick();
        waitFor(screen::isFinishing);
        assertTrue(!"gastos/1.pdf".equals(saved().get("pdf").getAsString()));
    }
}
