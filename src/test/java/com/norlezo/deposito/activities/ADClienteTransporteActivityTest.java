/*
 * Robolectric tests for the screen that lists a client's transports, reached from the client
 * detail as an admin. openTransports logs in, opens the detail for the shared CUIT, clicks its
 * transports button and follows the started activity. The add and edit test classes reuse
 * openTransports, list and transportOnServer. Assertions read both the screen's views and the stub
 * server's in-memory "transportes" collection, so a test checks that a delete reached the backend
 * and not only the adapter.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADClientesActivityTest.follow;
import static com.norlezo.deposito.activities.ADClientesActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ADClienteTransporteActivityTest extends AppTest {

    /** Opens the client's transports as the detail's transports button does on a phone. */
    static ADClienteTransporteActivity openTransports(AppTest test) {
        test.loginAdmin();
        ADClienteDetalleActivity detail = ADClienteDetalleActivityTest.openDetail(ADClienteDetalleActivityTest.CUIT);
        detail.findViewById(R.id.linear_button_Transports).performClick();
        // follow waits until the detail has started the transports activity, then starts it with
        // that intent's extras, so the new screen gets whatever the detail passed.
        return follow(detail, ADClienteTransporteActivity.class);
    }

    static boolean transportOnServer(AppTest test, long id) {
        // Scans the stub backend's collection; every element needs a numeric "id" or getAsLong
        // fails, and the first match returns true.
        for (JsonObject t : test.server.backend().collection("transportes")) if (t.get("id").getAsLong() == id) return true;
        return false;
    }

    static RecyclerView list(ADClienteTransporteActivity screen) {
        return screen.findViewById(R.id.recyclerTransport);
    }

    /** The client's transports are listed under its name; a phone number offers SMS, call or WhatsApp. */
    @Test
    public void listsTransportsAndReachesThem() {
        ADClienteTransporteActivity screen = openTransports(this);
        // The header shows the client's name, and the adapter holds this client's two transports
        // from the server's starting data.
        assertEquals("Cortinados Sur", ((TextView) screen.findViewById(R.id.txtClienteNombre)).getText().toString());
        assertEquals(2, list(screen).getAdapter().getItemCount());

        // Tapping the phone of row 0 opens a chooser fragment; the test then calls onItemClick
        // with "WSP" itself, and the started intent is a wa.me link with the number in
        // international form and an empty text parameter.
        tapRow(list(screen), 0, R.id.txtTelefono);
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment") != null);
        screen.onItemClick("WSP");
        assertEquals("https://wa.me/+5491147000001?text=", shadowOf(screen).getNextStartedActivity().getDataString());
        // Tapping the card of row 1 starts the edit screen instead of the chooser.
        tapRow(list(screen), 1, R.id.cardTransporte);
        assertEquals(ADClienteTransporteEdicionActivity.class.getName(), nextStartedClass(screen));
    }

    /** A row's delete asks first, then removes the transport on the server and from the list. */
    @Test
    public void deletesTransportAfterConfirm() {
        ADClienteTransporteActivity screen = openTransports(this);
        tapRow(list(screen), 0, R.id.imgDelete);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The first confirmation is cancelled with the negative button, so transport 1 must still
        // be on the server.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(transportOnServer(this, 1));

        tapRow(list(screen), 0, R.id.imgDelete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal is asynchronous, so the test waits until the adapter drops from two rows to
        // one before checking the toast and the backend.
        waitFor(() -> list(screen).getAdapter().getItemCount() == 1);
        assertEquals("Transporte eliminado", ShadowToast.getTextOfLatestToast());
        assertTrue(!transportOnServer(this, 1));
    }
}
