/*
 * Checks that FirebaseMessagingService posts a system notification only for a message that carries
 * a notification payload. A data-only message holding just CaseNo must leave the
 * NotificationManager empty. A message whose bundle has the gcm.n.e flag, a title and a body must
 * be shown with that title and text.
 */
package com.example.use.ntaichung;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.example.use.ntaichung.activity.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

    @Test
    public void aNotificationMessageIsShownAndADataMessageIsNot() {
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle data = new Bundle();
        data.putString("CaseNo", "1150001");
        service.onMessageReceived(new RemoteMessage(data));
        // The data-only message must post nothing at all.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        Bundle message = new Bundle();
        // RemoteMessage reads a notification payload from the gcm.n.* keys of its bundle. Setting
        // gcm.n.e makes this one a notification message.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "新案件");
        message.putString("gcm.n.body", "您有一件新的陳情案件");
        service.onMessageReceived(new RemoteMessage(message));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("新案件", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有一件新的陳情案件", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
