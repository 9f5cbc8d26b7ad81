/*
 * Exercises the all-remitos list: opening it from home's drawer, reading its rows, searching by
 * order number, filtering by amount and seller, and applying the separate filter screen. The
 * static helpers openRemitos, shownIds, row and text are shared with the detail and edit tests,
 * which open a remito by finding its id among the shown ids and clicking that laid-out row.
 * Expected ids and totals are compared with the test server's collections. Backend data is changed
 * in place before a refresh to prove the list reloads.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADEntregasActivityTest.pull;
import static com.norlezo.deposito.activities.ADEntregasActivityTest.select;
import static com.norlezo.deposito.activities.ADFilterEntregasActivityTest.tapRightIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.RemitosAdapter;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.view.CustomEditText;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ADRemitosActivityTest extends AppTest {

    /** Opens all remitos as the drawer's entry does, from home once its reference data is loaded. */
    static ADRemitosActivity openRemitos(AppTest test, String user, String password) {
        test.login(user, password);
        ADMainActivity host = start(ADMainActivity.class, null);
        // The wait ends only when the clients, the config and the user list are all non-null, so
        // the drawer entry is picked with that data in place.
        waitFor(() -> OrderController.getInstance().getmClientes() != null && UserController.getInstance().getConfig() != null
                && UserController.getInstance().getUserList() != null);
        host.onNavigationItemSelected(new RoboMenuItem(R.id.nav_remits_all));
        waitFor(() -> ADRemitosActivity.class.getName().equals(nextStartedClass(host)));
        return start(ADRemitosActivity.class, lastStarted.getExtras());
    }

    /** Ids of the remitos the list shows, in order. */
    static List<Long> shownIds(ADRemitosActivity screen) {
        List<Long> ids = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.recyclerRemitos);
        // A hidden list, or one with no adapter yet, counts as empty, so tests that poll shownIds
        // see an empty list instead of a crash while loading.
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return ids;
        RemitosAdapter adapter = (RemitosAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) ids.add(adapter.getItem(i).getId());
        return ids;
    }

    /** The laid-out row at a position. */
    static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        // RecyclerView creates row views only during layout, so the list is measured and laid out
        // at a fixed 1000 by 2000 pixels before a holder is asked for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // Yields null, and so a NullPointerException, when the position is -1 (an id indexOf did
        // not find) or lies past the rows that fit in the laid-out height.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Works only for views that are TextViews, EditTexts included; any other view fails the cast.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Both lookups scan a backend collection linearly and fail the test with an AssertionError
     * when nothing matches.
     */
    private JsonObject remito(long id) {
        for (JsonObject r : server.backend().collection("remitos")) if (r.get("id").getAsLong() == id) return r;
        throw new AssertionError("no remito " + id);
    }

    private JsonObject client(String cuit) {
        for (JsonObject c : server.backend().collection("clientes")) if (c.get("cuit").getAsString().equals(cuit)) return c;
        throw new AssertionError("no client " + cuit);
    }

    /** The drawer lists every remito, newest first, with its client; pull to refresh reloads them. */
    @Test
    public void browsesAllRemitos() throws Exception {
        ADRemitosActivity screen = openRemitos(this, "admin", "admin123");
        int total = server.backend().collection("remitos").size();
        // The header counts every remito in the backend; with the three seeded ones it reads
        // "Mostrando 3 remitos".
        assertEquals("Mostrando " + total + " remitos", text(screen.getWindow().getDecorView(), R.id.txtTotalInfo));
        assertEquals(List.of(3L, 2L, 1L), shownIds(screen));
        View first = row(screen, R.id.recyclerRemitos, 0);
        assertEquals("DECO HOGAR SA", text(first, R.id.txtCliente));
        assertEquals("30-72222222-9", text(first, R.id.txtCuit));

        // The new amount is only in the backend, so seeing it in the first row proves the pull to
        // refresh fetched the list again.
        remito(3).addProperty("monto", "250.00");
        pull(screen.findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> text(row(screen, R.id.recyclerRemitos, 0), R.id.txtMonto).equals(StringHelper.formatAmount("250.00")));
    }

    /** Typing an order number searches the remitos of that order. */
    @Test
    public void searchesByOrderNumber() {
        ADRemitosActivity screen = openRemitos(this, "admin", "admin123");
        ((EditText) screen.findViewById(R.id.edtSearch)).setText("100006");
        // The search waits for a pause in typing: let the time pass.
        waitFor(() -> {
            // The main looper is paused in tests, so each poll advances it 20 ms until the delayed
            // search has fired and the list holds only remito 1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return shownIds(screen).equals(List.of(1L));
        });
        assertEquals("Mostrando 1 remitos", text(screen.getWindow().getDecorView(), R.id.txtTotalInfo));
    }

    /** The amount range and the seller narrow the list; no match shows the alert; the close icon restores all. */
    @Test
    public void filtersByAmountAndSellerThenClears() {
        ADRemitosActivity screen = openRemitos(this, "admin", "admin123");
        EditText from = screen.findViewById(R.id.edtMontoDesde);
        from.setText("10000");
        // Typed digits are read as cents: "10000" is shown as "100,00".
        assertEquals("100,00", from.getText().toString());
        // The done action applies the minimum amount; remito 3 drops out, leaving 2 and 1.
        from.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> shownIds(screen).equals(List.of(2L, 1L)));

        // Delivers the user-interaction callback a real touch would, ahead of the seller
        // selection.
        screen.onUserInteraction();
        select(screen, R.id.spnVendedor, "Ana Administradora");
        // No remito matches both the amount and this seller, so the empty view and the search
        // alert appear and the header reads zero.
        waitFor(() -> shown(screen.findViewById(R.id.relativeNoRemits)));
        assertTrue(shown(screen.findViewById(R.id.relative_search_alert)));
        assertEquals("Mostrando 0 remitos", text(screen.getWindow().getDecorView(), R.id.txtTotalInfo));

        screen.findViewById(R.id.imgClose).performClick();
        // The close icon clears both filters, bringing back all three remitos.
        waitFor(() -> shownIds(screen).size() == 3);
    }

    /** A client and a minimum amount built on the filter screen are searched on return. */
    @Test
    public void appliesFilterScreen() {
        ADRemitosActivity screen = openRemitos(this, "admin", "admin123");
        // Tapping the search field's right icon opens the filter screen for a result; the request
        // is kept so that result can be delivered back.
        tapRightIcon(screen.findViewById(R.id.edtSearch));
        assertEquals(ADFilterRemitoActivity.class.getName(), nextStartedClass(screen));
        Intent request = lastStarted;
        ADFilterRemitoActivity filter = start(ADFilterRemitoActivity.class, request.getExtras());

        CustomEditText client = filter.findViewById(R.id.edtSearch);
        // The client with CUIT 30711111118 is the one the detail test shows for remito 1, which is
        // why remito 1 is the expected match.
        String name = client("30711111118").get("nombre_busquedas").getAsString();
        client.setText(name);
        // A one-item ListView plays the suggestion dropdown; calling the field's item click
        // listener with position 0 picks the name as a tap on a suggestion would.
        ListView picked = new ListView(filter);
        picked.setAdapter(new ArrayAdapter<>(filter, android.R.layout.simple_list_item_1, List.of(name)));
        client.getOnItemClickListener().onItemClick(picked, null, 0, 0);
        ((EditText) filter.findViewById(R.id.edtMontoDesde)).setText("10000");
        filter.findViewById(R.id.btnAplicar).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The filter screen's result intent goes to the list, which searches with it and copies
        // the client name and amount into its own fields.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitFor(() -> shownIds(screen).equals(List.of(1L)));
        assertEquals(name, ((EditText) screen.findViewById(R.id.edtSearch)).getText().toString());
        assertEquals("100,00", ((EditText) screen.findViewById(R.id.edtMontoDesde)).getText().toString());
    }
}
