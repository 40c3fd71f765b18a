/*
 * Uploads the case alerts not yet sent to the server and marks them uploaded after the server
 * confirms. doInBackground collects those alerts, maps them to the transfer form and posts them
 * with the stored remote ids. It returns the same list only when the reply parses to a successful
 * GenericResponse. onPostExecute then updates each alert's status on the main thread. With no
 * pending alerts, or a failure reply, the result is null and every alert stays unsent for a later
 * run.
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
import com.britebex.bo.POSTCaseAlert;
import com.britebex.bo.USCISHeader;
import com.midador.data.model.CaseAlertData;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.USCISException;
import com.midador.helper.USCISMapper;
import com.midador.helper.https.USCISServerApi;
import com.midador.helper.USCISPreferencesKey;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class UploadAlertDataToServerTask extends AsyncTask<String, Integer, AsyncTaskResult> {

    private Context mContext;

    public UploadAlertDataToServerTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected AsyncTaskResult doInBackground(String... strings) {
        AsyncTaskResult asyncTaskResult = null;
        try {
            USCISHeader uscisHeader = new USCISHeader();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            uscisHeader.setAppVersion("1.0.7");
            uscisHeader.setDeviceType("android");
            uscisHeader.setDeviceRemoteId(sharedPreferences.getInt(USCISPreferencesKey.REMOTE_DEVICE_ID, -1));
            uscisHeader.setUserRemoteId(sharedPreferences.getInt(USCISPreferencesKey.REMOTE_ACCOUNT_ID, -1));
            POSTCaseAlert postCaseAlert = new POSTCaseAlert();
            postCaseAlert.setUscisHeader(uscisHeader);
            // Only alerts still marked as not uploaded are collected, so alerts marked in an
            // earlier run are not sent twice.
            List<CaseAlertData> caseAlertDatas = CaseAlertData.getAllNotUploadedAlerts(mContext);
            // An empty selection skips the request entirely and returns null.
            if (CollectionUtils.isNotEmpty(caseAlertDatas)) {
                postCaseAlert.getCaseAlertList().addAll(USCISMapper.mapAlertEntityToBO(caseAlertDatas));
                String result = new USCISServerApi(mContext).doPOST(mContext.getResources().getString(R.string.prod_server_url_prefix) + mContext.getResources().getString(R.string.post_new_alerts_server_url), postCaseAlert);
                Log.d("USCISApp", "UploadAlertTaskResult server output: " + result);
                GenericResponse genericResponse = new Gson().fromJson(result, GenericResponse.class);
                // Returning the sent list, not the response, lets onPostExecute mark exactly the
                // alerts that the server accepted.
                if (genericResponse != null && genericResponse.isSuccess()) {
                    asyncTaskResult = new AsyncTaskResult(caseAlertDatas, null);
                }
            }
        } catch (Exception e) {
            asyncTaskResult = new AsyncTaskResult(null, new USCISException(e.getMessage()));
        }
        return asyncTaskResult;
    }

    @Override
    protected void onPostExecute(AsyncTaskResult asyncTaskResult) {
        super.onPostExecute(asyncTaskResult);

        // Null results and error results are both skipped. The cast holds because only the success
        // path stores a List of CaseAlertData.
        if (asyncTaskResult != null && asyncTaskResult.getError() == null) {
            List<CaseAlertData> caseAlertDatas = (List<CaseAlertData>) asyncTaskResult.getResult();
            if (CollectionUtils.isNotEmpty(caseAlertDatas)) {
                for (CaseAlertData caseAlertData : caseAlertDatas) {
                    // Each alert is updated on its own. An alert added after the selection is not
                    // in this list and waits for the next upload.
                    caseAlertData.updateToUploadedStatus(mContext);
                }
            }
        }
    }
}
