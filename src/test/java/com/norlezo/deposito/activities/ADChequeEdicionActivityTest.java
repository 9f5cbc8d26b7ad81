/*
 * Robolectric tests of the cheque edit screen, opened through the edit button on the detail of
 * cheque 1. The detail and the intent that started the editor are kept in fields so that the
 * editor's result can be handed back to the detail as on a real return. cheque1 reads the
 * backend's stored cheque 1 to show whether an edit reached the server.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;

import org.junit.Test;

public class ADChequeEdicionActivityTest extends AppTest {

    private ADChequeDetalleActivity detail;
    private Intent request;

    private ADChequeEdicionActivity openFromDetail() {
        detail = ADChequeDetalleActivityTest.openFirst(this);
        ADChequeEdicionActivity e = ADChequeActivityTest.follow(detail, () -> detail.findViewById(R.id.imgEdit).performClick(),
                ADChequeEdicionActivity.class);
        // The starting intent is captured straight after follow, before any later start can
        // replace lastStarted.
        request = lastStarted;
        return e;
    }

    private JsonObject cheque1() {
        // Throws if the backend has no cheque 1.
        return server.backend().collection("cheques").stream().filter(c -> c.get("id").getAsLong() == 1).findFirst().get();
    }

    /** The edited amount is saved on the server and the detail shows the cheque that comes back. */
    @Test
    public void editedChequeIsSavedAndShown() {
        ADChequeEdicionActivity e = openFromDetail();
        ((EditText) e.findViewById(R.id.edtMonto)).setText("612345.50");
        e.findViewById(R.id.btnConfirm).performClick();
        // The editor finishes only after the save has completed, so the test waits for it.
        waitFor(e::isFinishing);
        assertEquals("612345.50", cheque1().get("monto").getAsString());
        // The editor's result is delivered to the detail with the original request, as when the
        // editor closes.
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        // The expected text goes through the same applyAmountFormat, so the test does not depend
        // on the formatting rules.
        assertEquals(StringHelper.applyAmountFormat("612345.50"), ((TextView) detail.findViewById(R.id.txtMonto)).getText().toString());
    }

    /** A cheque without its serial is not sent: a warning is shown and the server keeps the cheque as it was. */
    @Test
    public void emptySerialIsRefused() {
        ADChequeEdicionActivity e = openFromDetail();
        ((EditText) e.findViewById(R.id.edtSerie)).setText("");
        e.findViewById(R.id.btnConfirm).performClick();
        // The refused save leaves the editor open.
        assertFalse(e.isFinishing());
        assertEquals(e.getString(R.string.empty_some_field), ADChequeActivityTest.toast());
        // The seeded serial is still "12345678", so nothing was sent.
        assertEquals("12345678", cheque1().get("serie").getAsString());
    }
}
