/*
 * Retry button of the orders failure dialog, which repeats the request through goToPedidos on the
 * owner callback's activity.
 */
package com.norlezo.deposito.activities;

import android.view.View;

class RetryPedidosClickListener implements View.OnClickListener {
    final PedidosCallback owner;

    RetryPedidosClickListener(PedidosCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.baseActivity.goToPedidos();
    }
}
