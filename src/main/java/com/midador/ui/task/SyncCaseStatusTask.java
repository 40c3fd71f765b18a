/*
 * Syncs a single case by number through the shared update path of SyncAllCasesTask, so it saves,
 * makes alerts, uploads and notifies in the same way. It returns a list with exactly one result.
 */
package com.midador.ui.task;

import android.content.Context;

import com.midador.helper.AsyncTaskResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyncCaseStatusTask extends SyncAllCasesTask {

    public SyncCaseStatusTask(Context context) {
        super(context);
    }

    @Override
    protected List<AsyncTaskResult> doInBackground(String... args) {
        // The first argument is the case number; the list is copied into an ArrayList, so callers
        // can add to it like the full sync's result.
        return new ArrayList<AsyncTaskResult>(Arrays.asList(processAndUpdateCaseData(args[0])));
    }
}
