/*
 * Retry button of the cajas failure dialog, which asks the owner's activity to fetch cajas again
 * with the failed call's isLogin flag.
 */
package com.norlezo.deposito.activities;

import android.view.View;

class RetryCajasClickListener implements View.OnClickListener {
    final CajasCallback owner;
    final boolean isLogin;

    RetryCajasClickListener(CajasCallback owner, boolean isLogin) {
        this.owner = owner;
        this.isLogin = isLogin;
    }

    @Override
    public void onClick(View view) {
        owner.baseActivity.getCajas(isLogin);
    }
}
