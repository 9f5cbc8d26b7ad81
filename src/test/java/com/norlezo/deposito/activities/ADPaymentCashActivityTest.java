/*
 * Robolectric tests for the cash payment form, opened from the side drawer by a seller account.
 * openFromDrawer logs in, picks the drawer entry, starts the form and waits for the exchange rate
 * to load, because the USD figure depends on it. Each test fills the form and confirms. It then
 * checks the fake backend's "pagos", "cajas" and "pedidos" collections, the toasts and field
 * errors, and the result intent sent back to the caller. pickClient is shared with the cheque
 * tests.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADPagosPendientesActivityTest.home;
import static com.norlezo.deposito.activities.ADPagosPendientesActivityTest.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Movimiento;
import com.norlezo.deposito.model.entity.Pago;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class ADPaymentCashActivityTest extends AppTest {

    /** The cash payment as the drawer opens it for a user without box permissions (seller). */
    private ADPaymentCashActivity openFromDrawer() {
        // A seller account is used on purpose: the form has to work for a user without box
        // permissions.
        login("vendedor1", "vendedor123");
        ADMainActivity main = home();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_cash_payment));
        assertEquals(ADPaymentCashActivity.class.getName(), nextStartedClass(main));
        ADPaymentCashActivity screen = start(ADPaymentCashActivity.class, lastStarted.getExtras());
        EditText quotation = screen.findViewById(R.id.edtCotizacion);
        // The rate arrives from the server; until it shows, the USD field cannot be checked. At
        // "1.000,00", 50000 ARS comes out as 50,00 USD.
        waitFor(() -> "1.000,00".contentEquals(quotation.getText()));
        return screen;
    }

    /** Picks a client suggestion as the user does (the text of the suggestion, then the pick). */
    static void pickClient(AutoCompleteTextView field, String suggestion) {
        // The text is set first because the form reads the chosen client from the field's text
        // when the pick fires.
        field.setText(suggestion);
        // The listener is called directly with position 0 and a null parent, so the form must not
        // depend on the adapter view or the list item.
        field.getOnItemClickListener().onItemClick(null, field, 0, 0);
    }

    /**
     * A live view of the server's payments; its size before and after a confirm shows whether
     * anything was sent.
     */
    private List<JsonObject> pagos() {
        return server.backend().collection("pagos");
    }

    /** A cash payment for a client is recorded with its USD value, moves box 1 and opens that movement. */
    @Test
    public void recordsACashPaymentAndOpensItsBoxMovement() {
        ADPaymentCashActivity screen = openFromDrawer();
        int before = pagos().size();
        // Box 1 is the first entry of "cajas"; its balance is read before the payment so the
        // increase can be checked.
        double saldo = server.backend().collection("cajas").get(0).get("saldo").getAsDouble();
        pickClient(screen.findViewById(R.id.edtCliente), "TELAS NORTE SA - TELAS NORTE");
        ((EditText) screen.findViewById(R.id.edtMonto)).setText("5000000");
        ((EditText) screen.findViewById(R.id.edtNotas)).setText("entrega en mano");
        // Typed "5000000" is 50000.00 ARS; divided by the 1.000,00 rate it gives 50,00 USD, which
        // is filled in without a confirm.
        assertEquals("50,00", ((TextView) screen.findViewById(R.id.edtMontoUsd)).getText().toString());
        screen.findViewById(R.id.btnConfirm).performClick();
        // Confirming sends to the server and finishes the screen only after the reply, so the test
        // waits before it reads the backend.
        waitFor(screen::isFinishing);

        JsonObject pago = pagos().get(pagos().size() - 1);
        assertEquals(before + 1, pagos().size());
        assertEquals("30744444440", pago.get("cliente_cuit").getAsString());
        assertEquals("Efectivo", pago.get("tipo_pago").getAsString());
        assertEquals("50000.00", pago.get("monto").getAsString());
        assertEquals("entrega en mano", pago.get("descripcion").getAsString());
        // The balance is a double, so it is compared within 0.001 after adding 50000.
        assertEquals(saldo + 50000, server.backend().collection("cajas").get(0).get("saldo").getAsDouble(), 0.001);

        // After saving, the form opens the box movement it created, carrying the same 50000.00
        // amount.
        assertEquals(ADMovimientoDetalleActivity.class.getName(), nextStartedClass(screen));
        assertEquals("50000.00", ((Movimiento) lastStarted.getParcelableExtra("KEY_MOVIMIENTO_ID")).getMonto());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("50000.00", ((Pago) result.getParcelableExtra("KEY_PAYMENT")).getMonto());
        // The result carries the payment and its currency, so a calling screen such as the order's
        // payments can append the row.
        assertEquals("ARS", result.getStringExtra("KEY_CASH_CURRENCY_PAYMENT"));
    }

    /** No amount and no picked client are refused on the form; nothing reaches the server. */
    @Test
    public void refusesAZeroAmountAndAFreeTypedClient() {
        ADPaymentCashActivity screen = openFromDrawer();
        int before = pagos().size();
        ((EditText) screen.findViewById(R.id.edtCliente)).setText("alguien");
        screen.findViewById(R.id.btnConfirm).performClick();
        // The error is read through the layout's text, and the amount field left empty counts as
        // an invalid amount.
        assertEquals(screen.getString(R.string.invalid_amount), ((TextView) screen.findViewById(R.id.montoLayout)).getText().toString());
        assertEquals(screen.getString(R.string.invalid_client), ((TextView) screen.findViewById(R.id.clienteLayout)).getText().toString());
        assertTrue(toastShown(screen.getString(R.string.empty_some_field)));
        assertFalse(screen.isFinishing());
        // The form is refused on the device, so the server's count stays the same.
        assertEquals(before, pagos().size());
    }

    /** A six-digit order number brings its client; paying what it owes finishes the order. */
    @Test
    public void anOrderNumberFillsTheClientAndPayingItsDebtCompletesIt() {
        ADPaymentCashActivity screen = openFromDrawer();
        // The order is held as the backend's own object, so the later check of "pagado" sees the
        // change the payment makes.
        JsonObject order = server.backend().collection("pedidos").stream().filter(p -> p.get("id").getAsLong() == 100005).findFirst().get();
        EditText cliente = screen.findViewById(R.id.edtCliente);

        ((EditText) screen.findViewById(R.id.edtPedido)).setText("999999");
        // An order number the server does not know brings a toast and clears the order field.
        waitFor(() -> toastShown(screen.getString(R.string.not_exist_order)));
        assertEquals("", ((EditText) screen.findViewById(R.id.edtPedido)).getText().toString());

        ((EditText) screen.findViewById(R.id.edtPedido)).setText("100005");
        // A loaded order fills the client and locks the field, so the wait ends once the field is
        // disabled.
        waitFor(() -> !cliente.isEnabled());
        assertEquals("DECO HOGAR", cliente.getText().toString());
        ((EditText) screen.findViewById(R.id.edtMonto)).setText("2250000");
        screen.findViewById(R.id.btnConfirm).performClick();
        waitFor(screen::isFinishing);
        assertEquals("100005", pagos().get(pagos().size() - 1).get("pedido_id").getAsString());
        // pagado turns to 1 on the server, and the result reports the completion as "1".
        assertEquals(1, order.get("pagado").getAsInt());
        assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("KEY_PAYMENT_COMPLETED"));
    }

    /** When the server cannot be reached a retry is offered, and the retry sends the same payment. */
    @Test
    public void offersARetryWhenTheServerCannotBeReached() {
        ADPaymentCashActivity screen = openFromDrawer();
        int before = pagos().size();
        pickClient(screen.findViewById(R.id.edtCliente), "DECO HOGAR SA - DECO HOGAR");
        ((EditText) screen.findViewById(R.id.edtMonto)).setText("100000");
        // The API address is pointed at a local port where the connection fails, so the confirm
        // fails at the network level.
        StorageHelper.getInstance().putPreferences("API_SERVER", "http://127.0.0.1:9/");
        screen.findViewById(R.id.btnConfirm).performClick();
        // The failure shows a dialog instead of finishing, and nothing has reached the server.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(before, pagos().size());
        // The real address is put back before the retry, so the retry, which reads the setting
        // again, reaches the server.
        StorageHelper.getInstance().putPreferences("API_SERVER", server.baseUrl());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        // One payment after the retry shows that the failed attempt left no partial record.
        assertEquals(before + 1, pagos().size());
        assertTrue(shadowOf(screen).getResultIntent().hasExtra("KEY_PAYMENT"));
    }

    /** Clearing a loaded order and picking another client records the payment for that client without the order. */
    @Test
    public void clearingTheOrderPaysWithoutIt() {
        ADPaymentCashActivity screen = openFromDrawer();
        EditText cliente = screen.findViewById(R.id.edtCliente);
        ((EditText) screen.findViewById(R.id.edtPedido)).setText("100005");
        waitFor(() -> !cliente.isEnabled());
        // Clearing the order unlocks the client field and drops the order id from the payment.
        screen.findViewById(R.id.imgClearOrder).performClick();
        pickClient(screen.findViewById(R.id.edtCliente), "TELAS NORTE SA - TELAS NORTE");
        ((EditText) screen.findViewById(R.id.edtMonto)).setText("100000");
        screen.findViewById(R.id.btnConfirm).performClick();
        waitFor(screen::isFinishing);
        JsonObject pago = pagos().get(pagos().size() - 1);
        assertEquals("30744444440", pago.get("cliente_cuit").getAsString());
        // With no order the payment is stored with an empty pedido_id, not the order that was
        // cleared.
        assertEquals("", pago.get("pedido_id").getAsString());
    }
}
