/*
 * Tests for the cheque filter screen, opened from the cheque list's filter icon. In the first test
 * the filter's result intent is handed back to the list, and the list's row count is checked
 * against the stub server's cheques, first while filtered and then after the filter bar is closed.
 * The second test enters an inverted amount range and checks that the screen stays open and shows
 * a warning toast.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;

import org.junit.Test;

public class ADFilterChequeActivityTest extends AppTest {

    /**
     * Set by openFilter, so each test must call openFilter before using it to receive the filter's
     * result or to read the recycler.
     */
    private ADChequeActivity list;

    private ADFilterChequeActivity openFilter() {
        list = ADChequeActivityTest.openFromDrawer(this, 0);
        // The list opened from the drawer must already be stored in the field, because the lambda
        // clicks the filter icon on that instance.
        return ADChequeActivityTest.follow(list, () -> list.findViewById(R.id.imgFilter).performClick(), ADFilterChequeActivity.class);
    }

    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Each item itself is compared with equals, so this only matches adapters whose items
            // equal the given String. With no match the selection is left as it was, and with
            // duplicates the last match wins.
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
    }

    /** A state and a bank chosen on the filter narrow the cheque list to the server's matching cheques. */
    @Test
    public void filterNarrowsTheChequeList() {
        ADFilterChequeActivity f = openFilter();
        select(f.findViewById(R.id.spnEstado), "Rechazado");
        select(f.findViewById(R.id.spnBank), "Banco Galicia");
        f.findViewById(R.id.btnAplicar).performClick();
        // A finishing screen is how Apply shows it accepted the choices and set a result.
        assertTrue(f.isFinishing());
        // lastStarted is the intent the list used to open the filter, so the list handles the
        // result as its own request.
        shadowOf(list).receiveResult(lastStarted, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        RecyclerView recycler = list.findViewById(R.id.recyclerCheques);
        // Only one seeded cheque is both "Rechazado" and from "Banco Galicia".
        waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        assertTrue(shown(list.findViewById(R.id.relative_info)));
        // Closing the filter brings every cheque back.
        list.findViewById(R.id.imgClose).performClick();
        // Compared with the live size of the server collection, so the check holds whatever the
        // seed holds.
        waitFor(() -> recycler.getAdapter().getItemCount() == server.backend().collection("cheques").size());
    }

    /** A "from" amount above the "to" amount is refused with a warning and no filter comes back. */
    @Test
    public void inconsistentAmountsAreRefused() {
        ADFilterChequeActivity f = openFilter();
        ((EditText) f.findViewById(R.id.edtMontoDesde)).setText("500000");
        ((EditText) f.findViewById(R.id.edtMontoHasta)).setText("100");
        f.findViewById(R.id.btnAplicar).performClick();
        // The screen stays open, so no result reaches the list.
        assertFalse(f.isFinishing());
        assertEquals(f.getString(R.string.inconsistent_amount), ADChequeActivityTest.toast());
    }
}
