package com.norlezo.deposito.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;

import org.junit.Test;

import java.time.LocalDate;

public class ADFilterCajaActivityTest extends AppTest {

    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i);
        }
    }

    /** A warehouse user (as the filter lists them) in pesos and a month narrow the box's movements to his. */
    @Test
    public void filterNarrowsTheMovements() {
        ADCajaActivity box = ADCajaActivityTest.open(this, "admin", "admin123", R.id.nav_cash, 1); // plus an income by admin
        ADCajaActivityTest.rows(box, 4);
        ADFilterCajaActivity f = ADChequeActivityTest.follow(box, () -> box.findViewById(R.id.imgFilter).performClick(),
                ADFilterCajaActivity.class);
        select(f.findViewById(R.id.spnUsers), "Diego Deposito (deposito)");
        // The month of his expense on the 7th, which the period sends as "yyyy-M-1" to the month's last day.
        LocalDate expense = LocalDate.parse(server.backend().collection("movimientos").stream()
                .filter(m -> "-35000.00".equals(m.get("monto").getAsString())).findFirst().get().get("fecha").getAsString().substring(0, 10));
        select(f.findViewById(R.id.spnPeriodo), StringHelper.getMonth(f, expense.getMonthValue()) + " " + expense.getYear());
        f.findViewById(R.id.btnAplicar).performClick();
        assertTrue(f.isFinishing());
        shadowOf(box).receiveResult(lastStarted, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        ADCajaActivityTest.rows(box, 2); // his payment and expense in ARS; the USD one is left out by the currency
        assertTrue(shown(box.findViewById(R.id.relative_info)));

        box.findViewById(R.id.imgClose).performClick();
        ADCajaActivityTest.rows(box, 4);
    }
}
