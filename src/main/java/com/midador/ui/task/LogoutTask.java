/*
 * Signs the user out on a background thread. It marks every stored case and each of its alerts as
 * not uploaded, so a later account uploads them again. Then it resets the remote device and
 * account ids to -1 and the server-sent and terms-accepted flags to false, and calls the profile
 * sign-out. If the first argument is "facebook" in any letter case, it also logs out of the
 * Facebook login manager.
 */
package com.midador.ui.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.facebook.login.LoginManager;
import com.midador.data.model.CaseAlertData;
import com.midador.data.model.CaseData;
import com.midador.data.model.UserProfileData;
import com.midador.helper.USCISPreferencesKey;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class LogoutTask  extends AsyncTask<String, Integer, Void> {

    private Context mContext;
    public LogoutTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(String... args) {
        List<CaseData> caseDataList = CaseData.getAllCases(mContext);
        for(CaseData caseData : caseDataList){
            caseData.updateToNotUploadedStatus(mContext);
            // Alerts are reached through each case's alert list, so alerts not attached to a
            // stored case are left as they are.
            for(CaseAlertData alertData : caseData.getAlertDataList()){
                alertData.updateToNotUploadedStatus(mContext);
            }
        }
        SharedPreferences mProfilePref = PreferenceManager.getDefaultSharedPreferences(mContext);
        //reset remote ids for device and account and the account flags
        mProfilePref.edit().putInt(USCISPreferencesKey.REMOTE_DEVICE_ID,-1).apply();
        // Each key is written in its own edit and apply, so each write is queued on its own
        // without waiting for the disk.
        mProfilePref.edit().putInt(USCISPreferencesKey.REMOTE_ACCOUNT_ID,-1).apply();
        mProfilePref.edit().putBoolean(USCISPreferencesKey.SENT_ACCOUNT_TO_SERVER,false).apply();
        mProfilePref.edit().putBoolean(USCISPreferencesKey.TERMS_AGREEMENT_ACCEPT,false).apply();
        UserProfileData.signOutApp(mContext);

        //logout of facebook
        if(StringUtils.isNotEmpty(args[0]) && "facebook".equalsIgnoreCase(args[0])){
            // Runs only for the "facebook" login type, and other values skip the SDK call. The
            // first argument must be present, or the array access throws.
            LoginManager.getInstance().logOut();
        }
        return null;
    }
}
