/*
 * Decides what happens at launch and, once a user profile and terms acceptance are in place, hands
 * off to USCISMainActivity. onCreate picks one of three paths: the login fragment when the intent
 * asks for it, a freshly saved guest profile when no profile is active, or the active profile.
 * loadUSCISData gates on the stored terms flag, then finds or adds the headless USCISDataFragment.
 * The hand-off happens directly, from the app-status broadcast, or in onResume once the fragment
 * reports ready. Rejecting the terms logs out and ends the process.
 */
package com.veldebex.immigration.uscis.casestatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gms.common.api.GoogleApiClient;
import com.midador.data.model.UserProfileData;
import com.midador.helper.DialogHelper;
import com.midador.helper.USCISBundleTags;
import com.midador.helper.USCISDateUtil;
import com.midador.helper.USCISFragmentTags;
import com.midador.ui.dialog.DialogEmailRegistration;
import com.midador.ui.dialog.DialogTermsAgreement;
import com.midador.ui.fragments.FragmentLogin;
import com.midador.ui.fragments.USCISDataFragment;
import com.midador.ui.task.LogoutTask;
import com.midador.helper.USCISPreferencesKey;

import org.apache.commons.lang3.StringUtils;

public class SplashActivity extends USCISBaseActivity implements DialogTermsAgreement.OnTermsButtonListener, DialogEmailRegistration.EmailRegistrationListener {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /** Set by a sign-out: the login screen is shown instead of a new guest profile. */
    public static final String EXTRA_SHOW_LOGIN = "showLogin";
    private UserProfileData mUserProfileData;
    private FrameLayout mFrameLayout;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        mFrameLayout = (FrameLayout) findViewById(R.id.splash_main_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.splash_progress_bar);

