/*
 * Handles the cajas request for ADBaseActivity. An error flagged by checkErrors sends the user to
 * reLogin. Otherwise the activity is marked cajas-ready and its loading state is updated, then it
 * either moves to the main screen during login or toasts the server's error description. On
 * failure the activity is also marked ready and a retry dialog repeats the request with the same
 * isLogin flag.
 */
package com.norlezo.deposito.activities;

import android.widget.Toast;

import com.norlezo.deposito.api.response.CajasResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;

class CajasCallback implements SMResponse<CajasResponse> {
    final ADBaseActivity baseActivity;
    /**
     * When true, a non-empty cajas list leads to goToMainAndClean, and the flag is handed on to
     * any retry.
     */
    final boolean isLogin;

    CajasCallback(ADBaseActivity baseActivity, boolean isLogin) {
        this.baseActivity = baseActivity;
        this.isLogin = isLogin;
    }

    @Override
    public void onSuccess(CajasResponse response, int statusCode) {
        if (baseActivity.checkErrors(response.getError())) {
            baseActivity.reLogin();
        } else {
            // These calls are not wrapped in runOnUiThread, so they run on whatever thread
            // delivers onSuccess.
            baseActivity.mIsCajasReady = true;
            baseActivity.refreshProgressStatusMessage();
            baseActivity.hideLoadingBasicData();

            if (response.getCajas() != null && response.getCajas().size() > 0) {
                baseActivity.runOnUiThread(() -> {
                    if (isLogin) {
                        baseActivity.goToMainAndClean();
                    }
                });
            } else if (response != null && !StringHelper.isEmpty(response.getError_descripcion())) {
                baseActivity.runOnUiThread(() -> {
                    // Descriptions containing "Datos de Aut" are not toasted.
                    if(!response.getError_descripcion().contains("Datos de Aut")) {
                        Toast.makeText(baseActivity, response.getError_descripcion(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }


    @Override
    public void onFailure(IOException e, int statusCode) {
        baseActivity.runOnUiThread(() -> {
            // Marking ready on failure too keeps the loading state from waiting on cajas that will
            // not arrive.
            baseActivity.mIsCajasReady = true;
            baseActivity.hideLoadingBasicData();
            baseActivity.hideProgress();
            DialogHelper.reintentar(baseActivity, new RetryCajasClickListener(this, isLogin));
        });
    }
}
