/*
 * Tests the purchases-without-invoice screen under Robolectric, started after an admin login and
 * loaded home data. The first test checks the rows and total text. It then checks that a row
 * starts the expense detail and that the fab starts the expense form with the "SinFactura" type.
 * Finally it fills that form and hands its result back to the list, which must then grow to three
 * rows. The second test checks that the KEY_AUTO_NEW_PURCHASE_NO extra makes the screen start the
 * form by itself once the main looper has run for a second.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADPurchaseInvoiceActivityTest.loadHomeData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Gasto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

public class ADPurchaseNoInvoiceActivityTest extends AppTest {

    /** Opened from the drawer ("purchases without invoice" or, with KEY_AUTO_NEW_PURCHASE_NO, "new"). */
    private ADPurchaseNoInvoiceActivity open(Bundle extras) {
        // Login and home data are set up before the start, so the screen's first load runs as the
        // admin with that data in place.
        loginAdmin();
        loadHomeData();
        ADPurchaseNoInvoiceActivity screen = start(ADPurchaseNoInvoiceActivity.class, extras);
        // rows gives -1 until an adapter is set, so this waits only for the adapter to exist; an
        // empty list, with 0 rows, already passes.
        waitFor(() -> rows(screen) >= 0);
        return screen;
    }

    private static int rows(ADPurchaseNoInvoiceActivity screen) {
        ListView list = screen.findViewById(R.id.listPurchases);
        // -1 means "no adapter yet" and stays distinct from an empty adapter's 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The list shows the server's expenses; a row opens its detail and the fab a new expense, after which the list reloads. */
    @Test
    public void listsExpensesAndOpensDetailAndNew() {
        ADPurchaseNoInvoiceActivity screen = open(new Bundle());
        assertEquals(2, rows(screen));
        assertTrue(((TextView) screen.findViewById(R.id.txtTotalInfo)).getText().toString().contains("2 gastos"));

        ((ListView) screen.findViewById(R.id.listPurchases)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ADNoInvoiceDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("Limpieza", ((Gasto) detail.intent.getParcelableExtra("KEY_NO_INVOICE_DETAIL")).getNombre());

        screen.findViewById(R.id.fabNewPurchase).performClick();
        ShadowActivity.IntentForResult form = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ADPaymentWithoutInvoiceActivity.class.getName(), form.intent.getComponent().getClassName());
        assertEquals("SinFactura", form.intent.getStringExtra("KEY_PAYMENT_TYPE"));

        // The form is built from the very intent the list sent, so it sees the same extras,
        // including the payment type.
        ADPaymentWithoutInvoiceActivity expense = Robolectric.buildActivity(ADPaymentWithoutInvoiceActivity.class, form.intent).setup().get();
        ADPaymentWithoutInvoiceActivityTest.fill(expense);
        expense.findViewById(R.id.btnConfirm).performClick();
        waitFor(expense::isFinishing);
        // Started activities are not really launched here, so the form's result code and intent
        // are handed back to the list by hand; that result is what makes the list reload.
        shadowOf(screen).receiveResult(form.intent, shadowOf(expense).getResultCode(), shadowOf(expense).getResultIntent());
        // The two rows from before plus the expense just saved make 3.
        waitFor(() -> rows(screen) == 3);
    }

    /** Opened from "new expense" in the drawer, the screen starts the new expense by itself. */
    @Test
    public void autoNewExpenseOpensTheForm() {
        Bundle extras = new Bundle();
        // Only the key is looked for; the value repeats the key's text.
        extras.putString("KEY_AUTO_NEW_PURCHASE_NO", "KEY_AUTO_NEW_PURCHASE_NO");
        ADPurchaseNoInvoiceActivity screen = open(extras);
        // Idling the main looper for a second lets any delayed post that opens the form run before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ADPaymentWithoutInvoiceActivity.class.getName(), nextStartedClass(screen));
    }
}
