/*
 * Receives Firebase Cloud Messaging callbacks; incoming messages are accepted but not handled or
 * shown.
 */
package com.dalvatia.pricewatchbestbuy;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage mRemoteMessage){
    }
}
