/*
 * Checks the client filter round trip. An inactive client is seeded, and the filter screen is
 * opened through the search field's right icon. Its status is changed and applied, and the
 * FilterCliente it returns is passed back to the client list. The list is then expected to refetch
 * one client, tick its inactive-only box and show the search alert.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.FilterCliente;
import com.norlezo.deposito.view.CustomEditText;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ADFilterClienteActivityTest extends AppTest {

    /** Taps the right-hand icon of the field, where CustomEditText reports RIGHT. */
    static void tapRightIcon(CustomEditText field) {
        // The event's down and event times are both the current uptime, so it reads as a single
        // instant tap.
        long now = SystemClock.uptimeMillis();
        // ACTION_UP at one pixel inside the right edge and half the height, sent straight to
        // onTouchEvent with no preceding ACTION_DOWN.
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getWidth() - 1, field.getHeight() / 2f, 0));
    }

    /** The filter icon opens the filter screen with the list's state; its status and seller come back and the list refetches. */
    @Test
    public void buildsFilterAndListApplies() {
        loginAdmin();
        // Marking the second seeded client inactive leaves exactly one inactive client, which the
        // list is later expected to show.
        server.backend().collection("clientes").get(1).addProperty("activo", 0);
        ADMainActivity home = ADClientesActivityTest.home();
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_clients));
        ADClientesActivity clients = ADClientesActivityTest.follow(home, ADClientesActivity.class);

        tapRightIcon(clients.findViewById(R.id.edtSearch));
        ADFilterClienteActivity filter = ADClientesActivityTest.follow(clients, ADFilterClienteActivity.class);
        // Kept before anything else starts, so receiveResult gets the very intent the client list
        // used.
        Intent request = lastStarted;
        Spinner estado = filter.findViewById(R.id.spnEstado);
        // Before any change, the state spinner comes preselected with active clients.
        assertEquals("Clientes Activos", estado.getSelectedItem());
        // Position 1 is the inactive choice, as the returned "Clientes Inactivos" confirms.
        estado.setSelection(1);
        ((Spinner) filter.findViewById(R.id.spnVendedores)).setSelection(0);
        filter.findViewById(R.id.btnAplicar).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        // The filter comes back as a Parcelable under "KEY_FILTER_RESULT".
        FilterCliente returned = result.getParcelableExtra("KEY_FILTER_RESULT");
        assertEquals("Clientes Inactivos", returned.getClienteEstado());
        shadowOf(clients).receiveResult(request, Activity.RESULT_OK, result);
        RecyclerView list = clients.findViewById(R.id.recyclerClientes);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Besides the row count, the list mirrors the inactive filter in its checkbox.
        assertTrue(((CheckBox) clients.findViewById(R.id.chkOnlyInactiveClients)).isChecked());
        assertTrue(shown(clients.findViewById(R.id.relative_search_alert)));
    }
}
