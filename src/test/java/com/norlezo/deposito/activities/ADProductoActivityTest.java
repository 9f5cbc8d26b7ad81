/*
 * Robolectric tests of the price list screen, reached as a logged-in admin through the home
 * screen's drawer handler. The test types into the search field and taps rows, then checks the row
 * count, the "Mostrando x de y" line and the intent that opens a product. The two static helpers
 * are shared with the product detail tests, which use them to reach one product's screen from its
 * search text.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADClientesActivityTest.follow;
import static com.norlezo.deposito.activities.ADClientesActivityTest.home;
import static com.norlezo.deposito.activities.ADClientesActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Producto;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ADProductoActivityTest extends AppTest {

    /** The drawer's prices entry, as a logged-in admin. */
    static ADProductoActivity openPrices(AppTest test) {
        test.loginAdmin();
        ADMainActivity home = home();
        // Calls the navigation handler directly with a fake menu item instead of opening the
        // drawer; follow then starts whatever activity the home screen launched.
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_prices));
        return follow(home, ADProductoActivity.class);
    }

    /** Opens a product's detail from the price list row found by the search text. */
    static ADProductoDetalleActivity openProduct(AppTest test, String search) {
        ADProductoActivity prices = openPrices(test);
        ((EditText) prices.findViewById(R.id.edtSearch)).setText(search);
        // Only row 0 is tapped, so the search text must narrow the list until the wanted product
        // comes first.
        tapRow(prices.findViewById(R.id.recyclerPrices), 0, R.id.rippleStock);
        return follow(prices, ADProductoDetalleActivity.class);
    }

    private static String total(ADProductoActivity screen) {
        return ((TextView) screen.findViewById(R.id.txtTotalInfo)).getText().toString();
    }

    /** The drawer's prices entry lists the general price list; the search narrows it and a row opens the product. */
    @Test
    public void browsesPriceListAndOpensProduct() {
        ADProductoActivity screen = openPrices(this);
        RecyclerView list = screen.findViewById(R.id.recyclerPrices);
        // The stub data yields six products in the general price list, and the total line counts
        // shown against all of them.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Mostrando 6 de 6", total(screen));

        ((EditText) screen.findViewById(R.id.edtSearch)).setText("her-");
        // Lower-case "her-" still matches two products, and HER-002 is one of them, so the filter
        // ignores case.
        assertEquals("Mostrando 2 de 6", total(screen));
        tapRow(list, 1, R.id.rippleStock);
        assertEquals(ADProductoDetalleActivity.class.getName(), nextStartedClass(screen));
        // HER-002 sits at position 1 of the filtered list, so the tap opens it and passes it under
        // KEY_PRICE.
        assertEquals("HER-002", ((Producto) lastStarted.getParcelableExtra("KEY_PRICE")).getCodigo_unico());

        ((EditText) screen.findViewById(R.id.edtSearch)).setText("zzz");
        // A search with no match shows the empty-state view instead of rows.
        assertTrue(shown(screen.findViewById(R.id.relativeEmpty)));
    }
}
