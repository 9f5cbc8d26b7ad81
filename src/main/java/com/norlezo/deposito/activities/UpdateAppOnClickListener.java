/*
 * Click handler behaving like UpdateAppClickListener: it opens the app update through
 * goToAppUpdate on the given activity and then finishes it.
 */
package com.norlezo.deposito.activities;

import android.view.View;

class UpdateAppOnClickListener implements View.OnClickListener {
    final ADBaseActivity baseActivity;

    UpdateAppOnClickListener(ADBaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onClick(View view) {
        baseActivity.goToAppUpdate(baseActivity);
        baseActivity.finish();
    }
}
