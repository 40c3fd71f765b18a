/*
 * Keeps the device's Firebase push token in default SharedPreferences, reports a new or changed
 * token to the app's server, and subscribes the device to messaging topics. onTokenRefresh
 * compares the fresh token with the stored one, chooses between registration and update, and then
 * calls subscribeTopics. The NotificationTopics names it subscribes to are the ones
 * USCISFcmListenerService matches against a message's sender.
 */
package com.midador.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.britebex.bo.GenericResponse;
import com.midador.helper.AsyncTaskResult;
import com.midador.ui.task.serverupload.PostNewAccountTask;
import com.midador.ui.task.serverupload.UpdatePushKeyOnServerTask;
import com.midador.helper.USCISPreferencesKey;

import org.apache.commons.lang3.StringUtils;

public class USCISInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "USCISInstanceIDService";

    /**
     * The topics subscribeTopics goes through, in this order.
     */
    private static final String[] TOPICS = {NotificationTopics.GLOBAL, NotificationTopics.TEST, NotificationTopics.NEWS,
            NotificationTopics.VISA_BULLETIN, NotificationTopics.SIMILAR_CASE};

    @Override
    public void onTokenRefresh() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String pushToken = preferences.getString(USCISPreferencesKey.PUSH_TOKEN, "");
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            String deviceID = FirebaseInstanceId.getInstance().getId();

            // An empty stored token, including the default when none was ever saved, is treated as
            // a first registration.
            if (StringUtils.isEmpty(pushToken)) {
                //no token stored yet
                preferences.edit().putString(USCISPreferencesKey.PUSH_TOKEN, token).apply();
                sendRegistrationToServer(this, deviceID, token);
            } else{
                // A changed token is stored and SENT_TOKEN_TO_SERVER is reset to false before the
                // server update, so the flag turns true again only when that update reports
                // success.
                if (!pushToken.equals(token)) {
                    preferences.edit().putString(USCISPreferencesKey.PUSH_TOKEN, token).apply();
                    preferences.edit().putBoolean(USCISPreferencesKey.SENT_TOKEN_TO_SERVER, false).apply();
                    sendUpdateToServer(deviceID, token);
                } else {
                    // An unchanged token still goes through sendRegistrationToServer, which posts
                    // a new account only if SENT_ACCOUNT_TO_SERVER is still false.
                    sendRegistrationToServer(this, deviceID, token);
                }
            }
            // Any exception earlier in the try block ends it silently, so subscribeTopics is not
            // reached on that call.
            subscribeTopics(this);
        } catch (Exception ignore) {

        }
    }


    /**
     * Posts the device ID and token as a new account whenever SENT_ACCOUNT_TO_SERVER is false;
     * this method never sets that flag itself.
     */
    static void sendRegistrationToServer(Context context, String deviceID, String token) {
        boolean sentAccountToServer = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(USCISPreferencesKey.SENT_ACCOUNT_TO_SERVER, false);
        if (!sentAccountToServer) {
            new PostNewAccountTask(context.getApplicationContext()).execute(deviceID, token);
        }
    }

    private void sendUpdateToServer(String deviceID, String token) {
        new UpdatePushKeyOnServerTask(getApplicationContext()) {
            @Override
            protected void onPostExecute(AsyncTaskResult asyncTaskResult) {
                super.onPostExecute(asyncTaskResult);
                // A null result, or a response that is not a success, leaves SENT_TOKEN_TO_SERVER
                // false.
                GenericResponse genericResponse = asyncTaskResult == null ? null : (GenericResponse)asyncTaskResult.getResult();
                if (genericResponse != null) {
                    if (genericResponse.isSuccess()) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(USCISInstanceIDService.this.getApplicationContext());
                        preferences.edit().putBoolean(USCISPreferencesKey.SENT_TOKEN_TO_SERVER, true).apply();
                    }
                }
            }
        }.execute(deviceID, token);
    }

    /**
     * GLOBAL and TEST are always subscribed. NEWS, VISA_BULLETIN and SIMILAR_CASE are subscribed
     * only when their preference is on, each defaulting to true. The loop only subscribes, so
     * turning a preference off does not remove an earlier subscription here.
     */
    static void subscribeTopics(Context context) {

        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        for (String topic : TOPICS) {
            if (NotificationTopics.NEWS.equals(topic)) {
                boolean newsInterested = settings.getBoolean(USCISPreferencesKey.NEWS_NOTIFICATION_KEY, true);
                if (newsInterested) {
                    firebaseMessaging.subscribeToTopic(topic);
                }
            }

            if (NotificationTopics.VISA_BULLETIN.equals(topic)) {
                boolean vbInterested = settings.getBoolean(USCISPreferencesKey.VB_NOTIFICATION_KEY, true);
                if (vbInterested) {
                    firebaseMessaging.subscribeToTopic(topic);
                }
            }

            if (NotificationTopics.SIMILAR_CASE.equals(topic)) {
                boolean similarCaseInterested = settings.getBoolean(USCISPreferencesKey.SIMILAR_CASE_NOTIFICATION_KEY, true);
                if (similarCaseInterested) {
                    firebaseMessaging.subscribeToTopic(topic);
                }
            }

            if (NotificationTopics.GLOBAL.equals(topic) || NotificationTopics.TEST.equals(topic)) {
                firebaseMessaging.subscribeToTopic(topic);
            }
        }
    }

    /**
     * Topic names; the listener service matches each one as a "/topics/<name>" prefix of a
     * message's sender.
     */
    public static class NotificationTopics {
        public static final String GLOBAL = "global";
        public static final String TEST = "test";
        public static final String NEWS = "news";
        public static final String VISA_BULLETIN = "vb";
        public static final String SIMILAR_CASE = "similar_case";
    }
}
