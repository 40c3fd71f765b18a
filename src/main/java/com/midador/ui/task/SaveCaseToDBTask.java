/*
 * Saves each given case to the database on a background thread through the case's own save method,
 * in argument order. A null or empty array does nothing.
 */
package com.midador.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.midador.data.model.CaseData;

public class SaveCaseToDBTask extends AsyncTask<CaseData, Integer, Void> {
    private Context mContext;

    public SaveCaseToDBTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(CaseData... dataArr) {
        // Guards against a call with no cases, so neither null nor an empty array reaches the
        // loop.
        if (dataArr != null && dataArr.length >= 1) {
            for (CaseData data : dataArr) {
                data.saveCaseData(mContext);
            }
        }
        return null;
    }
}
