/*
 * Retry button of the imports failure dialog, which repeats the request by calling goToImports on
 * the owner callback's activity.
 */
package com.norlezo.deposito.activities;

import android.view.View;

class RetryImportacionesClickListener implements View.OnClickListener {
    final ImportacionesCallback owner;

    RetryImportacionesClickListener(ImportacionesCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.baseActivity.goToImports();
    }
}
