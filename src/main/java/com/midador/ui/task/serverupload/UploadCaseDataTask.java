/*
 * Uploads every locally stored case that is not yet marked uploaded, together with its alerts, to
 * the server on a background thread, then flags those cases and alerts as uploaded on the main
 * thread. doInBackground builds a header from the device and account ids kept in default shared
 * preferences, maps the cases to transfer objects, posts them as one request and parses the reply.
 * onPostExecute receives that result. Cases are marked only when the reply parses to a successful
 * response, so a failed or rejected upload leaves them eligible for a later run.
 */
package com.midador.ui.task.serverupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.veldebex.immigration.uscis.casestatus.R;
import com.britebex.bo.GenericResponse;
import com.britebex.bo.POSTCaseData;
import com.britebex.bo.USCISHeader;
import com.midador.data.model.CaseAlertData;
import com.midador.data.model.CaseData;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.USCISException;
import com.midador.helper.USCISMapper;
import com.midador.helper.https.USCISServerApi;
import com.midador.helper.USCISPreferencesKey;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class UploadCaseDataTask extends AsyncTask<String, Integer, AsyncTaskResult<List<CaseData>>> {
    private Context mContext;

    public UploadCaseDataTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected AsyncTaskResult<List<CaseData>> doInBackground(String... param) {
        AsyncTaskResult<List<CaseData>> taskResult = null;
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            USCISHeader header = new USCISHeader();
            header.setAppVersion("1.0.7");
            header.setDeviceType("android");
            // If either preference is missing, its id is -1, and the request is still sent with
            // that value.
            header.setDeviceRemoteId(sharedPref.getInt(USCISPreferencesKey.REMOTE_DEVICE_ID, -1));
            header.setUserRemoteId(sharedPref.getInt(USCISPreferencesKey.REMOTE_ACCOUNT_ID, -1));

            POSTCaseData postData = new POSTCaseData();
            postData.setUscisHeader(header);
            // An empty or null list skips the network call, so the task returns null and
            // onPostExecute marks nothing.
            List<CaseData> allCases = CaseData.getAllNotUploadedCasesWithAlerts(mContext);

            if(CollectionUtils.isNotEmpty(allCases)) {
                postData.getUscisCaseList().addAll(USCISMapper.mapEntityToBO(allCases));
                //post data to server
                USCISServerApi serverApi = new USCISServerApi(mContext);
                String fullUri = mContext.getResources().getString(R.string.prod_server_url_prefix) + mContext.getResources().getString(R.string.post_new_cases_server_url);
                String output = serverApi.doPOST(fullUri, postData);
                Log.d("USCISApp", "UploadCaseTask server output: " + output);
                GenericResponse postResponse = new Gson().fromJson(output, GenericResponse.class);
                // A null parse or an unsuccessful reply leaves taskResult null, which
                // onPostExecute treats the same as having no work.
                if (postResponse != null && postResponse.isSuccess()) {
                    taskResult = new AsyncTaskResult(allCases, null);
                }
            }
        } catch(Exception e) {
            // Any failure, from reading preferences through parsing, becomes an error result that
            // carries only the message, and the cases stay unmarked.
            taskResult = new AsyncTaskResult(null, new USCISException(e.getMessage()));
        }

        return taskResult;
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<List<CaseData>> caseDataResult) {
        super.onPostExecute(caseDataResult);
        if(caseDataResult != null && caseDataResult.getError() == null) {
            List<CaseData> caseList = caseDataResult.getResult();
            if(CollectionUtils.isNotEmpty(caseList)) {
                for(CaseData caseData:caseList) {
                    // Each case and then each of its alerts is flagged, using the same objects
                    // that were sent, so only what the server accepted gets marked.
                    caseData.updateToUploadedStatus(mContext);
                    List<CaseAlertData> caseAlertDataList = caseData.getAlertDataList();
                    if(CollectionUtils.isNotEmpty(caseAlertDataList)) {
                        for(CaseAlertData alertData:caseAlertDataList) {
                            alertData.updateToUploadedStatus(mContext);
                        }
                    }
                }
            }
        }
    }
}
