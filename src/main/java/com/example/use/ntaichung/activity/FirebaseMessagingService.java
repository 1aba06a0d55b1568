/*
 * Shows each incoming push message that carries a notification payload as a system notification
 * with its title, body and the launcher icon.
 */
package com.example.use.ntaichung.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.util.Log;

import com.example.use.ntaichung.R;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Only messages with a notification payload are displayed. Data-only messages are never shown.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * With a fixed id, each new notification replaces the one shown before instead of stacking.
     */
    int NOTIFICATION_ID=45148078;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            try {
                // Any error while building or posting the notification is only logged.
                Notification.Builder builder = new Notification.Builder(this);
                builder.setContentTitle(notification.getTitle());
                builder.setContentText(notification.getBody());
                builder.setSmallIcon(R.mipmap.ic_launcher);
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            } catch (Exception e) {
                Log.e(FirebaseMessagingService.class.getSimpleName(), e.toString());
            }
        }

    }

}
