/*
 * Robolectric tests for delivering an order from its detail. The truck icon first shows an
 * account-status PopupWindow, and its confirm button opens the PopupConfirmOrder dialog. There
 * each stock line has a quantity field, along with depot notes and a difference checkbox. Helpers
 * open the account popup, fetch the confirm dialog once its stock adapter is set and laid out, and
 * reach the quantity field of one row. The tests check the server order and stock after a
 * delivery, that the notes screen is launched for the order, and that the confirm button hides
 * when a quantity exceeds the stock. They also check that a return skips the account step.
 */
package com.norlezo.deposito.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADPedidoDetalleActivity;
import com.norlezo.deposito.activities.OrderTestBase;
import com.norlezo.deposito.activities.PedidoNotasActivity;
import com.norlezo.deposito.model.entity.Pedido;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PopupConfirmOrderTest extends OrderTestBase {

    /** The truck icon of an undelivered order's detail: the account-status popup it shows. */
    private View accountPopup(ADPedidoDetalleActivity detail) {
        detail.findViewById(R.id.imgTruckIndicatorBig).performClick();
        // The account popup is a PopupWindow held in the detail's mPopupWindow field, not a
        // Dialog, so it is looked up there.
        waitFor(() -> detail.mPopupWindow != null && detail.mPopupWindow.isShowing());
        return detail.mPopupWindow.getContentView();
    }

    /** The confirm popup with its stock lines loaded and laid out. */
    private PopupConfirmOrder confirmPopup() {
        PopupConfirmOrder popup = (PopupConfirmOrder) ShadowDialog.getLatestDialog();
        RecyclerView stock = popup.findViewById(R.id.recyclerStock);
        waitFor(() -> stock.getAdapter() != null);
        // Laying out the list creates its view holders, and quantity cannot reach a row's field
        // without them.
        stock.measure(0, 0);
        stock.layout(0, 0, 1000, 2000);
        return popup;
    }

    /**
     * Returns the "to deliver" field of the given adapter position. The row must be laid out
     * first, as confirmPopup does.
     */
    private static EditText quantity(PopupConfirmOrder popup, int row) {
        RecyclerView stock = popup.findViewById(R.id.recyclerStock);
        return stock.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.edtAEntregar);
    }

    /** Account status, then the confirm popup; delivering with depot notes and the difference flag, then the order's notes open. */
    @Test
    public void deliversOrder() {
        ADPedidoDetalleActivity detail = openDetail(100004);
        View account = accountPopup(detail);
        // Order 100004's client is authorized, so the account popup reads "Entrega autorizada".
        assertEquals("Entrega autorizada", ((TextView) account.findViewById(R.id.txtEstadoEntrega)).getText().toString());
        account.findViewById(R.id.btnConfirm).performClick();
        // Confirming on the account popup closes it before the confirm dialog takes over.
        assertFalse(detail.mPopupWindow.isShowing());

        PopupConfirmOrder popup = confirmPopup();
        assertEquals(2, ((RecyclerView) popup.findViewById(R.id.recyclerStock)).getAdapter().getItemCount());
        // Sets the second line's quantity to 4. After the delivery the test expects the server's
        // HER-002 stock to read 4.0.
        quantity(popup, 1).setText("4");
        ((EditText) popup.findViewById(R.id.edtNotes)).setText("Falta una caja");
        ((CheckBox) popup.findViewById(R.id.chkDifferences)).setChecked(true);
        popup.findViewById(R.id.btnConfirm).performClick();

        waitFor(() -> !popup.isShowing());
        JsonObject order = order(100004);
        assertEquals(1, order.get("entregado").getAsInt());
        assertEquals("Falta una caja", order.get("deposito_notas").getAsString());
        // The checked difference box is stored as the string "1", not as a number.
        assertEquals("1", order.get("entrega_diferencia").getAsString());
        assertEquals(1, detail.mPedido.getEntregado());
        JsonObject her002 = null;
        for (JsonObject s : server.backend().collection("stock")) {
            if (s.get("codigo_unico").getAsString().equals("HER-002")) her002 = s;
        }
        assertEquals(4.0, her002.get("stock").getAsDouble(), 0.001);

        // After a successful delivery the detail launches the notes screen, passing the order as
        // the "ORDER" parcelable.
        Intent notes = started(detail);
        assertEquals(PedidoNotasActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals(100004, ((Pedido) notes.getParcelableExtra("ORDER")).getId());
    }

    /** Ticking the difference flag with no notes still saves the flag before the delivery. */
    @Test
    public void differenceFlagWithoutNotesIsSaved() {
        ADPedidoDetalleActivity detail = openDetail(100004);
        accountPopup(detail).findViewById(R.id.btnConfirm).performClick();
        PopupConfirmOrder popup = confirmPopup();
        ((CheckBox) popup.findViewById(R.id.chkDifferences)).setChecked(true);
        // No depot notes are typed, yet the difference flag must still reach the order before the
        // delivery completes.
        popup.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> !popup.isShowing());
        assertEquals("1", detail.mPedido.getEntrega_diferencia());   // as the notes save accepted it
    }

    /** An unauthorized client is flagged; a quantity above the stock blocks the confirmation. */
    @Test
    public void blocksWhatCannotBeDelivered() {
        // Order 100008's client is not authorized, so the status text starts with "Entrega no
        // autorizada". The test still goes on to the confirm dialog.
        ADPedidoDetalleActivity detail = openDetail(100008);
        View account = accountPopup(detail);
        assertTrue(((TextView) account.findViewById(R.id.txtEstadoEntrega)).getText().toString().startsWith("Entrega no autorizada"));
        account.findViewById(R.id.btnConfirm).performClick();

        PopupConfirmOrder popup = confirmPopup();
        // A quantity of 999 exceeds the line's stock, so the confirm button is set to GONE and the
        // order stays undelivered on the server.
        quantity(popup, 0).setText("999");
        assertEquals(View.GONE, popup.findViewById(R.id.btnConfirm).getVisibility());
        assertEquals(0, order(100008).get("entregado").getAsInt());
    }

    /** A decimal quantity over the stock hides the confirm button; one within a fractional stock shows it again. */
    @Test
    public void decimalQuantityAgainstFractionalStock() {
        // Gives TEL-001 a fractional stock of 10.5, so decimal quantities are compared against it.
        for (JsonObject s : server.backend().collection("stock")) {
            if (s.get("codigo_unico").getAsString().equals("TEL-001")) s.addProperty("stock", 10.5);
        }
        ADPedidoDetalleActivity detail = openDetail(100008);
        accountPopup(detail).findViewById(R.id.btnConfirm).performClick();
        PopupConfirmOrder popup = confirmPopup();
        View confirm = popup.findViewById(R.id.btnConfirm);
        // 999.5 exceeds 10.5 and hides the button. 10.5 equals the stock and shows it again, so a
        // quantity equal to the stock is accepted.
        quantity(popup, 0).setText("999.5");
        assertEquals(View.GONE, confirm.getVisibility());
        quantity(popup, 0).setText("10.5");
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertTrue(confirm.isEnabled());
    }

    /** A return (not mixed) skips the account status and goes straight to the confirm popup. */
    @Test
    public void returnSkipsAccountStatus() {
        // Setting "tipo_venta" to "Devolucion" on the server makes the order a return, which
        // changes the truck icon's flow.
        order(100004).addProperty("tipo_venta", "Devolucion");
        ADPedidoDetalleActivity detail = openDetail(100004);
        detail.findViewById(R.id.imgTruckIndicatorBig).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopupConfirmOrder);
        // For a return the account popup is never created or never shown, so either a null field
        // or a hidden window passes.
        assertTrue(detail.mPopupWindow == null || !detail.mPopupWindow.isShowing());
        PopupConfirmOrder popup = confirmPopup();
        // In return mode the confirm dialog hides its product title.
        assertEquals(View.GONE, popup.findViewById(R.id.txtProductoTitle).getVisibility());
    }
}
