/*
 * Fetches a device record from the server on a background thread: doInBackground sends a GET to a
 * URL built from two string resources, parses the JSON reply into a Device with Gson, and wraps
 * either the device or the failure in an AsyncTaskResult. Every exception is caught and returned
 * as an error result. A null parse result also ends there, because reading its device type throws.
 */
package com.midador.ui.task.serverdownload;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.veldebex.immigration.uscis.casestatus.R;
import com.britebex.bo.Device;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.USCISException;
import com.midador.helper.https.USCISServerApi;

public class GetDeviceTask extends AsyncTask<String, Integer, AsyncTaskResult> {

    private Context mContext;

    public GetDeviceTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected AsyncTaskResult doInBackground(String... strings) {
        AsyncTaskResult asyncTaskResult;
        try {
            // The URL is the production prefix resource joined to the endpoint path resource. The
            // varargs strings are never read.
            String result = new USCISServerApi(mContext).doGet(mContext.getResources().getString(R.string.prod_server_url_prefix) + mContext.getResources().getString(R.string.get_device_sample_server_url));
            Device device = new Gson().fromJson(result, Device.class);
            Log.d("USCISApp", "getdevicetask connected to server and device type is: " + device.getDeviceType());
            asyncTaskResult = new AsyncTaskResult(device, null);
        } catch (Exception e) {
            asyncTaskResult = new AsyncTaskResult(null, new USCISException(e.getMessage()));
        }
        return asyncTaskResult;
    }
}
