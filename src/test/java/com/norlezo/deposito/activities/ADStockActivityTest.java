/*
 * Robolectric tests of the stock list screen, which an admin reaches from the home drawer.
 * openStock logs in, picks the drawer's stock item and follows the activity it started. adapter
 * and total read the list's adapter and its count label, and other stock test classes reuse all
 * three static helpers. Searches and filters refresh the list later, so each change is followed by
 * a waitFor on the adapter count before anything is asserted.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADClientesActivityTest.follow;
import static com.norlezo.deposito.activities.ADClientesActivityTest.home;
import static com.norlezo.deposito.activities.ADClientesActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.StockAdapter;
import com.norlezo.deposito.model.entity.Stock;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ADStockActivityTest extends AppTest {

    /**
     * Static and given the test instance so other test classes can reach the stock screen the same
     * way; the login must come before home is read.
     */
    static ADStockActivity openStock(AppTest test) {
        test.loginAdmin();
        ADMainActivity home = home();
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_stock));
        return follow(home, ADStockActivity.class);
    }

    /**
     * The adapter is looked up on every call, so the waitFor lambdas always see the list's current
     * contents.
     */
    static StockAdapter adapter(ADStockActivity screen) {
        return (StockAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerStock)).getAdapter();
    }

    /**
     * The label reads "Mostrando N de M": N rows shown out of M products loaded.
     */
    static String total(ADStockActivity screen) {
        return ((TextView) screen.findViewById(R.id.txtTotalInfo)).getText().toString();
    }

    /** The drawer's stock entry lists every product; the code search, the "with stock" box, the order and the category chips narrow or sort it, and a row opens its movements. */
    @Test
    public void browsesAndFiltersStock() {
        ADStockActivity screen = openStock(this);
        // The seeded backend holds six products; waiting for all of them makes the later filters
        // act on a fully loaded list.
        waitFor(() -> adapter(screen).getItemCount() == 6);
        assertEquals("Mostrando 6 de 6", total(screen));

        ((EditText) screen.findViewById(R.id.edtSearch)).setText("her");
        // The lowercase "her" matches the two HER- products, so code search ignores case.
        waitFor(() -> adapter(screen).getItemCount() == 2);
        assertEquals("Mostrando 2 de 6", total(screen));
        ((EditText) screen.findViewById(R.id.edtSearch)).setText("");
        ((CheckBox) screen.findViewById(R.id.chkOnlyStock)).setChecked(true);
        // This waits only until some rows drop out, then checks that each remaining row's
        // available stock, parsed from its string, is above zero.
        waitFor(() -> adapter(screen).getItemCount() < 6);
        for (int i = 0; i < adapter(screen).getItemCount(); i++) {
            assertTrue(Double.parseDouble(adapter(screen).getItem(i).getStock_disponible()) > 0);
        }
        ((CheckBox) screen.findViewById(R.id.chkOnlyStock)).setChecked(false);
        // Unchecking brings back all six rows, so the box adds nothing lasting to the list.
        waitFor(() -> adapter(screen).getItemCount() == 6);

        ((Spinner) screen.findViewById(R.id.spnOrderBy)).setSelection(1);
        // Real stock sorts from the largest down.
        waitFor(() -> adapter(screen).getItem(0).getCodigo_unico().equals("VER-001"));
        // With that order, index 5, the last of the six, holds the smallest real stock.
        assertEquals("TEL-003", adapter(screen).getItem(5).getCodigo_unico());

        // Chip 1 narrows to the two Herrajes products; the count is asserted right after the tap,
        // with no wait.
        tapRow(screen.findViewById(R.id.recyclerCategories), 1, R.id.txtName);
        assertEquals(2, adapter(screen).getItemCount());
        assertEquals("Herrajes", adapter(screen).getItem(0).getCategoria());

        // After the chip filter, row 0 is a HER- product, and tapping it passes that Stock under
        // KEY_STOCK to the movements screen.
        tapRow(screen.findViewById(R.id.recyclerStock), 0, R.id.rippleStock);
        assertEquals(ADStockMovimientoActivity.class.getName(), nextStartedClass(screen));
        assertTrue(((Stock) lastStarted.getParcelableExtra("KEY_STOCK")).getCodigo_unico().startsWith("HER-"));
    }

    /** A full product code with its hyphen finds that product only. */
    @Test
    public void searchesAFullCodeWithItsHyphen() {
        ADStockActivity screen = openStock(this);
        waitFor(() -> adapter(screen).getItemCount() == 6);
        ((EditText) screen.findViewById(R.id.edtSearch)).setText("TEL-001");
        // The wait ends once anything is filtered out; the label then confirms exactly one of six
        // matched.
        waitFor(() -> adapter(screen).getItemCount() < 6);
        assertEquals("Mostrando 1 de 6", total(screen));
        assertEquals("TEL-001", adapter(screen).getItem(0).getCodigo_unico());
    }
}
