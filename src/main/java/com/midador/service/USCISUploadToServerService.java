/*
 * Uploads the user's account, push token and case data to the server in a fixed order, driven by
 * two flags in the default shared preferences. Each time the service handles an intent it does one
 * step. Registration comes first and is handed to another service. Next the push token is sent,
 * and its flag is set once the server accepts it. Only when both flags are true are the case and
 * alert upload tasks started.
 */
package com.midador.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.britebex.bo.GenericResponse;
import com.midador.data.model.CaseData;
import com.midador.helper.AsyncTaskResult;
import com.midador.ui.task.serverupload.UpdateCaseDataToServerTask;
import com.midador.ui.task.serverupload.UpdatePushKeyOnServerTask;
import com.midador.ui.task.serverupload.UploadAlertDataToServerTask;
import com.midador.ui.task.serverupload.UploadCaseDataTask;
import com.midador.helper.USCISPreferencesKey;

import org.apache.commons.collections4.CollectionUtils;

import java.util.List;

public class USCISUploadToServerService extends IntentService {
    public USCISUploadToServerService() {
        super("USCISUploadToServerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("USCISApp", "starting USCISUploadToServerService service");
        executeTask();
    }

    private void executeTask() {
        boolean sentAccountToServer;
        boolean sentTokenToServer;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both flags default to false when absent, so the first run on a fresh install always
        // takes the registration branch.
        sentAccountToServer = sharedPreferences.getBoolean(USCISPreferencesKey.SENT_ACCOUNT_TO_SERVER, false);
        sentTokenToServer = sharedPreferences.getBoolean(USCISPreferencesKey.SENT_TOKEN_TO_SERVER, false);
        // Only one branch runs per intent. A run that starts registration does not also send the
        // token, and uploads wait until both flags are true, so each later step needs a later
        // start of this service.
        if (!sentAccountToServer) {
            finishAccountRegistration();
        } else if (!sentTokenToServer) {
            finishTokenRefresh();
        } else {
            List<CaseData> caseDataArrayList = CaseData.getAllNotUploadedCasesWithAlerts(getApplicationContext());
            // UploadCaseDataTask starts only when there are cases not yet uploaded that have
            // alerts. The update and alert-upload tasks below start either way.
            if (CollectionUtils.isNotEmpty(caseDataArrayList)) {
                new UploadCaseDataTask(getApplicationContext()).execute();
            }
            //update case data
            new UpdateCaseDataToServerTask(getApplicationContext()).execute();
            //upload the alerts not uploaded yet
            new UploadAlertDataToServerTask(getApplicationContext()).execute();
        }

    }


    private void finishAccountRegistration() {
        // Registration is left to RegistrationIntentService. Nothing in this class sets
        // SENT_ACCOUNT_TO_SERVER.
        Intent registrationIntent = new Intent(getApplicationContext(), RegistrationIntentService.class);
        startService(registrationIntent);
    }

    private void finishTokenRefresh() {
        FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
        String token = instanceID.getToken();

        new UpdatePushKeyOnServerTask(getApplicationContext()) {
            @Override
            protected void onPostExecute(AsyncTaskResult result) {
                super.onPostExecute(result);
                // The token flag is set only for a non-null response that reports success. A null
                // result or a failed response leaves it false, so the next run of this service
                // sends the token again.
                GenericResponse genericResponse = result == null ? null : (GenericResponse) result.getResult();
                if (genericResponse != null) {
                    if (genericResponse.isSuccess()) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(USCISUploadToServerService.this.getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(USCISPreferencesKey.SENT_TOKEN_TO_SERVER, true);
                        // Apply the edits!
                        editor.apply();
                    }
                }
            }
        }.execute(instanceID.getId(), token);


    }
}
