/*
 * Robolectric tests for the cash income form, opened from the boxes screen. fromBoxIcon, which is
 * shared with the other box-operation tests, walks the drawer to the boxes screen, taps an icon
 * and starts the target screen from the captured intent. box reads a box record from the fake
 * backend so balances can be compared before and after. The tests check the balance and movement
 * on the server, the form's errors and the result returned to the boxes screen.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADPagosPendientesActivityTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Pago;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

public class ADPaymentDepositActivityTest extends AppTest {

    /** A box operation as the boxes screen starts it from one of its icons (request 102). */
    static <T extends Activity> T fromBoxIcon(int icon, Class<T> screen) {
        ADMainActivity main = home();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_cash));
        // The boxes screen starts after the drawer pick without waiting, so the test waits for
        // that start before reading lastStarted.
        waitFor(() -> ADCajaActivity.class.getName().equals(nextStartedClass(main)));
        ADCajaActivity box = start(ADCajaActivity.class, lastStarted.getExtras());
        box.findViewById(icon).performClick();
        // Every box operation is started for a result with request code 102, which the boxes
        // screen relies on.
        assertEquals(102, shadowOf(box).peekNextStartedActivityForResult().requestCode);
        assertEquals(screen.getName(), nextStartedClass(box));
        return start(screen, lastStarted.getExtras());
    }

    /**
     * Static and given the test, so other box tests can read balances without an instance of their
     * own. Index 0 is box 1.
     */
    static JsonObject box(AppTest test, int index) {
        return test.server.backend().collection("cajas").get(index);
    }

    private ADPaymentDepositActivity open() {
        loginAdmin();
        return fromBoxIcon(R.id.iconDeposit, ADPaymentDepositActivity.class);
    }

    /** A cash income of the chosen type goes into box 1 with its notes and the payment goes back to the box. */
    @Test
    public void recordsACashIncomeIntoBoxOne() {
        ADPaymentDepositActivity screen = open();
        // The balance before the income; the income must raise it by exactly the amount.
        double saldo = box(this, 0).get("saldo").getAsDouble();
        ((EditText) screen.findViewById(R.id.edtMonto)).setText("2500000");
        ((Spinner) screen.findViewById(R.id.spnTipoIngreso)).setSelection(1);
        ((EditText) screen.findViewById(R.id.edtNotas)).setText("aporte del socio");
        screen.findViewById(R.id.btnConfirm).performClick();
        waitFor(screen::isFinishing);

        // "2500000" in cents is 25000.00, so the balance rises by 25000, within 0.001.
        assertEquals(saldo + 25000, box(this, 0).get("saldo").getAsDouble(), 0.001);
        List<JsonObject> movs = server.backend().collection("movimientos");
        JsonObject mov = movs.get(movs.size() - 1);
        assertEquals("Cobranza", mov.get("tipo_movimiento").getAsString());
        assertEquals("aporte del socio", mov.get("notas").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The result returns the payment in ARS, so the boxes screen can show it.
        assertEquals("25000.00", ((Pago) result.getParcelableExtra("KEY_PAYMENT")).getMonto());
        assertEquals("ARS", result.getStringExtra("KEY_CASH_CURRENCY_PAYMENT"));
    }

    /** An income needs an amount above zero and notes; otherwise the field says why and nothing is sent. */
    @Test
    public void needsAnAmountAndNotes() {
        ADPaymentDepositActivity screen = open();
        int movs = server.backend().collection("movimientos").size();
        // With nothing typed, the amount is checked first and its error shows.
        screen.findViewById(R.id.btnConfirm).performClick();
        assertEquals(screen.getString(R.string.invalid_amount), ((TextView) screen.findViewById(R.id.montoLayout)).getText().toString());
        ((EditText) screen.findViewById(R.id.edtMonto)).setText("100");
        // With an amount but no notes, the notes error shows, so notes are required too.
        screen.findViewById(R.id.btnConfirm).performClick();
        assertEquals(screen.getString(R.string.invalid_notes), ((TextView) screen.findViewById(R.id.notasLayout)).getText().toString());
        assertFalse(screen.isFinishing());
        // Neither refused attempt creates a movement on the server.
        assertEquals(movs, server.backend().collection("movimientos").size());
    }
}
