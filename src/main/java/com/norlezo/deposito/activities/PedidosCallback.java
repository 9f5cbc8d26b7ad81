/*
 * Handles the orders request on the UI thread. It hides the keyboard, sends the user to reLogin on
 * an error flagged by checkErrors, and opens the orders screen only when at least one order came
 * back. Progress is hidden on every path. On failure a retry dialog repeats the request through
 * goToPedidos.
 */
package com.norlezo.deposito.activities;

import android.os.Bundle;

import com.norlezo.deposito.api.response.PedidosResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.ArrayList;

class PedidosCallback implements SMResponse<PedidosResponse> {
    final ADBaseActivity baseActivity;

    PedidosCallback(ADBaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onSuccess(PedidosResponse response, int statusCode) {
        baseActivity.runOnUiThread(() -> {
            ResourcesHelper.hideKeyboard(baseActivity);
            if (response != null) {
                if (baseActivity.checkErrors(response.getError())) {
                    baseActivity.hideProgress();
                    baseActivity.reLogin();
                    // This early return skips the hideProgress call below, so it is hidden above.
                    return;
                }
                // A null or empty orders list leaves the user on the current screen, with only the
                // progress indicator hidden.
                if (response.getPedidos() != null && response.getPedidos().size() > 0) {
                    Bundle bundle = new Bundle();
                    // The server's total record count, when given, travels as a string under
                    // KEY_ORDERS_TOTAL_COUNT; it may exceed the number of orders in this page.
                    if(response.getApi() != null && !StringHelper.isEmpty(response.getApi().getRecord_total())) {
                        bundle.putString("KEY_ORDERS_TOTAL_COUNT", response.getApi().getRecord_total());
                    }
                    bundle.putParcelableArrayList("KEY_ORDERS", new ArrayList<>(response.getPedidos()));
                    IntentHelper.goToPedidos(baseActivity, bundle);
                }
            }
            // This also runs for a null response and for an empty list.
            baseActivity.hideProgress();
        });
    }


    @Override
    public void onFailure(IOException e, int statusCode) {
        baseActivity.runOnUiThread(() -> {
            baseActivity.hideProgress();
            DialogHelper.reintentar(baseActivity, new RetryPedidosClickListener(this));
        });
    }
}
