package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Recibo;
import com.norlezo.deposito.view.CustomEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ADRecibosActivityTest extends AppTest {

    /** Spinners tell of a selection only when it changes, as on a device (the close icon resets the seller). */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The receipts list as the drawer's nav_receipt opens it, once its first load is shown. */
    static ADRecibosActivity open(AppTest t) {
        ADMainActivity main = ADChequeActivityTest.home(t, "admin", "admin123");
        ADRecibosActivity a = ADChequeActivityTest.follow(main,
                () -> main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_receipt)), ADRecibosActivity.class);
        waitRows(a, t.server.backend().collection("recibos").size());
        return a;
    }

    static RecyclerView waitRows(ADRecibosActivity a, int count) {
        RecyclerView recycler = a.findViewById(R.id.recyclerRecibos);
        waitFor(() -> count == 0 ? shown(a.findViewById(R.id.relativeNoReceipts))
                : shown(recycler) && recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == count);
        return recycler;
    }

    /** Receipts narrowed by client, number and seller; a row opens that receipt's detail. */
    @Test
    public void searchesReceiptsAndOpensOne() {
        ADRecibosActivity a = open(this);
        ADChequeRechazadoActivityTest.pick(a.findViewById(R.id.edtSearch), "Cortinados del Sur SRL - Cortinados Sur");
        waitRows(a, 1);
        assertTrue(shown(a.findViewById(R.id.relative_search_alert)));
        a.findViewById(R.id.imgClose).performClick();
        waitRows(a, 3);

        CustomEditText numero = a.findViewById(R.id.edtNumeroRecibo);
        numero.setText("2");
        numero.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitRows(a, 1);
        a.findViewById(R.id.imgClose).performClick();

        ((Spinner) a.findViewById(R.id.spnVendedor)).setSelection(1); // Valeria Vendedora
        RecyclerView recycler = waitRows(a, 2);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardReceipt).performClick();
        waitFor(() -> ADReciboDetalleActivity.class.getName().equals(nextStartedClass(a)));
        Recibo opened = lastStarted.getParcelableExtra("KEY_RECEIPT");
        assertEquals("vendedor1", opened.getVendedor());
    }

    /** A number search with letters is refused with a warning and leaves the list as it was. */
    @Test
    public void nonNumericNumberIsRefused() {
        ADRecibosActivity a = open(this);
        CustomEditText numero = a.findViewById(R.id.edtNumeroRecibo);
        numero.setText("R-2");
        numero.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(a.getString(R.string.not_client), ADChequeActivityTest.toast());
        assertEquals(3, waitRows(a, 3).getAdapter().getItemCount());
    }
}
