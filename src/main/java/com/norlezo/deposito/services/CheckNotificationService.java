/*
 * An Android started service that, each time it is started, asks the user controller for
 * notifications and for received messages and broadcasts an unread count for each. Each successful
 * reply with a non-null list reaches sendAlert. sendAlert posts a KEY_BROADCAST_ALERTS intent with
 * the alert type and the unread count, using the context saved in onCreate. Failures are dropped
 * silently, and this code does not fix the order in which the two broadcasts arrive.
 */
package com.norlezo.deposito.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.norlezo.deposito.api.response.MensajesResponse;
import com.norlezo.deposito.api.response.NotificacionesResponse;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Notificacion;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.List;

public class CheckNotificationService extends Service {

    private Intent mIntent;
    public static final String BROADCAST_ACTION = "KEY_BROADCAST_ALERTS";

    private Context mContext;

    @Override
    public void onCreate() {

        // The context is saved so the callbacks can send broadcasts, and Android runs onCreate
        // before any onStartCommand.
        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e("ERROR", "Ejecutando servicio para chequeo de nuevas notificaciones...");

        mIntent = new Intent(BROADCAST_ACTION);

        getNotificaciones();
        getMessages();

        // START_STICKY asks the system to recreate the service if it is killed after starting.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only by being started.
        return null;
    }

    @Override
    public void onDestroy() {

    }

    public void getMessages(){
        UserController.getInstance().onGetMensajesRecibidos(UserController.getInstance().getUser(), "no", new SMResponse<MensajesResponse>() {
            @Override
            public void onSuccess(MensajesResponse response, int code) {
                // A null response or a null list sends nothing, while an empty list still
                // broadcasts a count of 0.
                if (response != null && response.getMensajes() != null)
                    sendAlert("KEY_NEW_MESSAGE_ALERT", response.getMensajes());
            }

            @Override
            public void onFailure(IOException e, int code) {
            }
        });
    }

    public void getNotificaciones(){
        UserController.getInstance().onGetNotificaciones(UserController.getInstance().getUser(), "no", "0", Constantes.PAGED, new SMResponse<NotificacionesResponse>() {
            @Override
            public void onSuccess(NotificacionesResponse response, int code) {
                if (response != null && response.getNotificaciones() != null)
                    sendAlert("KEY_NEW_NOTIFICATION_ALERT", response.getNotificaciones());
            }

            @Override
            public void onFailure(IOException e, int code) {
            }
        });
    }

    /** Tells the open screens how many of the alerts are unread (leido "0"), as their badges count them. */
    private void sendAlert(String type, List<Notificacion> alerts) {
        // For alerts whose leido values are "0", "1" and "0", unread ends at 2. A null leido
        // counts as read because the literal is on the left of equals.
        int unread = 0;
        for (Notificacion alert : alerts) {
            if ("0".equals(alert.getLeido())) unread++;
        }
        Intent alert = new Intent(BROADCAST_ACTION);
        alert.putExtra("KEY_NEW_ALERT", type);
        alert.putExtra("KEY_NEW_ALERT_COUNT", unread);
        mContext.sendBroadcast(alert);
    }
}
