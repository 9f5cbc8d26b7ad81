package com.norlezo.deposito.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlezo.deposito.services.CheckNotificationService;

/**
 * Target of the repeating alarm set by ResourcesHelper.setupAlarmNotificationService: each tick
 * starts the notification check service.
 */
public class AlarmReceiverNotifications extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, CheckNotificationService.class));
    }
}
