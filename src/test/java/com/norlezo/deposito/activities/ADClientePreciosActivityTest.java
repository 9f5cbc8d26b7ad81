package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADClientesActivityTest.follow;
import static com.norlezo.deposito.activities.ADClientesActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.ClientePrecio;

import org.junit.Test;

public class ADClientePreciosActivityTest extends AppTest {

    /** Opens the client's prices as the detail's prices button does on a phone, once the config says whether they are suspended. */
    static ADClientePreciosActivity openPrices(AppTest test, int suspended) {
        test.server.backend().setSetting("precios_especiales_suspendidos", String.valueOf(suspended));
        test.loginAdmin();
        ADClienteDetalleActivity detail = ADClienteDetalleActivityTest.openDetail(ADClienteDetalleActivityTest.CUIT);
        waitFor(() -> UserController.getInstance().getConfig().getConfig().getPrecios_especiales_suspendidos() == suspended);
        detail.findViewById(R.id.linear_button_prices).performClick();
        return follow(detail, ADClientePreciosActivity.class);
    }

    /** The client's special prices are listed with their count; a row opens the price comparison for that client. */
    @Test
    public void listsClientPrices() {
        ADClientePreciosActivity screen = openPrices(this, 0);
        assertEquals("CORTINADOS SUR", ((TextView) screen.findViewById(R.id.txtClienteNameTitle)).getText().toString());
        assertEquals("Mostrando 2 productos", ((TextView) screen.findViewById(R.id.txtTotalInfo)).getText().toString());
        assertFalse(shown(screen.findViewById(R.id.txtSpecialPricesSuspended)));

        RecyclerView list = screen.findViewById(R.id.recyclerClientes);
        tapRow(list, 1, R.id.cardClientPrice);
        assertEquals(ADClientePrecioEdicionActivity.class.getName(), nextStartedClass(screen));
        ClientePrecio price = lastStarted.getParcelableExtra("KEY_CLIENT_PRICE");
        assertEquals("HER-001", price.getCodigo_producto());
        assertEquals("Cortinados Sur", price.getCliente());
    }

    /** With special prices suspended in the config the notice shows. */
    @Test
    public void showsSuspendedNotice() {
        ADClientePreciosActivity screen = openPrices(this, 1);
        assertTrue(shown(screen.findViewById(R.id.txtSpecialPricesSuspended)));
    }
}
