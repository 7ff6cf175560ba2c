/*
 * Receives the refreshed Firebase instance token whenever the platform reports a token change,
 * logs only that a token arrived (never its value), and passes it to sendTokenToServer.
 */
package com.pelratra.studio.videotogif.message;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelratra.studio.videotogif.util.Logger;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.info("Refreshed token received");

        sendTokenToServer(refreshedToken);
    }


    private void sendTokenToServer(String token) {
    }
}
