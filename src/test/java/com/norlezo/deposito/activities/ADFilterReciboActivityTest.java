/*
 * Checks that the receipt filter, opened from the receipts list's options menu, narrows the list.
 * A seller and a minimum amount are applied, and the result is returned to the list, which should
 * show one row and the search alert.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ADFilterReciboActivityTest extends AppTest {

    /** A seller and an amount range chosen on the filter screen narrow the receipts list. */
    @Test
    public void filterNarrowsTheReceipts() {
        ADRecibosActivity list = ADRecibosActivityTest.open(this);
        // The filter here opens from the options menu's action_filter item, not from a view click.
        ADFilterReciboActivity f = ADChequeActivityTest.follow(list,
                () -> list.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter)), ADFilterReciboActivity.class);
        ((Spinner) f.findViewById(R.id.spnVendedores)).setSelection(1); // Valeria Vendedora
        ((EditText) f.findViewById(R.id.edtMontoDesde)).setText("100000"); // 1.000,00
        // The amount is read as cents, so "100000" means 1.000,00.
        f.findViewById(R.id.btnAplicar).performClick();
        assertTrue(f.isFinishing());
        // Feeding back the result with lastStarted makes the list treat it as the answer to its
        // own request.
        shadowOf(list).receiveResult(lastStarted, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        ADRecibosActivityTest.waitRows(list, 1); // her 500.000,00 receipt; the 97,50 one is below the range
        // The search alert stays visible while a filter is active.
        assertTrue(shown(list.findViewById(R.id.relative_search_alert)));
    }
}
