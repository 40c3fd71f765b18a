/*
 * Declares a background task that holds a Context, but whatever cases it gets, it does nothing
 * with them and completes with a null result.
 */
package com.midador.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.midador.data.model.CaseData;

public class ImportOldCasesToDBTask extends AsyncTask<CaseData, Integer, Void> {
    private Context mContext;

    public ImportOldCasesToDBTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(CaseData... dataArr) {
        return null;
    }
}
