package com.example.use.ntaichung.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.util.Log;

import com.example.use.ntaichung.R;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Only messages with a notification payload are displayed. Data-only messages are read but never
 * shown.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * A fixed id means each new notification replaces the previous one instead of stacking.
     */
    int NOTIFICATION_ID=45148078;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        NotificationManager notificationManager = (NotificationManager)getSystemService(this.NOTIFICATION_SERVICE);
        Map<String, String> data = remoteMessage.getData();
        int datasize=data.size();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            try {
                Notification.Builder builder = new Notification.Builder(this);
                builder.setContentTitle(remoteMessage.getNotification().getTitle());
                builder.setContentText(remoteMessage.getNotification().getBody());
                builder.setSmallIcon(R.mipmap.ic_launcher);
                // Any error while building or posting is logged and the message is dropped.
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            } catch (Exception e) {
                Log.e(FirebaseMessagingService.class.getSimpleName(), e.toString());
            }
        }

    }

}
