/*
 * Handles the retry button of the prices failure dialog: it reaches the activity through the
 * stored callback and asks it again for the prices of the same CUIT.
 */
package com.norlezo.deposito.activities;

import android.view.View;

/**
 * Retries a ClientPrices request.
 */
class ADClienteDetalleActivityRetryListener implements View.OnClickListener {
    final ADClienteDetalleActivityPricesCallback callback;
    final String cuit;

    ADClienteDetalleActivityRetryListener(ADClienteDetalleActivityPricesCallback callback, String cuit){
        this.callback = callback;
        this.cuit = cuit;
    }

    @Override
    public void onClick(View v) {
        callback.activity.goToClientPrices(cuit);
    }
}
