/*
 * Tests of the single stock movement screen, opened by tapping a row of TEL-001's movement list.
 * Row 0 is a delivery tied to a client and an order, and row 1 is an intake with neither. text
 * reads any TextView of a screen by id.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADClientesActivityTest.follow;
import static com.norlezo.deposito.activities.ADClientesActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;

import org.junit.Test;

public class ADStockMovimientoDetalleActivityTest extends AppTest {

    private ADStockMovimientoDetalleActivity openMovement(int row) {
        ADStockMovimientoActivity movements = ADStockMovimientoActivityTest.openMovements(this);
        // The tap needs bound rows, so the wait for the list's adapter must come first.
        waitFor(() -> ADStockMovimientoActivityTest.list(movements).getAdapter() != null);
        tapRow(ADStockMovimientoActivityTest.list(movements), row, R.id.cardMovimiento);
        return follow(movements, ADStockMovimientoDetalleActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A delivery movement shows type, quantity, before/after, date, user, client and order; the order number opens the order. */
    @Test
    public void showsMovementAndOpensItsOrder() {
        ADStockMovimientoDetalleActivity screen = openMovement(0);
        assertEquals("TEL-001", text(screen, R.id.txtCodigo));
        assertEquals("Entrega", text(screen, R.id.txtTipoMovimiento));
        assertEquals("CORTINADOS DEL SUR SRL", text(screen, R.id.txtCliente));
        assertEquals("100006", text(screen, R.id.txtPedido));
        // The screen shows the stored "fecha" of the first stock_movimientos record cut to its
        // first 16 characters, which assumes that record is the one on row 0.
        assertEquals(server.backend().collection("stock_movimientos").get(0).get("fecha").getAsString().substring(0, 16), text(screen, R.id.txtFechaHora));
        assertEquals("DIEGO DEPOSITO", text(screen, R.id.txtUsuario));
        // The amount moved is 40 m and the stock before was 290 m, so 290 - 40 = 250, the real
        // stock the movements screen shows.
        assertEquals("40 m", text(screen, R.id.txtStock));
        assertEquals("290 m", text(screen, R.id.txtStockAnterior));

        // Tapping the order number must start the order detail; follow fails if it does not.
        screen.findViewById(R.id.txtPedido).performClick();
        follow(screen, ADPedidoDetalleActivity.class);
    }

    /** A stock intake without client or order hides those rows. */
    @Test
    public void intakeHidesClientAndOrder() {
        ADStockMovimientoDetalleActivity screen = openMovement(1);
        assertEquals("Ingreso", text(screen, R.id.txtTipoMovimiento));
        // Both client and order rows are hidden, not just left empty.
        assertFalse(shown(screen.findViewById(R.id.linearCliente)));
        assertFalse(shown(screen.findViewById(R.id.linearPedido)));
    }
}
