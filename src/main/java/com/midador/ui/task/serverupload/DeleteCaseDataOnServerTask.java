/*
 * Deletes one case on the device and then asks the server to delete it too. The local delete runs
 * first, so the case is gone locally even if the later post fails. The request carries the stored
 * remote ids and a one-element case list mapped from the entity. After a successful post the
 * returned result is null; only an exception produces an AsyncTaskResult, which holds the error.
 */
package com.midador.ui.task.serverupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.veldebex.immigration.uscis.casestatus.R;
import com.britebex.bo.POSTCaseData;
import com.britebex.bo.USCISHeader;
import com.midador.data.model.CaseData;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.USCISException;
import com.midador.helper.USCISMapper;
import com.midador.helper.https.USCISServerApi;
import com.midador.helper.USCISPreferencesKey;

public class DeleteCaseDataOnServerTask extends AsyncTask<CaseData, Integer, AsyncTaskResult> {

    private Context mContext;

    public DeleteCaseDataOnServerTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected AsyncTaskResult doInBackground(CaseData... caseDatas) {
        AsyncTaskResult asyncTaskResult = null;
        try {
            CaseData caseData = caseDatas[0];
            // Local removal comes before the network call. If it throws, no server request is
            // sent.
            caseData.deleteCaseData(mContext);
            USCISHeader uscisHeader = new USCISHeader();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            uscisHeader.setAppVersion("1.0.7");
            uscisHeader.setDeviceType("android");
            uscisHeader.setDeviceRemoteId(sharedPreferences.getInt(USCISPreferencesKey.REMOTE_DEVICE_ID, -1));
            uscisHeader.setUserRemoteId(sharedPreferences.getInt(USCISPreferencesKey.REMOTE_ACCOUNT_ID, -1));
            POSTCaseData postCaseData = new POSTCaseData();
            postCaseData.setUscisHeader(uscisHeader);
            postCaseData.getUscisCaseList().add(USCISMapper.mapEntityToBO(caseData));
            String result = new USCISServerApi(mContext).doPOST(mContext.getResources().getString(R.string.prod_server_url_prefix) + mContext.getResources().getString(R.string.post_delete_cases_server_url), postCaseData);
            Log.d("USCISApp", "DeleteCaseTask server output: " + result);
        } catch (Exception e) {
            asyncTaskResult = new AsyncTaskResult(null, new USCISException(e.getMessage()));
        }
        // Stays null unless the catch block ran, so a caller sees null after a completed delete.
        return asyncTaskResult;
    }

    @Override
    protected void onPostExecute(AsyncTaskResult asyncTaskResult) {
        // Only delegates to the superclass. Nothing is stored or updated after the delete.
        super.onPostExecute(asyncTaskResult);
    }
}
