/*
 * Runs the case check that USCISAlarmReceiver starts when its alarm fires. On the IntentService
 * worker thread it loads all saved cases and runs a LocalSyncCaseTask for each in turn, waiting
 * for each to finish. Each task's callbacks report progress as local broadcasts through
 * USCISBroadcastReceiver. A result with a new alert also raises a system notification.
 */
package com.midador.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.midador.data.model.CaseData;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.CaseAlertUtil;
import com.midador.helper.NotificationHelper;
import com.midador.receiver.USCISBroadcastReceiver;
import com.midador.ui.task.SyncCaseStatusTask;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class USCISCaseRefreshService extends IntentService {
    public USCISCaseRefreshService() {
        super(USCISCaseRefreshService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("USCISCaseRefreshService", "starting case refresh service");
        executeTask();
    }

    private void executeTask() {
        refreshAllCases();
    }

    /**
     * With an empty case list no task runs and the service simply finishes.
     */
    private void refreshAllCases() {
        List<CaseData> allCases = CaseData.getAllCases(getApplicationContext());

        for(CaseData caseData : allCases) {
            // Starts one task per case. The constructor keeps the case number for the broadcasts,
            // and execute receives it as the work argument. Waiting for each keeps the service
            // running until every case is checked.
            try {
                // get() blocks this worker thread until doInBackground returns. onPostExecute is
                // posted to the main thread, so it may run after get() has returned.
                new LocalSyncCaseTask(getApplicationContext(), caseData.getCaseNumber()).execute(caseData.getCaseNumber()).get();
            } catch (InterruptedException | ExecutionException e) {
                // A failed or interrupted wait is only logged, so the loop goes on to the next
                // case.
                Log.e("USCISCaseRefreshService", "case refresh failed", e);
            }
        }
    }

    /**
     * Turns SyncCaseStatusTask's lifecycle into broadcasts. It keeps its own case number so the
     * started, failed and cancelled events can name the case.
     */
    private class LocalSyncCaseTask extends SyncCaseStatusTask {
        private Context mContext;
        private String mCaseNumber;

        public LocalSyncCaseTask(Context context, String caseNumber) {
            super(context);
            mContext = context;
            mCaseNumber = caseNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the thread that calls execute, here the service worker thread,
            // before doInBackground starts.
            USCISBroadcastReceiver.broadcastDownloadStarted(mCaseNumber, mContext);
        }

        @Override
        protected void onPostExecute(List<AsyncTaskResult> listAsyncTaskResult) {
            // Only the first result is read, so the list must hold at least one entry. An error on
            // that entry takes precedence, and then no case data is read.
            if(listAsyncTaskResult.get(0).getError() != null) {
                USCISBroadcastReceiver.broadcastDownloadFailed(mCaseNumber, listAsyncTaskResult.get(0).getError(), mContext);
            } else {
                CaseData data = (CaseData) listAsyncTaskResult.get(0).getResult();
                // The alert broadcast and the notification come before the complete event, and the
                // complete event is sent whether or not an alert was found.
                if(CaseAlertUtil.isNewAlertPresent(data)) {
                    USCISBroadcastReceiver.broadcastAlertFound(data, mContext);
                    // Send OS notification
                    NotificationHelper.sendNotification(mContext, data);
                }
                USCISBroadcastReceiver.broadcastDownloadComplete(data, mContext);
            }
        }

        @Override
        protected void onCancelled(List<AsyncTaskResult> listAsyncTaskResult) {
            // Calling super keeps any cancel handling in SyncCaseStatusTask, which runs before the
            // cancelled broadcast.
            super.onCancelled(listAsyncTaskResult);
            USCISBroadcastReceiver.broadcastDownloadCancelled(mCaseNumber, mContext);
        }
    }
}
