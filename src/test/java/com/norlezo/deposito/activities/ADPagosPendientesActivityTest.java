package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.view.CustomEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class ADPagosPendientesActivityTest extends AppTest {

    /**
     * The home screen of the logged user once it has loaded what the app keeps (config, clients, box permissions).
     * The caches of an earlier session are dropped first, as the login screen does for another user.
     */
    public static ADMainActivity home() {
        UserController.getInstance().clearCacheData();
        OrderController.getInstance().clearCacheData();
        PaymentController.getInstance().clearCacheData();
        ADMainActivity main = start(ADMainActivity.class, null);
        waitFor(() -> UserController.getInstance().getConfig() != null && OrderController.getInstance().getmClientes() != null
                && UserController.getInstance().getCajaPermisos() != null);
        return main;
    }

    /** Pending payments as the drawer item opens them (the list fetched first and passed along). */
    static ADPagosPendientesActivity openPending() {
        ADMainActivity main = home();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_pending_payments));
        waitFor(() -> ADPagosPendientesActivity.class.getName().equals(nextStartedClass(main)));
        return start(ADPagosPendientesActivity.class, lastStarted.getExtras());
    }

    /** Laid-out row of a list (rows only exist once the list is measured). */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Whether a toast with this text was shown (the app's toasts are TextViews). */
    public static boolean toastShown(String text) {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> t.getView() instanceof TextView && text.contentEquals(((TextView) t.getView()).getText()));
    }

    private static List<Long> shownIds(ADPagosPendientesActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerPagosPendientes);
        return IntStream.range(0, list.getAdapter().getItemCount()).mapToObj(i -> Long.valueOf(
                ((TextView) row(list, i).itemView.findViewById(R.id.txtPedidoNro)).getText().toString())).sorted().collect(Collectors.toList());
    }

    private List<Long> pendingOnServer(String cuit) {
        return server.backend().collection("pedidos").stream()
                .filter(p -> p.get("confirmado").getAsInt() == 1 && p.get("pagado").getAsInt() == 0)
                .filter(p -> cuit == null || cuit.equals(p.get("cuit").getAsString()))
                .map(p -> p.get("id").getAsLong()).sorted().collect(Collectors.toList());
    }

    private static void search(ADPagosPendientesActivity screen, String text) {
        EditText edt = screen.findViewById(R.id.edtSearch);
        edt.setText(text);
        edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The drawer item lists every confirmed, unpaid order of the server with the order count. */
    @Test
    public void listsTheOrdersWithPendingPayments() {
        loginAdmin();
        ADPagosPendientesActivity screen = openPending();
        assertEquals(pendingOnServer(null), shownIds(screen));
        int n = pendingOnServer(null).size();
        assertEquals("Total " + n + " pedido(s)", ((TextView) screen.findViewById(R.id.infoCount)).getText().toString());
        assertEquals("Mostrando " + n + " de " + n + " Pedidos", ((TextView) screen.findViewById(R.id.txtTotalInfo)).getText().toString());
    }

    /** A CUIT narrows the list to that client, fills the client panel and shows the client's USD total. */
    @Test
    public void searchByCuitShowsTheClientAndItsPendingOrders() {
        loginAdmin();
        ADPagosPendientesActivity screen = openPending();
        search(screen, "30711111118");
        TextView nombre = screen.findViewById(R.id.txtNombre);
        waitFor(() -> "Cortinados Sur".equalsIgnoreCase(nombre.getText().toString()) && shownIds(screen).equals(pendingOnServer("30711111118")));
        assertFalse(screen.findViewById(R.id.edtSearch).isEnabled());
        double usd = server.backend().collection("pedidos").stream().filter(p -> p.get("cuit").getAsString().equals("30711111118")
                && p.get("pagado").getAsInt() == 0).mapToDouble(p -> p.get("pagos_pendiente").getAsDouble()).sum();
        assertEquals("USD " + StringHelper.formatAmount(String.valueOf(usd)), ((TextView) screen.findViewById(R.id.infoUSD)).getText().toString());
        assertEquals("SI", ((TextView) screen.findViewById(R.id.cuenta_corriente_value)).getText().toString());

        CustomEditText field = screen.findViewById(R.id.edtSearch);   // the clear icon on the left brings back every client
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> shownIds(screen).equals(pendingOnServer(null)));
        assertTrue(field.isEnabled());
        assertEquals("", field.getText().toString());
    }

    /** Opened for one client (from its detail or its orders), the screen lists only that client's orders and its shortcuts. */
    @Test
    public void listsOneClientsPendingPaymentsWhenOpenedForIt() {
        loginAdmin();
        home();
        Cliente perez = OrderController.getInstance().getmClientes().stream().filter(c -> c.getCuit().equals("20333333337")).findFirst().get();
        Bundle extras = new Bundle();
        extras.putParcelable("KEY_CLIENTE_OBJ", perez);
        ADPagosPendientesActivity screen = start(ADPagosPendientesActivity.class, extras);
        waitFor(() -> "Perez Cortinas".equalsIgnoreCase(((TextView) screen.findViewById(R.id.txtNombreCorto)).getText().toString())
                && shownIds(screen).equals(pendingOnServer("20333333337")));
        assertTrue(shown(screen.findViewById(R.id.linear_buttons)));
        screen.findViewById(R.id.linear_button_info).performClick();
        assertEquals(ADClienteDetalleActivity.class.getName(), nextStartedClass(screen));
    }

    /** Six digits open that order; a label that is no client's only warns. */
    @Test
    public void searchByOrderNumberOpensTheOrderAndAnUnknownLabelWarns() {
        loginAdmin();
        ADPagosPendientesActivity screen = openPending();
        search(screen, "nadie");
        assertTrue(toastShown(screen.getString(R.string.not_client)));
        assertEquals(pendingOnServer(null), shownIds(screen));
        ((EditText) screen.findViewById(R.id.edtSearch)).setText("100004");
        assertEquals(ADPedidoDetalleActivity.class.getName(), nextStartedClass(screen));
        assertEquals(100004L, ((Pedido) lastStarted.getParcelableExtra("KEY_PEDIDO_ID")).getId());
    }

    /** A loaded client without a short name still lets the screen open and is still offered as a suggestion. */
    @Test
    public void aClientWithoutShortNameIsStillSuggested() {
        loginAdmin();
        ADMainActivity main = home();
        Cliente cliente = OrderController.getInstance().getmClientes().get(0);
        cliente.setNombre_corto(null);
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_pending_payments));
        waitFor(() -> ADPagosPendientesActivity.class.getName().equals(nextStartedClass(main)));
        ADPagosPendientesActivity screen = start(ADPagosPendientesActivity.class, lastStarted.getExtras());
        ListAdapter suggestions = ((CustomEditText) screen.findViewById(R.id.edtSearch)).getAdapter();
        assertTrue(IntStream.range(0, suggestions.getCount())
                .anyMatch(i -> (cliente.getRazon_social().toUpperCase() + " - ").equals(suggestions.getItem(i))));
    }
}
