/*
 * Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging): a push message with the
 * sender (for a topic message "/topics/<topic>") and its data map.
 */
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private static final String EXTRA_FROM = "from";
    private final String mFrom;
    private final Map<String, String> mData;

    public RemoteMessage(String from, Map<String, String> data) {
        mFrom = from;
        mData = new HashMap<>(data);
    }

    /** A message sent to a topic, as Google's push service delivers it. */
    public static RemoteMessage forTopic(String topic, Map<String, String> data) {
        return new RemoteMessage("/topics/" + topic, data);
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    /** The intent that delivers this message to a FirebaseMessagingService. */
    public Intent toIntent(Intent intent) {
        intent.putExtra(EXTRA_FROM, mFrom);
        for (Map.Entry<String, String> entry : mData.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }

    static RemoteMessage fromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey(EXTRA_FROM)) {
            return null;
        }
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!EXTRA_FROM.equals(key)) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        return new RemoteMessage(extras.getString(EXTRA_FROM), data);
    }
}
