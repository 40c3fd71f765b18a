/*
 * Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid): the served Firebase
 * builds are AndroidX builds that no longer hold it. A plain service whose subclass is told of a
 * new push token through onTokenRefresh(); nothing is sent anywhere.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
