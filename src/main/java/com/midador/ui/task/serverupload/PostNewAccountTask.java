/*
 * Registers the device and the active user profile with the server and, on success, records the
 * ids the server assigns. doInBackground assembles a Device, a UserPreference and a UserAccount,
 * attaches every locally stored case, posts them and parses the reply. onPostExecute then writes
 * the remote device and account ids and two sent flags to the default SharedPreferences, and
 * merges any cases the server returned. The other upload tasks read those ids for their headers,
 * so until this task succeeds they send -1 for both.
 */
package com.midador.ui.task.serverupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.veldebex.immigration.uscis.casestatus.R;
import com.britebex.bo.Device;
import com.britebex.bo.POSTNewAccountRequest;
import com.britebex.bo.POSTNewAccountResponse;
import com.britebex.bo.USCISHeader;
import com.britebex.bo.UserAccount;
import com.britebex.bo.UserPreference;
import com.midador.data.model.CaseData;
import com.midador.data.model.UserProfileData;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.USCISApplicationData;
import com.midador.helper.USCISException;
import com.midador.helper.USCISMapper;
import com.midador.helper.https.USCISServerApi;
import com.midador.helper.USCISPreferencesKey;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class PostNewAccountTask extends AsyncTask<String, Integer, AsyncTaskResult> {

    private Context mContext;

    public PostNewAccountTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected AsyncTaskResult doInBackground(String... strings) {
        AsyncTaskResult asyncTaskResult;
        try {
            // With no active profile, nothing is sent. The early error result carries no response,
            // so onPostExecute skips it.
            UserProfileData userProfileData = UserProfileData.getCurrentActiveUserProfile(mContext);
            if (userProfileData == null) {
                return new AsyncTaskResult(null, new USCISException("User not logged-in yet"));
            }
            USCISHeader uscisHeader = new USCISHeader();
            // At least two strings are expected. strings[0] becomes the device security token, and
            // strings[1] serves as both the header security token and the push registration key.
            // Fewer arguments throw and end in the catch block.
            uscisHeader.setDeviceSecurityToken(strings[1]);
            uscisHeader.setAppVersion("1.0.7");
            uscisHeader.setDeviceType("android");
            String reply;
            Device device = new Device();
            device.setAuthorized(true);
            // Create and update dates are epoch milliseconds from two separate clock reads, so
            // they can differ slightly.
            device.setCreateDate(Calendar.getInstance().getTimeInMillis());
            device.setUpdateDate(Calendar.getInstance().getTimeInMillis());
            device.setDeviceActive(true);
            device.setDeviceTypeDetail("phone");
            device.setSecurityToken(strings[0]);
            device.setPushRegistrationKey(strings[1]);
            device.setDeviceType("Android");
            device.setDeviceIdentifier(USCISApplicationData.getDeviceIdentifier(mContext));
            device.setDaylightSavings(true);
            // Timezone id, country and language are taken from the device defaults at the moment
            // the task runs.
            TimeZone tz = TimeZone.getDefault();
            device.setTimezoneId(tz.getID());
            device.setAppVersion("1.0.7");
            device.setDeviceCountry(Locale.getDefault().getCountry());
            device.setDeviceLanguage(Locale.getDefault().getLanguage());
            UserPreference userPreference = new UserPreference();
            userPreference.setCreateDate(System.currentTimeMillis());
            userPreference.setUpdateDate(System.currentTimeMillis());
            // Notification defaults: news is off, and the pd, case, vb and real-time kinds are on.
            userPreference.setNewsNotification(false);
            userPreference.setPdNotification(true);
            userPreference.setCaseNotification(true);
            userPreference.setVbNotification(true);
            userPreference.setRealTimeNotification(true);
            UserAccount userAccount = new UserAccount();
            userAccount.setCreateDate(System.currentTimeMillis());
            userAccount.setUpdateDate(System.currentTimeMillis());
            userAccount.setSynchDate(System.currentTimeMillis());
            userAccount.setLoginType(userProfileData.getmLoginType());
            // The check ignores case and is null-safe because the literal is the receiver. A guest
            // gets placeholder names, the device identifier as login name and a fixed password.
            if ("Guest".equalsIgnoreCase(userProfileData.getmLoginType())) {
                userAccount.setFirstName("GuestFirstName");
                userAccount.setLastName("GuestLastName");
                userAccount.setUniqueLoginName(USCISApplicationData.getDeviceIdentifier(mContext));
                userAccount.setLoginPasswd("Guest!");
            } else {
                userAccount.setFirstName(userProfileData.getmUserFirstName());
                userAccount.setLastName(userProfileData.getmUserLastName());
                // If the profile email is null or empty, the device identifier becomes the login
                // name instead.
                userAccount.setUniqueLoginName(StringUtils.isEmpty(userProfileData.getmUserEmail()) ? USCISApplicationData.getDeviceIdentifier(mContext) : userProfileData.getmUserEmail());
                userAccount.setLoginPasswd(userProfileData.getmUserPasswd());
            }
            // The email is sent as stored, for guests too, and may be null.
            userAccount.setEmailId(userProfileData.getmUserEmail());
            userAccount.setProfileImage(null);
            userAccount.setProfileImageUrl("None");
            userAccount.setUserPreference(userPreference);
            POSTNewAccountRequest postNewAccountRequest = new POSTNewAccountRequest();
            postNewAccountRequest.setUscisHeader(uscisHeader);
            postNewAccountRequest.setDevice(device);
            postNewAccountRequest.setUserAccount(userAccount);
            List<CaseData> caseDataList = CaseData.getAllCases(mContext);
            // A null or empty local case list leaves the request's case list unchanged.
            if (CollectionUtils.isNotEmpty(caseDataList)) {
                postNewAccountRequest.getUscisCaseList().addAll(USCISMapper.mapEntityToBO(caseDataList));
            }
            reply = new USCISServerApi(mContext).doPOST(mContext.getResources().getString(R.string.prod_server_url_prefix) + mContext.getResources().getString(R.string.post_new_account_server_url), postNewAccountRequest);
            // The raw reply is logged before parsing, so a reply that Gson rejects can still be
            // seen in the log.
            Log.d("USCISApp", "PostNewAccountTask server output: " + reply);
            POSTNewAccountResponse postNewAccountResponse = new Gson().fromJson(reply, POSTNewAccountResponse.class);
            asyncTaskResult = new AsyncTaskResult(postNewAccountResponse, null);
        } catch (Exception e) {
            Log.d("USCISApp", "PostNewAccountTask " + e.getMessage());
            asyncTaskResult = new AsyncTaskResult(null, new USCISException(e.getMessage()));
        }
        return asyncTaskResult;
    }

    @Override
    protected void onPostExecute(AsyncTaskResult asyncTaskResult) {
        super.onPostExecute(asyncTaskResult);

        // instanceof is false for null, so error results and the early return skip all storage.
        if (asyncTaskResult != null && asyncTaskResult.getResult() instanceof POSTNewAccountResponse) {
            POSTNewAccountResponse postNewAccountResponse = ((POSTNewAccountResponse) asyncTaskResult.getResult());
            if (postNewAccountResponse != null && postNewAccountResponse.isSuccess()) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                // Each value uses its own editor and apply. The change is visible in memory at
                // once while the disk write happens later.
                sharedPreferences.edit().putInt(USCISPreferencesKey.REMOTE_DEVICE_ID, postNewAccountResponse.getRemoteDeviceId()).apply();
                sharedPreferences.edit().putInt(USCISPreferencesKey.REMOTE_ACCOUNT_ID, postNewAccountResponse.getRemoteAccountId()).apply();
                sharedPreferences.edit().putBoolean(USCISPreferencesKey.SENT_ACCOUNT_TO_SERVER, true).apply();
                sharedPreferences.edit().putBoolean(USCISPreferencesKey.SENT_TOKEN_TO_SERVER, true).apply();
                // Merging is skipped when the server returns a null or empty case list.
                if (CollectionUtils.isNotEmpty(postNewAccountResponse.getUscisCaseList())) {
                    // merge the server's case list into local data as uploaded
                    CaseData.mergeUpdateToUploadedStatus(mContext, USCISMapper.mapCaseBOToEntity(postNewAccountResponse.getUscisCaseList()));
                }
            }
        }
    }
}
