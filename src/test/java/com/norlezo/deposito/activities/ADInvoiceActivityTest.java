/*
 * Tests the documents screen for an order, opened as the order detail's document indicator opens
 * it. It holds invoices, remitos and receipts, each loaded into a list or shown as an empty panel.
 * Tapping a row starts the PDF viewer or a detail screen with the document as an extra, and the
 * add icons start the remito and receipt forms with the order's data. A receipt returned from the
 * form joins its list. For an uncollectable client's order both add icons are gone.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Recibo;
import com.norlezo.deposito.model.entity.Remito;

import org.junit.Test;

public class ADInvoiceActivityTest extends OrderTestBase {

    /** The documents screen as the detail's document indicator opens it, with its three lists loaded. */
    private ADInvoiceActivity open(long id) {
        // openDetail and started come from OrderTestBase. The documents screen is started with the
        // extras of the intent the indicator tap produced.
        ADPedidoDetalleActivity detail = openDetail(id);
        detail.findViewById(R.id.imgDocumentIndicatorBig).performClick();
        ADInvoiceActivity docs = start(ADInvoiceActivity.class, started(detail).getExtras());
        // Each list counts as loaded once it has an adapter or its empty panel is visible, and the
        // test waits until all three are.
        waitFor(() -> loaded(docs, R.id.recyclerInvoices, R.id.relativeEmptyInvoices)
                && loaded(docs, R.id.recyclerRemitos, R.id.relativeEmptyRemitos)
                && loaded(docs, R.id.recyclerRecibos, R.id.relativeEmptyRecibos));
        return docs;
    }

    private static boolean loaded(Activity a, int list, int empty) {
        // An adapter set means rows arrived. A visible empty panel means the fetch came back with
        // nothing.
        return ((RecyclerView) a.findViewById(list)).getAdapter() != null
                || a.findViewById(empty).getVisibility() == View.VISIBLE;
    }

    /** Taps the first row of a list and returns what it started. */
    private static Intent tapFirst(Activity a, int list) {
        RecyclerView recycler = a.findViewById(list);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        // After measure and layout, the first row's holder exists and can take the tap.
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        return started(a);
    }

    /** The order's invoice opens its PDF, its remito and its receipt open their details; the payments indicator opens payments once. */
    @Test
    public void opensDocuments() {
        // Order 100006 has one invoice, one remito and one receipt in the seed.
        ADInvoiceActivity docs = open(100006);
        Intent pdf = tapFirst(docs, R.id.recyclerInvoices);
        assertEquals(FullScreenPDFFromMemoryActivity.class.getName(), pdf.getComponent().getClassName());
        // Only the end of the URL is checked, so the host part may vary.
        assertTrue(pdf.getStringExtra("KEY_PDF_URL").endsWith("facturas/1234.pdf"));
        FullScreenPDFFromMemoryActivity viewer = start(FullScreenPDFFromMemoryActivity.class, pdf.getExtras());
        // The viewer downloads the PDF, and the test waits until the view showing it is visible.
        waitFor(() -> shown(viewer.findViewById(R.id.pdfViewer))); // downloaded from the file host

        Intent remito = tapFirst(docs, R.id.recyclerRemitos);
        assertEquals(ADRemitoDetalleActivity.class.getName(), remito.getComponent().getClassName());
        // The remito is passed whole as a Parcelable, and its order is a String.
        assertEquals("100006", ((Remito) remito.getParcelableExtra("KEY_REMITO")).getPedido());

        Intent recibo = tapFirst(docs, R.id.recyclerRecibos);
        assertEquals(ADReciboDetalleActivity.class.getName(), recibo.getComponent().getClassName());
        // The receipt is passed as a Parcelable, and its PDF path is relative.
        assertEquals("recibos/1.pdf", ((Recibo) recibo.getParcelableExtra("KEY_RECEIPT")).getPdf());

        docs.findViewById(R.id.imgCardIndicatorBig).performClick();
        // One tap on the payments indicator starts the payment screen.
        assertEquals(ADPaymentActivity.class.getName(), started(docs).getComponent().getClassName());
        // Nothing else is pending after that, so the tap started the screen only once.
        assertNull(shadowOf(docs).getNextStartedActivity());
    }

    /** A remito or a receipt is added for the order; a new receipt that comes back heads its list. */
    @Test
    public void addsRemitoAndReceipt() {
        // Order 100002 has no receipts yet, so their empty panel shows.
        ADInvoiceActivity docs = open(100002);
        assertEquals(View.VISIBLE, docs.findViewById(R.id.relativeEmptyRecibos).getVisibility());

        docs.findViewById(R.id.imgAddRemito).performClick();
        Intent remito = started(docs);
        assertEquals(ADRemitoActivity.class.getName(), remito.getComponent().getClassName());
        assertEquals(100002, ((Pedido) remito.getParcelableExtra("ORDER")).getId());
        // Besides the extra, the order id is also saved in preferences under "KEY_TEMP_ORDER_ID".
        assertEquals(100002, StorageHelper.getInstance().getLongPreferences("KEY_TEMP_ORDER_ID"));

        docs.findViewById(R.id.imgAddRecibo).performClick();
        Intent alta = started(docs);
        assertEquals(ADReciboAltaActivity.class.getName(), alta.getComponent().getClassName());
        assertEquals("100002", alta.getStringExtra("KEY_PEDIDO_ID"));
        // The new receipt form also gets the client's CUIT, along with the order id as a String.
        assertEquals("30711111118", alta.getStringExtra("KEY_CUIT"));

        // The result mimics the form's answer: the server's first receipt parsed with Gson into a
        // Recibo under "NEW_RECEIPT".
        Intent result = new Intent().putExtra("NEW_RECEIPT", new com.google.gson.Gson().fromJson(
                server.backend().collection("recibos").get(0), Recibo.class));
        shadowOf(docs).receiveResult(alta, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, docs.findViewById(R.id.recyclerRecibos).getVisibility());
        // The receipts list, empty before, now shows the returned receipt as its single row.
        assertEquals(1, ((RecyclerView) docs.findViewById(R.id.recyclerRecibos)).getAdapter().getItemCount());
    }

    /** An uncollectable client's order lists its documents but offers no additions. */
    @Test
    public void uncollectableOrderAddsNothing() {
        // Order 100008 belongs to a client marked uncollectable, so both add icons are GONE.
        ADInvoiceActivity docs = open(100008);
        assertEquals(View.GONE, docs.findViewById(R.id.imgAddRemito).getVisibility());
        assertEquals(View.GONE, docs.findViewById(R.id.imgAddRecibo).getVisibility());
    }
}
