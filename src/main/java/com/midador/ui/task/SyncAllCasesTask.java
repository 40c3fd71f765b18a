/*
 * Refreshes stored cases against the USCIS status lookup on a background thread and turns
 * differences into alerts. doInBackground runs processAndUpdateCaseData on every case, one result
 * per case in the order read. A copy of each case gets the fetched status, description and check
 * time, and isAlertPresent compares it with the stored original. Changed cases are saved with
 * their alerts, and uploadAlertsToServer then posts those alerts to the server. Each case is then
 * reread from the database, and any unseen alert sends a broadcast and a notification.
 */
package com.midador.ui.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.veldebex.immigration.uscis.casestatus.R;
import com.britebex.bo.GenericResponse;
import com.britebex.bo.POSTCaseAlert;
import com.britebex.bo.USCISHeader;
import com.midador.data.api.CaseDataApi;
import com.midador.data.model.AlertType;
import com.midador.data.model.CaseAlertData;
import com.midador.data.model.CaseData;
import com.midador.data.model.UploadStatus;
import com.midador.db.DatabaseHandler;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.NotificationHelper;
import com.midador.helper.USCISConnector;
import com.midador.helper.USCISDateUtil;
import com.midador.helper.USCISException;
import com.midador.helper.USCISMapper;
import com.midador.helper.https.USCISServerApi;
import com.midador.receiver.USCISBroadcastReceiver;
import com.midador.helper.USCISPreferencesKey;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class SyncAllCasesTask extends AsyncTask<String, Integer, List<AsyncTaskResult>> {

    private Context mContext;

    public SyncAllCasesTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected List<AsyncTaskResult> doInBackground(String... args) {
        List<AsyncTaskResult> results = new ArrayList<AsyncTaskResult>();

        DatabaseHandler db = new DatabaseHandler(mContext);

        // Cases are handled one after another on this worker thread, and a failure in one case
        // becomes its own error result without stopping the rest.
        List<CaseData> currentDataList = CaseData.getAllCases(mContext);
        for (CaseData currentData : currentDataList) {
            results.add(processAndUpdateCaseData(currentData, db));
        }

        return results;
    } //end of doInBackground

    /**
     * Builds an alert for each field that changed between the stored case and the newly fetched
     * one: the result text first, then the status, so at most two. Each alert holds the new value
     * and then the old one, is unseen and not uploaded. For example, a stored status of Received
     * and a fetched status of Approved with the same text gives one STATUS_CHANGED alert.
     */
    protected List<CaseAlertData> isAlertPresent(CaseData newCaseData, CaseData oldCaseData) {
        List<CaseAlertData> alertDataList = new ArrayList<CaseAlertData>();
        // An empty stored value means the case was never filled, so the first fetch makes no
        // alert.
        if (isStringNotEmpty(oldCaseData.getCaseResult()) &&
                !newCaseData.getCaseResult().equals(oldCaseData.getCaseResult())) {
            alertDataList.add(new CaseAlertData(newCaseData.getCaseNumber(),
                    AlertType.RESULT_TEXT_CHANGED.name(),
                    USCISDateUtil.getCurrentTimestamp(),
                    false,
                    newCaseData.getCaseResult(),
                    oldCaseData.getCaseResult(),
                    UploadStatus.NOT_UPLOADED.getDisplayName()));
        }
        if (isStringNotEmpty(oldCaseData.getCaseStatus()) &&
                !newCaseData.getCaseStatus().equals(oldCaseData.getCaseStatus())) {
            alertDataList.add(new CaseAlertData(newCaseData.getCaseNumber(),
                    AlertType.STATUS_CHANGED.name(),
                    USCISDateUtil.getCurrentTimestamp(),
                    false,
                    newCaseData.getCaseStatus(),
                    oldCaseData.getCaseStatus(),
                    UploadStatus.NOT_UPLOADED.getDisplayName()));
        }
        return alertDataList;
    }

    /**
     * Resolves a case number to its stored case and runs the same update as the full sync, with a
     * fresh handler. SyncCaseStatusTask uses this for a single case.
     */
    protected AsyncTaskResult processAndUpdateCaseData(String caseNumber) {
        DatabaseHandler db = new DatabaseHandler(mContext);
        final CaseData currentData = CaseData.getCaseByCaseNumber(caseNumber,mContext);
        return processAndUpdateCaseData(currentData, db);
    }

    /**
     * Returns the reread case and no error on success. On a USCISException it returns the stored
     * case with the error message saved as its last check time. Any other failure returns the
     * stored case and a wrapped error, and nothing is written.
     */
    protected AsyncTaskResult processAndUpdateCaseData(CaseData currentData, DatabaseHandler db) {
        CaseData updatedData = currentData;
        try {
            USCISConnector connector = new USCISConnector(mContext);
            CaseDataApi newData = connector.getCurrentCaseStatusFromUSCIS(currentData.getCaseNumber());
            // A copy is changed so that currentData stays the baseline that isAlertPresent
            // compares against.
            CaseData caseData = currentData.getCopy();
            caseData.setCaseStatus(newData.getCurrentStatus());
            caseData.setCaseResult(newData.getCaseDescription());
            caseData.setLastCheckedDate(USCISDateUtil.getCurrentTimestamp());
            List<CaseAlertData> changedAlerts = isAlertPresent(caseData, currentData);
            // There are three ways to save: a full update with alerts when something changed, a
            // full update when the stored text was empty, and otherwise only the check time.
            if (!changedAlerts.isEmpty()) {
                //insert into case alerts table
                caseData.setAlertDataList(changedAlerts);
                CaseAlertData.saveAlertDataList(changedAlerts,mContext);
                //a case that was already uploaded has to be uploaded again
                if (!caseData.getUploadStatus().equalsIgnoreCase(UploadStatus.NOT_UPLOADED.name())) {
                    caseData.setUploadStatus(UploadStatus.UPLOAD_AGAIN.name());
                }
                caseData.updateCaseData(mContext);
                // The upload comes after the database update, so a failed or swallowed upload
                // still leaves the case and its alerts saved locally.
                uploadAlertsToServer(changedAlerts,caseData);
            } else if (StringUtils.isEmpty(currentData.getCaseResult())) {
                caseData.updateCaseData(mContext); //force fill data if it was empty
            } else {
                caseData.updateOnlyLastTimestamp(mContext);
            }

            // Rereading gives the saved state, including alerts from earlier runs, and that state
            // decides whether to notify below.
            updatedData = CaseData.getCaseByCaseNumber(caseData.getCaseNumber(),mContext); //get latest from db

            if (updatedData.getAlertDataList() != null) {
                boolean showNotification = false;
                for (CaseAlertData alertData : updatedData.getAlertDataList()) {
                    // Any unseen alert on the case, new or old, is enough, so an alert the user
                    // never opened notifies again on each sync.
                    if (!alertData.isSeen()) {
                        showNotification = true;
                    }
                }
                if (showNotification) {
                    USCISBroadcastReceiver.broadcastAlertFound(updatedData, mContext);
                    NotificationHelper.sendNotification(mContext,updatedData);
                }
            }

        } catch (USCISException ex) {
            // The error message is stored in the last-checked field, so the screen shows why the
            // check failed instead of a time.
            currentData.setLastCheckedDate(ex.getMessage());
            currentData.updateOnlyLastTimestamp(mContext);
            return new AsyncTaskResult(currentData, ex);
        } catch (Throwable t) {
            // Any other failure is an error too, with the old data.
            return new AsyncTaskResult(currentData, new USCISException(String.valueOf(t.getMessage())));
        }
        return new AsyncTaskResult(updatedData, null);
    }


    /**
     * Posts the changed alerts and their case to the server inside a header that identifies the
     * device. If the reply parses as a successful GenericResponse, each of those alerts is marked
     * uploaded. Any exception is caught and ignored, so the alerts stay not uploaded and the sync
     * result is unaffected.
     */
    private void uploadAlertsToServer(List<CaseAlertData> changedAlerts, CaseData caseData){
        USCISHeader uscisHeader = new USCISHeader();

        try {
            SharedPreferences mProfilePref = PreferenceManager.getDefaultSharedPreferences(mContext);
            uscisHeader.setDeviceTimezoneId(TimeZone.getDefault().getID());
            uscisHeader.setAppVersion("1.0.7");
            uscisHeader.setDeviceType("android");
            // Both remote ids fall back to -1 when unset, which is also the value logout writes.
            uscisHeader.setDeviceRemoteId(mProfilePref.getInt(USCISPreferencesKey.REMOTE_DEVICE_ID,-1));
            uscisHeader.setUserRemoteId(mProfilePref.getInt(USCISPreferencesKey.REMOTE_ACCOUNT_ID,-1));

            POSTCaseAlert postCaseAlert = new POSTCaseAlert();
            postCaseAlert.setUscisHeader(uscisHeader);

            if(CollectionUtils.isNotEmpty(changedAlerts)){
                //set alerts
                postCaseAlert.getCaseAlertList().addAll(USCISMapper.mapAlertEntityToBO(changedAlerts));
                postCaseAlert.setCaseData(USCISMapper.mapEntityToBO(caseData));
                //send to server in json format
                String reply = new USCISServerApi(mContext).doPOST(mContext.getResources().getString(R.string.prod_server_url_prefix) + mContext.getResources().getString(R.string.post_new_alerts_server_url),postCaseAlert);
                Log.d("USCISApp","UploadAlertTaskResult server output: "+reply);

                //mark each case alert as uploaded
                Gson gson = new Gson();
                // A reply that is not a valid response gives null or throws. Either way no alert
                // is marked uploaded.
                GenericResponse genericResponse = gson.fromJson(reply,GenericResponse.class);
                if(genericResponse != null && genericResponse.isSuccess()){
                    if(CollectionUtils.isNotEmpty(changedAlerts)){
                        for(CaseAlertData caseAlertData : changedAlerts){
                            caseAlertData.updateToUploadedStatus(mContext);
                        }
                    }
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Treats null and a zero-length string alike as empty; whitespace counts as content.
     */
    private boolean isStringNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
