/*
 * Checks the home screen's navigation drawer for two users: the header's name, version and unread
 * badges, which items the permissions show, what the avatar opens and which screen each item
 * starts. pick performs an item's action and reads the activity start recorded through
 * nextStartedClass, which takes that start off the recorded list, so successive picks on one
 * screen each see only their own. Expected badge counts are computed from the backend's
 * collections. The 5-second delay before the header fills in is covered by advancing the main
 * looper's clock.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.norlezo.deposito.R;
import com.norlezo.deposito.view.PopupMessages;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

public class ADBaseActivityDrawerTest extends HomeTest {

    private static NavigationView drawer(Activity activity) {
        return activity.findViewById(R.id.nav_view);
    }

    /**
     * Reads a text view from the drawer's first header view.
     */
    private static String header(Activity activity, int id) {
        return ((TextView) drawer(activity).getHeaderView(0).findViewById(id)).getText().toString();
    }

    /** Picks a drawer item and names the screen it starts, with the auto-start flag it hands on, if any. */
    private String pick(Activity host, int item) {
        drawer(host).getMenu().performIdentifierAction(item, 0);
        try {
            // waitFor gives up after 10 seconds with an AssertionError. Here that means the item
            // started nothing, and pick returns null.
            waitFor(() -> nextStartedClass(host) != null);
        } catch (AssertionError nothingStarted) {
            return null;
        }
        // A short name such as .activities.ADCajaActivity becomes ADCajaActivity. Each extra whose
        // key starts with KEY_AUTO is appended after a space, as in ADCajaActivity
        // KEY_AUTO_NEW_CASH_PAYMENT.
        String name = lastStarted.getComponent().getShortClassName().replace(".activities.", "");
        if (lastStarted.getExtras() != null)
            for (String key : lastStarted.getExtras().keySet())
                if (key.startsWith("KEY_AUTO")) name += " " + key;
        return name;
    }

    /** The header names the user and version and, 5 s after the screen opens, counts the unread notifications and messages; box and imports items follow the permissions. */
    @Test
    public void headerShowsUserVersionBadgesAndPermittedItems() {
        ADMainActivity home = openHome("admin", "admin123");
        assertTrue(header(home, R.id.txtUserName).endsWith("Ana Administradora"));
        assertTrue(header(home, R.id.txtVersionInfo).contains("522"));

        // Unread means leido is "0", and messages count only when addressed to admin.
        long notifications = server.backend().collection("notificaciones").stream()
                .filter(n -> "0".equals(n.get("leido").getAsString())).count();
        long messages = server.backend().collection("mensajes").stream()
                .filter(m -> "admin".equals(m.get("_para").getAsString()) && "0".equals(m.get("leido").getAsString())).count();
        // Advances the main looper's clock past the delay so the badge refresh runs, then waits
        // until both counts are shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> header(home, R.id.notif_count).equals(String.valueOf(notifications))
                && header(home, R.id.message_count).equals(String.valueOf(messages)));

        Menu menu = drawer(home).getMenu();
        // The box item is found by position, index 4, so reordering the menu changes what this
        // checks.
        assertTrue(menu.getItem(4).isVisible());
        assertTrue(menu.findItem(R.id.nav_imports).isVisible());
    }

    /** Without box permissions or imports permission, both items stay hidden. */
    @Test
    public void hidesBoxAndImportsWithoutPermissions() {
        ADMainActivity home = openHome("vendedor1", "vendedor123");
        Menu menu = drawer(home).getMenu();
        assertFalse(menu.getItem(4).isVisible());
        assertFalse(menu.findItem(R.id.nav_imports).isVisible());
    }

    /** The avatar opens the messages while one is unread, otherwise the notifications. */
    @Test
    public void avatarOpensUnreadMessagesElseNotifications() {
        // The image is set on the first user of the backend collection before login, so the header
        // is built with it.
        JsonObject admin = server.backend().collection("usuarios").get(0);
        admin.addProperty("imagen", "file:///avatar.png");
        ADMainActivity home = openHome("admin", "admin123");
        View avatar = drawer(home).getHeaderView(0).findViewById(R.id.imgNavigationAvatar);
        assertTrue(shown(avatar));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> !header(home, R.id.message_count).isEmpty());

        // With the message badge filled, the avatar's popup is expected to carry the messages
        // title.
        avatar.performClick();
        PopupMessages popup = waitShown(PopupMessages.class);
        assertEquals(home.getString(R.string.views_messages_title), ((TextView) popup.findViewById(R.id.txtTitle)).getText().toString());
        popup.dismiss();

        // Marking every message read on the backend and fetching again hides the message badge.
        // After that, the avatar falls back to the notifications.
        for (JsonObject message : server.backend().collection("mensajes")) message.addProperty("leido", "1");
        home.getMensajesRecibidos(false, true, false, 1);
        waitFor(() -> !shown(drawer(home).getHeaderView(0).findViewById(R.id.message_count)));
        avatar.performClick();
        popup = waitShown(PopupMessages.class);
        assertEquals(home.getString(R.string.views_notifications_title), ((TextView) popup.findViewById(R.id.txtTitle)).getText().toString());
    }

    /** Every drawer item opens its area (home from another screen); an unknown item says it is in development. */
    @Test
    public void everyItemOpensItsArea() {
        ADMainActivity home = openHome("admin", "admin123");
        Map<Integer, String> expected = new LinkedHashMap<>();
        expected.put(R.id.nav_order, "ADPedidosActivity");
        expected.put(R.id.nav_pending_payments, "ADPagosPendientesActivity");
        expected.put(R.id.nav_receipt, "ADRecibosActivity");
        expected.put(R.id.nav_remits_all, "ADRemitosActivity");
        expected.put(R.id.nav_rejected_check, "ADChequeRechazadoActivity");
        expected.put(R.id.nav_imports, "ADImportacionesActivity");
        expected.put(R.id.nav_delivery, "ADEntregasActivity");
        expected.put(R.id.nav_cash_payment, "ADCajaActivity KEY_AUTO_NEW_CASH_PAYMENT");
        expected.put(R.id.nav_check_payment, "ADCajaActivity KEY_AUTO_NEW_CHECK_PAYMENT");
        expected.put(R.id.nav_new_check, "ADChequeNuevoActivity");
        expected.put(R.id.nav_purchase_invoice, "ADPurchaseInvoiceActivity");
        expected.put(R.id.nav_new_purchase_invoice, "ADPurchaseInvoiceActivity KEY_AUTO_NEW_PURCHASE");
        expected.put(R.id.nav_purchase_no_invoice, "ADPurchaseNoInvoiceActivity");
        expected.put(R.id.nav_new_purchase_no_invoice, "ADPurchaseNoInvoiceActivity KEY_AUTO_NEW_PURCHASE_NO");
        expected.put(R.id.nav_cash, "ADCajaActivity");
        expected.put(R.id.nav_check, "ADChequeActivity");
        expected.put(R.id.nav_clients, "ADClientesActivity");
        expected.put(R.id.nav_contacts, "ADContactosActivity");
        expected.put(R.id.nav_prices, "ADProductoActivity");
        expected.put(R.id.nav_stock, "ADStockActivity");
        expected.put(R.id.nav_stock_resume, "ADStockResumenActivity");
        expected.put(R.id.nav_profile, "ADProfileActivity");
        expected.put(R.id.nav_close_session, "ADLoginActivity");
        Map<Integer, String> opened = new LinkedHashMap<>();
        // Each item is picked in turn on the same home screen, and comparing the whole maps
        // reports every wrong item at once.
        for (int item : expected.keySet()) opened.put(item, pick(home, item));
        assertEquals(expected, opened);

        // A freshly generated id matches no drawer item, which takes the in-development toast
        // path.
        home.onNavigationItemSelected(new RoboMenuItem(View.generateViewId()));
        assertEquals("EN DESARROLLO", toast());

        // Logs in again before opening the profile screen on its own. Picking home there starts
        // ADMainActivity and finishes the profile screen.
        loginAdmin();
        ADProfileActivity profile = start(ADProfileActivity.class, null);
        assertEquals("ADMainActivity", pick(profile, R.id.nav_home));
        assertTrue(profile.isFinishing());
    }

    /** Without box permissions the cash and cheque payment items open the payment screens directly. */
    @Test
    public void paymentItemsWithoutBoxPermissionsOpenThePaymentScreens() {
        // For a user without box permissions, the same two items lead to the payment screens
        // rather than ADCajaActivity.
        ADMainActivity home = openHome("vendedor1", "vendedor123");
        assertEquals("ADPaymentCashActivity", pick(home, R.id.nav_cash_payment));
        assertEquals("ADPaymentCheckActivity", pick(home, R.id.nav_check_payment));
    }
}
