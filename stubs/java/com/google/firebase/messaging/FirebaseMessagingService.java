/*
 * Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging): a plain service
 * whose subclass gets each push message through onMessageReceived. A RemoteMessage can be handed
 * to it in the start intent (RemoteMessage.toIntent); Google's push service is not reached.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RemoteMessage message = intent == null ? null : RemoteMessage.fromIntent(intent);
        if (message != null) {
            onMessageReceived(message);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
