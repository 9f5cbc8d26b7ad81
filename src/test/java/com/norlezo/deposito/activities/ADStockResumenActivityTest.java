/*
 * Tests of the stock summary screen: a category spinner, tabs for different stock figures, and a
 * grid of product codes with their figures. openSummary logs in as the given user and returns only
 * once the Reserved and Real tabs have their figures. cell forces the grid through layout so its
 * rows exist, then scans them for a code. The second test edits a seeded user's permissions before
 * that user logs in.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADClientesActivityTest.follow;
import static com.norlezo.deposito.activities.ADClientesActivityTest.home;
import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ADStockResumenActivityTest extends AppTest {

    /**
     * The user and password are parameters so one test can log in as a restricted user.
     */
    private ADStockResumenActivity openSummary(String user, String password) {
        login(user, password);
        ADMainActivity home = home();
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_stock_resume));
        ADStockResumenActivity screen = follow(home, ADStockResumenActivity.class);
        // The Reserved and Real tabs lose their loading spinner once their figures arrive.
        TabLayout tabs = screen.findViewById(R.id.tabhost);
        // Tabs 1 and 2 are Reserved and Real; a TextView custom view on both means neither is
        // still loading.
        waitFor(() -> tabs.getTabAt(1).getCustomView() instanceof TextView && tabs.getTabAt(2).getCustomView() instanceof TextView);
        return screen;
    }

    /** The stock figure shown in the grid for the product code. */
    private static String cell(ADStockResumenActivity screen, String code) {
        RecyclerView grid = screen.findViewById(R.id.recyclerStockCuadro);
        // A RecyclerView creates view holders only after measure and layout; a 0 spec is
        // UNSPECIFIED. The 1000 x 2000 px box must fit every row, or
        // findViewHolderForAdapterPosition returns null for rows outside it.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            android.view.View row = grid.findViewHolderForAdapterPosition(i).itemView;
            if (code.equals(((TextView) row.findViewById(R.id.txtItem)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.txtItemStock)).getText().toString();
            }
        }
        // Returning null for a code that is not shown lets waitFor treat it as "not loaded yet".
        return null;
    }

    /** The drawer's stock summary shows a category's available stock; once loaded, the Real tab shows real stock and the category picker another category. */
    @Test
    public void showsSummaryByCategoryAndTab() {
        ADStockResumenActivity screen = openSummary("admin", "admin123");
        Spinner categories = screen.findViewById(R.id.spnCategories);
        // The admin sees three categories, with Telas selected first.
        assertEquals(3, categories.getCount());
        assertEquals("Telas", categories.getSelectedItem());
        waitFor(() -> cell(screen, "TEL-001") != null);

        TabLayout tabs = screen.findViewById(R.id.tabhost);
        tabs.getTabAt(2).select();
        // The Real figure is asserted right after the tab switch with no wait, since openSummary
        // already waited for that tab's data.
        assertEquals("250", cell(screen, "TEL-001"));

        categories.setSelection(1);
        // Another category loads its own grid; the Real tab stays selected, so HER-001 shows its
        // real stock of 120.
        waitFor(() -> "120".equals(cell(screen, "HER-001")));
    }

    /** A user limited to hardware sees only the hardware categories. */
    @Test
    public void hardwareOnlyUserSeesHardwareCategories() {
        for (JsonObject u : server.backend().collection("usuarios")) {
            // The backend's user record is changed in place, so the next login as "deposito"
            // returns solo_herrajes set to "1".
            if (u.get("usuario").getAsString().equals("deposito")) u.getAsJsonObject("_permisos").addProperty("solo_herrajes", "1");
        }
        ADStockResumenActivity screen = openSummary("deposito", "deposito123");
        Spinner categories = screen.findViewById(R.id.spnCategories);
        // Just one category is left for that user: Herrajes.
        assertEquals(1, categories.getCount());
        assertEquals("Herrajes", categories.getSelectedItem());
    }
}
