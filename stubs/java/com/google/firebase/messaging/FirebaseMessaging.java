/*
 * Stand-in for Firebase's FirebaseMessaging (com.google.firebase.messaging): keeps the topics this
 * device is subscribed to. Google's push service is not reached.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class FirebaseMessaging {
    private static FirebaseMessaging sInstance;
    private final Set<String> mTopics = new TreeSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public synchronized void subscribeToTopic(String topic) {
        mTopics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        mTopics.remove(topic);
    }

    public synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new TreeSet<>(mTopics));
    }
}
