package com.norlezo.deposito.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADMainActivity;
import com.norlezo.deposito.activities.HomeTest;
import com.norlezo.deposito.helper.StorageHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.stream.Collectors;

public class PopupMessagesTest extends HomeTest {

    private ADMainActivity home;

    /** Opens admin's home and picks the drawer item, as the user does. */
    private void pick(int item) {
        if (home == null) home = openHome("admin", "admin123");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private List<JsonObject> server(String collection, String key, String value) {
        return server.backend().collection(collection).stream()
                .filter(o -> value.equals(o.get(key).getAsString())).collect(Collectors.toList());
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static RecyclerView rows(PopupMessages popup) {
        RecyclerView rows = popup.findViewById(R.id.recyclerMessages);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows;
    }

    /** Opens the row whose title is given and returns the detail it shows. */
    private static PopupMessageDetail open(PopupMessages popup, String titulo) {
        RecyclerView rows = rows(popup);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            TextView title = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtTitulo);
            if (titulo.equals(title.getText().toString()))
                rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.relativeContainer).performClick();
        }
        return waitShown(PopupMessageDetail.class);
    }

    /** The message popup that shows the list of that tab (its tab is disabled), once the reload shows it. */
    private static PopupMessages listOf(int tab) {
        waitFor(() -> shown(PopupMessages.class) != null && !shown(PopupMessages.class).findViewById(tab).isEnabled());
        return shown(PopupMessages.class);
    }

    private String badge(int id) {
        return ((TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id)).getText().toString();
    }

    /** The drawer item lists every notification with the server's total and puts the unread count on the badge. */
    @Test
    public void listsNotificationsAndCountsUnread() {
        pick(R.id.nav_notifications);
        PopupMessages popup = waitShown(PopupMessages.class);
        int total = server.backend().collection("notificaciones").size();
        assertEquals(home.getString(R.string.views_notifications_title), text(popup, R.id.txtTitle));
        assertEquals(total, rows(popup).getAdapter().getItemCount());
        assertEquals(home.getString(R.string.views_messages_count, total, total), text(popup, R.id.txtTotal));
        assertEquals(String.valueOf(server("notificaciones", "leido", "0").size()), badge(R.id.notif_count));
    }

    /** With exactly one unread notification its detail opens at once and the server marks it read. */
    @Test
    public void singleUnreadNotificationOpensItsDetail() {
        List<JsonObject> unread = server("notificaciones", "leido", "0");
        for (JsonObject n : unread.subList(1, unread.size())) n.addProperty("leido", "1");
        pick(R.id.nav_notifications);
        PopupMessageDetail detail = waitShown(PopupMessageDetail.class);
        assertEquals(unread.get(0).get("texto").getAsString(), text(detail, R.id.txtTexto));
        waitFor(() -> "1".equals(unread.get(0).get("leido").getAsString()));
    }

    /** A notification opened from the list shows its text, is marked read on the server and leaves the badge. */
    @Test
    public void readsNotificationFromTheList() {
        pick(R.id.nav_notifications);
        PopupMessages popup = waitShown(PopupMessages.class);
        JsonObject unread = server("notificaciones", "leido", "0").get(0);
        int before = Integer.parseInt(badge(R.id.notif_count));
        PopupMessageDetail detail = open(popup, unread.get("titulo").getAsString());
        assertEquals(unread.get("texto").getAsString(), text(detail, R.id.txtTexto));
        waitFor(() -> "1".equals(unread.get("leido").getAsString()));
        waitFor(() -> badge(R.id.notif_count).equals(String.valueOf(before - 1)));
    }

    /** When the server cannot be reached the screen offers a retry, which then lists the notifications. */
    @Test
    public void retriesNotificationsAfterAFailure() {
        home = openHome("admin", "admin123");
        StorageHelper.getInstance().putPreferences("API_SERVER", "http://127.0.0.1:1/");
        pick(R.id.nav_notifications);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, shown(PopupMessages.class));
        StorageHelper.getInstance().putPreferences("API_SERVER", server.baseUrl());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(server.backend().collection("notificaciones").size(), rows(waitShown(PopupMessages.class)).getAdapter().getItemCount());
    }

    /** The inbox lists the received messages and opens the only unread one, which the server marks read. */
    @Test
    public void inboxOpensTheOnlyUnreadMessage() {
        List<JsonObject> received = server("mensajes", "_para", "admin");
        JsonObject unread = received.stream().filter(m -> "0".equals(m.get("leido").getAsString())).findFirst().get();
        assertEquals(1, received.stream().filter(m -> "0".equals(m.get("leido").getAsString())).count());
        pick(R.id.nav_messages);
        PopupMessageDetail detail = waitShown(PopupMessageDetail.class);
        assertEquals(unread.get("texto").getAsString(), text(detail, R.id.txtTexto));
        waitFor(() -> "1".equals(unread.get("leido").getAsString()));
        detail.dismiss();
        assertEquals(received.size(), rows(listOf(R.id.btnRecibidos)).getAdapter().getItemCount());
    }

    /** A message opened from the inbox shows its text and the server marks it read. */
    @Test
    public void readsMessageFromTheInbox() {
        List<JsonObject> received = server("mensajes", "_para", "admin");
        for (JsonObject m : received) m.addProperty("leido", "0");
        pick(R.id.nav_messages);
        PopupMessages popup = waitShown(PopupMessages.class);
        JsonObject message = received.get(0);
        PopupMessageDetail detail = open(popup, message.get("titulo").getAsString());
        assertEquals(message.get("texto").getAsString(), text(detail, R.id.txtTexto));
        waitFor(() -> "1".equals(message.get("leido").getAsString()));
    }

    /** The message popup switches to the sent messages and to all of them. */
    @Test
    public void switchesToSentAndAllMessages() {
        for (JsonObject m : server.backend().collection("mensajes")) m.addProperty("leido", "1");
        pick(R.id.nav_messages);
        waitShown(PopupMessages.class).findViewById(R.id.btnEnviados).performClick();
        assertEquals(server("mensajes", "de", "admin").size(), rows(listOf(R.id.btnEnviados)).getAdapter().getItemCount());

        shown(PopupMessages.class).findViewById(R.id.btnTodos).performClick();
        long mine = server.backend().collection("mensajes").stream().filter(m -> "admin".equals(m.get("de").getAsString())
                || "admin".equals(m.get("_para").getAsString())).count();
        assertEquals(mine, rows(listOf(R.id.btnTodos)).getAdapter().getItemCount());
    }

    /** A message needs recipient, subject and text; once sent the server holds it, a toast confirms it and the inbox reloads. */
    @Test
    public void sendsAMessage() {
        for (JsonObject m : server.backend().collection("mensajes")) m.addProperty("leido", "1");
        int before = server.backend().collection("mensajes").size();
        pick(R.id.nav_messages);
        PopupMessages popup = waitShown(PopupMessages.class);
        popup.findViewById(R.id.btnNewMessage).performClick();
        ((TextView) popup.findViewById(R.id.edtDestinatario)).setText("deposito");
        ((TextView) popup.findViewById(R.id.edtAsunto)).setText("Inventario");
        popup.findViewById(R.id.btnSend).performClick();
        assertEquals(home.getString(R.string.empty_some_field), toast());
        assertTrue(popup.isShowing());

        ((TextView) popup.findViewById(R.id.edtMensaje)).setText("Contar el viernes");
        popup.findViewById(R.id.btnSend).performClick();
        waitFor(() -> home.getString(R.string.send_message_ok).equals(toast()));
        JsonObject sent = server.backend().collection("mensajes").get(before);
        assertEquals("admin", sent.get("de").getAsString());
        assertEquals("deposito", sent.get("_para").getAsString());
        assertEquals("Inventario", sent.get("titulo").getAsString());
        assertEquals("Contar el viernes", sent.get("texto").getAsString());
        listOf(R.id.btnRecibidos);
    }
}
