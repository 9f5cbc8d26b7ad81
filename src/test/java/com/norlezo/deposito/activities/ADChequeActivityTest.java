package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;

import com.norlezo.deposito.stubserver.Backend;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ADChequeActivityTest extends AppTest {

    /**
     * Home after a login as the given user, once it has cached what the other screens read (config, clients,
     * banks, boxes); the caches start empty as after a login on another server.
     */
    static ADMainActivity home(AppTest test, String user, String password) {
        UserController.getInstance().clearCacheData();
        OrderController.getInstance().clearCacheData();
        PaymentController.getInstance().clearCacheData();
        test.login(user, password);
        ADMainActivity main = start(ADMainActivity.class, null);
        waitFor(() -> UserController.getInstance().getConfig() != null && UserController.getInstance().getBanks() != null
                && UserController.getInstance().getCajaPermisos() != null && UserController.getInstance().getCajaUsuarios() != null
                && OrderController.getInstance().getmClientes() != null && PaymentController.getInstance().getCajas() != null);
        return main;
    }

    /** Starts the screen that the given action of a screen opens, with the extras it was given. */
    static <T extends android.app.Activity> T follow(android.app.Activity from, Runnable action, Class<T> next) {
        action.run();
        waitFor(() -> next.getName().equals(nextStartedClass(from)));
        return start(next, lastStarted.getExtras());
    }

    /** The text of the latest top toast (DialogHelper draws its toasts as a TextView). */
    static String toast() {
        return org.robolectric.shadows.ShadowToast.getLatestToast() == null ? null
                : ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The cheque list as the drawer's nav_check opens it, after adding some cheques through the server. */
    static ADChequeActivity openFromDrawer(AppTest t, int extraCheques) {
        ADMainActivity main = home(t, "admin", "admin123");
        for (int i = 0; i < extraCheques; i++) {
            Backend.Req q = new Backend.Req();
            q.path = "pago_cheque";
            q.p.put("usuario", "admin");
            q.p.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
            q.p.putAll(java.util.Map.of("banco", "Banco Galicia", "serie", "9" + (1000000 + i), "monto", "100", "cliente", "30711111118"));
            t.server.backend().dispatch(q);
        }
        return follow(main, () -> main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_check)), ADChequeActivity.class);
    }

    private static RecyclerView rows(ADChequeActivity a) {
        RecyclerView recycler = a.findViewById(R.id.recyclerCheques);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 4000);
        return recycler;
    }

    /** The drawer opens every cheque with its total; a row opens that cheque's detail. */
    @Test
    public void browsesChequesAndOpensOne() {
        ADChequeActivity a = openFromDrawer(this, 0);
        int total = server.backend().collection("cheques").size();
        TextView info = a.findViewById(R.id.txtTotalInfo);
        assertTrue(info.getText().toString(), info.getText().toString().contains(total + ""));
        RecyclerView recycler = rows(a);
        assertEquals(total, recycler.getAdapter().getItemCount());
        ((android.view.ViewGroup) recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rippleCheck)).getChildAt(0).performClick();
        waitFor(() -> ADChequeDetalleActivity.class.getName().equals(nextStartedClass(a)));
        assertTrue(lastStarted.hasExtra("KEY_CHEQUE"));
    }

    /** Paging: 50 cheques come first with the full total; scrolling to the end brings the rest. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        ADChequeActivity a = openFromDrawer(this, 50);
        int total = server.backend().collection("cheques").size();
        RecyclerView recycler = rows(a);
        assertEquals(50, recycler.getAdapter().getItemCount());
        assertTrue(((TextView) a.findViewById(R.id.txtTotalInfo)).getText().toString().contains(" " + total + " "));
        recycler.scrollBy(0, 100000);
        waitFor(() -> recycler.getAdapter().getItemCount() == total);
    }
}
