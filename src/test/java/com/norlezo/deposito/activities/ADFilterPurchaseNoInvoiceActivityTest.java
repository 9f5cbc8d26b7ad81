package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.loadHomeData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Gasto;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.YearMonth;

public class ADFilterPurchaseNoInvoiceActivityTest extends AppTest {

    private ADPurchaseNoInvoiceActivity list;
    private ShadowActivity.IntentForResult request;

    /** Opens the expenses list, then the filter screen from its filter icon with the extras the list gives it. */
    private ADFilterPurchaseNoInvoiceActivity openFromList() {
        loginAdmin();
        loadHomeData();
        list = start(ADPurchaseNoInvoiceActivity.class, new Bundle());
        waitFor(() -> rows() == 2);
        list.removeFilterCompras();
        list.findViewById(R.id.imgFilter).performClick();
        request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ADFilterPurchaseNoInvoiceActivity.class.getName(), request.intent.getComponent().getClassName());
        return start(ADFilterPurchaseNoInvoiceActivity.class, request.intent.getExtras());
    }

    /** The app keeps the last filter in its preferences, which outlive a test: none is left for the next one. */
    @After
    public void dropSavedFilter() {
        if (list != null) list.removeFilterCompras();
    }

    private int rows() {
        ListView rows = list.findViewById(R.id.listPurchases);
        return rows.getAdapter() == null ? -1 : rows.getAdapter().getCount();
    }

    private void apply(ADFilterPurchaseNoInvoiceActivity filter) {
        filter.findViewById(R.id.btnAplicar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
    }

    /** A concept (with no expense type chosen) and a date range narrow the list to the matching expense. */
    @Test
    public void filtersByConceptAndDates() {
        ADFilterPurchaseNoInvoiceActivity filter = openFromList();
        ((Spinner) filter.findViewById(R.id.spnGastoCodigo)).setSelection(2);
        YearMonth month = YearMonth.parse(server.backend().collection("gastos").get(0).get("fecha").getAsString().substring(0, 7));
        ((TextView) filter.findViewById(R.id.edtFechaDesde)).setText(month.atDay(1).toString());
        ((TextView) filter.findViewById(R.id.edtFechaHasta)).setText(month.atEndOfMonth().toString());
        apply(filter);
        waitFor(() -> rows() == 1);
        assertEquals("Combustible", ((Gasto) ((ListView) list.findViewById(R.id.listPurchases)).getItemAtPosition(0)).getNombre());
        assertTrue(shown(list.findViewById(R.id.relative_info)));
    }

    /** An expense type and an amount range that no expense meets leave the empty panel; the saved choice comes back next time. */
    @Test
    public void showsEmptyPanelAndRestoresChoice() {
        ADFilterPurchaseNoInvoiceActivity filter = openFromList();
        ((Spinner) filter.findViewById(R.id.spnTipoGasto)).setSelection(1);
        ((TextView) filter.findViewById(R.id.edtMontoDesde)).setText("4000000");
        apply(filter);
        waitFor(() -> rows() == 0);
        assertTrue(shown(list.findViewById(R.id.relativeEmpty)));

        ADFilterPurchaseNoInvoiceActivity again = start(ADFilterPurchaseNoInvoiceActivity.class, new Bundle());
        assertEquals("Comercial", ((Spinner) again.findViewById(R.id.spnTipoGasto)).getSelectedItem());
        assertEquals("40.000,00", ((TextView) again.findViewById(R.id.edtMontoDesde)).getText().toString());
    }
}
