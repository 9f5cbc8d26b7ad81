package com.norlezo.deposito.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * A started, unbound service, since onBind returns null.
 */
public class CheckNotificationService extends Service {

    private Intent mIntent;
    public static final String BROADCAST_ACTION = "KEY_BROADCAST_ALERTS";

    private Context mContext;

    @Override
    public void onCreate() {

        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e("ERROR", "Ejecutando servicio para chequeo de nuevas notificaciones...");

        mIntent = new Intent(BROADCAST_ACTION);

        getNotificaciones();

        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

    }

    public void getMessages(){

    }

    public void getNotificaciones(){

    }
}
