/*
 * Reads every stored case on a background thread and wraps the list in a result with no exception.
 * Any failure is not caught here and propagates out of the task.
 */
package com.midador.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.midador.data.model.CaseData;
import com.midador.helper.AsyncTaskResult;

import java.util.List;

public class LoadCaseDataFromDBTask extends AsyncTask<Void, Void, AsyncTaskResult> {

    private Context mContext;

    public LoadCaseDataFromDBTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        List<CaseData> result = CaseData.getAllCases(mContext);
        return new AsyncTaskResult(result, null);
    }
}
