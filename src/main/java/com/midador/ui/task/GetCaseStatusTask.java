/*
 * Looks up one case number with the USCIS connector on a background thread and builds a fresh
 * CaseData from the reply. The new case has only its number, status, description and an empty
 * alert list, and nothing is saved here. The result, either the case or the exception, goes to the
 * callback on the main thread.
 */
package com.midador.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.midador.data.api.CaseDataApi;
import com.midador.data.model.CaseAlertData;
import com.midador.data.model.CaseData;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.USCISConnector;
import com.midador.helper.USCISException;
import com.midador.ui.listeners.CaseStatusTaskCompleteListener;

import java.util.ArrayList;

/**
 * The callback may be null, and then the result is dropped.
 */
public class GetCaseStatusTask extends AsyncTask<String, Integer, AsyncTaskResult> {
    private CaseStatusTaskCompleteListener mCallback;
    private Context mContext;

    public GetCaseStatusTask(CaseStatusTaskCompleteListener callback, Context context) {
        this.mCallback = callback;
        this.mContext = context;
    }

    @Override
    protected AsyncTaskResult doInBackground(String... args) {
        USCISConnector mConnector = new USCISConnector(mContext);
        CaseData updatedData = null;
        try {
            // Only the first argument is used, as the case number to look up.
            CaseDataApi newCaseData = mConnector.getCurrentCaseStatusFromUSCIS(args[0]);
            updatedData = new CaseData(newCaseData.getCaseNumber());
            updatedData.setCaseStatus(newCaseData.getCurrentStatus());
            updatedData.setCaseResult(newCaseData.getCaseDescription());
            // An empty list, not null, so code that reads the alerts can loop over it without a
            // null check.
            updatedData.setAlertDataList(new ArrayList<CaseAlertData>());
        } catch (USCISException ex) {
            // If the lookup call itself throws, updatedData is still null, so the result carries a
            // null case and the exception.
            return new AsyncTaskResult(updatedData, ex);
        }
        return new AsyncTaskResult(updatedData, null);
    }

    @Override
    protected void onPostExecute(AsyncTaskResult asyncTaskResult) {
        // onPostExecute runs on the main thread, so the listener may touch views directly.
        if (mCallback != null) {
            mCallback.onTaskComplete(asyncTaskResult);
        }
    }

}
