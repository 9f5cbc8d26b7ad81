/*
 * Opens the cash box, clicks its newest movement into the movement detail and checks that detail
 * against the fake backend's data. It then follows the detail's two links. The order id starts the
 * order detail. The client name finishes the detail with a result, which the box receives and uses
 * to narrow its list to that client.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;

import org.junit.Test;

public class ADMovimientoDetalleActivityTest extends AppTest {

    /** The newest movement (an order payment by a client) with the tiles; its order opens, its client filters the box. */
    @Test
    public void showsTheMovementOpensItsOrderAndFiltersByItsClient() {
        ADCajaActivity box = ADCajaActivityTest.open(this, "admin", "admin123", R.id.nav_cash, 0);
        RecyclerView rows = ADCajaActivityTest.rows(box, 3);
        // The click is sent to the first child of row 0's ripple layout rather than to the row
        // itself.
        ViewGroup ripple = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rippleMovement);
        ADMovimientoDetalleActivity d = ADChequeActivityTest.follow(box, () -> ripple.getChildAt(0).performClick(),
                ADMovimientoDetalleActivity.class);
        // Captured before any later click replaces lastStarted, because the box must receive its
        // result against this exact intent.
        Intent toDetail = lastStarted;
        assertEquals("100004", ((TextView) d.findViewById(R.id.txtPedidoId)).getText().toString());
        assertEquals(StringHelper.formatAmount("50000.00"), ((TextView) d.findViewById(R.id.txtMonto)).getText().toString());
        // The expected name is looked up by CUIT in the backend's clients rather than written into
        // the test.
        String client = server.backend().collection("clientes").stream().filter(c -> c.get("cuit").getAsString().equals("20333333337"))
                .findFirst().get().get("nombre_completo").getAsString();
        assertEquals(client, ((TextView) d.findViewById(R.id.txtClienteNombre)).getText().toString());
        assertEquals(4, ((RecyclerView) d.findViewById(R.id.recyclerCajaResume)).getAdapter().getItemCount());

        d.findViewById(R.id.txtPedidoId).performClick();
        assertEquals(ADPedidoDetalleActivity.class.getName(), nextStartedClass(d));

        d.findViewById(R.id.txtClienteNombre).performClick();
        assertTrue(d.isFinishing());
        // Robolectric does not deliver results on its own, so the detail's result intent is handed
        // to the box as the reply to toDetail.
        shadowOf(box).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        // After the client filter the box is expected to hold one row and to show its info panel.
        ADCajaActivityTest.rows(box, 1);
        assertTrue(shown(box.findViewById(R.id.relative_info)));
    }
}
