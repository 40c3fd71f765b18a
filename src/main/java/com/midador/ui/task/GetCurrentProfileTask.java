/*
 * Loads the current active user profile on a background thread and reports only whether that
 * worked. The result value is always null, and on failure it carries the exception.
 */
package com.midador.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import com.midador.data.model.UserProfileData;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.USCISException;

public class GetCurrentProfileTask extends AsyncTask<String, Integer, AsyncTaskResult> {
    private Context mContext;

    public GetCurrentProfileTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected AsyncTaskResult doInBackground(String... args) {
        try {
            // The returned profile, if any, is discarded here; the call matters only for whether
            // it throws USCISException.
            UserProfileData.getCurrentActiveUserProfile(mContext);
        } catch (USCISException ex) {
            return new AsyncTaskResult(null, ex);
        }
        return new AsyncTaskResult(null, null);
    }

}
