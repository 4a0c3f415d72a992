// Stand-in for Firebase messaging's service (com.google.firebase.messaging.FirebaseMessagingService):
// a Service that Firebase tells of a new token through onNewToken. No messages arrive here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }
}
