/*
 * Tests the form that creates a transport for a client, opened from the transports list's add
 * button. The test keeps the intent that started the form so it can hand the form's result back to
 * the list through receiveResult, as the platform would when the form finishes. It checks the
 * validation messages, the stub server's "transportes" collection and the Transportista returned
 * under "KEY_TRANSPORT_NEW".
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADClienteTransporteActivityTest.list;
import static com.norlezo.deposito.activities.ADClientesActivityTest.follow;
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
import com.norlezo.deposito.model.entity.Transportista;

import org.junit.Test;

import java.util.List;

public class ADClienteTransporteAltaActivityTest extends AppTest {

    /**
     * Casts the found view to TextView, so it fails on an id whose view is of another type.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** All four fields are required; a complete transport is created on the server and added to the caller's list. */
    @Test
    public void addsTransport() {
        ADClienteTransporteActivity transports = ADClienteTransporteActivityTest.openTransports(this);
        transports.findViewById(R.id.fabAdd).performClick();
        ADClienteTransporteAltaActivity screen = follow(transports, ADClienteTransporteAltaActivity.class);
        // lastStarted is the intent follow just opened; it is kept so the result goes back to the
        // list for that same request.
        Intent request = lastStarted;

        ((EditText) screen.findViewById(R.id.edtNombre)).setText("Via Cargo");
        screen.findViewById(R.id.btnAddNewTransport).performClick();
        // With only the name filled, the name error stays hidden while the address and phone
        // errors show their messages.
        assertFalse(shown(screen.findViewById(R.id.nombreLayout)));
        assertEquals("Ingrese la dirección", text(screen, R.id.direccionLayout));
        assertEquals("Ingrese el teléfono", text(screen, R.id.telefonoLayout));
        List<JsonObject> onServer = server.backend().collection("transportes");
        // Nothing is posted on a failed validation: the collection still holds the three starting
        // transports.
        assertEquals(3, onServer.size());

        ((EditText) screen.findViewById(R.id.edtDireccion)).setText("Av. Belgrano 10");
        ((EditText) screen.findViewById(R.id.edtContacto)).setText("Jorge");
        ((EditText) screen.findViewById(R.id.edtTelefono)).setText("1147000009");
        screen.findViewById(R.id.btnAddNewTransport).performClick();
        // Saving is asynchronous, so the test waits for the form to finish before reading the
        // server.
        waitFor(screen::isFinishing);
        JsonObject added = server.backend().collection("transportes").get(3);
        assertEquals("Via Cargo", added.get("nombre").getAsString());
        // The new record is appended at index 3 and carries the client's CUIT in "_cuit" without
        // dashes.
        assertEquals("30711111118", added.get("_cuit").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Transportista created = shadowOf(screen).getResultIntent().getParcelableExtra("KEY_TRANSPORT_NEW");
        assertEquals("Jorge", created.getContacto());

        // Delivering the result to the list adds the created transport, taking its rows from two
        // to three.
        shadowOf(transports).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(3, list(transports).getAdapter().getItemCount());
    }
}
