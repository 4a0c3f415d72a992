/*
 * Receives Firebase Cloud Messaging token refreshes, logs each new token, and passes it to
 * LoginHelper.setFirebaseToken so the app's login code holds the current token.
 */
package com.galnotra.development.avatarlibrary;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    private static final String TAG = "MyFirebaseMsgService";

    private void sendRegistrationToServer(String token) {
        LoginHelper.setFirebaseToken(token);
    }
}
