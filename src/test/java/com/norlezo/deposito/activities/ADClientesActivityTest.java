package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.view.CustomEditText;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class ADClientesActivityTest extends AppTest {

    /** Opens the home screen, which loads the caches (clients, products, config) the screens read. */
    static ADMainActivity home() {
        ADMainActivity home = start(ADMainActivity.class, null);
        // The basic-data dialog closes once every loader is done.
        waitFor(() -> home.mLoading != null && !home.mLoading.isShowing());
        return home;
    }

    /** Waits until the screen starts the given one and opens it with the caller's extras. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        waitFor(() -> type.getName().equals(nextStartedClass(from)));
        return start(type, lastStarted.getExtras());
    }

    /** The laid-out row view at the position. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out and taps the view of the row (the row itself for id 0). */
    static void tapRow(RecyclerView list, int position, int viewId) {
        View row = row(list, position);
        View target = viewId == 0 ? row : row.findViewById(viewId);
        // A ripple layout hands its click listener to its child.
        if (target instanceof MaterialRippleLayout) target = ((MaterialRippleLayout) target).getChildAt(0);
        target.performClick();
    }

    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : toast.getView() instanceof TextView
                ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private ADClientesActivity openClients() {
        ADMainActivity home = home();
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_clients));
        ADClientesActivity screen = follow(home, ADClientesActivity.class);
        // The seller spinner fills once the screen's own config request is back.
        Spinner sellers = screen.findViewById(R.id.spnVendedores);
        waitFor(() -> sellers.getAdapter() != null && sellers.getAdapter().getCount() == 3);
        return screen;
    }

    private static int rows(ADClientesActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerClientes);
        return shown(list) ? list.getAdapter().getItemCount() : 0;
    }

    private static String total(ADClientesActivity screen) {
        return ((TextView) screen.findViewById(R.id.txtTotalInfo)).getText().toString();
    }

    /** The drawer's clients entry lists every client with its count; the status boxes filter it and one stays checked. */
    @Test
    public void browsesClientsAndFiltersByStatus() {
        loginAdmin();
        server.backend().collection("clientes").get(1).addProperty("activo", 0);
        ADClientesActivity screen = openClients();
        assertEquals(4, rows(screen));
        assertEquals("Mostrando 4 de 4 Pedidos", total(screen));

        screen.findViewById(R.id.chkOnlyActiveClients).performClick();
        assertEquals(3, rows(screen));
        screen.findViewById(R.id.chkOnlyInactiveClients).performClick();
        assertEquals(4, rows(screen));
        screen.findViewById(R.id.chkOnlyActiveClients).performClick();
        assertEquals(1, rows(screen));
        // Unchecking the last box checks it again.
        screen.findViewById(R.id.chkOnlyInactiveClients).performClick();
        assertEquals(1, rows(screen));
    }

    /** A seller's list holds only his own clients. */
    @Test
    public void sellerSeesOnlyOwnClients() {
        login("vendedor1", "vendedor123");
        ADClientesActivity screen = openClients();
        assertEquals(3, rows(screen));
    }

    /** A name search asks the server (within the user's own seller, preselected), shows the hit and the filter banner; the close icon clears it. */
    @Test
    public void searchesByNameAndClears() {
        loginAdmin();
        ADClientesActivity screen = openClients();
        CustomEditText name = screen.findViewById(R.id.edtSearch);
        name.setText("perez");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> rows(screen) == 1);
        assertTrue(shown(screen.findViewById(R.id.relative_search_alert)));

        screen.findViewById(R.id.imgClose).performClick();
        assertFalse(shown(screen.findViewById(R.id.relative_search_alert)));
        assertEquals("", name.getText().toString());
    }

    /** The seller and type spinners refetch with both filters combined; a name not in the list only warns. */
    @Test
    public void filtersBySellerAndType() {
        loginAdmin();
        ADClientesActivity screen = openClients();
        Spinner sellers = screen.findViewById(R.id.spnVendedores);
        screen.onUserInteraction();
        assertEquals("Ana Administradora", sellers.getSelectedItem());
        sellers.setSelection(1);
        waitFor(() -> rows(screen) == 3);

        ((Spinner) screen.findViewById(R.id.spnTipoCliente)).setSelection(1);
        waitFor(() -> rows(screen) == 2);
        assertTrue(shown(screen.findViewById(R.id.relative_search_alert)));

        CustomEditText name = screen.findViewById(R.id.edtSearch);
        name.setText("nadie");
        name.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        assertEquals("Seleccione un cliente", lastToast());
    }
}
