/*
 * Drives the remito edit screen against the test server's backend. Each test opens the detail as
 * admin, taps its edit icon and starts the edit screen with the same extras. Edits are checked
 * both on screen and in the backend's remitos collection, and a saved edit is handed back to the
 * detail through the recorded request. The PDF tests follow the two ways a new file arrives: a
 * scan shared back through home, the remitos list and the detail, or a file picked from storage.
 * Each checks the remito's pdf path and the stored file's size.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADEntregasActivityTest.select;
import static com.norlezo.deposito.activities.ADRemitoDetalleActivityTest.openRemito;
import static com.norlezo.deposito.activities.ADRemitoActivityTest.pickPdf;
import static com.norlezo.deposito.activities.ADRemitoDetalleActivityTest.pdfFile;
import static com.norlezo.deposito.activities.ADRemitosActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

public class ADRemitoEditActivityTest extends AppTest {

    /**
     * Set by openEdit and read later, when the detail receives the edit's result or is checked for
     * its no-PDF frame, so openEdit must run before either use.
     */
    private ADRemitoDetalleActivity detail;
    /**
     * The exact intent the detail started; receiveResult needs this request to route the edit's
     * result back to the detail.
     */
    private Intent editRequest;

    /** Opens the edit screen from the remito's detail, as its edit icon does. */
    private ADRemitoEditActivity openEdit(long id) throws IOException {
        detail = openRemito(this, "admin", "admin123", id);
        detail.findViewById(R.id.imgEdit).performClick();
        assertEquals(ADRemitoEditActivity.class.getName(), nextStartedClass(detail));
        editRequest = lastStarted;
        // Starting with the request's extras gives the edit screen the same data the detail chose
        // to pass, instead of rebuilding it by hand.
        return start(ADRemitoEditActivity.class, editRequest.getExtras());
    }

    /**
     * Linear search of the backend's remitos by id; an unknown id fails the test with an
     * AssertionError rather than returning null.
     */
    private JsonObject remito(long id) {
        for (JsonObject r : server.backend().collection("remitos")) if (r.get("id").getAsLong() == id) return r;
        throw new AssertionError("no remito " + id);
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** Makes the CamScanner app launchable. */
    static void installCamScanner() {
        // Restricting the launcher intent to the package means only a launch query for that exact
        // package resolves to this registered activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.intsig.camscanner");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.intsig.camscanner";
        info.activityInfo.name = "com.intsig.camscanner.Launcher";
        // Robolectric's package manager knows no other apps until told, so without this entry the
        // scanner app would not resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    /** The edited date, voucher and amount are saved on the server and the detail shows them. */
    @Test
    public void savesEditedDataAndDetailShowsIt() throws IOException {
        ADRemitoEditActivity edit = openEdit(1);
        assertEquals("00001", ((EditText) edit.findViewById(R.id.edtPuntoVenta)).getText().toString());
        type(edit, R.id.edtFechaEmision, "2025-03-01");
        select(edit, R.id.spnTipoComprobante, "X");
        // Worked example of the padding asserted below: point of sale "2" is saved as "00002"
        // (five digits), number "555" as "00000555" (eight digits), and amount digits "75000" are
        // read as cents, giving "750.00".
        type(edit, R.id.edtPuntoVenta, "2");
        type(edit, R.id.edtComprobante, "555");
        type(edit, R.id.edtMonto, "75000");
        edit.findViewById(R.id.btnConfirm).performClick();

        // Waiting for the screen to finish lets the save's round trip complete before the backend
        // is read.
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JsonObject saved = remito(1);
        assertEquals("2025-03-01", saved.get("fecha").getAsString());
        assertEquals("X", saved.get("tipo_comprobante").getAsString());
        assertEquals("00002", saved.get("punto_venta").getAsString());
        assertEquals("00000555", saved.get("numero_comprobante").getAsString());
        assertEquals("750.00", saved.get("monto").getAsString());

        // Delivers the edit's result intent to the detail as the system would, so the detail's
        // refreshed voucher and amount can be checked.
        shadowOf(detail).receiveResult(editRequest, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        android.view.View screen = detail.getWindow().getDecorView();
        assertEquals(saved.get("comprobante").getAsString(), text(screen, R.id.txtComprobante));
        assertEquals(StringHelper.applyAmountFormat("750.00"), text(screen, R.id.txtMonto));
    }

    /** Without a point of sale the form shows the error and nothing is sent. */
    @Test
    public void rejectsMissingPointOfSale() throws IOException {
        ADRemitoEditActivity edit = openEdit(1);
        // Clearing this one field is enough to fail validation; the other fields keep the loaded
        // remito's values.
        type(edit, R.id.edtPuntoVenta, "");
        edit.findViewById(R.id.btnConfirm).performClick();
        assertEquals(edit.getString(R.string.invalid_punto_venta), text(edit.getWindow().getDecorView(), R.id.comprobanteLayout));
        assertTrue(!edit.isFinishing());
        // The backend still holds the original point of sale, so no update reached the server.
        assertEquals("00001", remito(1).get("punto_venta").getAsString());
    }

    /**
     * The edit keeps the remito for CamScanner; the PDF CamScanner shares comes back through
     * home, the remitos list and the detail to the edit screen, which uploads it as the remito's PDF.
     */
    @Test
    public void scannedPdfReplacesTheRemitoPdf() throws IOException {
        installCamScanner();
        ADRemitoEditActivity edit = openEdit(1);
        // The tap both launches the scanner package and records in preferences that the scan was
        // started from the edit screen; the shared PDF then travels back to the edit screen below.
        edit.findViewById(R.id.imgEditCs).performClick();
        assertEquals("com.intsig.camscanner", shadowOf(edit).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("KEY_CAM_SCANNER_FROM_EDIT", StorageHelper.getInstance().getPreferences("KEY_CAM_SCANNER_FROM"));

        File scanned = pdfFile("scan");
        // Builds the share the scanner app would send: an ACTION_SEND of type application/pdf
        // whose stream is a file URI, aimed at the home activity.
        Intent shared = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(scanned))
                .setClass(RuntimeEnvironment.getApplication(), ADMainActivity.class);
        // Home is built directly from the share intent; each later screen is started with the
        // extras of the intent its predecessor launched, repeating the hops home, list, detail,
        // edit.
        ADMainActivity home = Robolectric.buildActivity(ADMainActivity.class, shared).setup().get();
        waitFor(() -> ADRemitosActivity.class.getName().equals(nextStartedClass(home)));
        ADRemitosActivity list = start(ADRemitosActivity.class, lastStarted.getExtras());
        waitFor(() -> ADRemitoDetalleActivity.class.getName().equals(nextStartedClass(list)));
        ADRemitoDetalleActivity redirected = start(ADRemitoDetalleActivity.class, lastStarted.getExtras());
        // No waitFor here: the detail has already forwarded to the edit screen by the time it is
        // started, without any tap.
        assertEquals(ADRemitoEditActivity.class.getName(), nextStartedClass(redirected));
        start(ADRemitoEditActivity.class, lastStarted.getExtras());

        // The upload is asynchronous, so poll until the remito's pdf path no longer equals the
        // seeded one.
        waitFor(() -> !"remitos/101.pdf".equals(remito(1).get("pdf").getAsString()));
        String pdf = remito(1).get("pdf").getAsString();
        JsonObject stored = null;
        // Finds the backend's stored file whose path matches the new pdf path; a size equal to the
        // temp file's length shows the scanned bytes were uploaded.
        for (JsonObject f : server.backend().collection("archivos")) if (f.get("path").getAsString().equals(pdf)) stored = f;
        assertEquals(scanned.length(), stored.get("size").getAsLong());
    }

    /** A PDF picked from storage is uploaded as the remito's PDF at once, and shown. */
    @Test
    public void pickedPdfReplacesTheRemitoPdf() throws IOException {
        ADRemitoEditActivity edit = openEdit(1);
        File picked = pickPdf(edit);
        waitFor(() -> !"remitos/101.pdf".equals(remito(1).get("pdf").getAsString()));
        // the reply reaches the screen after the server has stored it: the cache then holds the picked PDF
        waitFor(() -> picked.length() == AppController.getInstance().getmDownloadedFiles().get("PREFIX_PDF_REMITODETALLEANDEDIT_1").length());
        // The picked PDF is displayed in the edit screen's own viewer, and the screen stays open
        // because nothing was confirmed.
        assertTrue(shown(edit.findViewById(R.id.pdfViewerInternal)));
        assertTrue(!edit.isFinishing());
    }

    /** A zero typed first into an emptied point of sale or number field is padded like any digit. */
    @Test
    public void aFirstZeroIsPadded() throws IOException {
        ADRemitoEditActivity edit = openEdit(1);
        type(edit, R.id.edtPuntoVenta, "");
        // Emptied and then given "0", the point of sale pads to "00000" (five digits) and the
        // number to "00000000" (eight), the same widths any other digit gets.
        type(edit, R.id.edtPuntoVenta, "0");
        type(edit, R.id.edtComprobante, "");
        type(edit, R.id.edtComprobante, "0");
        assertEquals("00000", text(edit.getWindow().getDecorView(), R.id.edtPuntoVenta));
        assertEquals("00000000", text(edit.getWindow().getDecorView(), R.id.edtComprobante));
    }

    /** A remito without a PDF sends the user to CamScanner as soon as its edit opens. */
    @Test
    public void remitoWithoutPdfOpensCamScanner() throws IOException {
        installCamScanner();
        // Clearing remito 3's pdf path in the backend before opening it makes both screens take
        // their no-PDF path.
        remito(3).addProperty("pdf", "");
        ADRemitoEditActivity edit = openEdit(3);
        // The detail shows its no-PDF frame, and the edit screen starts the scanner app as soon as
        // it is created, before any tap.
        assertTrue(shown(detail.findViewById(R.id.frame_no_pdf)));
        assertEquals("com.intsig.camscanner", shadowOf(edit).getNextStartedActivity().getComponent().getPackageName());
    }
}
