package com.pelratra.studio.videotogif.message;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelratra.studio.videotogif.util.Logger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * This is called when a message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.info("From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // A non-empty data payload is handed to PushNotifier, whose constructor posts the
            // notification. A notification payload is only logged.
            Logger.info("Message data payload: " + remoteMessage.getData().toString());

            // Show a notification built from the data payload
            new PushNotifier(this, remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.info("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
