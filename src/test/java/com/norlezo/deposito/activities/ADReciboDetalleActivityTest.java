/*
 * Tests the receipt detail screen. open grants media permissions and logs in through home. It then
 * opens the receipts list from the drawer, waits for every server receipt to show, lays the
 * recycler out and clicks the row of the requested id. The tests check the shown data and the
 * full-screen PDF, that download writes the PDF to the device and share sends it as
 * application/pdf, and which users are offered the edit icon.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Recibo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;

public class ADReciboDetalleActivityTest extends AppTest {

    /** A receipt's detail opened from its row in the receipts list (rows run from the newest id down). */
    public static ADReciboDetalleActivity open(AppTest t, String user, String password, int id) {
        // Granted before anything starts, so media permission checks on the way to the PDF pass
        // without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ADMainActivity main = ADChequeActivityTest.home(t, user, password);
        ADRecibosActivity list = ADChequeActivityTest.follow(main,
                () -> main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_receipt)), ADRecibosActivity.class);
        int total = t.server.backend().collection("recibos").size();
        RecyclerView recycler = ADRecibosActivityTest.waitRows(list, total);
        // Without measure and layout the recycler binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        // Rows run from the newest id down, so id maps to position total - id: with 3 receipts, id
        // 1 is position 2 and id 3 is position 0.
        return ADChequeActivityTest.follow(list,
                () -> recycler.findViewHolderForAdapterPosition(total - id).itemView.findViewById(R.id.cardReceipt).performClick(),
                ADReciboDetalleActivity.class);
    }

    private static String text(ADReciboDetalleActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The receipt's data and totals; its PDF, from the file host, opens full screen. */
    @Test
    public void showsTheReceiptAndItsPdf() throws Exception {
        ADReciboDetalleActivity d = open(this, "admin", "admin123", 1);
        Recibo r = d.getIntent().getParcelableExtra("KEY_RECEIPT");
        assertEquals("R-0001", text(d, R.id.txtNumeroRecibo));
        // Formatted with the app's own helper, so the assert follows the app's number format
        // instead of fixing one.
        assertEquals(StringHelper.formatAmount("500000.00"), text(d, R.id.txtMontoTotal));
        // Receipt 1 is paid by cheque only, so the cash and dollar sections stay hidden.
        assertTrue(shown(d.findViewById(R.id.linear_pago_cheque)));
        assertTrue(!shown(d.findViewById(R.id.linear_pago_efectivo)) && !shown(d.findViewById(R.id.linear_pago_dolar)));
        assertEquals(StringHelper.getValue(r.getRepresentante_nombre()) + " DNI " + r.getRepresentante_dni(), text(d, R.id.txtRepresentante));

        // The full-screen button shows only once the PDF has loaded, hence the wait.
        waitFor(() -> shown(d.findViewById(R.id.fabFullscreen)));
        d.findViewById(R.id.fabFullscreen).performClick();
        assertEquals(FullScreenPDFFromMemoryActivity.class.getName(), nextStartedClass(d));
        // The PDF is cached under a prefix plus the receipt id; the cached bytes contain the
        // server path of receipt 1's PDF, proving that file was fetched.
        assertEquals("PREFIX_PDF_RECIBODETALLE_1", lastStarted.getStringExtra("PREFIX_PDF_KEY"));
        assertTrue(new String(Files.readAllBytes(AppController.getInstance().getmDownloadedFiles()
                .get("PREFIX_PDF_RECIBODETALLE_1").toPath())).contains("(recibos/1.pdf)"));
    }

    /** Download keeps the server's PDF on the device; share hands that file to a share intent. */
    @Test
    public void downloadsAndSharesThePdf() throws Exception {
        ADReciboDetalleActivity d = open(this, "admin", "admin123", 2);
        d.onOptionsItemSelected(new RoboMenuItem(R.id.nav_download));
        // Receipt 2's download lands as pedidos_pdf2.pdf in the app's Downloads folder.
        File pdf = new File(d.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "pedidos_pdf2.pdf");
        // The download completes asynchronously; a non-empty file marks it done.
        waitFor(() -> pdf.length() > 0);
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
        d.onOptionsItemSelected(new RoboMenuItem(R.id.nav_share));
        Intent share = shadowOf(d).getNextStartedActivity();
        while (share != null && !Intent.ACTION_SEND.equals(share.getAction())) share = shadowOf(d).getNextStartedActivity();
        assertEquals("application/pdf", share.getType());
    }

    /** Editing is offered with facturas_abm, or on the user's own receipt only. */
    @Test
    public void editIsOfferedWithPermissionOrOnOwnReceipts() {
        // The admin is offered editing on receipt 1.
        assertTrue(shown(open(this, "admin", "admin123", 1).findViewById(R.id.imgEdit)));
        // The deposito user does not see it on a receipt issued by someone else.
        assertTrue(!shown(open(this, "deposito", "deposito123", 1).findViewById(R.id.imgEdit)));
        assertTrue(shown(open(this, "deposito", "deposito123", 3).findViewById(R.id.imgEdit))); // issued by deposito
    }
}
