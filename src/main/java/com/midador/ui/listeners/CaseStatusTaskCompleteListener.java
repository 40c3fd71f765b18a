/*
 * Receives the result of a GetCaseStatusTask, which holds the fetched case or the lookup
 * exception.
 */
package com.midador.ui.listeners;

import com.midador.helper.AsyncTaskResult;

public interface CaseStatusTaskCompleteListener {
    void onTaskComplete(AsyncTaskResult status);
}
