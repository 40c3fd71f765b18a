/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid): an instance id and a push
 * token made on this device the first time they are asked for, and kept for the process.
 * Google's push service is not reached.
 */
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId sInstance;
    private final String mId = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
    private final String mToken = mId + ":" + UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getId() {
        return mId;
    }

    public String getToken() {
        return mToken;
    }
}
