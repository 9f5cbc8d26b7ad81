/*
 * Robolectric tests for the client notes screen, opened from the client detail's notes button on a
 * phone. The static helpers find the note edit popup, type into it and save, and look up a note in
 * the stub server's notas collection; ADClienteDetalleActivityTest reuses them for the inline
 * notes in landscape. The tests check that an edited note is saved on the server, that a blank
 * note is refused, that deleting asks first, and that the section bar opens the prices and detail
 * screens.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADClientesActivityTest.follow;
import static com.norlezo.deposito.activities.ADClientesActivityTest.lastToast;
import static com.norlezo.deposito.activities.ADClientesActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.view.PopupOrderNoteEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ADClienteNotasActivityTest extends AppTest {

    static Dialog popup() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one is of another type, for example
        // the delete confirmation.
        return dialog instanceof PopupOrderNoteEdit ? dialog : null;
    }

    static boolean popupShowing() {
        return popup() != null && popup().isShowing();
    }

    /** Writes the text in the open note popup and saves it. */
    static void editNoteInPopup(String text) {
        // The popup must be open; otherwise dialog is null and the next line throws a
        // NullPointerException.
        Dialog dialog = popup();
        ((EditText) dialog.findViewById(R.id.edtNote)).setText(text);
        dialog.findViewById(R.id.btnUpdateNote).performClick();
    }

    static JsonObject noteOnServer(AppTest test, String id) {
        // Returns null when no note has the id, which is how the delete test confirms the removal.
        for (JsonObject n : test.server.backend().collection("notas")) if (n.get("id").getAsString().equals(id)) return n;
        return null;
    }

    /** Opens the client's notes as the detail's notes button does on a phone. */
    private ADClienteNotasActivity openNotes() {
        // Login has to come before openDetail, which does not log in itself.
        loginAdmin();
        ADClienteDetalleActivity detail = ADClienteDetalleActivityTest.openDetail(ADClienteDetalleActivityTest.CUIT);
        detail.findViewById(R.id.linear_button_notes).performClick();
        return follow(detail, ADClienteNotasActivity.class);
    }

    private static RecyclerView list(ADClienteNotasActivity screen) {
        return screen.findViewById(R.id.recyclerNotesGenerales);
    }

    /** The client's administration/depot notes are listed; editing one saves it on the server and reloads the list. */
    @Test
    public void editsClientNote() {
        ADClienteNotasActivity screen = openNotes();
        assertEquals("Cortinados Sur", ((android.widget.TextView) screen.findViewById(R.id.txtClienteNombre)).getText().toString());
        assertEquals(1, list(screen).getAdapter().getItemCount());

        tapRow(list(screen), 0, R.id.relativeContainer);
        editNoteInPopup("Solo por Expreso Rapido");
        // Waiting for the popup to close marks the end of the save round trip.
        waitFor(() -> !popupShowing());
        assertEquals("Solo por Expreso Rapido", noteOnServer(this, "2").get("nota").getAsString());
        assertEquals("Nota Modificada", lastToast());
    }

    /** An empty note is refused; deleting asks first, removes the note on the server and shows the empty state. */
    @Test
    public void refusesEmptyNoteAndDeletesAfterConfirm() {
        ADClienteNotasActivity screen = openNotes();
        tapRow(list(screen), 0, R.id.relativeContainer);
        // A single space counts as empty, so the popup stays open with the warning.
        editNoteInPopup(" ");
        assertEquals("Ingrese la nota para el cliente", lastToast());
        assertTrue(popupShowing());
        // The popup is closed so that the next row tap opens a fresh one.
        popup().findViewById(R.id.imgClose).performClick();

        tapRow(list(screen), 0, R.id.relativeContainer);
        popup().findViewById(R.id.btnDeleteNote).performClick();
        // The latest AlertDialog is the confirmation that the delete button raises; no delete
        // happens until its positive button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(screen.findViewById(R.id.relativeNoNotesGenerales)));
        assertNull(noteOnServer(this, "2"));
        assertFalse(shown(list(screen)));
    }

    /** From the notes screen the prices button opens the client's prices with its CUIT and seller. */
    @Test
    public void sectionBarOpensPrices() {
        ADClienteNotasActivity screen = openNotes();
        screen.findViewById(R.id.linear_button_prices).performClick();
        follow(screen, ADClientePreciosActivity.class);
        assertEquals(ADClienteDetalleActivityTest.CUIT, lastStarted.getStringExtra("KEY_CUIT"));
        // The seller passed along is the client's seller user, not the admin who is logged in.
        assertEquals("vendedor1", lastStarted.getStringExtra("KEY_VENDEDOR"));
        screen.findViewById(R.id.linear_button_info).performClick();
        assertEquals(ADClienteDetalleActivity.class.getName(), nextStartedClass(screen));
    }
}
