/*
 * Re-sends the cases flagged for another upload and marks them uploaded once the server confirms.
 * doInBackground selects those cases and posts them with the stored remote ids. Only when the
 * reply parses to a successful GenericResponse does it return that same list, and onPostExecute
 * then updates each case's status on the main thread. When nothing is pending or the server
 * reports failure, the result is null and no status changes. The cases then stay selectable for
 * the next run.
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
import com.midador.data.model.CaseData;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.USCISException;
import com.midador.helper.USCISMapper;
import com.midador.helper.https.USCISServerApi;
import com.midador.helper.USCISPreferencesKey;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class UpdateCaseDataToServerTask extends AsyncTask<String, Integer, AsyncTaskResult> {

    private Context mContext;

    public UpdateCaseDataToServerTask(Context context) {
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
            POSTCaseData postCaseData = new POSTCaseData();
            postCaseData.setUscisHeader(uscisHeader);
            // Only cases flagged for upload again are selected, not every local case.
            List<CaseData> caseDatas = CaseData.getAllUploadAgainCasesOnly(mContext);
            // An empty selection sends no request and returns null.
            if (CollectionUtils.isNotEmpty(caseDatas)) {
                postCaseData.getUscisCaseList().addAll(USCISMapper.mapEntityToBO(caseDatas));
                String result = new USCISServerApi(mContext).doPOST(mContext.getResources().getString(R.string.prod_server_url_prefix) + mContext.getResources().getString(R.string.post_update_cases_server_url), postCaseData);
                Log.d("USCISApp", "UpdateCaseTask server output: " + result);
                GenericResponse genericResponse = new Gson().fromJson(result, GenericResponse.class);
                // A reply that parses but reports failure leaves the result null rather than an
                // error, so onPostExecute does nothing.
                if (genericResponse != null && genericResponse.isSuccess()) {
                    asyncTaskResult = new AsyncTaskResult(caseDatas, null);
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

        // Both null results and error results are skipped. Only the success path stores a List of
        // CaseData, which makes this unchecked cast hold.
        if (asyncTaskResult != null && asyncTaskResult.getError() == null) {
            List<CaseData> caseDatas = (List<CaseData>) asyncTaskResult.getResult();
            if (CollectionUtils.isNotEmpty(caseDatas)) {
                for (CaseData caseData : caseDatas) {
                    // Only the instances that were sent are marked. A case flagged after the
                    // selection is not in this list and stays pending.
                    caseData.updateToUploadedStatus(mContext);
                }
            }
        }
    }
}
