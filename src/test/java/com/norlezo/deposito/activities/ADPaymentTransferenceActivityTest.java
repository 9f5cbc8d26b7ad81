/*
 * Checks the transfer between cash boxes. open() logs in as admin and reaches the screen through
 * the transference icon. One test fills the form, confirms it, and compares the balances, the
 * newest movement and the returned payment. The other confirms with only an amount and checks that
 * field errors appear and nothing is written.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADPaymentDepositActivityTest.box;
import static com.norlezo.deposito.activities.ADPaymentDepositActivityTest.fromBoxIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Pago;

import org.junit.Test;

import java.util.List;

public class ADPaymentTransferenceActivityTest extends AppTest {

    /**
     * Both tests start here, so both run as admin.
     */
    private ADPaymentTransferenceActivity open() {
        loginAdmin();
        return fromBoxIcon(R.id.iconTransference, ADPaymentTransferenceActivity.class);
    }

    /** A transfer leaves box 1 and enters the chosen box, in the chosen currency, with its type and notes. */
    @Test
    public void movesMoneyFromBoxOneToTheChosenBox() {
        ADPaymentTransferenceActivity screen = open();
        // Balances are read before confirming so the checks below compare differences, not seeded
        // amounts.
        double origen = box(this, 0).get("saldo_usd").getAsDouble();
        double destino = box(this, 1).get("saldo_usd").getAsDouble();
        Spinner boxes = screen.findViewById(R.id.spnCajaDestino);
        assertEquals(2, boxes.getCount());   // the placeholder and every box but box 1
        boxes.setSelection(1);
        ((Spinner) screen.findViewById(R.id.spnTipoIngreso)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.spnCurrency)).setSelection(1);
        ((EditText) screen.findViewById(R.id.edtMonto)).setText("30000");
        ((EditText) screen.findViewById(R.id.edtNotas)).setText("a administracion");
        screen.findViewById(R.id.btnConfirm).performClick();
        waitFor(screen::isFinishing);

        // The typed "30000" carries two implied decimals, so 300 moves: a source at 1000 would end
        // at 700 and the destination would rise by 300. Both changes land in saldo_usd because the
        // dollar currency was picked.
        assertEquals(origen - 300, box(this, 0).get("saldo_usd").getAsDouble(), 0.001);
        assertEquals(destino + 300, box(this, 1).get("saldo_usd").getAsDouble(), 0.001);
        List<JsonObject> movs = server.backend().collection("movimientos");
        // The last movement written is the incoming side of the transfer, and its detalle records
        // the chosen currency.
        JsonObject in = movs.get(movs.size() - 1);
        assertEquals("Dolares", in.get("detalle").getAsString());
        assertEquals("a administracion", in.get("notas").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Pago pago = shadowOf(screen).getResultIntent().getParcelableExtra("KEY_PAYMENT");
        // The destination comes back as "2", the box behind spinner position 1.
        assertEquals("2", pago.getCajaDestino());
    }

    /** Without a destination box and an operation type both fields show their error and nothing moves. */
    @Test
    public void needsADestinationAndAnOperationType() {
        ADPaymentTransferenceActivity screen = open();
        // Counted before the click so the last check proves no movement was written.
        int movs = server.backend().collection("movimientos").size();
        ((EditText) screen.findViewById(R.id.edtMonto)).setText("30000");
        screen.findViewById(R.id.btnConfirm).performClick();
        assertEquals(screen.getString(R.string.invalid_box), ((TextView) screen.findViewById(R.id.cajaDestinoLayout)).getText().toString());
        assertEquals(screen.getString(R.string.invalid_operation_type), ((TextView) screen.findViewById(R.id.tipoIngresoLayout)).getText().toString());
        assertFalse(screen.isFinishing());
        assertEquals(movs, server.backend().collection("movimientos").size());
    }
}
