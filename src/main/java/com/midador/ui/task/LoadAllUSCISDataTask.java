/*
 * Gathers the data for the first screen on a background thread. It loads every stored case first,
 * then visa bulletin data, then all priority dates. It returns a list of results in that order,
 * where a failed step adds an error entry in place of its data.
 */
package com.midador.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.midador.data.model.CaseData;
import com.midador.data.model.PriorityDateData;
import com.midador.data.model.VisaBulletinData;
import com.midador.db.DatabaseHandler;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.USCISException;
import com.midador.helper.VBConnector;

import java.util.ArrayList;
import java.util.List;

public class LoadAllUSCISDataTask extends AsyncTask<Void, Void, List<AsyncTaskResult>> {

    private Context mContext;

    public LoadAllUSCISDataTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected List<AsyncTaskResult> doInBackground(Void... params) {
        List<AsyncTaskResult> result = new ArrayList<AsyncTaskResult>();
        // The handler is made outside both try blocks, so if it fails, the whole task fails
        // instead of returning an error entry.
        DatabaseHandler db = new DatabaseHandler(mContext);
        try {
            // The first entry is always the case list or that step's error, whatever the second
            // block does.
            List<CaseData> dataList = CaseData.getAllCases(mContext);
            result.add(new AsyncTaskResult(dataList, null));
        } catch (Throwable t) {
            result.add(new AsyncTaskResult(null, new USCISException(t.getMessage())));
        }
        try {
            VBConnector connector = new VBConnector();
            // Visa bulletin data is read from the database first; the connector parses a fresh
            // bulletin only when nothing is stored.
            VisaBulletinData vbData = VisaBulletinData.getVBDataFromDB(mContext);
            if (vbData == null) {
                vbData = connector.parseVisaBulletin(mContext);
            }
            result.add(new AsyncTaskResult(vbData, null));
            List<PriorityDateData> priorityDateDataList = db.getAllPDList();
            // The bulletin and priority date steps share one try block. On success the list is
            // cases, bulletin, dates (3 entries). If the bulletin step throws, it is cases, error
            // (2). If only the date query throws, it is cases, bulletin, error (3).
            result.add(new AsyncTaskResult(priorityDateDataList, null));
        } catch (Throwable t) {
            result.add(new AsyncTaskResult(null, new USCISException(t.getMessage())));
        }
        return result;
    }
}
