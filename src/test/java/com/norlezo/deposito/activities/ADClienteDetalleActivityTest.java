/*
 * Robolectric tests for the client detail screen, opened either through
 * ADMainActivity.showClientDetailByCuit or from a row of the clients list, using navigation
 * helpers from ADClientesActivityTest. Each test logs in as admin, sometimes edits the stub
 * server's collections first, and then checks the header fields, counters, map markers, the
 * activities that the buttons start and the inline lists. Screen-size qualifiers choose the
 * layout: the phone layout by default, with xlarge and xlarge-land for the layouts that show
 * prices, transports and notes inline. CUIT and openDetail are shared with the notes and prices
 * tests.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADClientesActivityTest.follow;
import static com.norlezo.deposito.activities.ADClientesActivityTest.home;
import static com.norlezo.deposito.activities.ADClientesActivityTest.lastToast;
import static com.norlezo.deposito.activities.ADClientesActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class ADClienteDetalleActivityTest extends AppTest {

    /**
     * Unformatted CUIT of the client that most tests open; the header shows it as 30-71111111-8,
     * split 2-8-1.
     */
    static final String CUIT = "30711111118";

    /** Opens the client's detail as the app does for a CUIT (showClientDetailByCuit). */
    static ADClienteDetalleActivity openDetail(String cuit) {
        // Callers must log in first; every test here calls loginAdmin before reaching this point.
        ADMainActivity home = home();
        home.showClientDetailByCuit(cuit);
        return follow(home, ADClienteDetalleActivity.class);
    }

    private static String text(ADClienteDetalleActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(ADClienteDetalleActivity screen) {
        // A one-element array lets the getMapAsync callback hand the map out of the lambda; the
        // helper waits until the callback has run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** A row of the clients list opens the client's detail with its contacts and transports. */
    @Test
    public void opensDetailFromClientRow() {
        loginAdmin();
        ADMainActivity home = home();
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_clients));
        ADClientesActivity clients = follow(home, ADClientesActivity.class);
        // Taps the ripple view of the first client row, which is what starts the detail.
        tapRow(clients.findViewById(R.id.recyclerClientes), 0, R.id.rippleClient);
        ADClienteDetalleActivity screen = follow(clients, ADClienteDetalleActivity.class);
        // Both the contacts and the transports reach the detail as parcelable list extras.
        assertEquals(2, lastStarted.getParcelableArrayListExtra("KEY_CONTACTOS").size());
        assertEquals(2, lastStarted.getParcelableArrayListExtra("KEY_TRANSPORTS").size());
        assertTrue("Cortinados Sur".equalsIgnoreCase(text(screen, R.id.txtNombre)));
    }

    /** An unknown CUIT only warns; with the server down the retry dialog repeats the lookup. */
    @Test
    public void unknownCuitWarnsAndFailureRetries() throws Exception {
        loginAdmin();
        ADMainActivity home = home();
        // The stub server has no client with this CUIT, so the only effect is the toast.
        home.showClientDetailByCuit("20000000001");
        waitFor(() -> "Cliente no encontrado".equals(lastToast()));

        // The port is kept so that the restarted server listens where the app already sends its
        // requests.
        int port = server.port();
        server.stop();
        // With the server stopped the lookup fails and the retry dialog appears.
        home.showClientDetailByCuit(CUIT);
        // The retry dialog, not the home screen's loading dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The server is restarted with a null second argument and the admin logs in again before
        // retry is pressed, so the repeated lookup can succeed.
        server = StubServer.start(port, null);
        loginAdmin();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(follow(home, ADClienteDetalleActivity.class));
    }

    /** The header shows the client's data, the counters counted from the server's orders and cheques, and the map marks its stored coordinates. */
    @Test
    public void showsClientDataAndMap() {
        loginAdmin();
        // Setting the second order's date to today gives the 30-day counter a known value of 1, as
        // asserted below.
        server.backend().collection("pedidos").get(1).addProperty("fecha", StringHelper.stringDateBeforeXDays(0)); // one order of today
        String from90 = StringHelper.stringDateBeforeXDays(90);
        // The expected 90-day count is computed in the test itself, comparing each order's fecha
        // string with the date 90 days back.
        long in90 = server.backend().collection("pedidos").stream().filter(p -> CUIT.equals(p.get("cuit").getAsString())
                && p.get("fecha").getAsString().compareTo(from90) >= 0).count();
        ADClienteDetalleActivity screen = openDetail(CUIT);
        assertEquals("30-71111111-8", text(screen, R.id.txtCuit));
        assertEquals("Valeria Vendedora", text(screen, R.id.txtVendedor));
        // A client without a discount shows 0%.
        assertEquals("0%", text(screen, R.id.txtDescuento));
        assertEquals("SI", text(screen, R.id.txtCuentaCorriente));
        assertEquals("Cortinas y Herrajes", text(screen, R.id.txtTipoCliente));
        assertEquals("1", text(screen, R.id.txtOrders30Days));
        assertEquals(String.valueOf(in90), text(screen, R.id.txtOrders90Days));
        assertEquals("2", text(screen, R.id.txtPendingsDeliveries));
        assertEquals("2", text(screen, R.id.txtPendingsPayments));
        assertEquals("2", text(screen, R.id.txtChecks));
        assertTrue("Av. Siempre Viva 742, CABA".equalsIgnoreCase(text(screen, R.id.txtDomicilioEntrega)));
        GoogleMap map = map(screen);
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals("Cortinados Sur", map.getMarkers().get(0).getTitle());
        // The camera centres on the stored coordinates, compared within 1e-6 degrees.
        assertEquals(-34.6037, map.getCameraPosition().target.latitude, 1e-6);
    }

    /** An address the geocoder cannot place hides the map instead of marking it. */
    @Test
    public void addressWithoutLocationHidesMap() {
        loginAdmin();
        // Blanking the first client's stored coordinates leaves only the address for locating the
        // client.
        server.backend().collection("clientes").get(0).addProperty("coordenadas", "");
        ADClienteDetalleActivity screen = openDetail(CUIT);
        GoogleMap map = map(screen);
        // The map is fetched first so the wait covers the time the screen spends trying to place
        // the address.
        waitFor(() -> !shown(screen.findViewById(R.id.frame_map)));
        assertTrue(map.getMarkers().isEmpty());
    }

    /** The counters open the client's 30-day orders, cheques, pending deliveries and orders to collect. */
    @Test
    public void countersOpenTheirLists() {
        loginAdmin();
        ADClienteDetalleActivity screen = openDetail(CUIT);
        screen.findViewById(R.id.txtOrders30Days).performClick();
        assertEquals(ADPedidosActivity.class.getName(), nextStartedClass(screen));
        // The 30-day counter passes its own title and a start date, which the other lists do not
        // need.
        assertEquals("Pedidos 30 días", lastStarted.getStringExtra("KEY_SCREEN_TITLE"));
        assertNotNull(lastStarted.getStringExtra("KEY_DATE_FROM"));
        screen.findViewById(R.id.txtChecksTitle).performClick();
        assertEquals(ADChequeActivity.class.getName(), nextStartedClass(screen));
        assertEquals(CUIT, lastStarted.getStringExtra("KEY_CUIT"));
        screen.findViewById(R.id.txtPendingsDeliveries).performClick();
        assertEquals(ADEntregasActivity.class.getName(), nextStartedClass(screen));
        // Pending deliveries and orders to collect are told apart only by the KEY_ESTADO extra.
        assertEquals("Entrega Pendiente", lastStarted.getStringExtra("KEY_ESTADO"));
        screen.findViewById(R.id.txtPendingsPayments).performClick();
        assertEquals(ADPedidosActivity.class.getName(), nextStartedClass(screen));
        assertEquals("Pago Pendiente", lastStarted.getStringExtra("KEY_ESTADO"));
    }

    /** On a phone the section bar opens the client's orders, prices, transports, notes and pending payments. */
    @Test
    public void sectionBarOpensClientSections() {
        loginAdmin();
        ADClienteDetalleActivity screen = openDetail(CUIT);
        screen.findViewById(R.id.linear_button_order).performClick();
        assertEquals(ADPedidosActivity.class.getName(), nextStartedClass(screen));
        assertEquals(CUIT, lastStarted.getStringExtra("KEY_CUIT"));
        screen.findViewById(R.id.linear_button_prices).performClick();
        // follow is used here rather than nextStartedClass because the next button is pressed on
        // the same detail screen.
        follow(screen, ADClientePreciosActivity.class);
        // Both the prices and the transports go to their screens as list extras, two of each for
        // this client.
        assertEquals(2, lastStarted.getParcelableArrayListExtra("KEY_CLIENT_PRICES").size());
        screen.findViewById(R.id.linear_button_Transports).performClick();
        follow(screen, ADClienteTransporteActivity.class);
        assertEquals(2, lastStarted.getParcelableArrayListExtra("KEY_TRANSPORTS").size());
        screen.findViewById(R.id.linear_button_notes).performClick();
        assertNotNull(follow(screen, ADClienteNotasActivity.class));
        screen.findViewById(R.id.linear_button_pending_payments).performClick();
        assertEquals(ADPagosPendientesActivity.class.getName(), nextStartedClass(screen));
    }

    /** The contacts section lists the client's contacts inline; a row shows its detail, a mobile number the phone sheet. */
    @Test
    public void showsContactsInline() {
        loginAdmin();
        ADClienteDetalleActivity screen = openDetail(CUIT);
        screen.findViewById(R.id.linear_button_contacts).performClick();
        RecyclerView list = screen.findViewById(R.id.recyclerContactos);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // Tapping the mobile number opens the fragment tagged add_photo_dialog_fragment, which is
        // the phone sheet.
        tapRow(list, 0, R.id.txtCelular);
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment") != null);
        // Tapping the row itself shows the contact detail panel on the same screen.
        tapRow(list, 0, R.id.rippleContact);
        assertTrue(shown(screen.findViewById(R.id.frame_contact_details)));
        assertEquals("LAURA GOMEZ", text(screen, R.id.txtNombreApellido));
    }

    /** On a tablet the prices list inline and a row shows the client's final price with tax. */
    @Test
    @Config(qualifiers = "xlarge")
    public void showsPricesInlineOnTablet() {
        loginAdmin();
        ADClienteDetalleActivity screen = openDetail(CUIT);
        screen.findViewById(R.id.linear_button_prices).performClick();
        // On a tablet the inline prices list reuses the id recyclerClientes.
        RecyclerView list = screen.findViewById(R.id.recyclerClientes);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertTrue(shown(screen.findViewById(R.id.frame_cliente_precios)));

        tapRow(list, 1, R.id.cardClientPrice);
        assertTrue(shown(screen.findViewById(R.id.frame_precio_detalle)));
        assertEquals("HER-001", text(screen, R.id.txtCodigoUnico));
        // The client price 5.20 times 1.21 is 6.292, which is shown with a comma as 6,29.
        assertEquals("6,29", text(screen, R.id.txtPrecioFinalCliente));
    }

    /** A client without special prices gets the empty state. */
    @Test
    @Config(qualifiers = "xlarge")
    public void clientWithoutPricesShowsEmpty() {
        loginAdmin();
        // A second client known to the stub server that has no special prices.
        ADClienteDetalleActivity screen = openDetail("20333333337");
        screen.findViewById(R.id.linear_button_prices).performClick();
        // Hiding the scroll view marks the switch to the no-prices state.
        waitFor(() -> !shown(screen.findViewById(R.id.scroll)));
        assertTrue(shown(screen.findViewById(R.id.relativeNoPrices)));
    }

    /** In landscape the transports list inline; a row opens its edit screen, the add button the new-transport screen. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void showsTransportsInlineInLandscape() {
        loginAdmin();
        ADClienteDetalleActivity screen = openDetail(CUIT);
        screen.findViewById(R.id.linear_button_Transports).performClick();
        RecyclerView list = screen.findViewById(R.id.recyclerTransport);
        // The transports list is checked at once, with no wait, unlike the other inline lists.
        assertTrue(shown(list));
        assertEquals(2, list.getAdapter().getItemCount());
        tapRow(list, 1, R.id.cardTransporte);
        assertEquals(ADClienteTransporteEdicionActivity.class.getName(), nextStartedClass(screen));
        screen.findViewById(R.id.fabAdd).performClick();
        assertEquals(ADClienteTransporteAltaActivity.class.getName(), nextStartedClass(screen));
    }

    /** In landscape the notes list inline and a note's edit is saved on the server. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void editsNoteInline() {
        loginAdmin();
        ADClienteDetalleActivity screen = openDetail(CUIT);
        screen.findViewById(R.id.linear_button_notes).performClick();
        RecyclerView list = screen.findViewById(R.id.recyclerNotesGenerales);
        // This client has one note; it has id 2 on the server.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        tapRow(list, 0, R.id.relativeContainer);
        // The edit goes through the same popup helpers as the notes screen, so both layouts save a
        // note the same way.
        ADClienteNotasActivityTest.editNoteInPopup("Solo por Expreso Rapido");
        waitFor(() -> ADClienteNotasActivityTest.noteOnServer(this, "2").get("nota").getAsString().equals("Solo por Expreso Rapido"));
        assertFalse(ADClienteNotasActivityTest.popupShowing());
    }
}
