/*
 * Handles incoming push data messages. A PUSH_ACTION value becomes either an in-app broadcast or
 * an app launch, and a PUSH_MESSAGE value becomes a system notification. Which path the action
 * takes depends on AppController's background check at the moment the message arrives. The two
 * keys are handled independently, so one message can both trigger an action and show a
 * notification.
 */
package com.norlezo.deposito.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norlezo.deposito.R;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.StringHelper;

public class FirebasePushService extends FirebaseMessagingService {

    public static final String BROADCAST_ACTION = "PUSH";

    private static final String CHANNEL_ID = "push";

    @Override
    public void onMessageReceived(RemoteMessage message) {


        // Only the data map is read, so a message with an empty data map does nothing here.
        if(message != null && message.getData() != null && message.getData().size() > 0){

            String action = message.getData().get("PUSH_ACTION");

            if(!StringHelper.isEmpty(action)) {

                // In the foreground, receivers registered for the PUSH action get the value.
                // Otherwise the app is launched with the action in its extras.
                if (!AppController.getInstance().isAppIsInBackground()) {
                    sendBroadCast(this, action);
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("PUSH_ACTION", action);
                    IntentHelper.launchApp("com.norlezo.deposito", extras);
                }
            }

            String body = message.getData().get("PUSH_MESSAGE");

            if(!StringHelper.isEmpty(body))
                sendNotification(body);
        }

    }

    private void sendNotification(String body){

        // The launcher icon is decoded on each call and used as the large icon.
        Bitmap picture = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setLargeIcon(picture)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setTicker(getString(R.string.app_name))
                .setSubText("")
                .setLights(Color.BLUE, 500, 1000)
                .setAutoCancel(true)
                .setSound(defaultSound);


        // This replaces the empty BigTextStyle set in the builder chain above, so the expanded
        // view shows the full body.
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(body));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on, where notifications need one.
        // Creating a channel that already has this id does not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Every notification uses id 0, so a new push replaces the one still shown rather than
        // stacking.
        notificationManager.notify(0, builder.build());
    }

    private void sendBroadCast(Context ctx, String watcher){

        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra("PUSH_ACTION", watcher);
        ctx.sendBroadcast(intent);
    }
}
