/*
 * Robolectric tests of the order line screen, opened the way the order detail's product row opens
 * it. openLine opens the detail with OrderTestBase's openDetail, taps the row's ripple and starts
 * the line screen with the captured intent's extras. It keeps that detail and intent in fields so
 * a test can hand the line's result back to the detail. lines counts the stub backend's stored
 * lines for one order, which is how deletes are checked on the server side.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Producto;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ADProductoEdicionActivityTest extends OrderTestBase {

    /**
     * Set by openLine; deletesLine delivers the line screen's result to this detail.
     */
    private ADPedidoDetalleActivity detail;
    /**
     * The intent the detail started, needed to match the result back to its request.
     */
    private Intent opened;

    /** The order line as the detail's product row opens it (request 113). */
    private ADProductoEdicionActivity openLine(ADMainActivity host, long orderId, int row) {
        detail = openDetail(host, orderId);
        RecyclerView products = detail.findViewById(R.id.recyclerProductos);
        // A RecyclerView creates no view holders until it is measured and laid out; without these
        // two calls findViewHolderForAdapterPosition returns null.
        products.measure(0, 0);
        products.layout(0, 0, 1000, 2000);
        tapRipple(products.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rippleProduct));
        opened = started(detail);
        // Starts the line screen directly with the detail's extras, so it sees exactly what the
        // detail sent.
        return start(ADProductoEdicionActivity.class, opened.getExtras());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int lines(String orderId) {
        int n = 0;
        for (JsonObject l : server.backend().collection("pedido_productos")) {
            // Order ids are stored as strings under _pedido_id, so matching compares text.
            if (l.get("_pedido_id").getAsString().equals(orderId)) n++;
        }
        return n;
    }

    /** A delivered order's line is shown read-only, with the list price of the products home loaded; its code opens the product. */
    @Test
    public void showsLineReadOnly() {
        ADMainActivity host = home();
        // Order 100006 is delivered, so its first line opens in read-only mode.
        ADProductoEdicionActivity line = openLine(host, 100006, 0);
        assertEquals("100006", text(line, R.id.txtPedidoNroDetail));
        assertEquals("TEL-001", text(line, R.id.txtCodigoUnico));
        assertEquals("Tela Blackout Blanca", text(line, R.id.txtDescripcion));
        assertEquals("Telas", text(line, R.id.txtCategoria));
        assertEquals("40", text(line, R.id.txtCantidad));
        // This screen formats the list price with a dot, unlike the comma on the product detail
        // screen.
        assertEquals("12.50", text(line, R.id.txtPrecioLista));
        // Read-only mode hides the delete icon.
        assertEquals(View.GONE, line.findViewById(R.id.imgDelete).getVisibility());
        assertEquals(line.getString(R.string.item_info_product), line.getTitle().toString());

        // The code row opens the product detail with the line's product under KEY_PRICE.
        line.findViewById(R.id.linear_codigo).performClick();
        Intent prices = started(line);
        assertEquals(ADProductoDetalleActivity.class.getName(), prices.getComponent().getClassName());
        assertEquals("TEL-001", ((Producto) prices.getParcelableExtra("KEY_PRICE")).getCodigo_unico());
    }

    /** Deleting an undelivered order's line, after the confirm, removes it and returns the updated order. */
    @Test
    public void deletesLine() {
        // Order 100002 is not delivered and has two lines; row 1 is the one deleted.
        ADProductoEdicionActivity line = openLine(home(), 100002, 1);
        assertEquals(View.VISIBLE, line.findViewById(R.id.imgDelete).getVisibility());
        line.findViewById(R.id.imgDelete).performClick();
        // confirmDialog accepts the delete confirmation.
        confirmDialog();

        waitFor(line::isFinishing);
        // One of the two lines remains on the server.
        assertEquals(1, lines("100002"));
        assertEquals(Activity.RESULT_OK, shadowOf(line).getResultCode());
        Pedido updated = shadowOf(line).getResultIntent().getParcelableExtra("ORDER");
        // The returned order carries the total recomputed without the deleted line, 375.00.
        assertEquals("375.00", updated.getTotal_usd());
        // Feeds the line's result to the detail as its activity result, so the detail replaces its
        // mPedido with the returned order.
        shadowOf(detail).receiveResult(opened, Activity.RESULT_OK, shadowOf(line).getResultIntent());
        assertEquals("375.00", detail.mPedido.getTotal_usd());
    }

    /** A server error on delete offers a retry, which deletes once the server can; declining deletes nothing. */
    @Test
    public void deleteErrorRetriesAndDeclineKeeps() {
        ADProductoEdicionActivity line = openLine(home(), 100002, 1);
        line.findViewById(R.id.imgDelete).performClick();
        // Declining the confirmation sends no request, so both lines stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, lines("100002"));

        // The test takes the fourth stored line to be the one row 1 shows; moving it to another
        // order id makes the server's delete fail.
        JsonObject serverLine = server.backend().collection("pedido_productos").get(3);
        serverLine.addProperty("_pedido_id", "borrado");
        line.findViewById(R.id.imgDelete).performClick();
        confirmDialog();
        waitFor(() -> line.getString(R.string.dialog_helper_retry_title).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // After the failure the screen stays open and shows the retry dialog.
        assertFalse(line.isFinishing());

        // Restores the line's order, so confirming the retry dialog deletes it and the screen
        // finishes.
        serverLine.addProperty("_pedido_id", "100002");
        confirmDialog();
        waitFor(line::isFinishing);
        assertEquals(1, lines("100002"));
    }
}
