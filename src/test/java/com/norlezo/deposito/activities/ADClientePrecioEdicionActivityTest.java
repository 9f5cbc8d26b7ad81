/*
 * Robolectric tests for the screen that edits one client price, opened by tapping the second row
 * of the client prices list. openPrices from ADClientePreciosActivityTest sets whether special
 * prices are suspended in the server config before the detail opens. The tests check the product,
 * list price, currency, price type and final prices, that back returns RESULT_CANCELED, and that
 * the add button hides when prices are suspended.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADClientesActivityTest.follow;
import static com.norlezo.deposito.activities.ADClientesActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;

import org.junit.Test;

public class ADClientePrecioEdicionActivityTest extends AppTest {

    /**
     * 0 for special prices enabled and 1 for suspended; the value goes into the server setting.
     */
    private ADClientePrecioEdicionActivity openPrice(int suspended) {
        ADClientePreciosActivity prices = ADClientePreciosActivityTest.openPrices(this, suspended);
        // Row index 1 is the product HER-001.
        tapRow(prices.findViewById(R.id.recyclerClientes), 1, R.id.cardClientPrice);
        return follow(prices, ADClientePrecioEdicionActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** One client price beside the list price, with the client's final price with tax (5.20 x 1.21); back cancels. */
    @Test
    public void comparesClientPriceWithListPrice() {
        ADClientePrecioEdicionActivity screen = openPrice(0);
        assertEquals("Cortinados Sur", text(screen, R.id.txtCliente));
        assertEquals("HER-001", text(screen, R.id.txtCodigoUnico));
        // The list price is shown with a comma and a "+ IVA" label, while the final price at 6,00
        // shows no label.
        assertEquals("6,00 + IVA", text(screen, R.id.txtPrecio));
        assertEquals("USD", text(screen, R.id.txtMonedaPrecio));
        assertEquals("C1", text(screen, R.id.txtTipoPrecio));
        assertEquals("5,20", text(screen, R.id.txtPrecioCliente));
        assertEquals("6,00", text(screen, R.id.txtPrecioFinal));
        assertEquals("6,29", text(screen, R.id.txtPrecioFinalCliente));
        assertTrue(shown(screen.findViewById(R.id.btnAdd)));

        screen.onBackPressed();
        // Back alone ends the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /** With special prices suspended the add button is hidden and the notice shown. */
    @Test
    public void suspendedPricesHideAddButton() {
        ADClientePrecioEdicionActivity screen = openPrice(1);
        // With the setting at 1 the add button is hidden and the suspension notice appears
        // instead.
        assertFalse(shown(screen.findViewById(R.id.btnAdd)));
        assertTrue(shown(screen.findViewById(R.id.txtSpecialPricesSuspended)));
    }
}
