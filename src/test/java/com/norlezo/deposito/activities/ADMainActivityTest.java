/*
 * Tests the home screen: loading and caching of reference data, the delivery tiles, the order
 * tabs, search by client name and by order number, and the box balances. Expected values are
 * derived at run time from the backend's collections rather than fixed. Small helpers count, flag
 * and round its JSON records. Home is opened through openHome from HomeTest, and started screens
 * are read through nextStartedClass and lastStarted.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Pedido;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class ADMainActivityTest extends HomeTest {

    /**
     * Counts the backend's orders that pass the predicate, giving the figure a tile or title
     * should show.
     */
    private long serverOrders(Predicate<JsonObject> test) {
        return server.backend().collection("pedidos").stream().filter(test).count();
    }

    private static boolean flag(JsonObject o, String key) {
        // True only when the key exists and its value reads as "1". A missing key counts as false,
        // so an order without "borrado" counts as not deleted. Both int 1 from addProperty and the
        // string "1" pass.
        return o.has(key) && "1".equals(o.get(key).getAsString());
    }

    private static String whole(JsonObject o, String key) {
        // Drops the decimals by parsing as a double and casting to long, so "15300.75" gives
        // "15300".
        return String.valueOf((long) Double.parseDouble(o.get(key).getAsString()));
    }

    private static String digits(ADMainActivity home, int id) {
        // Removes every non-digit, so "$ 15.300" becomes "15300". It therefore matches whole only
        // when the screen shows no decimal digits.
        return ((TextView) home.findViewById(id)).getText().toString().replaceAll("\\D", "");
    }

    private static RecyclerView laidOut(RecyclerView recycler) {
        // A spec of 0 is MeasureSpec.UNSPECIFIED. Measuring and then laying out at 1000 by 2000
        // makes the RecyclerView bind its visible rows; without this,
        // findViewHolderForAdapterPosition returns null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return recycler;
    }

    /** Home loads the reference data behind the blocking progress, subscribes to the push topics, and pull to refresh reloads it. */
    @Test
    public void loadsReferenceDataAndRefreshes() throws Exception {
        ADMainActivity home = openHome("admin", "admin123");
        // Each controller list must hold as many entries as the matching backend collection.
        assertEquals(server.backend().collection("clientes").size(), OrderController.getInstance().getmClientes().size());
        assertEquals(server.backend().collection("productos").size(), OrderController.getInstance().getmProductos().size());
        assertEquals(server.backend().collection("cajas").size(), PaymentController.getInstance().getCajas().getCajas().size());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(Arrays.asList("general", "importante")));

        server.backend().collection("clientes").get(0).addProperty("nombre", "Cortinados Renovados");
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private mListener field. Calling it
        // directly runs the refresh a pull would trigger, which setRefreshing(true) does not do.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The blocking progress must show at once and close when the reload ends.
        assertTrue(home.mLoading.isShowing());
        waitFor(() -> !home.mLoading.isShowing());
        // Set if any client carries the new name, which proves the list was fetched again.
        boolean renamed = false;
        for (Cliente c : OrderController.getInstance().getmClientes())
            renamed |= "Cortinados Renovados".equals(c.getNombre());
        assertTrue(renamed);
    }

    /** For 12 h home opens from the cached data without the blocking progress; after that it loads again. */
    @Test
    public void keepsReferenceDataFor12Hours() {
        openHome("admin", "admin123");
        openHome();
        // A home opened within the window creates no progress dialog, so mLoading stays null.
        assertNull(start(ADMainActivity.class, null).mLoading);

        // Moves the last load 13 h back, one hour past the 12 h window, so the next open loads
        // again.
        StorageHelper.getInstance().putLongPreferences("KEY_LAST_CONFIG", System.currentTimeMillis() - 13 * 3600000L);
        openHome();
    }

    /** The tiles count the server's pending deliveries and one tile opens the deliveries of its status. */
    @Test
    public void tilesCountPendingDeliveriesAndOpenTheirList() {
        ADMainActivity home = openHome("admin", "admin123");
        RecyclerView tiles = laidOut(home.findViewById(R.id.recyclerEntregas));
        TextView entrega = tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtCantidad);
        // Pending means confirmed, not delivered and not deleted, which is the count the first
        // tile must show.
        long pending = serverOrders(p -> flag(p, "confirmado") && !flag(p, "entregado") && !flag(p, "borrado"));
        assertEquals(String.valueOf(pending), entrega.getText().toString());

        RecyclerView modes = laidOut(home.findViewById(R.id.recyclerEntregas2));
        // The third card of the second list is RETIRO, and tapping it opens the deliveries
        // filtered by "Entrega en Deposito".
        View retiro = modes.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("RETIRO", ((TextView) retiro.findViewById(R.id.txtDescripcion)).getText().toString());
        retiro.findViewById(R.id.cardDelivery).performClick();
        assertEquals(ADEntregasActivity.class.getName(), nextStartedClass(home));
        assertEquals("Entrega en Deposito", lastStarted.getStringExtra("KEY_ESTADO"));
    }

    /** A tab previews at most 5 orders with the server's total; a row opens the order, a title the deliveries of its status. */
    @Test
    public void tabsPreviewOrdersAndOpenThem() {
        // Every order becomes confirmed, armed and undelivered, then the first is unarmed, so the
        // orders feed both the delivery and the armed tab.
        for (JsonObject order : server.backend().collection("pedidos")) {
            order.addProperty("confirmado", 1);
            order.addProperty("armado", 1);
            order.addProperty("entregado", 0);
        }
        server.backend().collection("pedidos").get(0).addProperty("armado", 0);
        ADMainActivity home = openHome("admin", "admin123");
        long pending = serverOrders(p -> !flag(p, "borrado"));
        // More than 5 orders are needed for the 5-row cap to show, while the title still ends with
        // the full count in parentheses.
        assertTrue(pending > 5);

        home.findViewById(R.id.txtDeliveryTab).performClick();
        assertTrue(shown(home.findViewById(R.id.linear_delivery_container)));
        assertFalse(shown(home.findViewById(R.id.linear_armed_container)));
        LinearLayout rows = home.findViewById(R.id.linear_delivery_orders);
        assertEquals(5, rows.getChildCount());
        TextView title = home.findViewById(R.id.txtDeliveryOrdersTitle);
        assertTrue(title.getText().toString().endsWith("(" + pending + ")"));

        // The text of the first row's txtClienteNombre field is compared with the id of the order
        // that tapping the row opens.
        String firstId = ((TextView) rows.getChildAt(0).findViewById(R.id.txtClienteNombre)).getText().toString();
        rows.getChildAt(0).findViewById(R.id.relativeContent).performClick();
        waitFor(() -> nextStartedClass(home) != null);
        assertEquals(ADPedidoDetalleActivity.class.getName(), lastStarted.getComponent().getClassName());
        Pedido opened = lastStarted.getParcelableExtra("KEY_PEDIDO_ID");
        assertEquals(firstId, String.valueOf(opened.getId()));

        title.performClick();
        assertEquals(ADEntregasActivity.class.getName(), nextStartedClass(home));
        assertEquals("Entrega Pendiente", lastStarted.getStringExtra("KEY_ESTADO"));

        // The armed tab is selected first so its title is shown before it is tapped.
        home.findViewById(R.id.txtArmedTab).performClick();
        home.findViewById(R.id.txtArmedOrdersTitle).performClick();
        assertEquals(ADEntregasActivity.class.getName(), nextStartedClass(home));
        assertEquals("Armado Pendiente", lastStarted.getStringExtra("KEY_ESTADO"));
    }

    /** On the first login, a client picked by name from the clients home loaded opens its detail; a name that is no client only warns. */
    @Test
    public void findsClientByName() {
        ADMainActivity home = openHome("admin", "admin123");
        JsonObject client = server.backend().collection("clientes").get(0);
        TextView search = home.findViewById(R.id.edtSearch);

        // Enter is sent as a key-down event. A name matching no client only shows not_client and
        // starts nothing.
        search.setText("nadie con este nombre");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(home.getString(R.string.not_client), toast());
        assertNull(nextStartedClass(home));

        // The search uses the client's nombre_busquedas, and the opened client is identified by
        // its cuit.
        search.setText(client.get("nombre_busquedas").getAsString());
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> nextStartedClass(home) != null);
        assertEquals(ADClienteDetalleActivity.class.getName(), lastStarted.getComponent().getClassName());
        Cliente opened = lastStarted.getParcelableExtra("KEY_CLIENTE");
        assertEquals(client.get("cuit").getAsString(), opened.getCuit());
    }

    /** Typing an order number of 6 digits opens it; a shorter one waits, an unknown one warns. */
    @Test
    public void opensOrderByNumber() throws Exception {
        ADMainActivity home = openHome("admin", "admin123");
        TextView number = home.findViewById(R.id.edtSearchOrder);

        // Five digits start no lookup, so nothing is started and no toast appears once callsDone
        // returns.
        number.setText("10000");
        callsDone();
        assertNull(nextStartedClass(home));
        assertNull(toast());

        // Six digits trigger the lookup without Enter. Here 999999 is unknown and warns, while
        // 100002 exists and opens.
        number.setText("999999");
        waitFor(() -> home.getString(R.string.not_exist_order).equals(toast()));

        number.setText("100002");
        waitFor(() -> nextStartedClass(home) != null);
        assertEquals(ADPedidoDetalleActivity.class.getName(), lastStarted.getComponent().getClassName());
        assertEquals(100002, ((Pedido) lastStarted.getParcelableExtra("KEY_PEDIDO_ID")).getId());
    }

    /** A user with box permissions sees the balances and opens the box movements and the cheques. */
    @Test
    public void boxBalancesOpenMovementsAndCheques() {
        // The first openHome logs in as admin, and the home checked is the one opened second.
        openHome("admin", "admin123");
        ADMainActivity home = openHome();
        assertTrue(shown(home.findViewById(R.id.linear_cash_amount)));
        List<JsonObject> boxes = server.backend().collection("cajas");
        // Cash shows the first box's saldo and cheques show the second box's monto, both compared
        // as whole numbers.
        assertEquals(whole(boxes.get(0), "saldo"), digits(home, R.id.txtCashValue));
        assertEquals(whole(boxes.get(1), "monto"), digits(home, R.id.txtCheckValue));

        home.findViewById(R.id.txtCashValue).performClick();
        waitFor(() -> nextStartedClass(home) != null);
        assertEquals(ADCajaActivity.class.getName(), lastStarted.getComponent().getClassName());
        // The cash movements handed to ADCajaActivity must not be empty.
        assertFalse(lastStarted.getParcelableArrayListExtra("KEY_CASH_MOVEMENTS").isEmpty());

        home.findViewById(R.id.txtCheckValue).performClick();
        waitFor(() -> nextStartedClass(home) != null);
        assertEquals(ADChequeActivity.class.getName(), lastStarted.getComponent().getClassName());
    }

    /** Without box permissions the balances stay hidden. */
    @Test
    public void boxBalancesHiddenWithoutPermissions() {
        ADMainActivity home = openHome("vendedor1", "vendedor123");
        assertFalse(shown(home.findViewById(R.id.linear_cash_amount)));
    }
}
