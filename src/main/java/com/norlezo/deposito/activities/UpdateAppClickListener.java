/*
 * Click handler bound directly to an activity rather than a callback; it opens the app update
 * through goToAppUpdate and then finishes the activity.
 */
package com.norlezo.deposito.activities;

import android.view.View;

class UpdateAppClickListener implements View.OnClickListener {
    final ADBaseActivity baseActivity;

    UpdateAppClickListener(ADBaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onClick(View view) {
        baseActivity.goToAppUpdate(baseActivity);
        baseActivity.finish();
    }
}
