/*
 * Tests of one product's stock movements screen, reached both from a product detail and from a
 * stock list row. openMovements and list are static so the movement detail tests can reuse them.
 * The seeded data give TEL-001 a real stock of 250 and two movements, and give HER-002 none.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADClientesActivityTest.follow;
import static com.norlezo.deposito.activities.ADClientesActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.StockMovimiento;

import org.junit.Test;

public class ADStockMovimientoActivityTest extends AppTest {

    /** The way in from a product: its code looks the product up in the stock and opens its movements. */
    static ADStockMovimientoActivity openMovements(AppTest test) {
        ADProductoDetalleActivity product = ADProductoActivityTest.openProduct(test, "TEL-001");
        // Clicking the product code text is what starts the movements screen; follow fails if
        // nothing was started.
        product.findViewById(R.id.txtCodigoProducto).performClick();
        return follow(product, ADStockMovimientoActivity.class);
    }

    static RecyclerView list(ADStockMovimientoActivity screen) {
        return screen.findViewById(R.id.recyclerStockMovimientos);
    }

    /** A product's movements page shows its real/available stock and its latest movements; a row opens one movement. */
    @Test
    public void showsProductMovements() {
        ADStockMovimientoActivity screen = openMovements(this);
        assertEquals("TEL-001", ((TextView) screen.findViewById(R.id.txtCodigoUnico)).getText().toString());
        // startsWith leaves room for text after the number.
        assertTrue(((TextView) screen.findViewById(R.id.txtCantidadReal)).getText().toString().startsWith("250"));
        // An attached adapter is the test's sign that the movements request has come back; the
        // count below would be null without this wait.
        waitFor(() -> list(screen).getAdapter() != null);
        assertEquals(2, list(screen).getAdapter().getItemCount());
        assertEquals("Mostrando los ultimos 2 movimientos de stock", ((TextView) screen.findViewById(R.id.txtTotalInfo)).getText().toString());

        // Row 0 is a delivery for an order in the Telas category, and it travels as a
        // StockMovimiento parcel under KEY_STOCK_MOVIMIENTO.
        tapRow(list(screen), 0, R.id.cardMovimiento);
        assertEquals(ADStockMovimientoDetalleActivity.class.getName(), nextStartedClass(screen));
        StockMovimiento movimiento = lastStarted.getParcelableExtra("KEY_STOCK_MOVIMIENTO");
        assertEquals("Entrega", movimiento.getTipo_movimiento());
        assertEquals("Telas", movimiento.getPedidoCategoria());
    }

    /** From the stock list, a product without movements shows the empty state. */
    @Test
    public void productWithoutMovementsShowsEmpty() {
        ADStockActivity stock = ADStockActivityTest.openStock(this);
        // In the unfiltered list, row 1 is HER-002, as the code check below confirms.
        tapRow(stock.findViewById(R.id.recyclerStock), 1, R.id.rippleStock);
        ADStockMovimientoActivity screen = follow(stock, ADStockMovimientoActivity.class);
        assertEquals("HER-002", ((TextView) screen.findViewById(R.id.txtCodigoUnico)).getText().toString());
        // The adapter is still attached when there are no movements, so the empty-state view is
        // checked only after it appears.
        waitFor(() -> list(screen).getAdapter() != null);
        assertTrue(shown(screen.findViewById(R.id.relativeNoStock)));
    }
}
