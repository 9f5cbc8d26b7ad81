/*
 * Tests the new-receipt form as the receipts list's fab opens it. open keeps the list and the
 * intent that started the form, and waits until the next receipt number has been filled in. fill
 * picks a client from the field's own suggestions and types the cash, representative and DNI. The
 * first test checks the record saved on the server. It then hands the form's result back to the
 * list, which must show one more row and open the new receipt's detail. The second test checks
 * that a missing representative, and an order of another client, both leave nothing issued.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Recibo;
import com.norlezo.deposito.view.CustomEditText;

import org.junit.Test;

public class ADReciboAltaActivityTest extends AppTest {

    /**
     * Kept between open and the test so the form's result can later be delivered to this list.
     */
    private ADRecibosActivity list;
    /**
     * Saved right after the form starts, before later starts replace lastStarted, so the result
     * goes back under the same request.
     */
    private Intent request;

    /** The new-receipt form as the receipts list's fab opens it, once the next number has come. */
    private ADReciboAltaActivity open() {
        list = ADRecibosActivityTest.open(this);
        ADReciboAltaActivity a = ADChequeActivityTest.follow(list, () -> list.findViewById(R.id.fabNewReceipt).performClick(),
                ADReciboAltaActivity.class);
        request = lastStarted;
        // The number arrives after the form opens, so the test waits for non-empty text rather
        // than reading it at once.
        waitFor(() -> text(a, R.id.edtReciboNumero).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fills the form: a client chosen among the suggestions starting with the given name, cash, representative. */
    private static void fill(ADReciboAltaActivity a, String client, String cashCents, String representative) {
        CustomEditText field = a.findViewById(R.id.edtCliente);
        ListAdapter suggestions = field.getAdapter();
        // Every suggestion that starts with the given name is chosen in turn, so with several
        // matches the last one wins; with none the client stays empty.
        for (int i = 0; i < suggestions.getCount(); i++) {
            String item = (String) suggestions.getItem(i);
            if (item.startsWith(client)) {
                field.setText(item);
                // A throwaway ListView over the same adapter gives the item-click listener the
                // parent and position a real dropdown would pass.
                ListView drop = new ListView(a);
                drop.setAdapter(suggestions);
                field.getOnItemClickListener().onItemClick(drop, null, i, i);
            }
        }
        ((EditText) a.findViewById(R.id.edtEfectivo)).setText(cashCents);
        ((EditText) a.findViewById(R.id.edtRepresentante)).setText(representative);
        ((EditText) a.findViewById(R.id.edtRepresentanteDni)).setText("25111222");
    }

    private JsonObject receipt(String numero) {
        return server.backend().collection("recibos").stream().filter(r -> r.get("numero").getAsString().equals(numero))
                .findFirst().orElse(null);
    }

    /** A receipt with the next number is issued on the server, then added to the list and opened. */
    @Test
    public void issuesAReceiptThatTheListShowsAndOpens() {
        ADReciboAltaActivity a = open();
        String numero = text(a, R.id.edtReciboNumero);
        assertEquals("4", numero);
        // The cash is typed in cents: "1500000" becomes a total shown as 15.000 and saved as
        // "15000.00".
        fill(a, "Cortinados", "1500000", "Laura Gomez");
        assertTrue(text(a, R.id.edtMontoTotal).startsWith("15.000"));
        a.findViewById(R.id.btnAdd).performClick();
        waitFor(a::isFinishing);
        JsonObject saved = receipt(numero);
        // The CUIT was never typed; it comes from the client chosen among the suggestions.
        assertEquals("30711111118", saved.get("cliente_cuit").getAsString());
        assertEquals("15000.00", saved.get("efectivo").getAsString());
        assertEquals("Laura Gomez", saved.get("representante_nombre").getAsString());

        // The result is delivered by hand with the saved request, as the list would get it from a
        // real finish.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        // The receipts from before plus the one just issued make 4 rows; the next asserts expect
        // the list to open the new receipt's detail.
        ADRecibosActivityTest.waitRows(list, 4);
        assertEquals(ADReciboDetalleActivity.class.getName(), nextStartedClass(list));
        assertEquals(numero, ((Recibo) lastStarted.getParcelableExtra("KEY_RECEIPT")).getNumero());
    }

    /** Nothing is issued without a representative, nor for an order of another client. */
    @Test
    public void refusesAMissingRepresentativeAndAnOrderOfAnotherClient() {
        ADReciboAltaActivity a = open();
        String numero = text(a, R.id.edtReciboNumero);
        fill(a, "Cortinados", "1500000", "");
        a.findViewById(R.id.btnAdd).performClick();
        // The error text is read from the representative's layout, next to the general toast.
        assertEquals(a.getString(R.string.empty_representante), text(a, R.id.representanteLayout));
        assertEquals(a.getString(R.string.empty_some_field), ADChequeActivityTest.toast());

        ((EditText) a.findViewById(R.id.edtRepresentante)).setText("Laura Gomez");
        ((EditText) a.findViewById(R.id.edtPedidoId)).setText("100004"); // an order of Perez Juan Carlos
        // Order 100004 belongs to a different client than the one chosen.
        a.findViewById(R.id.btnAdd).performClick();
        // The order check completes later, so the test waits for its message on the order field.
        waitFor(() -> text(a, R.id.pedidoIdLayout).equals(a.getString(R.string.not_exist_client_order)));
        assertFalse(a.isFinishing());
        // No receipt with the shown number reached the server.
        assertEquals(null, receipt(numero));
    }
}
