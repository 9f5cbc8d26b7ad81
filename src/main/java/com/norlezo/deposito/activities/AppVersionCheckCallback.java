/*
 * Processes the reply of a version check by reading the latest and minimum version codes from the
 * response's Api and comparing them with BuildConfig.VERSION_CODE. When the reply names the live
 * database, both codes are also stored in CustomResponseInterceptor's static fields. A build at or
 * above the minimum but below the latest gets an optional update dialog, throttled by a stored
 * timestamp except on the login screen. A build below the minimum gets a mandatory dialog whose
 * other button finishes the activity. Either dialog is kept in AppController's shared
 * mAlertVersionDialog, and failures are ignored.
 */
package com.norlezo.deposito.activities;

import android.view.View;

import com.norlezo.deposito.BuildConfig;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.LoginResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.rest.CustomResponseInterceptor;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;

class AppVersionCheckCallback implements SMResponse<LoginResponse> {
    final ADBaseActivity baseActivity;
    /**
     * Interval in milliseconds that must pass since the last optional prompt before another one is
     * shown.
     */
    final int timeToShow;

    AppVersionCheckCallback(ADBaseActivity baseActivity, int timeToShow) {
        this.baseActivity = baseActivity;
        this.timeToShow = timeToShow;
    }

    @Override
    public void onSuccess(LoginResponse response, int httpCode) {
        Api api = response.getApi();

        // Both codes must be present; they are parsed as plain integers, so non-numeric text
        // throws NumberFormatException out of onSuccess.
        if (!StringHelper.isEmpty(api.getApp_latest()) && !StringHelper.isEmpty(api.getApp_min())) {
            int remoteAppLastVersion = Integer.parseInt(api.getApp_latest());
            int minRequired = Integer.parseInt(api.getApp_min());

            if (api.getDatabase().compareToIgnoreCase(Service.DATABASE_LIVE) == 0) {
                CustomResponseInterceptor.lastVersion = remoteAppLastVersion;
                CustomResponseInterceptor.minVersion = minRequired;
            }


            // With VERSION_CODE 522, min 500 and latest 530 this optional branch runs; min 530
            // gives the mandatory branch; latest 522 leaves the app as up to date.
            if ((BuildConfig.VERSION_CODE >= minRequired && BuildConfig.VERSION_CODE < remoteAppLastVersion)) {
                long lastUpdate = StorageHelper.getInstance().getLongPreferences("KEY_LAST_CAN_UPDATE");
                // Example: with timeToShow 3600000 and the last prompt two hours ago, 7200000 >
                // 3600000, so the dialog is offered; a stored value of 0 also counts as due.
                if (baseActivity instanceof ADLoginActivity || lastUpdate==0 || (((System.currentTimeMillis() - lastUpdate) > timeToShow))) {
                    // The timestamp is saved before the UI check, so the interval restarts even
                    // when an already visible dialog suppresses this one.
                    StorageHelper.getInstance().putLongPreferences("KEY_LAST_CAN_UPDATE", System.currentTimeMillis());
                    View.OnClickListener mayUpdate = v -> {
                        AppController.getInstance().mAlertVersionDialog.dismiss();
                    };
                    baseActivity.runOnUiThread(() -> {
                        // Shown only if no version dialog is already on screen.
                        if (AppController.getInstance().mAlertVersionDialog != null && AppController.getInstance().mAlertVersionDialog.isShowing()) {
                            return;
                        }
                        AppController.getInstance().mAlertVersionDialog = DialogHelper.createUpdateAppConfirmationDialog(baseActivity, baseActivity.getString(R.string.new_version_regular), baseActivity.getString(R.string.update_confirm_regular_version), baseActivity.getString(R.string.actualizar),new RegularUpdateClickListener(this), mayUpdate);
                        if (AppController.getInstance().mAlertVersionDialog != null) {
                            AppController.getInstance().mAlertVersionDialog.show();
                        }
                    });
                }
            } else if (BuildConfig.VERSION_CODE < minRequired) {
                View.OnClickListener finishApp = v -> {
                    baseActivity.finish();
                };
                baseActivity.runOnUiThread(() -> {
                    // In the mandatory dialog the secondary button finishes the activity instead
                    // of only dismissing the dialog.
                    AppController.getInstance().mAlertVersionDialog = DialogHelper.createUpdateAppConfirmationDialog(baseActivity, baseActivity.getString(R.string.new_version), baseActivity.getString(R.string.update_confirm), baseActivity.getString(R.string.actualizar), new RequiredUpdateClickListener(this), view -> finishApp.onClick(null));
                    if (AppController.getInstance().mAlertVersionDialog != null && !AppController.getInstance().mAlertVersionDialog.isShowing()) {
                        AppController.getInstance().mAlertVersionDialog.show();
                    }
                });
            } else {
                //APP UP TO DATE...
            }
        }
    }

    /**
     * A failed check shows nothing and leaves the interceptor's version fields unchanged.
     */
    @Override
    public void onFailure(IOException e, int httpCode) {
    }
}
