/*
 * Robolectric tests for the assembly popup, the dialog that the barcode icon of an order's detail
 * shows. The openPopup helper clicks that icon, takes the latest dialog and waits until its stock
 * list has an adapter, which happens once the order's stock lines are loaded. The tests check the
 * listed lines and the server's "armado" value after confirming or cancelling. They also check
 * that an order that is already assembled gets an undo confirmation instead of the popup.
 */
package com.norlezo.deposito.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADPedidoDetalleActivity;
import com.norlezo.deposito.activities.OrderTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PopupArmedOrderTest extends OrderTestBase {

    /** Opens the assembly popup from the barcode icon of a confirmed, unassembled order's detail. */
    private PopupArmedOrder openPopup(ADPedidoDetalleActivity detail) {
        detail.findViewById(R.id.imgBarcodeIndicatorBig).performClick();
        PopupArmedOrder popup = (PopupArmedOrder) ShadowDialog.getLatestDialog();
        RecyclerView stock = popup.findViewById(R.id.recyclerStock);
        // The adapter is set only after the stock lines arrive from the server, so waiting for it
        // means the list is ready.
        waitFor(() -> stock.getAdapter() != null);
        return popup;
    }

    /** The popup lists the order's stock lines, and confirming marks the order assembled on the server. */
    @Test
    public void confirmsAssembly() {
        ADPedidoDetalleActivity detail = openDetail(100002);
        PopupArmedOrder popup = openPopup(detail);
        RecyclerView stock = popup.findViewById(R.id.recyclerStock);
        assertEquals(2, stock.getAdapter().getItemCount());
        // Robolectric does not lay out views by itself. Without this measure and layout the
        // RecyclerView creates no view holders, and findViewHolderForAdapterPosition returns null.
        stock.measure(0, 0);
        stock.layout(0, 0, 1000, 2000);
        TextView code = stock.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtCodigo);
        assertFalse(code.getText().toString().isEmpty());

        popup.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> !popup.isShowing());
        // Confirming updates the server order and the detail's in-memory order, so both read 1
        // afterwards.
        assertEquals(1, order(100002).get("armado").getAsInt());
        assertEquals(1, detail.mPedido.getArmado());
    }

    /** Closing the popup leaves the order unassembled; an assembled order offers the undo dialog instead. */
    @Test
    public void cancelAndUndo() throws Exception {
        ADPedidoDetalleActivity detail = openDetail(100002);
        PopupArmedOrder popup = openPopup(detail);
        popup.findViewById(R.id.btnCancel).performClick();
        assertFalse(popup.isShowing());
        // Cancel only dismisses the popup. Waiting for pending calls here keeps the check that
        // "armado" is still 0 from passing merely because a call has not run yet.
        callsDone();
        assertEquals(0, order(100002).get("armado").getAsInt());

        // Order 100004 is already assembled, so its barcode icon asks to undo. Accepting that
        // confirmation resets "armado" to 0 on the server and in the detail.
        ADPedidoDetalleActivity armed = openDetail(100004);
        armed.findViewById(R.id.imgBarcodeIndicatorBig).performClick();
        confirmDialog();
        waitFor(() -> armed.mPedido.getArmado() == 0);
        assertEquals(0, order(100004).get("armado").getAsInt());
        // The last dialog shown is a framework AlertDialog, not a PopupArmedOrder, because the
        // undo path never opens the assembly popup.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
    }
}
