/*
 * Robolectric tests for the screen that lists one order's payments, reached by tapping that
 * order's row on the pending-payments screen. openPaymentsOf walks that path: it opens the pending
 * list, taps the matching row, starts the screen from the captured intent and waits for its header
 * to show. The other payment tests in the package reuse openPaymentsOf. Each test compares what
 * the screen shows with the fake backend's "pagos" collection, then checks the intent and extras
 * that each action starts.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADPagosPendientesActivityTest.openPending;
import static com.norlezo.deposito.activities.ADPagosPendientesActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Pago;
import com.norlezo.deposito.model.entity.Pedido;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class ADPaymentActivityTest extends AppTest {

    /** An order's payments as a tap on its pending-payment row opens them (request 104). */
    static ADPaymentActivity openPaymentsOf(long orderId) {
        ADPagosPendientesActivity pending = openPending();
        RecyclerView list = pending.findViewById(R.id.recyclerPagosPendientes);
        // Every row is scanned and there is no break, so a tap goes to each row whose order-number
        // text matches the id.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i).itemView;
            // The id is turned into its decimal text and compared with the row's CharSequence, so
            // 100004 matches only a row that shows exactly "100004".
            if (String.valueOf(orderId).contentEquals(((TextView) item.findViewById(R.id.txtPedidoNro)).getText())) {
                ((ViewGroup) item.findViewById(R.id.rippleOrder)).getChildAt(0).performClick();  // the ripple hands clicks to its child
            }
        }
        // The tap starts the activity without waiting, so the test waits until the pending screen
        // reports ADPaymentActivity as its next start before it reads lastStarted.
        waitFor(() -> ADPaymentActivity.class.getName().equals(nextStartedClass(pending)));
        // The payments screen is built from the extras of the captured intent, so it gets the same
        // order the row passed on.
        ADPaymentActivity screen = start(ADPaymentActivity.class, lastStarted.getExtras());
        // The details block shows only once the order has loaded, so returning before then would
        // let callers read empty fields.
        waitFor(() -> shown(screen.findViewById(R.id.relativeDetails)));
        return screen;
    }

    /**
     * Counts the server's payments for an order by comparing pedido_id as text, so the list's size
     * can be checked against the source instead of a fixed count.
     */
    private long paymentsOnServer(long orderId) {
        return server.backend().collection("pagos").stream().filter(p -> p.get("pedido_id").getAsString().equals(String.valueOf(orderId))).count();
    }

    /** An order's row shows the order header and its payments from the server; a payment opens its detail. */
    @Test
    public void showsTheOrderPaymentsAndOpensOne() {
        loginAdmin();
        ADPaymentActivity screen = openPaymentsOf(100004);
        assertEquals("100004", ((TextView) screen.findViewById(R.id.txtPedidoNro)).getText().toString());
        assertTrue("Perez Juan Carlos".equalsIgnoreCase(((TextView) screen.findViewById(R.id.txtCliente)).getText().toString()));
        RecyclerView list = screen.findViewById(R.id.recyclerPayments);
        // The adapter must hold every payment the server has for the order, no more and no fewer.
        assertEquals(paymentsOnServer(100004), list.getAdapter().getItemCount());
        View item = row(list, 0).itemView;
        assertEquals("EFECTIVO", ((TextView) item.findViewById(R.id.txtTipoPago)).getText().toString());
        item.findViewById(R.id.cardPayment).performClick();
        assertEquals(ADPagoDetalleActivity.class.getName(), nextStartedClass(screen));
        // Tapping the first card passes on both the payment (id "1") and the whole order, so the
        // detail screen needs no further lookup.
        assertEquals("1", ((Pago) lastStarted.getParcelableExtra("KEY_PAYMENT")).getId());
        assertEquals(100004L, ((Pedido) lastStarted.getParcelableExtra("KEY_PEDIDO_ID")).getId());
    }

    /** The cash button records a payment on this order and the payment is appended to the list. */
    @Test
    public void cashPaymentIsAppendedToTheOrderPayments() {
        loginAdmin();
        ADPaymentActivity screen = openPaymentsOf(100004);
        screen.findViewById(R.id.fab_cash).performClick();
        assertEquals(ADPaymentCashActivity.class.getName(), nextStartedClass(screen));
        Intent toCash = lastStarted;
        ADPaymentCashActivity cash = start(ADPaymentCashActivity.class, toCash.getExtras());
        ((EditText) cash.findViewById(R.id.edtMonto)).setText("1000000");
        cash.findViewById(R.id.btnConfirm).performClick();
        waitFor(cash::isFinishing);
        // The cash screen's result is handed back to the payments screen by hand, as a real return
        // to onActivityResult would deliver it.
        shadowOf(screen).receiveResult(toCash, Activity.RESULT_OK, shadowOf(cash).getResultIntent());
        RecyclerView list = screen.findViewById(R.id.recyclerPayments);
        // Two rows means the order began with one payment and the cash payment was appended to it.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, paymentsOnServer(100004));
        // The row shows "10.000,00"; dropping the dots gives "10000,00" and turning the comma into
        // a point gives "10000.00", which can then be compared as plain text.
        assertEquals("10000.00", ((TextView) row(list, 1).itemView.findViewById(R.id.txtMonto)).getText().toString().replace(".", "").replace(",", "."));
    }

    /** The cheque button offers camera or gallery; either opens the cheque payment for this order. */
    @Test
    public void chequeButtonOpensTheChequePaymentForTheOrder() {
        loginAdmin();
        ADPaymentActivity screen = openPaymentsOf(100004);
        screen.findViewById(R.id.fab_check).performClick();
        // The camera-or-gallery chooser is added as a window, so the newest view in the window
        // manager is the chooser's layout.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
        windows.get(windows.size() - 1).findViewById(R.id.btnExistingCheck).performClick();
        // The cheque screen is started for a result with request code 102.
        assertEquals(102, shadowOf(screen).peekNextStartedActivityForResult().requestCode);
        assertEquals(ADPaymentCheckActivity.class.getName(), nextStartedClass(screen));
        // The gallery button passes the gallery method, so the cheque screen does not start from
        // the camera.
        assertEquals("KEY_PAYMENT_CHECK_GALERY", lastStarted.getStringExtra("KEY_PAYMENT_CHECK_METHOD"));
        assertEquals(100004L, ((Pedido) lastStarted.getParcelableExtra("KEY_PEDIDO_ID")).getId());
        assertTrue(lastStarted.hasExtra("KEY_PAYMENT_TYPE"));
    }
}
