/*
 * Accept button of AppVersionCheckCallback's optional update dialog, which opens the app update
 * through the owner's activity and then finishes that activity.
 */
package com.norlezo.deposito.activities;

import android.view.View;

class RegularUpdateClickListener implements View.OnClickListener {
    final AppVersionCheckCallback owner;

    RegularUpdateClickListener(AppVersionCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.baseActivity.goToAppUpdate(owner.baseActivity);
        owner.baseActivity.finish();
    }
}
