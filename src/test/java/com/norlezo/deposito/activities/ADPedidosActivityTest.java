/*
 * Tests the orders list against the seeded orders 100001 to 100008, shown newest first. The list
 * is opened from the home screen's drawer or with the extras a client screen sends. Small helpers
 * read the list: rows() counts the visible rows, layOut() and row() measure the RecyclerView so
 * rows get view holders, and pick() chooses a spinner entry as a user does and waits for the
 * reload it causes. Tests cover paging, search by client, CUIT and number, the inline filters on
 * tablets, the filter screen on phones, client-specific openings, and how row taps, popups and
 * print results reach the list.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Filter;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.stubserver.StubServer;
import com.norlezo.deposito.view.CustomEditText;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

public class ADPedidosActivityTest extends OrderTestBase {

    /**
     * The CUIT of Cortinados del Sur SRL as plain digits; the screen shows it grouped 2-8-1, as
     * "30-71111111-8".
     */
    private static final String CORTINADOS = "30711111118";

    /** Opens the orders list from the drawer of the home screen, as the app does. */
    private ADPedidosActivity openFromDrawer() {
        ADMainActivity host = home();
        host.onNavigationItemSelected(new RoboMenuItem(R.id.nav_order));
        waitFor(() -> ADPedidosActivity.class.getName().equals(nextStartedClass(host)));
        // Settling here lets the spinners report their initial selection before a test picks
        // anything.
        return settled(start(ADPedidosActivity.class, lastStarted.getExtras()));
    }

    /** Lets the first frame lay the screen out, so its spinners report their initial selection before any user input. */
    private static <T extends Activity> T settled(T screen) {
        // Advances the main looper clock by 100 ms, so delayed posts such as those of the first
        // layout run too; idle() alone would only run what is already due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return screen;
    }

    /** Opens the list the way a client screen does (ADClientes row menu, ADClienteDetalle counters). */
    private ADPedidosActivity openForClient(Bundle extras) {
        home();
        ADPedidosActivity screen = start(ADPedidosActivity.class, extras);
        // The screen counts as ready once it has a list adapter or the no-orders panel and the
        // progress panel is hidden, so openings with zero rows also pass this wait.
        waitFor(() -> (list(screen).getAdapter() != null || shown(screen.findViewById(R.id.relativeNoOrders)))
                && !shown(screen.findViewById(R.id.relativeProgress)));
        return screen;
    }

    /** Restarts the stand-in server on its seed plus count confirmed orders numbered from 200001. */
    private void addOrders(int count) throws Exception {
        JsonObject seed;
        // Starts from the packaged seed resource, not from the running server's data.
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonArray orders = seed.getAsJsonArray("pedidos");
        // The seed's second order is the model, and each copy changes only its id. addOrders(60)
        // therefore adds ids 200001 to 200060, for 68 orders with the seed's eight.
        JsonObject model = orders.get(1).getAsJsonObject();
        for (int i = 1; i <= count; i++) {
            JsonObject order = model.deepCopy();
            order.addProperty("id", 200000 + i);
            orders.add(order);
        }
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The server is restarted on the new seed, and its base URL is written to API_SERVER so
        // the app's next calls reach it.
        server.stop();
        server = StubServer.start(0, file.getPath());
        StorageHelper.getInstance().putPreferences("API_SERVER", server.baseUrl());
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recyclerPedidos);
    }

    private static int rows(Activity screen) {
        RecyclerView.Adapter<?> adapter = list(screen).getAdapter();
        // A hidden list counts as 0 rows even if it still holds an adapter from an earlier load.
        return adapter == null || list(screen).getVisibility() != View.VISIBLE ? 0 : adapter.getItemCount();
    }

    private static String info(Activity screen) {
        return ((TextView) screen.findViewById(R.id.txtTotalInfo)).getText().toString();
    }

    private static RecyclerView layOut(Activity screen, int height) {
        RecyclerView recycler = list(screen);
        // Exact measure specs give the RecyclerView a real size; without this layout pass it has
        // no view holders to look up.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, height);
        return recycler;
    }

    /** The row of the order at the given position, laid out. */
    private static View row(Activity screen, int position) {
        // The 20000-pixel height lays out far rows too, such as position 6 used below.
        return layOut(screen, 20000).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a spinner entry as the user does (onUserInteraction first, the screen's guard) and waits for its reply. */
    private static void pick(Activity screen, int spinnerId, String label) throws Exception {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i).toString())) {
                // onUserInteraction comes before setSelection because the screen acts only on
                // selections that follow a user interaction.
                screen.onUserInteraction();
                spinner.setSelection(i);
                settled(screen);
                callsDone(); // each pick reloads the list: its reply lands before the next pick
                waitFor(() -> !shown(screen.findViewById(R.id.relativeProgress)));
                return;
            }
        }
        // A label missing from the spinner fails the test instead of silently picking nothing.
        throw new AssertionError("no entry " + label);
    }

    private static int position(ListView suggestions, String start) {
        for (int i = 0; i < suggestions.getCount(); i++) {
            // Returns the first suggestion whose text starts with the given text.
            if (suggestions.getItemAtPosition(i).toString().startsWith(start)) return i;
        }
        throw new AssertionError("no suggestion " + start);
    }

    /** The drawer opens the list with the server's orders, newest first, and the "Mostrando n de N" line. */
    @Test
    public void browse() {
        ADPedidosActivity screen = openFromDrawer();
        assertEquals(8, rows(screen));
        assertEquals("Mostrando 8 de 8 Pedidos", info(screen));
        // Newest first: row 0 is 100008, so row 6 in the tests below is 100002.
        assertEquals("100008", ((TextView) row(screen, 0).findViewById(R.id.txtPedidoNro)).getText().toString());
    }

    /** Paging: a reload shows the first 50 of the total; scrolling to the end appends the next page. */
    @Test
    public void pagesOnScroll() throws Exception {
        addOrders(60);
        ADPedidosActivity screen = openFromDrawer();
        // Closing the search triggers a reload, which shows the first page of 50 out of the 68
        // orders.
        screen.findViewById(R.id.imgClose).performClick();
        waitFor(() -> rows(screen) == 50);
        assertEquals("Mostrando 50 de 68 Pedidos", info(screen));

        // Scrolling far past the end of a 2000-pixel viewport reaches the last row and loads the
        // remaining 18.
        layOut(screen, 2000).scrollBy(0, 100000);
        waitFor(() -> rows(screen) == 68);
        assertEquals("Mostrando 68 de 68 Pedidos", info(screen));
    }

    /** A client picked in the search shows its card and only its orders. */
    @Test
    public void searchByClient() {
        ADPedidosActivity screen = openFromDrawer();
        CustomEditText search = screen.findViewById(R.id.edtSearch);
        search.setText("Cortinados");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A ListView bound to the field's adapter lets the test read and click the suggestions
        // without a dropdown.
        ListView suggestions = new ListView(screen);
        suggestions.setAdapter(search.getAdapter());
        waitFor(() -> suggestions.getCount() == 1);
        search.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);

        // Cortinados has three orders, and its card shows the name and the grouped CUIT.
        waitFor(() -> rows(screen) == 3);
        assertEquals("Cortinados del Sur SRL", ((TextView) screen.findViewById(R.id.txtClientName)).getText().toString());
        assertEquals("30-71111111-8", ((TextView) screen.findViewById(R.id.txtCuit)).getText().toString());
    }

    /** An 11-digit CUIT searches that client; six digits open that order; unknown input only warns. */
    @Test
    public void searchByCuitAndNumber() {
        ADPedidosActivity screen = openFromDrawer();
        CustomEditText search = screen.findViewById(R.id.edtSearch);
        search.setText("20333333337");
        // Eleven digits with the Done action search the client with that CUIT, leaving its two
        // orders.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> rows(screen) == 2);

        search.setText("nadie");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(screen.getString(R.string.not_client), toast());

        // Six digits are looked up as an order number without pressing Done. An unknown number
        // only warns, and a known one opens its detail with the loaded response.
        search.setText("999999");
        waitFor(() -> screen.getString(R.string.not_exist_order).equals(toast()));

        search.setText("100004");
        Intent detail = started(screen);
        assertEquals(ADPedidoDetalleActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(100004, ((PedidoDetalleResponse) detail.getParcelableExtra("KEY_ORDER_DETAIL")).getPedido().getId());
    }

    /** Tablet: order type, state and seller narrow the list on the server; close clears every filter. */
    @Test
    @Config(qualifiers = "xlarge")
    public void inlineTypeStateSellerAndClear() throws Exception {
        ADPedidosActivity screen = openFromDrawer();
        // Each pick reloads from the server and shows the search alert bar until the filters are
        // cleared.
        pick(screen, R.id.spnTipoPedido, "Herrajes");
        waitFor(() -> rows(screen) == 2);
        assertTrue(shown(screen.findViewById(R.id.relative_search_alert)));

        pick(screen, R.id.spnEstado, "Entrega Pendiente");
        pick(screen, R.id.spnVendedores, "Valeria Vendedora");
        waitFor(() -> rows(screen) == 1);
        // Type, state and seller together leave only 100003.
        assertEquals("100003", ((TextView) row(screen, 0).findViewById(R.id.txtPedidoNro)).getText().toString());

        screen.findViewById(R.id.imgClose).performClick();
        waitFor(() -> rows(screen) == 8);
        assertFalse(shown(screen.findViewById(R.id.relative_search_alert)));
    }

    /** Tablet: the client field, amount from, delivery date from, confirmed month and period each filter the list. */
    @Test
    @Config(qualifiers = "xlarge")
    public void inlineAmountDatesAndMonths() throws Exception {
        ADPedidosActivity screen = openFromDrawer();
        CustomEditText client = screen.findViewById(R.id.edtCliente);
        ListView suggestions = new ListView(screen);
        suggestions.setAdapter(client.getAdapter());
        // Picking the client Perez runs the search: two orders, newest 100007.
        client.getOnItemClickListener().onItemClick(suggestions, null, position(suggestions, "Perez"), 0);
        waitFor(() -> rows(screen) == 2 && "100007".equals(((TextView) row(screen, 0).findViewById(R.id.txtPedidoNro)).getText().toString()));

        screen.findViewById(R.id.imgClose).performClick();
        waitFor(() -> rows(screen) == 8);
        CustomEditText from = screen.findViewById(R.id.edtMontoDesde);
        from.setText("30000");
        // Digits are formatted as typed with two implied decimals, so "30000" reads "300,00", and
        // Done then keeps the four orders from that amount up.
        assertEquals("300,00", from.getText().toString());
        from.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> rows(screen) == 4);

        screen.findViewById(R.id.imgClose).performClick();
        waitFor(() -> rows(screen) == 8);
        // A user interaction is signalled before the date picker opens, as pick() does for
        // spinners.
        screen.onUserInteraction();
        screen.findViewById(R.id.edtFechaDesde).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate delivered = LocalDate.parse(order(100006).get("fecha_entregado").getAsString());
        // DatePickerDialog months start at 0, hence the minus one. The chosen day is order
        // 100006's delivery date, which leaves that order alone.
        picker.updateDate(delivered.getYear(), delivered.getMonthValue() - 1, delivered.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(screen) == 1);

        // The seed's orders fall in two months: 100006 and 100007 in the first, the other six in the second.
        pick(screen, R.id.spnPeriodoConfirmacion, order(100007).get("fecha_confirmado").getAsString().substring(0, 7));
        waitFor(() -> rows(screen) == 2 && "100007".equals(((TextView) row(screen, 0).findViewById(R.id.txtPedidoNro)).getText().toString()));

        // Period labels are "yyyy-MM", the first seven characters of a stored date. Order 100001's
        // month holds six orders, the newest being 100008.
        pick(screen, R.id.spnPeriodos, order(100001).get("fecha").getAsString().substring(0, 7));
        waitFor(() -> rows(screen) == 6 && "100008".equals(((TextView) row(screen, 0).findViewById(R.id.txtPedidoNro)).getText().toString()));
    }

    /** Tablet: TODOS in the confirmed-month spinner after a month drops the month and shows every order again. */
    @Test
    @Config(qualifiers = "xlarge")
    public void confirmedPeriodTodosShowsAll() throws Exception {
        ADPedidosActivity screen = openFromDrawer();
        pick(screen, R.id.spnPeriodoConfirmacion, order(100007).get("fecha_confirmado").getAsString().substring(0, 7));
        waitFor(() -> rows(screen) == 2);
        pick(screen, R.id.spnPeriodoConfirmacion, "TODOS");
        waitFor(() -> rows(screen) == 8);
        assertEquals("Mostrando 8 de 8 Pedidos", info(screen));
    }

    /** Phone: the search's filter icon opens the filter screen; its Filter narrows the list, an empty one resets it. */
    @Test
    public void filterScreen() {
        ADPedidosActivity screen = openFromDrawer();
        CustomEditText search = screen.findViewById(R.id.edtSearch);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP two pixels inside the right edge lands on the field's filter icon, which
        // opens the filter screen with FILTER set to ORDER.
        search.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, search.getWidth() - 2, 5, 0));
        Intent opened = started(screen);
        assertEquals(ADFilterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ORDER", opened.getStringExtra("FILTER"));

        ADFilterActivity filter = settled(start(ADFilterActivity.class, opened.getExtras()));
        ((Spinner) filter.findViewById(R.id.spnEstado)).setSelection(
                ((android.widget.ArrayAdapter<String>) ((Spinner) filter.findViewById(R.id.spnEstado)).getAdapter()).getPosition("Entrega Pendiente"));
        filter.findViewById(R.id.btnAplicar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Robolectric does not deliver results between activities, so the filter's result is
        // handed to the list explicitly.
        shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Entrega Pendiente leaves five orders.
        waitFor(() -> rows(screen) == 5);

        ADFilterActivity again = start(ADFilterActivity.class, opened.getExtras());
        again.findViewById(R.id.imgDeleteFilters).performClick();
        again.findViewById(R.id.btnAplicar).performClick();
        Filter empty = shadowOf(again).getResultIntent().getParcelableExtra("KEY_FILTER_RESULT");
        assertEquals("TODOS", empty.getEstado());
        shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        waitFor(() -> rows(screen) == 8);
    }

    /** A client's orders (client list row menu), its orders to collect (KEY_ESTADO) and of the last 30 days. */
    @Test
    public void clientOrders() {
        Bundle all = new Bundle();
        all.putString("KEY_CUIT", CORTINADOS);
        ADPedidosActivity screen = openForClient(all);
        waitFor(() -> rows(screen) == 3);
        // Opened with a CUIT, the list shows only that client's three orders and its button bar.
        assertTrue(shown(screen.findViewById(R.id.relative_buttons)));

        Bundle toCollect = new Bundle();
        toCollect.putString("KEY_CUIT", CORTINADOS);
        // KEY_ESTADO narrows the list to Pago Pendiente, leaving two orders, and KEY_SCREEN_TITLE
        // sets the title.
        toCollect.putString("KEY_ESTADO", "Pago Pendiente");
        toCollect.putString("KEY_SCREEN_TITLE", "Pedidos para Cobrar");
        ADPedidosActivity pending = openForClient(toCollect);
        waitFor(() -> rows(pending) == 2);
        assertEquals("Pedidos para Cobrar", pending.getTitle().toString());

        order(100002).addProperty("fecha", new SimpleDateFormat("yyyy-MM-dd").format(new Date())); // the seed's orders are older than 30 days
        Bundle lastDays = new Bundle();
        lastDays.putString("KEY_CUIT", CORTINADOS);
        // KEY_DATE_FROM is the date 30 days back, so only 100002, just dated today, is returned.
        lastDays.putString("KEY_DATE_FROM", com.norlezo.deposito.helper.StringHelper.stringDateBeforeXDays(30));
        ADPedidosActivity recent = openForClient(lastDays);
        waitFor(() -> rows(recent) == 1);
    }

    /** A row's info icon shows the order summary popup. */
    @Test
    public void rowSummaryPopup() {
        ADPedidosActivity screen = openFromDrawer();
        // Row 6 is order 100002, and its info icon shows the summary popup with the number and the
        // USD amount.
        row(screen, 6).findViewById(R.id.infoOrder).performClick();
        waitFor(() -> screen.mPopupWindow != null && screen.mPopupWindow.isShowing());
        View popup = screen.mPopupWindow.getContentView();
        assertEquals("#100002", ((TextView) popup.findViewById(R.id.txtPedidoNro)).getText().toString());
        assertEquals("USD 525,00", ((TextView) popup.findViewById(R.id.txtMonto)).getText().toString());
    }

    /** A row opens the order's detail; printing it there comes back to the list's row. */
    @Test
    public void rowOpensDetailAndTakesItsResult() {
        ADPedidosActivity screen = openFromDrawer();
        tapRipple(row(screen, 6).findViewById(R.id.rippleOrder));
        Intent opened = started(screen);
        ADPedidoDetalleActivity detail = start(ADPedidoDetalleActivity.class, opened.getExtras());
        waitFor(() -> detail.mPedidoDetalleResponse != null);
        detail.findViewById(R.id.imgPrintIndicatorBig).performClick();
        confirmDialog();
        waitFor(() -> detail.mPedido.getImpreso() == 1);
        detail.onBackPressed();

        // The detail's result is passed to the list by hand, and the adapter's item at row 6 then
        // shows impreso 1.
        shadowOf(screen).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Pedido shown = ((com.norlezo.deposito.adapter.OrderAdapter) list(screen).getAdapter()).getItem(6);
        assertEquals(1, shown.getImpreso());
        assertEquals(1, order(100002).get("impreso").getAsInt());
    }

    /** List: the print icon of a row marks the order printed after the confirm dialog. */
    @Test
    public void rowPrintIcon() {
        ADPedidosActivity screen = openFromDrawer();
        row(screen, 6).findViewById(R.id.imgPrintIndicator).performClick();
        // After confirming, both the server record and the adapter's item at row 6 change to
        // printed.
        confirmDialog();
        waitFor(() -> order(100002).get("impreso").getAsInt() == 1);
        waitFor(() -> ((com.norlezo.deposito.adapter.OrderAdapter) list(screen).getAdapter()).getItem(6).getImpreso() == 1);
    }
}
