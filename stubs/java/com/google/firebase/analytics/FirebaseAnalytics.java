/*
 * Stand-in for Google's Firebase Analytics (com.google.firebase.analytics), which is not served
 * for this support-library build. It keeps the user properties and events the app logs on this
 * device; nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;
    private final Map<String, String> mUserProperties = new HashMap<>();
    private final List<String> mEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setUserProperty(String name, String value) {
        mUserProperties.put(name, value);
    }

    public void logEvent(String name, Bundle params) {
        mEvents.add(name);
    }
}
