/*
 * Base activity for the app's screens, holding a Google API client field and the headless data
 * fragment that SplashActivity finds or creates; onCreate builds default sign-in options that
 * request the email address.
 */
package com.veldebex.immigration.uscis.casestatus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.midador.ui.fragments.USCISDataFragment;

public class USCISBaseActivity extends AppCompatActivity {
    protected GoogleApiClient mGoogleApiClient;
    protected USCISDataFragment mBackgroundFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

    }

    protected void signOutGoogle() {
    }
}
