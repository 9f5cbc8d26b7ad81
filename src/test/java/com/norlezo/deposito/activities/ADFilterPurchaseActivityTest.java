/*
 * Tests the purchase invoice filter screen. The purchases list is opened with two rows, and the
 * filter screen is reached through its filter icon. The filter's result is fed back with
 * receiveResult, and the list's row count is followed while filtered and after closing. The app
 * saves the last filter in preferences. Each opening clears it first and the @After method clears
 * it again, so tests don't leak choices into each other. Other tests cover the refused inverted
 * amount range and restoring or deleting the saved filter.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.loadHomeData;
import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Compra;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ADFilterPurchaseActivityTest extends AppTest {

    private ADPurchaseInvoiceActivity list;
    /**
     * The intent and request code the list used, needed later by receiveResult.
     */
    private ShadowActivity.IntentForResult request;

    /** Opens the purchases list, then the filter screen from its filter icon, with the extras the list gives it. */
    private ADFilterPurchaseActivity openFromList() {
        loginAdmin();
        loadHomeData();
        list = start(ADPurchaseInvoiceActivity.class, new Bundle());
        // The seeded data holds two purchases, which is the unfiltered count.
        waitFor(() -> rows() == 2);
        // Drops any filter saved earlier before the icon is tapped, so the filter screen opens
        // empty.
        list.removeFilterCompras();
        list.findViewById(R.id.imgFilter).performClick();
        // Takes the list's pending start for a result, which must be the filter screen.
        request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ADFilterPurchaseActivity.class.getName(), request.intent.getComponent().getClassName());
        return start(ADFilterPurchaseActivity.class, request.intent.getExtras());
    }

    /** The app keeps the last filter in its preferences, which outlive a test: none is left for the next one. */
    @After
    public void dropSavedFilter() {
        // The null check keeps cleanup from failing when openFromList never reached the list.
        if (list != null) list.removeFilterCompras();
    }

    private int rows() {
        ListView rows = list.findViewById(R.id.listPurchases);
        // Returns -1 while no adapter is set, so a list still loading is not mistaken for an empty
        // one.
        return rows.getAdapter() == null ? -1 : rows.getAdapter().getCount();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Company, supplier, date and minimum amount narrow the list to the matching purchase; closing the bar shows all again. */
    @Test
    public void filtersTheListAndClears() {
        ADFilterPurchaseActivity filter = openFromList();
        ((Spinner) filter.findViewById(R.id.spnEmpresa)).setSelection(1);
        type(filter, R.id.edtProveedor, "3076666");
        type(filter, R.id.edtFechaDesde, "2025-03-01");
        type(filter, R.id.edtMontoDesde, "10000000");
        // Digits typed into the amount field are read as cents. "10000000" becomes 100000.00,
        // shown as "100.000,00" with dot thousands and a comma decimal.
        assertEquals("100.000,00", ((TextView) filter.findViewById(R.id.edtMontoDesde)).getText().toString());
        filter.findViewById(R.id.btnAplicar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        // Handing back the filter's result makes the list refetch with the filter applied.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitFor(() -> rows() == 1);
        // Of the two purchases, only the supplier's is from that company and date and is at least
        // 100.000,00.
        assertEquals("Proveedora Textil SA", ((Compra) ((ListView) list.findViewById(R.id.listPurchases)).getItemAtPosition(0)).getNombre());
        assertTrue(shown(list.findViewById(R.id.relative_info)));

        list.findViewById(R.id.imgClose).performClick();
        waitFor(() -> rows() == 2);
        assertFalse(shown(list.findViewById(R.id.relative_info)));
        // Closing the info bar also blanks the saved supplier filter in preferences.
        assertEquals("", StorageHelper.getInstance().getPreferences("KEY_CUIT_RAZON_SOCIAL_FILTERED"));
    }

    /** A minimum amount above the maximum is refused and the screen stays open. */
    @Test
    public void refusesInvertedAmountRange() {
        ADFilterPurchaseActivity filter = openFromList();
        type(filter, R.id.edtMontoDesde, "20000000");
        // As cents these are 200.000,00 as the minimum and 100.000,00 as the maximum, an inverted
        // range.
        type(filter, R.id.edtMontoHasta, "10000000");
        filter.findViewById(R.id.btnAplicar).performClick();
        assertEquals(filter.getString(R.string.inconsistent_amount), toast());
        // The screen stays open, so nothing is returned to the list.
        assertFalse(filter.isFinishing());
    }

    /** The last filter comes back when the screen is opened again; deleting the filters empties it. */
    @Test
    public void restoresLastFilterAndDeletesIt() {
        ADFilterPurchaseActivity filter = openFromList();
        type(filter, R.id.edtNumeroComprobante, "890");
        ((Spinner) filter.findViewById(R.id.spnTipoComprobante)).setSelection(2);
        filter.findViewById(R.id.btnAplicar).performClick();

        // Started with an empty Bundle instead of the list's extras, so the fields shown come from
        // the saved filter.
        ADFilterPurchaseActivity again = start(ADFilterPurchaseActivity.class, new Bundle());
        assertEquals("890", ((TextView) again.findViewById(R.id.edtNumeroComprobante)).getText().toString());
        // Spinner position 2 holds "FB".
        assertEquals("FB", ((Spinner) again.findViewById(R.id.spnTipoComprobante)).getSelectedItem());
        again.findViewById(R.id.imgDeleteFilters).performClick();
        assertEquals("", ((TextView) again.findViewById(R.id.edtNumeroComprobante)).getText().toString());
        // Deleting the filters also blanks the saved voucher number under the preference key as
        // the app spells it.
        assertEquals("", StorageHelper.getInstance().getPreferences("KEY_NRO_COMRPOBANTE_FILTERED"));
    }
}
