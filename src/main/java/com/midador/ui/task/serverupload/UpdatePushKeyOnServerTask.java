/*
 * Sends a new security token and push key to the server for the device already registered there.
 * The header carries the remote ids stored by the account post, or -1 when none exist. The result
 * holds the GenericResponse only when the server reports success; a failure reply gives null, and
 * any exception gives an error result. There is no onPostExecute override, so nothing is written
 * locally.
 */
package com.midador.ui.task.serverupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.veldebex.immigration.uscis.casestatus.R;
import com.britebex.bo.GenericResponse;
import com.britebex.bo.USCISHeader;
import com.britebex.bo.UpdatePushKeyRequest;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.USCISException;
import com.midador.helper.https.USCISServerApi;
import com.midador.helper.USCISPreferencesKey;

public class UpdatePushKeyOnServerTask extends AsyncTask<String, Integer, AsyncTaskResult> {

    private Context mContext;

    public UpdatePushKeyOnServerTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected AsyncTaskResult doInBackground(String... strings) {
        AsyncTaskResult asyncTaskResult = null;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            USCISHeader uscisHeader = new USCISHeader();
            uscisHeader.setAppVersion("1.0.7");
            uscisHeader.setDeviceType("android");
            // The ids are whatever PostNewAccountTask last stored. Before that task succeeds, both
            // are -1.
            uscisHeader.setDeviceRemoteId(sharedPreferences.getInt(USCISPreferencesKey.REMOTE_DEVICE_ID, -1));
            uscisHeader.setUserRemoteId(sharedPreferences.getInt(USCISPreferencesKey.REMOTE_ACCOUNT_ID, -1));
            UpdatePushKeyRequest request = new UpdatePushKeyRequest();
            request.setUscisHeader(uscisHeader);
            // Argument order: strings[0] is the new security token and strings[1] the push key.
            // Fewer than two strings throws and is caught.
            request.setNewSecurityToken(strings[0]);
            request.setPushKey(strings[1]);

            String result = new USCISServerApi(mContext).doPOST(mContext.getResources().getString(R.string.prod_server_url_prefix) + mContext.getResources().getString(R.string.post_update_pushkey_server_url), request);
            Log.d("USCISApp", "UpdatePushKeyTask server output: " + result);
            GenericResponse genericResponse = new Gson().fromJson(result, GenericResponse.class);

            // A parsed reply without success, or a null parse of an empty reply, leaves the result
            // null.
            if (genericResponse != null && genericResponse.isSuccess()) {
                asyncTaskResult = new AsyncTaskResult(genericResponse, null);
            }
        } catch (Exception e) {
            asyncTaskResult = new AsyncTaskResult(null, new USCISException(e.getMessage()));
        }
        return asyncTaskResult;
    }
}
