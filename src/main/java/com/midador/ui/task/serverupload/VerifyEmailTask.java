/*
 * Registers an email address with the server on a background thread and stores a pending,
 * unverified local copy of it with the code the server returns. The caller passes the address as
 * the first execute argument, and the request also carries the device time zone and identifier.
 * The local record is written only when the reply parses to a successful response, and the result
 * wraps that record.
 */
package com.midador.ui.task.serverupload;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.veldebex.immigration.uscis.casestatus.R;
import com.britebex.bo.POSTNewRegistrationRequest;
import com.britebex.bo.POSTNewRegistrationResponse;
import com.britebex.bo.USCISHeader;
import com.midador.data.model.TempEmailData;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.USCISApplicationData;
import com.midador.helper.USCISDateUtil;
import com.midador.helper.USCISException;
import com.midador.helper.https.USCISServerApi;

import java.util.TimeZone;

public class VerifyEmailTask extends AsyncTask<String, Integer, AsyncTaskResult<TempEmailData>> {
    private Context mContext;

    public VerifyEmailTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected AsyncTaskResult<TempEmailData> doInBackground(String... param) {
        AsyncTaskResult<TempEmailData> taskResult = null;

        try {
            USCISHeader header = new USCISHeader();
            header.setDeviceTimezoneId(TimeZone.getDefault().getID());

            POSTNewRegistrationRequest postData = new POSTNewRegistrationRequest();
            postData.setUscisHeader(header);
            postData.setDeviceIdentifier(USCISApplicationData.getDeviceIdentifier(mContext));
            // param[0] must be present; calling execute with no arguments throws here, and the
            // catch below turns that into an error result.
            postData.setUserEmailId(param[0]);

            USCISServerApi serverApi = new USCISServerApi(mContext);
            String output = serverApi.doPOST(mContext.getResources().getString(R.string.prod_server_url_prefix) + mContext.getResources().getString(R.string.post_email_server_url),
                    postData);
            // The response carries the verification code, so it is not logged
            Log.d("USCISApp", "VerifyEmailTask server output received");
            POSTNewRegistrationResponse postResponse = new Gson().fromJson(output, POSTNewRegistrationResponse.class);
            // On a null or unsuccessful response nothing is saved, and the task returns null
            // rather than an error result.
            if(postResponse != null && postResponse.isSuccess()) {
                //save new emailid to db
                TempEmailData tempEmailData = new TempEmailData();
                tempEmailData.setmEmailId(param[0]);
                tempEmailData.setmVerificationCode(postResponse.getVerficationCode());
                tempEmailData.setmVerified(false);
                tempEmailData.setmAddTimeStamp(USCISDateUtil.getCurrentTimestamp());
                // The record is saved here, still off the main thread, before the result is
                // returned.
                tempEmailData.saveEmailData(mContext);
                taskResult = new AsyncTaskResult<>(tempEmailData, null);
            }

        } catch(Throwable t) {
            // Catching Throwable turns errors as well as exceptions into an error result that
            // carries only the message.
            taskResult = new AsyncTaskResult<TempEmailData>(null, new USCISException(t.getMessage()));
        }

        return taskResult;

    }
}
