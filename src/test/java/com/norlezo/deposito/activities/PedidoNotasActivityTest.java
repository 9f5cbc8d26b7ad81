/*
 * Robolectric tests for the order notes screen, which is reached from an order's detail and
 * checked against the fake backend's "notas" collection. The open helper clicks the detail's notes
 * indicator, takes the intent the detail launched and starts the notes screen with its extras. It
 * keeps that detail and that intent in fields so that a finished notes screen's result can be
 * handed back to the same detail. Other helpers look up a note row's text, find the edit field
 * inside a dialog and list the server notes for one order id.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.norlezo.deposito.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class PedidoNotasActivityTest extends OrderTestBase {

    /**
     * Set by open and read after the notes screen finishes, so its result goes back to the detail
     * that launched it, with the same request intent.
     */
    private ADPedidoDetalleActivity detail;
    private Intent opened;

    /** The notes screen as the detail's notes indicator opens it (request 139). */
    private PedidoNotasActivity open(long id) {
        detail = openDetail(id);
        detail.findViewById(R.id.imgNotesIndicatorBig).performClick();
        // Robolectric records started activities but does not launch them, so the detail's intent
        // is captured here and its extras are reused to build the notes screen by hand.
        opened = started(detail);
        return start(PedidoNotasActivity.class, opened.getExtras());
    }

    /**
     * Notes are matched by their "tabla_id" as a string, so callers pass the order id as text,
     * e.g. "100004".
     */
    private List<JsonObject> serverNotes(String orderId) {
        List<JsonObject> notes = new ArrayList<>();
        for (JsonObject n : server.backend().collection("notas")) {
            if (n.get("tabla_id").getAsString().equals(orderId)) notes.add(n);
        }
        return notes;
    }

    /**
     * Depth-first search that returns the first EditText in the view tree, or null if there is
     * none. It is used because a dialog's input field sits somewhere below the window's decor
     * view.
     */
    private static EditText editText(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Whether the row-th note (drawn in capitals) reads the given text. */
    private static boolean shows(LinearLayout list, int row, String text) {
        // The row count is checked first, so a missing row gives false instead of an exception.
        // Because the text is lowercased, the caller passes lowercase words: "Retira el lunes" is
        // found by "retira el lunes".
        return list.getChildCount() > row
                && ((TextView) list.getChildAt(row)).getText().toString().toLowerCase().contains(text);
    }

    /** A note is added to the order, and leaving returns the reloaded order to the detail. */
    @Test
    public void addsNoteAndReturnsOrder() {
        PedidoNotasActivity notes = open(100004);
        LinearLayout list = notes.findViewById(R.id.linear_Notas);
        // Order 100004 starts with one note on the server, which gives one row before anything is
        // added.
        assertEquals(1, list.getChildCount());
        ((EditText) notes.findViewById(R.id.edtNota)).setText("Retira el lunes");
        notes.findViewById(R.id.btnAdd).performClick();

        // The add goes through the server and the list is redrawn later, so the test waits for the
        // second row before it checks the backend.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(2, serverNotes("100004").size());
        assertTrue(shows(list, 1, "retira el lunes"));

        notes.onBackPressed();
        waitFor(notes::isFinishing);
        // Leaving after a change finishes the screen with RESULT_OK and a result intent holding
        // the reloaded order.
        assertEquals(Activity.RESULT_OK, shadowOf(notes).getResultCode());
        Intent result = shadowOf(notes).getResultIntent();
        // Handing the result back with the original request intent makes the detail take the
        // returned order, which now carries two notes.
        shadowOf(detail).receiveResult(opened, Activity.RESULT_OK, result);
        assertEquals(2, detail.mPedidoDetalleResponse.getNotas().size());
    }

    /** The notes button of the account-status popup (before a delivery) opens the order's notes too. */
    @Test
    public void opensFromAccountStatus() {
        ADPedidoDetalleActivity detail = openDetail(100004);
        detail.findViewById(R.id.imgTruckIndicatorBig).performClick();
        waitFor(() -> detail.mPopupWindow != null && detail.mPopupWindow.isShowing());
        detail.mPopupWindow.getContentView().findViewById(R.id.btnNotes).performClick();
        // The popup's notes button launches the notes screen through the detail, so its started
        // intent is captured again and replayed.
        PedidoNotasActivity notes = start(PedidoNotasActivity.class, started(detail).getExtras());
        assertEquals("100004", ((TextView) notes.findViewById(R.id.txtPedidoId)).getText().toString());
        assertEquals(1, ((LinearLayout) notes.findViewById(R.id.linear_Notas)).getChildCount());
    }

    /** A tapped note is edited or deleted on the server; an empty note is refused; no change returns nothing. */
    @Test
    public void editsDeletesAndRefusesEmpty() {
        PedidoNotasActivity notes = open(100004);
        LinearLayout list = notes.findViewById(R.id.linear_Notas);

        // With the note field left empty, the add is refused with the invalid_notes toast and the
        // server keeps its single note.
        notes.findViewById(R.id.btnAdd).performClick();
        assertEquals(notes.getString(R.string.invalid_notes), toast());
        assertEquals(1, serverNotes("100004").size());

        // Tapping a note row opens an AlertDialog whose positive button saves the edited text to
        // the server.
        list.getChildAt(0).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = editText(edit.getWindow().getDecorView());
        text.setText("Entregar antes de las 10");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shows(list, 0, "antes de las 10"));
        assertEquals("Entregar antes de las 10", serverNotes("100004").get(0).get("nota").getAsString());

        // On the same dialog the neutral button deletes the note, which empties both the list and
        // the server's notes for this order.
        list.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> list.getChildCount() == 0);
        assertTrue(serverNotes("100004").isEmpty());

        // A second order that is opened and closed without changes finishes with no result intent,
        // so the detail has nothing to reload.
        PedidoNotasActivity untouched = open(100002);
        untouched.findViewById(R.id.imgClose).performClick();
        assertTrue(untouched.isFinishing());
        assertNull(shadowOf(untouched).getResultIntent());
    }
}
