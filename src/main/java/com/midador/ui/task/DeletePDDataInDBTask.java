/*
 * Deletes each given priority date record from the database on a background thread and yields no
 * result.
 */
package com.midador.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.midador.data.model.PriorityDateData;
import com.midador.db.DatabaseHandler;

public class DeletePDDataInDBTask extends AsyncTask<PriorityDateData, Integer, Void> {
    private Context mContext;

    public DeletePDDataInDBTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(PriorityDateData... dataArr) {
        // A null or empty argument array returns at once and never creates a DatabaseHandler.
        if (dataArr != null && dataArr.length >= 1) {
            // One handler serves the whole batch, and records are deleted in argument order.
            DatabaseHandler db = new DatabaseHandler(mContext);
            for(PriorityDateData pd : dataArr){
                db.deletePDData(pd);
            }
        }
        return null;
    }
}
