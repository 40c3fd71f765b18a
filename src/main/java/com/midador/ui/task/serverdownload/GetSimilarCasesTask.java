/*
 * Asks the server for cases similar to one local case. doInBackground builds a header from the
 * remote device and account ids that PostNewAccountTask stored in the default SharedPreferences.
 * It copies the case's number, type, subtype and passport country into a request and sends it
 * through the cached POST path. It returns the parsed response, or the error, wrapped in an
 * AsyncTaskResult.
 */
package com.midador.ui.task.serverdownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.veldebex.immigration.uscis.casestatus.R;
import com.britebex.bo.GETSimilarCaseRequest;
import com.britebex.bo.GETSimilarCaseResponse;
import com.britebex.bo.USCISHeader;
import com.midador.data.model.CaseData;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.USCISException;
import com.midador.helper.https.USCISServerApi;
import com.midador.helper.USCISPreferencesKey;

public class GetSimilarCasesTask extends AsyncTask<CaseData, Integer, AsyncTaskResult> {

    private Context mContext;

    public GetSimilarCasesTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected AsyncTaskResult doInBackground(CaseData... caseDatas) {
        AsyncTaskResult asyncTaskResult;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            USCISHeader uscisHeader = new USCISHeader();
            uscisHeader.setAppVersion("1.0.7");
            uscisHeader.setDeviceType("android");
            // The -1 defaults are sent when no id has been stored yet, that is, before an account
            // post has succeeded. In that case the server receives -1 for both ids.
            uscisHeader.setDeviceRemoteId(sharedPreferences.getInt(USCISPreferencesKey.REMOTE_DEVICE_ID, -1));
            uscisHeader.setUserRemoteId(sharedPreferences.getInt(USCISPreferencesKey.REMOTE_ACCOUNT_ID, -1));
            GETSimilarCaseRequest request = new GETSimilarCaseRequest();
            request.setUscisHeader(uscisHeader);
            // Only the first argument is used. Calling execute with no arguments throws
            // ArrayIndexOutOfBoundsException, which the catch block turns into an error result.
            CaseData caseData = caseDatas[0];
            request.setCaseNumber(caseData.getCaseNumber());
            request.setCaseType(caseData.getCaseType());
            request.setCaseSubType(caseData.getCaseSubType());
            request.setPassportCountry(caseData.getPassportCountry());
            String result = new USCISServerApi(mContext).doPOSTWithCache(mContext.getResources().getString(R.string.prod_server_url_prefix) + mContext.getResources().getString(R.string.get_similar_cases_server_url), request);
            GETSimilarCaseResponse similarCaseResponse = new Gson().fromJson(result, GETSimilarCaseResponse.class);
            // If Gson yields null for an empty reply, isSuccess throws here, and the failure is
            // reported through the catch block instead of as a response.
            Log.d("USCISApp", "similarCaseResponse connected to server and device type is: " + similarCaseResponse.isSuccess());
            asyncTaskResult = new AsyncTaskResult(similarCaseResponse, null);
        } catch (Exception e) {
            asyncTaskResult = new AsyncTaskResult(null, new USCISException(e.getMessage()));
        }
        return asyncTaskResult;
    }
}
