package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.stubserver.Backend;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ADCajaActivityTest extends AppTest {

    /** A cash income into box 1 recorded on the server, as the box's income screen sends it. */
    static void addIncome(AppTest t, String amount) {
        Backend.Req q = new Backend.Req();
        q.path = "caja_ingreso";
        q.p.putAll(Map.of("usuario", "admin", "hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"),
                "caja_id", "1", "monto", amount, "moneda", "ARS", "tipo", "Aporte", "notas", "test"));
        t.server.backend().dispatch(q);
    }

    /** The box as the drawer's given item opens it (nav_cash, or a payment item for users with boxes). */
    static ADCajaActivity open(AppTest t, String user, String password, int navItem, int extraIncomes) {
        ADMainActivity main = ADChequeActivityTest.home(t, user, password);
        for (int i = 0; i < extraIncomes; i++) addIncome(t, "100");
        return ADChequeActivityTest.follow(main, () -> main.onNavigationItemSelected(new RoboMenuItem(navItem)), ADCajaActivity.class);
    }

    static RecyclerView rows(ADCajaActivity a, int count) {
        RecyclerView recycler = a.findViewById(R.id.recyclerMovements);
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == count);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return recycler;
    }

    private long boxMovements() {
        return server.backend().collection("movimientos").stream().filter(m -> m.get("caja_id").getAsInt() == 1).count();
    }

    /** The box's balance tiles and movements; a movement opens its detail. */
    @Test
    public void showsBalancesAndMovementsAndOpensOne() {
        ADCajaActivity a = open(this, "admin", "admin123", R.id.nav_cash, 0);
        assertEquals("Caja Efectivo", a.getTitle().toString());
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.recyclerCajaResume)).getAdapter().getItemCount());
        RecyclerView recycler = rows(a, (int) boxMovements());
        ((ViewGroup) recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rippleMovement)).getChildAt(0).performClick();
        assertEquals(ADMovimientoDetalleActivity.class.getName(), nextStartedClass(a));
        assertTrue(lastStarted.hasExtra("KEY_MOVIMIENTO_ID"));
    }

    /** Paging: the drawer hands over 50 movements; the total comes from the server and scrolling brings the rest. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        ADCajaActivity a = open(this, "admin", "admin123", R.id.nav_cash, 50);
        int total = (int) boxMovements();
        TextView info = a.findViewById(R.id.txtTotalInfo);
        waitFor(() -> info.getText().toString().endsWith(" " + total));
        RecyclerView recycler = rows(a, 50);
        recycler.scrollBy(0, 100000);
        rows(a, total);
    }

    /** With box permissions the payment items open the box and start the payment; the six icons start the six operations. */
    @Test
    public void operationsStartFromTheBox() {
        ADCajaActivity a = open(this, "admin", "admin123", R.id.nav_cash_payment, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ADPaymentCashActivity.class.getName(), nextStartedClass(a));
        int[] icons = {R.id.iconCheck, R.id.iconDeposit, R.id.iconTransference, R.id.iconWithInvoice, R.id.iconWithoutInvoice};
        Class<?>[] screens = {ADPaymentCheckActivity.class, ADPaymentDepositActivity.class, ADPaymentTransferenceActivity.class,
                ADPaymentInvoiceActivity.class, ADPaymentWithoutInvoiceActivity.class};
        for (int i = 0; i < icons.length; i++) {
            a.findViewById(icons[i]).performClick();
            assertEquals(screens[i].getName(), nextStartedClass(a));
        }

        // A finished operation (102) reloads the balances and the movements from the server.
        addIncome(this, "1000000");
        Intent income = new Intent(a, ADPaymentDepositActivity.class);
        shadowOf(a).receiveResult(income, Activity.RESULT_OK, new Intent());
        rows(a, (int) boxMovements());
    }

    /** Without box permissions the drawer's cash payment goes straight to the payment screen. */
    @Test
    public void usersWithoutBoxesPayDirectly() {
        ADMainActivity main = ADChequeActivityTest.home(this, "vendedor1", "vendedor123");
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_cash_payment));
        assertEquals(ADPaymentCashActivity.class.getName(), nextStartedClass(main));
    }
}