        // Read before branching: the guest path runs only when this is null, and the other paths
        // keep it for the later hand-off.
        mUserProfileData = UserProfileData.getCurrentActiveUserProfile(getApplicationContext());
        if (getIntent().getBooleanExtra(EXTRA_SHOW_LOGIN, false)) {
            setupLogin();
        } else if (mUserProfileData == null) {
            // Placeholder guest profile with an empty id, empty name, age and photo fields, a
            // fixed display name and email, and add and update times both set to now.
            UserProfileData guestUserProfileData = new UserProfileData();
            guestUserProfileData.setmId("");
            guestUserProfileData.setmLoginType(UserProfileData.LoginTypeEnum.guest.name());
            guestUserProfileData.setmUserName("Guest User");
            guestUserProfileData.setmUserFirstName("");
            guestUserProfileData.setmUserLastName("");
            guestUserProfileData.setmUserEmail("Guest@email.com");
            guestUserProfileData.setmAddTimeStamp(USCISDateUtil.getCurrentTimestamp());
            guestUserProfileData.setmAgeRange("");
            guestUserProfileData.setmUpdateTimeStamp(USCISDateUtil.getCurrentTimestamp());
            guestUserProfileData.setmUserLocalPhotoURL("");
            guestUserProfileData.setmUserPhotoURL("");
            guestUserProfileData.setmUserPasswd("");

            // The flag is set before saving so the stored record carries it.
            guestUserProfileData.setCurrentlyActive(true);

            guestUserProfileData.saveUserProfileData(getApplicationContext());
            mProgressBar.setVisibility(View.VISIBLE);
            loadUSCISData(guestUserProfileData);

        } else {
            if (mProgressBar != null) mProgressBar.setVisibility(View.VISIBLE);
            loadUSCISData(mUserProfileData);
        }
    }

    /**
     * Adds the login fragment only when none is tagged yet, so a recreated activity does not stack
     * a second copy over the restored one.
     */
    private void setupLogin() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = fragmentManager.findFragmentByTag(USCISFragmentTags.FRAGMENT_LOGIN_TAG.name());
        if (f == null) {
            FragmentLogin fragmentLogin = new FragmentLogin();
            fragmentManager.beginTransaction().replace(R.id.splash_main_content, fragmentLogin, USCISFragmentTags.FRAGMENT_LOGIN_TAG.name()).commit();
        }


    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Re-entered after terms acceptance and after email verification, so each step must tolerate
     * running again. Without the terms flag it only shows the dialog. Otherwise it clears the
     * login fragment and then either creates the data fragment, leaving the hand-off to the
     * broadcast receiver or onResume, or hands off at once when this activity already holds one.
     */
    public void loadUSCISData(UserProfileData userProfileData) {
        mUserProfileData = userProfileData;
        mFrameLayout.setBackgroundResource(R.drawable.splash);

        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(USCISPreferencesKey.TERMS_AGREEMENT_ACCEPT, false)) {
            showPrivacyDialog(null);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment f = fragmentManager.findFragmentByTag(USCISFragmentTags.FRAGMENT_LOGIN_TAG.name());
            if (f != null) {
                fragmentManager.beginTransaction().remove(f).commit();
            }
            // A null field marks the first pass: reuse a fragment restored under the data tag
            // before creating one, and wait for its status instead of starting the main screen
            // now.
            if (mBackgroundFragment == null) {
                mBackgroundFragment = (USCISDataFragment) getSupportFragmentManager().findFragmentByTag(USCISFragmentTags.FRAGMENT_DATA_TAG.name());
                if (mBackgroundFragment == null) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    mBackgroundFragment = new USCISDataFragment();
                    // add our fragment to the activity
                    fragmentTransaction.add(mBackgroundFragment, USCISFragmentTags.FRAGMENT_DATA_TAG.name());
                    // commit the transaction
                    fragmentTransaction.commit();
                }
            } else {
                loadDataAndStartMainActivity(mUserProfileData);
            }
        }
    }

    /**
     * The profile is given to the data fragment before its state is saved into the intent under
     * the data tag, so the next activity receives that state along with the profile. finish()
     * keeps the splash out of the back stack.
     */
    private void loadDataAndStartMainActivity(UserProfileData userProfileData) {
        Intent intent = new Intent(SplashActivity.this, USCISMainActivity.class);
        mBackgroundFragment.addUserProfileData(mUserProfileData);
        Fragment.SavedState fragmentState = getSupportFragmentManager().saveFragmentInstanceState(mBackgroundFragment);
        intent.putExtra(USCISFragmentTags.FRAGMENT_DATA_TAG.name(), fragmentState);
        // Two dismiss overloads run, one given only the activity and one also given the fragment
        // manager that the receiver's showProgressDialog used.
        DialogHelper.dismissProgressDialog(SplashActivity.this);
        intent.putExtra(USCISBundleTags.USER_PROFILE_DATA.name(), userProfileData);
        DialogHelper.dismissProgressDialog(getSupportFragmentManager(), SplashActivity.this);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
        finish();
    }


    /**
     * Set non-cancelable after showing, so back or an outside tap cannot close it.
     */
    protected void showPrivacyDialog(String propertyKey) {
        // Create and show the dialog.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        DialogTermsAgreement newFragment = DialogTermsAgreement.newInstance(propertyKey);
        newFragment.show(fragmentTransaction, USCISFragmentTags.TERMS_AGREEMENT_FRAGMENT.name());
        newFragment.setCancelable(false);
    }

    protected void dismissPrivacyDialog() {
        DialogTermsAgreement dialogFragment = (DialogTermsAgreement) getSupportFragmentManager().findFragmentByTag(USCISFragmentTags.TERMS_AGREEMENT_FRAGMENT.name());
        if (null != dialogFragment) {
            getSupportFragmentManager().beginTransaction().remove(dialogFragment).commit();
        }
    }

    /**
     * The value "loading" shows the progress dialog; any other value, including a missing extra,
     * starts the main screen.
     */
    private BroadcastReceiver mAppStatusBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra(USCISBundleTags.APP_DATA_STATUS.name());
            if (StringUtils.isNotEmpty(status) && "loading".equals(status)) {
                DialogHelper.showProgressDialog(getString(R.string.loading_progress_app), getSupportFragmentManager());
            } else {
                loadDataAndStartMainActivity(mUserProfileData);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so broadcasts sent while paused are missed; the
        // readiness check below covers a status that became ready in the meantime.
        LocalBroadcastManager.getInstance(SplashActivity.this).registerReceiver(mAppStatusBroadcastReceiver, new IntentFilter(USCISPreferencesKey.APP_DATA_STATUS));
        if (mBackgroundFragment != null && USCISDataFragment.Status.isReady(mBackgroundFragment.getStatus()))
            loadDataAndStartMainActivity(mUserProfileData);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(SplashActivity.this).unregisterReceiver(mAppStatusBroadcastReceiver);
    }

    @Override
    public void onTermsAgreementAccept() {
        dismissPrivacyDialog();
        loadUSCISData(mUserProfileData);
    }

    @Override
    public void onTermsAgreementReject() {
        AnalyticsApplication.logAgreementRejectFromLogin();
        // Read before the dialog is dismissed; a null profile leaves it null, which skips the
        // Google sign-out.
        String loginType = null;
        if (mUserProfileData != null) {
            loginType = mUserProfileData.getmLoginType();
        }
        dismissPrivacyDialog();

        // A final copy is needed because loginType is reassigned above, and the anonymous task can
        // only capture an effectively final variable.
        final String finalLoginType = loginType;
        new LogoutTask(getApplicationContext()) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Compared case-insensitively, so "Google" and "google" both trigger the sign-out.
                if ("google".equalsIgnoreCase(finalLoginType)) {
                    signOutGoogle();
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                DialogHelper.dismissProgressDialog(getSupportFragmentManager(), SplashActivity.this);
                // Ends the whole process after logout instead of finishing only this activity.
                System.exit(0);
            }
        }.execute(loginType);
    }

    /**
     * Adopts the verified profile and restarts the load, which can still stop at the terms dialog.
     */
    @Override
    public void onEmailVerified(UserProfileData userProfileData) {
        mUserProfileData = userProfileData;
        loadUSCISData(mUserProfileData);
    }

    @Override
    public void onEmailNotVerified() {
    }


}
