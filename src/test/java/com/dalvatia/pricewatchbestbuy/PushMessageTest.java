/*
 * Delivers a data message with a price field straight to the messaging service's onMessageReceived
 * and checks that no notification is posted.
 */
package com.dalvatia.pricewatchbestbuy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push messages are received and ignored. */
public class PushMessageTest extends AppTestBase {

    @Test
    public void receivedMessageIsIgnored() {
        Bundle data = new Bundle();
        data.putString("price", "1.00");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
