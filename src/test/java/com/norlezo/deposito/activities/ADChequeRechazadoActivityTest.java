/*
 * Robolectric tests for the rejected-cheque list screen, which is reached from the home screen's
 * navigation drawer after logging in through helpers in ADChequeActivityTest. Each test opens the
 * screen, changes one filter at a time (the seller spinner, the client autocomplete, the series
 * field) and then waits until the list shows the expected number of rows or the empty view. A
 * system property set before each test and cleared after it makes spinner selections behave as
 * they do on a device.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.view.CustomEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ADChequeRechazadoActivityTest extends AppTest {

    /**
     * Filled by the private open and read by waitRows, so waitRows only works after that open has
     * run.
     */
    private RecyclerView recycler;
    private TextView empty;

    /** Spinners tell of a selection once, when it changes, as on a device (every selection sends a request). */
    @Before
    public void realSpinners() {
        // Set in @Before so the whole test, including the activity it builds, runs with this mode.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinners() {
        // Cleared so that later tests in the same JVM go back to Robolectric's default spinner
        // handling.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Static so that ADChequeRechazadoDetalleActivityTest can reach the list the same way; returns
     * the activity started by the drawer item.
     */
    static ADChequeRechazadoActivity open(AppTest t, String user, String password) {
        ADMainActivity main = ADChequeActivityTest.home(t, user, password);
        return ADChequeActivityTest.follow(main,
                () -> main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_rejected_check)), ADChequeRechazadoActivity.class);
    }

    /**
     * Also keeps the list and empty views in fields so that waitRows can check them.
     */
    private ADChequeRechazadoActivity open(String user, String password) {
        ADChequeRechazadoActivity a = open(this, user, password);
        recycler = a.findViewById(R.id.recyclerChequeRechazado);
        empty = a.findViewById(R.id.txtEmpty);
        return a;
    }

    /** Picks a suggestion of an autocomplete field as a tap on its drop-down does. */
    static void pick(CustomEditText field, String suggestion) {
        // A throwaway ListView backed by the field's adapter serves as the parent argument of
        // onItemClick; no drop-down is ever shown.
        ListView drop = new ListView(field.getContext());
        drop.setAdapter(field.getAdapter());
        // Every position whose item equals the suggestion fires the listener, passing the position
        // as the id as well; a suggestion that is not in the adapter fires nothing.
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (suggestion.equals(field.getAdapter().getItem(i))) field.getOnItemClickListener().onItemClick(drop, null, i, i);
        }
    }

    private void waitRows(int count) {
        // For zero the check is that the empty view's container is shown and the list is hidden;
        // otherwise the list must be shown with exactly count items, so waitRows(1) waits for a
        // single row.
        waitFor(() -> count == 0 ? shown((android.view.View) empty.getParent()) && !shown(recycler)
                : shown(recycler) && recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == count);
    }

    /** Rejected cheques by seller, client and series; a row opens the rejected cheque's detail. */
    @Test
    public void listsRejectedChequesBySellerClientAndSeries() {
        ADChequeRechazadoActivity a = open("admin", "admin123");
        waitRows(1);
        Spinner sellers = a.findViewById(R.id.spnVendedores);
        sellers.setSelection(4); // the first seller, Valeria Vendedora: no rejected cheque of hers
        waitRows(0);
        // The empty text is the string resource with the selected seller's name appended.
        assertEquals(a.getString(R.string.no_rejected_checks_by_seller) + "Valeria Vendedora", empty.getText().toString());
        sellers.setSelection(0);
        waitRows(1);

        pick(a.findViewById(R.id.edtSearch), "Cortinados del Sur SRL - Cortinados Sur");
        waitRows(0);
        pick(a.findViewById(R.id.edtSearch), "Perez Juan Carlos - Perez Cortinas");
        waitRows(1);

        CustomEditText serie = a.findViewById(R.id.edtSearchSerie);
        // The series filter is applied on the IME done action, not on each keystroke.
        serie.setText("1234");
        serie.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitRows(0);
        serie.setText("4567");
        serie.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitRows(1);

        // Measuring and laying out the list creates its view holders; without this step
        // findViewHolderForAdapterPosition(0) returns null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        ((ViewGroup) recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rippleCheck)).getChildAt(0).performClick();
        assertEquals(ADChequeRechazadoDetalleActivity.class.getName(), nextStartedClass(a));
        assertTrue(lastStarted.hasExtra("KEY_CHEQUE"));
    }

    /** A seller sees his own rejected cheques first: the spinner starts on his name. */
    @Test
    public void sellerStartsOnHisOwnCheques() {
        // The seller has no rejected cheques, so the list starts empty while the spinner is
        // already on her name.
        ADChequeRechazadoActivity a = open("vendedor1", "vendedor123");
        waitRows(0);
        assertEquals("Valeria Vendedora", ((Spinner) a.findViewById(R.id.spnVendedores)).getSelectedItem());
    }
}
