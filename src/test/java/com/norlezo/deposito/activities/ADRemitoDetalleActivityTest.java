package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADRemitosActivityTest.openRemitos;
import static com.norlezo.deposito.activities.ADRemitosActivityTest.row;
import static com.norlezo.deposito.activities.ADRemitosActivityTest.shownIds;
import static com.norlezo.deposito.activities.ADRemitosActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Pedido;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ADRemitoDetalleActivityTest extends AppTest {

    /** A small PDF file, as CamScanner or the file picker hands it over. */
    static File pdfFile(String name) throws IOException {
        File file = File.createTempFile(name, ".pdf");
        Files.write(file.toPath(), "%PDF-1.4\n1 0 obj<<>>endobj\ntrailer<<>>\n%%EOF\n".getBytes());
        return file;
    }

    /** Opens a remito from the remitos list, as a tap on its row does. */
    static ADRemitoDetalleActivity openRemito(AppTest test, String user, String password, long id) {
        ADRemitosActivity list = openRemitos(test, user, password);
        row(list, R.id.recyclerRemitos, shownIds(list).indexOf(id)).performClick();
        assertEquals(ADRemitoDetalleActivity.class.getName(), nextStartedClass(list));
        ADRemitoDetalleActivity detail = start(ADRemitoDetalleActivity.class, lastStarted.getExtras());
        // The edit icon is decided once the remito's order has loaded.
        waitFor(() -> detail.findViewById(R.id.progressEdit).getVisibility() == View.GONE);
        return detail;
    }

    /** A remito shows its client, voucher, amount, order, author and PDF, and opens its order. */
    @Test
    public void showsRemitoAndOpensItsOrder() throws IOException {
        ADRemitoDetalleActivity detail = openRemito(this, "admin", "admin123", 1);
        View screen = detail.getWindow().getDecorView();
        assertEquals("Cortinados del Sur SRL", text(screen, R.id.txtCliente));
        assertEquals("30-71111111-8", text(screen, R.id.txtCuit));
        assertEquals(server.backend().collection("remitos").get(0).get("fecha").getAsString(), text(screen, R.id.txtFechaEmision));
        assertEquals("00001-R-00000101", text(screen, R.id.txtComprobante));
        assertEquals(StringHelper.applyAmountFormat("500.00"), text(screen, R.id.txtMonto));
        assertEquals("DIEGO DEPOSITO", text(screen, R.id.txtGeneradoPor));
        // The PDF comes from the file host and stays in the app's document memory.
        waitFor(() -> shown(detail.findViewById(R.id.pdfViewer)));
        assertTrue(new String(Files.readAllBytes(AppController.getInstance().getmDownloadedFiles()
                .get("PREFIX_PDF_REMITODETALLEANDEDIT_1").toPath())).contains("remitos/101.pdf"));
        assertTrue(shown(detail.findViewById(R.id.imgEdit)));

        detail.findViewById(R.id.fab_fullscreen).performClick();
        assertEquals(FullScreenPDFFromMemoryActivity.class.getName(), nextStartedClass(detail));
        assertEquals("PREFIX_PDF_REMITODETALLEANDEDIT_1", lastStarted.getStringExtra("PREFIX_PDF_KEY"));

        detail.findViewById(R.id.txtOrderId).performClick();
        waitFor(() -> ADPedidoDetalleActivity.class.getName().equals(nextStartedClass(detail)));
        assertEquals(100006L, ((Pedido) lastStarted.getParcelableExtra("KEY_PEDIDO_ID")).getId());
    }

    /** A seller may edit the remitos of her own orders only. */
    @Test
    public void sellerEditsOnlyHerOwnOrdersRemitos() {
        ADRemitoDetalleActivity others = openRemito(this, "vendedor1", "vendedor123", 2);
        assertFalse(shown(others.findViewById(R.id.imgEdit)));
        ADRemitoDetalleActivity own = openRemito(this, "vendedor1", "vendedor123", 1);
        assertTrue(shown(own.findViewById(R.id.imgEdit)));
    }
}
