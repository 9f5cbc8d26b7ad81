/*
 * Both launch paths build an explicit Intent to the target class and copy the bundle's extras onto
 * it; only launchIntent can finish the caller, and launchIntentForResult never does.
 */
package com.norlezo.deposito.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts activities for IntentHelper's navigation methods. A null Bundle starts the screen with
 * no extras.
 */
public class BaseIntentHelper {

    /**
     * Starts the target without extras and keeps the current activity on the back stack.
     */
    public static void launchIntent(Activity activity, Class<?> target) {
        launchIntent(activity, target, false, null);
    }

    public static void launchIntent(Activity activity, Class<?> target, boolean finishCurrent, Bundle params) {
        Intent intent = new Intent(activity, target);
        if (params != null) {
            intent.putExtras(params);
        }
        activity.startActivity(intent);
        // finish runs after startActivity, so the current screen closes only once the new one has
        // been requested.
        if (finishCurrent) {
            activity.finish();
        }
    }

    public static void launchIntentAndFinish(Activity activity, Class<?> target) {
        launchIntent(activity, target, true, null);
    }

    public static void launchIntentForResult(Activity activity, Class<?> target, Bundle params, int requestCode) {
        Intent intent = new Intent(activity, target);
        if (params != null) {
            intent.putExtras(params);
        }
        // The result arrives in the calling activity's onActivityResult with this same
        // requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
