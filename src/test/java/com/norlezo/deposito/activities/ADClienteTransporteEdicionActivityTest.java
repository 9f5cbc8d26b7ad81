/*
 * Tests the transport edit screen, opened by tapping the second row's card on the client's
 * transports list. openEdit stores both the list activity and the starting intent in fields,
 * because each test later passes the edit screen's result intent back to that list through
 * receiveResult and then checks the list's rows. Row 1 corresponds to the server's transport with
 * id 2, at index 1 of the "transportes" collection.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADClienteTransporteActivityTest.list;
import static com.norlezo.deposito.activities.ADClientesActivityTest.follow;
import static com.norlezo.deposito.activities.ADClientesActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ADClienteTransporteEdicionActivityTest extends AppTest {

    /**
     * Set by openEdit, which each test calls first.
     */
    private ADClienteTransporteActivity transports;
    private Intent request;

    private ADClienteTransporteEdicionActivity openEdit() {
        transports = ADClienteTransporteActivityTest.openTransports(this);
        // Row 1 is the transport whose contact is Mirta, id 2 on the server.
        tapRow(list(transports), 1, R.id.cardTransporte);
        ADClienteTransporteEdicionActivity screen = follow(transports, ADClienteTransporteEdicionActivity.class);
        request = lastStarted;
        return screen;
    }

    /** The fields come filled; an empty field is refused, a saved edit is on the server and replaces the caller's row. */
    @Test
    public void editsTransport() {
        ADClienteTransporteEdicionActivity screen = openEdit();
        EditText contacto = screen.findViewById(R.id.edtContacto);
        assertEquals("Mirta", contacto.getText().toString());
        contacto.setText("");
        // An empty contact is refused: the click leaves the screen open.
        screen.findViewById(R.id.btnEditTransport).performClick();
        assertFalse(screen.isFinishing());

        contacto.setText("Mirta Lopez");
        screen.findViewById(R.id.btnEditTransport).performClick();
        waitFor(screen::isFinishing);
        // Index 1 of the server collection is the edited record, updated in place rather than
        // appended.
        assertEquals("Mirta Lopez", server.backend().collection("transportes").get(1).get("contacto").getAsString());
        shadowOf(transports).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // After the result arrives the list's second row shows the new contact.
        assertEquals("Mirta Lopez", ((android.widget.TextView) ADClientesActivityTest.row(list(transports), 1)
                .findViewById(R.id.txtContacto)).getText().toString());
    }

    /** Deleting from the edit screen asks first, removes the transport on the server and from the caller's list. */
    @Test
    public void deletesTransport() {
        ADClienteTransporteEdicionActivity screen = openEdit();
        // The delete icon asks for confirmation first; the positive button confirms it.
        screen.findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertFalse(ADClienteTransporteActivityTest.transportOnServer(this, 2));
        shadowOf(transports).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // The result drops the deleted row, leaving one of the two.
        assertEquals(1, list(transports).getAdapter().getItemCount());
    }
}
