package com.norlezo.deposito.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the order screens' tests (area D): home, the order detail, dialogs, toasts. */
public abstract class OrderTestBase extends AppTest {

    /** Logs in as admin and lets the home screen load what the app keeps (config, clients, products). */
    protected ADMainActivity home() {
        loginAdmin();
        ADMainActivity host = start(ADMainActivity.class, null);
        waitFor(() -> UserController.getInstance().getHomeResponse() != null
                && UserController.getInstance().getConfig() != null
                && OrderController.getInstance().getmClientes() != null
                && OrderController.getInstance().getmProductos() != null);
        return host;
    }

    /** Opens an order's detail the way the home search by number does (getPedidoDetalle, request 104). */
    protected ADPedidoDetalleActivity openDetail(long id) {
        return openDetail(home(), id);
    }

    protected ADPedidoDetalleActivity openDetail(ADMainActivity host, long id) {
        host.getPedidoDetalle(String.valueOf(id));
        waitFor(() -> ADPedidoDetalleActivity.class.getName().equals(nextStartedClass(host)));
        ADPedidoDetalleActivity detail = start(ADPedidoDetalleActivity.class, lastStarted.getExtras());
        waitFor(() -> detail.mPedidoDetalleResponse != null);
        return detail;
    }

    /** Waits for the next intent the activity starts and returns it. */
    protected static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps a row's ripple layout: the library hands its click listener to the ripple's child. */
    protected static void tapRipple(android.view.View ripple) {
        ((android.view.ViewGroup) ripple).getChildAt(0).performClick();
    }

    /** The server's record of an order. */
    protected JsonObject order(long id) {
        for (JsonObject o : server.backend().collection("pedidos")) {
            if (o.get("id").getAsLong() == id) return o;
        }
        return null;
    }

    /** Presses the positive button of the last alert dialog (confirmations). */
    protected static void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The text of the latest top toast (its view is a TextView). */
    protected static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : String.valueOf(((TextView) ShadowToast.getLatestToast().getView()).getText());
    }
}
