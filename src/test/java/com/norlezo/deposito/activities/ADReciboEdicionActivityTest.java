/*
 * Tests receipt editing along the list, detail and edit chain. open walks that chain and keeps
 * each activity and the intent that started the next one. Started activities are not launched, so
 * each result can then be passed back up one level by hand. The first test saves new values and
 * checks the server, the detail's text and the list row. The second checks that an empty
 * representative is refused and the server is left unchanged.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;

import org.junit.Test;

public class ADReciboEdicionActivityTest extends AppTest {

    private ADRecibosActivity list;
    private ADReciboDetalleActivity detail;
    private Intent toDetail, toEdit;

    /** List, then receipt 1 (the oldest, last row), then its edit icon. */
    private ADReciboEdicionActivity open() {
        list = ADRecibosActivityTest.open(this);
        // Measuring and laying out the recycler binds its rows, so a view holder can be found by
        // position.
        RecyclerView rows = list.findViewById(R.id.recyclerRecibos);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        detail = ADChequeActivityTest.follow(list,
                () -> rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cardReceipt).performClick(),
                ADReciboDetalleActivity.class);
        // Each start replaces lastStarted, so every request is saved before the next click.
        toDetail = lastStarted;
        ADReciboEdicionActivity e = ADChequeActivityTest.follow(detail, () -> detail.findViewById(R.id.imgEdit).performClick(),
                ADReciboEdicionActivity.class);
        toEdit = lastStarted;
        return e;
    }

    private JsonObject receipt1() {
        // findFirst().get() throws if the server has no receipt with id 1.
        return server.backend().collection("recibos").stream().filter(r -> r.get("id").getAsInt() == 1).findFirst().get();
    }

    /** The edit is saved on the server; the detail shows it and hands it back to the list as EDITED_RECEIPT. */
    @Test
    public void editedReceiptIsSavedAndComesBack() {
        ADReciboEdicionActivity e = open();
        ((EditText) e.findViewById(R.id.edtRepresentante)).setText("Laura B. Gomez");
        ((EditText) e.findViewById(R.id.edtEfectivo)).setText("1000.00");
        ((EditText) e.findViewById(R.id.edtMontoTotal)).setText("501000.00");
        e.findViewById(R.id.btnConfirm).performClick();
        waitFor(e::isFinishing);
        assertEquals("Laura B. Gomez", receipt1().get("representante_nombre").getAsString());
        assertEquals("501000.00", receipt1().get("total").getAsString());

        // The edit's result goes to the detail under the request that started the edit.
        shadowOf(detail).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        // The detail shows the representative in upper case.
        assertTrue(((TextView) detail.findViewById(R.id.txtRepresentante)).getText().toString().startsWith("LAURA B. GOMEZ"));
        // Going back must finish the detail with RESULT_OK, so the list gets the edited receipt.
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(list).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        RecyclerView rows = list.findViewById(R.id.recyclerRecibos);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // Receipt 1's row, still position 2, now shows the new total.
        assertTrue(((TextView) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txtMonto)).getText().toString().contains("501"));
    }

    /** A receipt without its representative is not sent. */
    @Test
    public void emptyRepresentativeIsRefused() {
        ADReciboEdicionActivity e = open();
        ((EditText) e.findViewById(R.id.edtRepresentante)).setText("");
        e.findViewById(R.id.btnConfirm).performClick();
        // The form stays open and the server still holds the old name, so nothing was sent.
        assertFalse(e.isFinishing());
        assertEquals(e.getString(R.string.empty_representante), ADChequeActivityTest.toast());
        assertEquals("Laura Gomez", receipt1().get("representante_nombre").getAsString());
    }
}
