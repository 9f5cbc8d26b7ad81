/*
 * Tests the receipt e-mail popup opened from the receipt detail's send-to-client menu item. The
 * popup loads an HTML preview into its WebView and lists the client's contacts in a RecyclerView.
 * Confirm sends only once a contact is ticked, and each sent mail shows up in the server's
 * emails_enviados collection. The second test stops the server to make the send fail. It then
 * restarts the server on the same port, retries through the alert dialog, and checks that confirm
 * stays hidden during the resend and that one mail is recorded.
 */
package com.norlezo.deposito.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADReciboDetalleActivity;
import com.norlezo.deposito.activities.ADReciboDetalleActivityTest;
import com.norlezo.deposito.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;

public class PopupSendEmailTest extends AppTest {

    /** The receipt is previewed as HTML and e-mailed to the contact ticked among the client's contacts. */
    @Test
    public void emailsTheReceiptToTheTickedContact() {
        ADReciboDetalleActivity d = ADReciboDetalleActivityTest.open(this, "admin", "admin123", 1);
        d.onOptionsItemSelected(new RoboMenuItem(R.id.nav_send_client));
        // The popup appears only after the menu handling has run, so the test polls for it instead
        // of reading the latest dialog right away.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopupSendEmail);
        PopupSendEmail popup = (PopupSendEmail) ShadowDialog.getLatestDialog();
        WebView preview = popup.findViewById(R.id.webView);
        // A visible preview means the popup has finished loading, so pressing its buttons tests
        // the real checks.
        waitFor(() -> preview.getVisibility() == View.VISIBLE);

        // Nothing ticked: refused.
        popup.findViewById(R.id.btnConfirm).performClick();
        // The popup is still open, which means confirm refused to send with no contact ticked.
        assertTrue(popup.isShowing());

        RecyclerView contacts = popup.findViewById(R.id.recyclerContacts);
        // Robolectric runs no layout pass by itself; measuring and laying out the list at 1000 by
        // 2000 makes the adapter bind its rows, so position 0 has a view holder.
        contacts.measure(0, 0);
        contacts.layout(0, 0, 1000, 2000);
        CheckBox first = contacts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chkContact);
        first.performClick();
        popup.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> !popup.isShowing());

        List<JsonObject> sent = server.backend().collection("emails_enviados");
        assertEquals(1, sent.size());
        assertEquals("Recibo 1", sent.get(0).get("documento").getAsString());
        // The expected address is that of the first contact whose cliente_cuit is 30711111118,
        // looked up in the server's data rather than written into the test.
        String expected = server.backend().collection("contactos").stream()
                .filter(c -> c.get("cliente_cuit").getAsString().equals("30711111118")).findFirst().get().get("email").getAsString();
        assertEquals(expected, sent.get(0).get("emails").getAsString());
        // With no comma, only the ticked contact's address was sent, not a list of addresses.
        assertFalse(sent.get(0).get("emails").getAsString().contains(","));
    }

    /** After a failed send, the retry hides confirm while it resends, so the e-mail goes out once. */
    @Test
    public void retryHidesConfirmWhileResending() throws IOException {
        ADReciboDetalleActivity d = ADReciboDetalleActivityTest.open(this, "admin", "admin123", 1);
        d.onOptionsItemSelected(new RoboMenuItem(R.id.nav_send_client));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopupSendEmail);
        PopupSendEmail popup = (PopupSendEmail) ShadowDialog.getLatestDialog();
        waitFor(() -> shown(popup.findViewById(R.id.webView)));
        RecyclerView contacts = popup.findViewById(R.id.recyclerContacts);
        contacts.measure(0, 0);
        contacts.layout(0, 0, 1000, 2000);
        contacts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chkContact).performClick();

        // The port is kept so the restarted server answers where the app is already pointed.
        int port = server.port();
        server.stop();
        popup.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> shown(popup.findViewById(R.id.btnConfirm))); // the failure re-shows it and offers a retry
        server = StubServer.start(port, null);
        // The admin login is repeated against the restarted server before the retry reaches it.
        loginAdmin();
        // The positive button of the latest alert is the retry offered after the failed send.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One pass of the main looper applies the retry's UI changes; confirm must already be
        // hidden, so a second tap cannot send again while the resend is running.
        ShadowLooper.idleMainLooper();
        assertFalse(shown(popup.findViewById(R.id.btnConfirm)));
        waitFor(() -> !popup.isShowing());
        // Exactly one record on the restarted server means the retry sent the mail once.
        assertEquals(1, server.backend().collection("emails_enviados").size());
    }
}
