/*
 * Handles the imports request on the UI thread. Progress is hidden first, and an error flagged by
 * checkErrors leads to reLogin. Otherwise the imports list is passed in a Bundle under KEY_IMPORTS
 * to the imports screen. On failure a retry dialog calls goToImports again.
 */
package com.norlezo.deposito.activities;

import android.os.Bundle;

import com.norlezo.deposito.api.response.ImportacionesResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.ArrayList;

class ImportacionesCallback implements SMResponse<ImportacionesResponse> {
    final ADBaseActivity baseActivity;

    ImportacionesCallback(ADBaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onSuccess(ImportacionesResponse response, int statusCode) {
        baseActivity.runOnUiThread(() -> {
            baseActivity.hideProgress();
            if (response != null) {
                if (baseActivity.checkErrors(response.getError())) {
                    baseActivity.reLogin();
                    return;
                }
                Bundle bundle = new Bundle();
                // The list is copied into an ArrayList because putParcelableArrayList takes that
                // type; an empty list still opens the imports screen.
                bundle.putParcelableArrayList("KEY_IMPORTS", new ArrayList<>(response.getImportaciones()));
                IntentHelper.goToImportaciones(baseActivity, bundle);
            }
        });
    }


    @Override
    public void onFailure(IOException e, int statusCode) {
        baseActivity.runOnUiThread(() -> {
            baseActivity.hideProgress();
            DialogHelper.reintentar(baseActivity, new RetryImportacionesClickListener(this));
        });
    }
}
