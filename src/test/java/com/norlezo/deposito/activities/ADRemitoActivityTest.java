/*
 * Tests the remito form in three ways. The first creates a remito from the remitos list's button
 * with a picked PDF. The second creates one for an order, whose draft goes to CamScanner and comes
 * back through home with the shared PDF. The third checks that a form without a PDF, or with a
 * voucher the server already holds, creates nothing. Activities are not really launched, so each
 * started form is built by hand from the started intent's extras, and results are passed back with
 * receiveResult. Server state is read straight from the backend's collections to compare with what
 * the form sent.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADRemitoDetalleActivityTest.pdfFile;
import static com.norlezo.deposito.activities.ADRemitoEditActivityTest.installCamScanner;
import static com.norlezo.deposito.activities.ADRemitosActivityTest.openRemitos;
import static com.norlezo.deposito.activities.ADRemitosActivityTest.shownIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Remito;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ADRemitoActivityTest extends AppTest {

    /**
     * Kept so the create test can hand the form's result back to the list that opened it.
     */
    private ADRemitosActivity list;
    private Intent newRequest;

    /** Opens a blank new remito from the remitos list's button. */
    private ADRemitoActivity openNew() {
        list = openRemitos(this, "admin", "admin123");
        // The button only records a start; the form is then built by hand from that intent's
        // extras.
        list.findViewById(R.id.fabNewReceipt).performClick();
        assertEquals(ADRemitoActivity.class.getName(), nextStartedClass(list));
        newRequest = lastStarted;
        return start(ADRemitoActivity.class, newRequest.getExtras());
    }

    /** Fills the form: order, point of sale, number, amount. */
    private static void fill(ADRemitoActivity form, String order, String point, String number) {
        ((EditText) form.findViewById(R.id.edtOrderId)).setText(order);
        ((EditText) form.findViewById(R.id.edtPuntoVenta)).setText(point);
        ((EditText) form.findViewById(R.id.edtComprobante)).setText(number);
        ((EditText) form.findViewById(R.id.edtMonto)).setText("300,50");
    }

    /** Picks a PDF with the file picker the form opens. */
    static File pickPdf(Activity form) throws IOException {
        // Media and storage permissions are both granted so the picker opens on either permission
        // model.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.imgEditPDF).performClick();
        // The picker's result is simulated with a file Uri of a generated PDF, as if chosen by the
        // user.
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File pdf = pdfFile("remito");
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        return pdf;
    }

    /** The text of the last top toast (a toast with its own view). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast with a custom view is read through that view; null means no toast has shown.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** The file the server stored as the remito's PDF. */
    private JsonObject stored(JsonObject remito) {
        // The remito's pdf field is matched against each stored file's path; no match fails with
        // that path.
        for (JsonObject f : server.backend().collection("archivos")) {
            if (f.get("path").getAsString().equals(remito.get("pdf").getAsString())) return f;
        }
        throw new AssertionError("no file " + remito.get("pdf"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int remitosOnServer() {
        return server.backend().collection("remitos").size();
    }

    /** A blank remito with its order, voucher and PDF is created on the server and the list reloads with it. */
    @Test
    public void createsRemitoAndListReloads() throws IOException {
        ADRemitoActivity form = openNew();
        // Counted before saving, so the new remito is expected at index before.
        int before = remitosOnServer();
        fill(form, "100004", "00003", "00000777");
        File pdf = pickPdf(form);
        form.findViewById(R.id.btnConfirm).performClick();

        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject created = server.backend().collection("remitos").get(before);
        assertEquals("100004", created.get("pedido").getAsString());
        // The CUIT was not typed; it comes from order 100004's client.
        assertEquals("20333333337", created.get("cuit").getAsString());
        assertEquals("00003", created.get("punto_venta").getAsString());
        assertEquals("00000777", created.get("numero_comprobante").getAsString());
        // "300,50" typed with a decimal comma is stored as "300.50".
        assertEquals("300.50", created.get("monto").getAsString());
        // A stored size equal to the picked file's length shows that this file was uploaded.
        assertEquals(pdf.length(), stored(created).get("size").getAsLong());
        Remito returned = shadowOf(form).getResultIntent().getParcelableExtra("KEY_REMITO");
        assertEquals(created.get("id").getAsLong(), returned.getId());

        shadowOf(list).receiveResult(newRequest, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // After the result the list must grow by one, with the new remito first.
        waitFor(() -> shownIds(list).size() == before + 1);
        assertEquals(Long.valueOf(returned.getId()), shownIds(list).get(0));
    }

    /**
     * Opened from an order's documents the form carries the order and its client; the draft
     * goes to CamScanner and, with the PDF it shares back through home, becomes the order's remito.
     */
    @Test
    public void createsOrderRemitoWithScannedPdf() throws IOException {
        installCamScanner();
        loginAdmin();
        Bundle extras = new Bundle();
        JsonObject order = null;
        // The loop keeps the order with id 100002; without one, order stays null.
        for (JsonObject p : server.backend().collection("pedidos")) if (p.get("id").getAsLong() == 100002) order = p;
        extras.putParcelable("ORDER", new Gson().fromJson(order, Pedido.class));
        ADRemitoActivity form = start(ADRemitoActivity.class, extras);
        // The order extra prefills the order id and its client's CUIT.
        assertEquals("100002", text(form, R.id.edtOrderId));
        assertEquals("30711111118", text(form, R.id.edtCuit));
        fill(form, "100002", "00004", "00000999");
        form.findViewById(R.id.imgEditCs).performClick();
        // The scan button starts the CamScanner package with the draft.
        assertEquals("com.intsig.camscanner", shadowOf(form).getNextStartedActivity().getComponent().getPackageName());

        File scanned = pdfFile("scan");
        // Sharing the scanned PDF to home with ACTION_SEND stands for CamScanner sending it back.
        Intent shared = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(scanned))
                .setClass(RuntimeEnvironment.getApplication(), ADMainActivity.class);
        ADMainActivity home = Robolectric.buildActivity(ADMainActivity.class, shared).setup().get();
        // Home reopens the remito form with the saved draft, whose extras build the next form.
        waitFor(() -> ADRemitoActivity.class.getName().equals(nextStartedClass(home)));
        ADRemitoActivity back = start(ADRemitoActivity.class, lastStarted.getExtras());
        // The typed voucher number survives the round trip through CamScanner and home.
        assertEquals("00000999", text(back, R.id.edtComprobante));
        back.findViewById(R.id.btnConfirm).performClick();

        waitFor(back::isFinishing);
        List<JsonObject> remitos = server.backend().collection("remitos");
        // The last remito in the collection is the one just created.
        JsonObject created = remitos.get(remitos.size() - 1);
        assertEquals("100002", created.get("pedido").getAsString());
        assertEquals("00004", created.get("punto_venta").getAsString());
        assertEquals("300.50", created.get("monto").getAsString());
        // The stored size matches the scanned file, not the PDF from the create test.
        assertEquals(scanned.length(), stored(created).get("size").getAsLong());
    }

    /** A voucher already loaded, or a form without its PDF, creates nothing. */
    @Test
    public void refusesDuplicateVoucherOrMissingPdf() throws IOException {
        ADRemitoActivity form = openNew();
        int before = remitosOnServer();
        fill(form, "100006", "00003", "00000888");
        form.findViewById(R.id.btnConfirm).performClick();
        // With no PDF picked the form refuses at once, showing invalid_PDF_comprobante.
        assertEquals(form.getString(R.string.invalid_PDF_comprobante), toast());

        // Point 00001 with number 00000101 is a voucher the next asserts expect the server to
        // refuse as already loaded.
        fill(form, "100006", "00001", "00000101");
        pickPdf(form);
        form.findViewById(R.id.btnConfirm).performClick();
        // The refusal arrives asynchronously, so the test waits for the remito_already_exists
        // toast.
        waitFor(() -> form.getString(R.string.remito_already_exists).equals(toast()));
        assertFalse(form.isFinishing());
        // The server's remito count is unchanged.
        assertEquals(before, remitosOnServer());
    }
}
