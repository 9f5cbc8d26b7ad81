/*
 * Retry button of the receipts failure dialog, which repeats the request through goToReceipt on
 * the owner callback's activity.
 */
package com.norlezo.deposito.activities;

import android.view.View;

class RetryRecibosClickListener implements View.OnClickListener {
    final RecibosCallback owner;

    RetryRecibosClickListener(RecibosCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.baseActivity.goToReceipt();
    }
}
