/*
 * Drives the order detail's notes popup under Robolectric and checks what reaches the server's
 * order record and the detail screen. Both tests open order 100002 through the base class, click
 * into the popup that ShadowDialog reports as the latest dialog, then confirm or cancel. Saving
 * finishes asynchronously, so the first test waits for the popup to close before it reads the
 * server record.
 */
package com.norlezo.deposito.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADPedidoDetalleActivity;
import com.norlezo.deposito.activities.OrderTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PopupNotesTest extends OrderTestBase {

    /** The notes icon of the detail edits the depot notes and the difference flag on the server. */
    @Test
    public void savesDepotNotes() {
        ADPedidoDetalleActivity detail = openDetail(100002);
        detail.findViewById(R.id.imgNotes).performClick();
        // The cast needs the click to have shown a PopupNotes as the most recent dialog; any other
        // dialog fails here with a ClassCastException.
        PopupNotes popup = (PopupNotes) ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.edtNotes)).setText("  Embalar aparte  ");
        ((CheckBox) popup.findViewById(R.id.chkDifferences)).setChecked(true);
        popup.findViewById(R.id.btnConfirm).performClick();

        // The popup closes only once the save is done, so polling for that keeps the server record
        // from being read too early.
        waitFor(() -> !popup.isShowing());
        // The notes were typed with surrounding spaces and come back trimmed; the ticked checkbox
        // is stored as the string "1".
        assertEquals("Embalar aparte", order(100002).get("deposito_notas").getAsString());
        assertEquals("1", order(100002).get("entrega_diferencia").getAsString());
        assertEquals("Embalar aparte", detail.mPedido.getDeposito_notas());
        // Once notes are saved, the detail shows its notes label.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txtOrderNotes).getVisibility());
    }

    /** The notes label opens the popup on the stored notes and flag; cancelling keeps the server's notes. */
    @Test
    public void opensOnStoredNotesAndCancels() throws Exception {
        // The server record is seeded before the detail opens, so both the label and the popup
        // start from these values.
        order(100002).addProperty("deposito_notas", "Llamar antes");
        order(100002).addProperty("entrega_diferencia", "1");
        ADPedidoDetalleActivity detail = openDetail(100002);
        // With notes stored, the label reads the order_depot_notes string, not the notes
        // themselves.
        assertEquals(detail.getString(R.string.order_depot_notes), ((TextView) detail.findViewById(R.id.txtOrderNotes)).getText().toString());
        detail.findViewById(R.id.txtOrderNotes).performClick();
        PopupNotes popup = (PopupNotes) ShadowDialog.getLatestDialog();
        assertEquals("Llamar antes", ((EditText) popup.findViewById(R.id.edtNotes)).getText().toString());
        assertTrue(((CheckBox) popup.findViewById(R.id.chkDifferences)).isChecked());
        ((EditText) popup.findViewById(R.id.edtNotes)).setText("otra cosa");
        popup.findViewById(R.id.btnCancel).performClick();
        // Waiting for pending calls means anything the cancel might have sent has landed before
        // the record is checked, so the edited text must be absent.
        callsDone();
        assertEquals("Llamar antes", order(100002).get("deposito_notas").getAsString());
    }
}
