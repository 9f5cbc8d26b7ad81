/*
 * Tests the deliveries filter screen. It is opened through the search field's right-hand icon with
 * the extras the deliveries list passed. The first test sends a seller and order type back to the
 * list and checks the narrowed ids. The second checks that a new instance restores the last type
 * and that clearing resets it for later openings too. The third checks that an order number typed
 * in the search field opens that order's detail.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADEntregasActivityTest.openDeliveries;
import static com.norlezo.deposito.activities.ADEntregasActivityTest.select;
import static com.norlezo.deposito.activities.ADEntregasActivityTest.shownIds;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.view.CustomEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class ADFilterEntregasActivityTest extends AppTest {

    /** Taps the right-hand icon of a search field (the filter icon). */
    static void tapRightIcon(CustomEditText field) {
        long now = SystemClock.uptimeMillis();
        // ACTION_UP at x equal to the width and y 0, sent straight to onTouchEvent.
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getWidth(), 0, 0));
    }

    private ADFilterEntregasActivity openFilter(ADEntregasActivity deliveries) {
        tapRightIcon(deliveries.findViewById(R.id.edtSearch));
        // Confirms the icon tap started the filter screen, then opens a real instance with that
        // intent's extras.
        assertEquals(ADFilterEntregasActivity.class.getName(), nextStartedClass(deliveries));
        return start(ADFilterEntregasActivity.class, lastStarted.getExtras());
    }

    /** A seller and an order type chosen on the filter screen narrow the deliveries list. */
    @Test
    public void appliesFilterToDeliveries() {
        ADEntregasActivity deliveries = openDeliveries(this);
        ADFilterEntregasActivity filter = openFilter(deliveries);
        // Saved before later starts replace lastStarted, so receiveResult answers the list's own
        // request.
        Intent request = lastStarted;
        select(filter, R.id.spnVendedores, "Valeria Vendedora (vendedor1)");
        select(filter, R.id.spnTipoPedido, "Herrajes");
        filter.findViewById(R.id.btnAplicar).performClick();

        ShadowActivity shadow = shadowOf(filter);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(deliveries).receiveResult(request, Activity.RESULT_OK, shadow.getResultIntent());
        waitFor(() -> shownIds(deliveries).size() == 1);
        // Order 100003 is the only delivery matching both the seller and "Herrajes".
        assertEquals(List.of(100003L), shownIds(deliveries));
    }

    /** The next opening restores the last filter; the clear icon resets it and closing returns nothing. */
    @Test
    public void remembersLastFilterUntilCleared() {
        ADEntregasActivity deliveries = openDeliveries(this);
        ADFilterEntregasActivity filter = openFilter(deliveries);
        select(filter, R.id.spnTipoPedido, "Telas");
        filter.findViewById(R.id.btnAplicar).performClick();

        // A new instance started with the extras of the last started intent still shows "Telas",
        // so the choice outlives the first instance.
        ADFilterEntregasActivity again = start(ADFilterEntregasActivity.class, lastStarted.getExtras());
        Spinner type = again.findViewById(R.id.spnTipoPedido);
        assertEquals("Telas", type.getSelectedItem().toString());

        again.findViewById(R.id.imgDeleteFilters).performClick();
        assertEquals("TODOS", type.getSelectedItem().toString());
        again.findViewById(R.id.imgClose).performClick();
        // Closing through imgClose returns RESULT_CANCELED, so no filter is sent back.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        ADFilterEntregasActivity third = start(ADFilterEntregasActivity.class, lastStarted.getExtras());
        assertEquals("TODOS", ((Spinner) third.findViewById(R.id.spnTipoPedido)).getSelectedItem().toString());
    }

    /** Six digits typed in the client field open that order's detail. */
    @Test
    public void opensOrderByNumber() {
        ADEntregasActivity deliveries = openDeliveries(this);
        ADFilterEntregasActivity filter = openFilter(deliveries);
        ((EditText) filter.findViewById(R.id.edtSearch)).setText("100004");
        // The detail is opened after a delay, so the test keeps checking until it is the next
        // started screen.
        waitFor(() -> ADPedidoDetalleActivity.class.getName().equals(nextStartedClass(filter)));
        Pedido opened = lastStarted.getParcelableExtra("KEY_PEDIDO_ID");
        assertEquals(100004L, opened.getId());
    }
}
