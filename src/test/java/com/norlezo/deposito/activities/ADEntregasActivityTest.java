/*
 * Tests the deliveries screen, which lists confirmed orders by status and is reached from the home
 * screen's drawer. Expected ids and counts are computed from the stub server's "pedidos"
 * collection, where a pending delivery is an order with confirmado 1 and entregado 0, and compared
 * with the ids in the OrderAdapter's filtered items. The tests cover the reopen from stored data,
 * pull to refresh, paging by 50 on scroll, the status buttons with their counters and the local
 * spinner filters. The paging test reseeds the stub server from a modified copy of the seed and
 * points the app's stored server address at it before the screen opens.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.OrderAdapter;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ADEntregasActivityTest extends AppTest {

    /** Opens the deliveries as the drawer's entry does, from the home screen once its data is loaded. */
    static ADEntregasActivity openDeliveries(AppTest test) {
        test.loginAdmin();
        ADMainActivity host = start(ADMainActivity.class, null);
        // Unlike the clients tests' home(), this waits only for the user controller's home
        // response, not for the loading dialog, before opening the drawer entry.
        waitFor(() -> UserController.getInstance().getHomeResponse() != null);
        return reopen(host);
    }

    /**
     * Works from any base screen; it returns only after the list shows at least one row, so it
     * suits only cases where some delivery is pending.
     */
    private static ADEntregasActivity reopen(ADBaseActivity from) {
        from.onNavigationItemSelected(new RoboMenuItem(R.id.nav_delivery));
        waitFor(() -> ADEntregasActivity.class.getName().equals(nextStartedClass(from)));
        ADEntregasActivity screen = start(ADEntregasActivity.class, lastStarted.getExtras());
        waitFor(() -> shownIds(screen).size() > 0);
        return screen;
    }

    /** Order ids of the rows the list shows. */
    static List<Long> shownIds(ADEntregasActivity screen) {
        List<Long> ids = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.recyclerDeliveries);
        // A missing adapter or a hidden list counts as no rows, which lets waitFor poll before the
        // first load.
        if (list.getAdapter() == null || list.getVisibility() != View.VISIBLE) return ids;
        // Reads getItemsFiltered, so the ids reflect the spinner filters and not the whole
        // download.
        for (Pedido p : ((OrderAdapter) list.getAdapter()).getItemsFiltered()) ids.add(p.getId());
        return ids;
    }

    private List<Long> pendingOnServer() {
        List<Long> ids = new ArrayList<>();
        for (JsonObject p : server.backend().collection("pedidos")) {
            // Confirmed and not yet delivered; both fields must be present as numbers.
            if (p.get("confirmado").getAsInt() == 1 && p.get("entregado").getAsInt() == 0) ids.add(p.get("id").getAsLong());
        }
        return ids;
    }

    private JsonObject order(long id) {
        for (JsonObject p : server.backend().collection("pedidos")) if (p.get("id").getAsLong() == id) return p;
        // Fails the test rather than returning null for an id not in the collection.
        throw new AssertionError("no order " + id);
    }

    private static String text(ADEntregasActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The drawer opens the pending deliveries the server holds, with their count. */
    @Test
    public void browsesPendingDeliveries() {
        ADEntregasActivity screen = openDeliveries(this);
        List<Long> pending = pendingOnServer();
        assertEquals("Entrega Pendiente", screen.getTitle().toString());
        assertEquals(pending.size(), shownIds(screen).size());
        // Equal size plus containment means the list shows every pending order and nothing more,
        // as long as ids are not repeated.
        assertTrue(shownIds(screen).containsAll(pending));
        assertEquals("Mostrando " + pending.size() + " de " + pending.size() + " Pedidos", text(screen, R.id.txtTotalInfo));
    }

    /** Within the hour the drawer reopens the stored list; pull to refresh reloads the list and the counters. */
    @Test
    public void reopensFromCacheAndRefreshesOnPull() throws Exception {
        ADEntregasActivity first = openDeliveries(this);
        int before = shownIds(first).size();
        // Marks order 100002 delivered on the server only; the app's stored list is untouched.
        order(100002).addProperty("entregado", 1);

        ADEntregasActivity screen = reopen(first);
        // The reopen reads the stored list, so the count stays as before although the server
        // changed.
        assertEquals(before, shownIds(screen).size());

        pull(screen.findViewById(R.id.swipe_refresh_layout));
        // The refresh reloads both the list and the delivery button's counter, whose text ends
        // with a newline and the count; e.g. 5 pending become 4 and the button ends in "\n4".
        waitFor(() -> shownIds(screen).size() == before - 1
                && text(screen, R.id.btnEntrega).endsWith("\n" + (before - 1)));
        assertTrue(!shownIds(screen).contains(100002L));
    }

    /** Scrolling to the end of a full page of 50 loads the next page. */
    @Test
    public void loadsNextPageOnScroll() throws Exception {
        JsonObject seed;
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonArray orders = seed.getAsJsonArray("pedidos");
        JsonObject pending = orders.get(1).getAsJsonObject();
        // Adds 56 copies of the second seeded order with ids 2001 to 2056; each keeps that order's
        // status fields, so the pending total goes past one page of 50.
        for (int i = 1; i <= 56; i++) {
            JsonObject copy = pending.deepCopy();
            copy.addProperty("id", 2000 + i);
            orders.add(copy);
        }
        Path file = Files.createTempFile("seed", ".json");
        Files.writeString(file, seed.toString());
        // The stub server restarts on the temp seed, and the API_SERVER preference takes its new
        // base URL so the app's requests reach it.
        server.stop();
        server = StubServer.start(0, file.toString());
        StorageHelper.getInstance().putPreferences("API_SERVER", server.baseUrl());

        ADEntregasActivity screen = openDeliveries(this);
        int total = pendingOnServer().size();
        // The first request returns one page of 50.
        assertEquals(50, shownIds(screen).size());
        RecyclerView list = screen.findViewById(R.id.recyclerDeliveries);
        list.scrollToPosition(45);
        // An exact 1000 by 300 size lays out only part of the list; after the jump to row 45, a
        // 300-pixel scroll reaches the end and triggers the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        list.scrollBy(0, 300);
        // Waits until the second page brings the rows up to the server's pending total.
        waitFor(() -> shownIds(screen).size() == total);
        assertEquals("Mostrando " + total + " de " + total + " Pedidos", text(screen, R.id.txtTotalInfo));
    }

    /** The status buttons show the server's counters and switch the list to that status. */
    @Test
    public void switchesStatusWithCounters() {
        ADEntregasActivity screen = openDeliveries(this);
        Button armado = screen.findViewById(R.id.btnArmado);
        // Button text is the status name, a newline and the server's count for that status.
        assertEquals("Armado\n2", armado.getText().toString());

        armado.performClick();
        // Switching status refetches from the server and retitles the screen.
        waitFor(() -> shownIds(screen).size() == 2);
        assertEquals("Armado Pendiente", screen.getTitle().toString());
        assertTrue(shownIds(screen).containsAll(List.of(100002L, 100003L)));

        screen.findViewById(R.id.btnTTE).performClick();
        // Both lists hold two rows and share 100003, so waiting for 100008 tells the transport
        // list from the armado one still shown.
        waitFor(() -> shownIds(screen).size() == 2 && shownIds(screen).contains(100008L));
        assertEquals("Entrega en Transporte", screen.getTitle().toString());
        assertTrue(shownIds(screen).contains(100003L));

        screen.findViewById(R.id.btnEntrega).performClick();
        waitFor(() -> shownIds(screen).size() == pendingOnServer().size());
    }

    /** The order-type, sale-type and seller spinners filter the list locally; the close icon clears them. */
    @Test
    public void filtersLocallyAndClears() {
        ADEntregasActivity screen = openDeliveries(this);
        int all = shownIds(screen).size();
        // Called before the selections, as a user's touch would call it.
        screen.onUserInteraction();

        select(screen, R.id.spnTipoPedido, "Herrajes");
        waitFor(() -> shownIds(screen).size() == 2);
        assertTrue(shownIds(screen).containsAll(List.of(100003L, 100004L)));

        select(screen, R.id.spnVendedores, "Ana Administradora");
        // Filters combine: Herrajes leaves 100003 and 100004, and the seller then narrows them to
        // 100004.
        waitFor(() -> shownIds(screen).size() == 1);
        assertEquals(Long.valueOf(100004L), shownIds(screen).get(0));

        select(screen, R.id.spnTipoVenta, "Devoluciones y Fallas");
        waitFor(() -> screen.findViewById(R.id.relativeNoOrders).getVisibility() == View.VISIBLE);
        // With no match the empty view shows and the counter keeps the unfiltered total as its
        // second number.
        assertEquals("Mostrando 0 de " + all + " Pedidos", text(screen, R.id.txtTotalInfo));

        // The close icon resets every filter, bringing back all rows.
        screen.findViewById(R.id.imgClose).performClick();
        waitFor(() -> shownIds(screen).size() == all);
    }

    /** A pull to refresh: the layout's listener, as the gesture calls it. */
    static void pull(SwipeRefreshLayout refresh) throws ReflectiveOperationException {
        // The layout exposes no getter for its refresh listener, so the private mListener field is
        // read by reflection and onRefresh is called directly; a library without that field throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /**
     * Compares each item's toString with the label and selects the first match; a missing label
     * fails the test, naming it.
     */
    static void select(android.app.Activity screen, int spinnerId, String label) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + label);
    }
}
