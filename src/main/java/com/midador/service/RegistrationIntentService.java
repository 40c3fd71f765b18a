package com.midador.service;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.midador.helper.USCISPreferencesKey;

/**
 * Registers this device with the server as a first push token does in USCISInstanceIDService:
 * stores the token, posts the new account unless it was sent already, and subscribes the topics.
 */
public class RegistrationIntentService extends IntentService {
    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        String token = instanceId.getToken();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(USCISPreferencesKey.PUSH_TOKEN, token).apply();
        USCISInstanceIDService.sendRegistrationToServer(this, instanceId.getId(), token);
        USCISInstanceIDService.subscribeTopics(this);
    }
}
