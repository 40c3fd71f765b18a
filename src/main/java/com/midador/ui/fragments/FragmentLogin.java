/*
 * Builds the sign-in screen and runs the Facebook login, which either creates a stored user
 * profile or reactivates one. onCreateView wires the animated background, the privacy link, the
 * email sign-in dialog and the two provider buttons, and it creates the CallbackManager. A
 * Facebook tap initializes the SDK. With an unexpired token it marks the profile already stored
 * for that Facebook id as active. Otherwise it starts an off-screen login whose result comes back
 * through onActivityResult to the CallbackManager. A successful login asks the Graph API for the
 * user's name and email, saves a new profile and passes it to the host, which must be a
 * SplashActivity.
 */
package com.midador.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.SplashActivity;
import com.midador.data.model.UserProfileData;
import com.midador.helper.DialogHelper;
import com.midador.helper.NetworkUtility;
import com.midador.helper.USCISFragmentTags;
import com.midador.ui.dialog.DialogEmailRegistration;
import com.midador.ui.dialog.DialogTermsAgreementPlain;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLogin extends Fragment {

    /**
     * Request code compared in onActivityResult; results carrying it are kept away from the
     * Facebook CallbackManager.
     */
    private static final int RC_SIGN_IN = 9001;
    CallbackManager callbackManager;
    private GoogleApiClient mGoogleApiClient;
    private CoordinatorLayout mCoordinatorLayout;
    private Button mGoogleSignInButton;
    private Button mFaceBookLoginButton;

    private View.OnClickListener mOnEmailSignListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the activity's fragment manager and tags the dialog with the FRAGMENT_EMAIL_REG
            // name, so it can be looked up later by that tag.
            FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            new DialogEmailRegistration().show(mFragmentTransaction, USCISFragmentTags.FRAGMENT_EMAIL_REG.name());
            AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.LOGIN_SCREEN, "emailsignin");

        }
    };

    private View.OnClickListener mGoogleSigninListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.LOGIN_SCREEN, "googlesignin");
        }
    };
    private View.OnClickListener mFacebookSigninListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.LOGIN_SCREEN, "facebooksignin");
            // Initialization is asynchronous, so the token and profile are read inside the
            // callback, after the SDK has loaded its state.
            FacebookSdk.sdkInitialize(getContext(), new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    AccessToken mAccessToken = AccessToken.getCurrentAccessToken();
                    // A usable token means the user has already logged in. The profile stored
                    // under the current Facebook id is flagged active and written back, and
                    // neither the login dialog nor a Graph request runs.
                    if (mAccessToken != null && !mAccessToken.isExpired()) {
                        Profile mCurrentProfile = Profile.getCurrentProfile();
                        UserProfileData mData = UserProfileData.getUserProfileById(mCurrentProfile.getId(), getContext());
                        mData.setCurrentlyActive(true);
                        mData.updateUserProfileData(getContext());
                    } else {
                        proceedfacebooklogin();
                    }
                }
            });
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mView = inflater.inflate(R.layout.fragment_login_main, container, false);
        mCoordinatorLayout = (CoordinatorLayout) mView.findViewById(R.id.fragment_login_main_layout);
        // Setting the resource and then reading the background back yields the drawable to start.
        // The cast succeeds only when spin_animation inflates to an AnimationDrawable.
        mCoordinatorLayout.setBackgroundResource(R.drawable.spin_animation);
        AnimationDrawable frameAnimation = (AnimationDrawable) mCoordinatorLayout.getBackground();
        frameAnimation.start();
        TextView mPrivacyTermsTextView = (TextView) mView.findViewById(R.id.login_fragment_privacy);
        // Html.fromHtml turns the markup in the string resource into styled text. Tapping the view
        // opens the terms dialog through showPrivacyDialog.
        mPrivacyTermsTextView.setText(new SpannedString(Html.fromHtml(getString(R.string.terms_use_privacy_html))));
        TextView emailSignInTextView = (TextView) mView.findViewById(R.id.login_fragment_sign_with_email);
        emailSignInTextView.setOnClickListener(mOnEmailSignListener);
        mPrivacyTermsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyDialog();
            }
        });
        // Casts the host to SplashActivity, so this fragment works only inside that activity; the
        // Facebook success path casts it the same way.
        mGoogleApiClient = ((SplashActivity) getActivity()).getGoogleApiClient();
        mGoogleSignInButton = (Button) mView.findViewById(R.id.google_sign_in_button);
        mGoogleSignInButton.setOnClickListener(mGoogleSigninListener);
        // Shared by proceedfacebooklogin, which registers the login callback on it, and by
        // onActivityResult, which feeds it the login result. It must therefore be created here,
        // before either of them runs.
        callbackManager = CallbackManager.Factory.create();
        mFaceBookLoginButton = ((Button) mView.findViewById(R.id.facebook_login_button));
        mFaceBookLoginButton.setOnClickListener(mFacebookSigninListener);
        AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.LOGIN_SCREEN);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with RC_SIGN_IN stop here. Every other request code, including the Facebook
        // login's, goes to the CallbackManager, which routes it to the callback registered in
        // proceedfacebooklogin.
        if (requestCode == RC_SIGN_IN) {
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setupUI() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    protected void showPrivacyDialog() {
        // The dialog is shown with no tag, so it cannot be found later by tag.
        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
        DialogTermsAgreementPlain mAgreementPlain = new DialogTermsAgreementPlain();
        mAgreementPlain.show(mTransaction, null);
    }

    private void proceedfacebooklogin() {
        // The button is never added to a layout. It only carries the permissions, the fragment and
        // the callback, and the programmatic click at the end starts its login flow.
        LoginButton fbLoginButton = new LoginButton(getContext());
        // The email permission is what lets the Graph response carry the email field read in
        // onCompleted.
        fbLoginButton.setReadPermissions(Arrays.asList(
                "public_profile", "email"));

        // If using in a fragment
        fbLoginButton.setFragment(this);

        // Callback registration
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                // getString throws JSONException when name or email is absent from
                                // the response. The catch then prints the trace, and nothing is
                                // saved or passed on.
                                try {
                                    Profile profile = Profile.getCurrentProfile();
                                    UserProfileData mUserProfileData = new UserProfileData();
                                    mUserProfileData.setmId(profile.getId());
                                    mUserProfileData.setmLoginType(UserProfileData.LoginTypeEnum.facebook.name());
                                    mUserProfileData.setmUserName(object.getString("name"));
                                    mUserProfileData.setmUserFirstName(profile.getFirstName());
                                    mUserProfileData.setmUserLastName(profile.getLastName());
                                    mUserProfileData.setmUserEmail(object.getString("email"));
                                    // Width and height both come from size_60dp converted to
                                    // pixels, so the requested picture is square; a null URI
                                    // leaves the photo URL unset.
                                    Uri mPhotoURI = profile.getProfilePictureUri((int)getResources().getDimension(R.dimen.size_60dp), (int)getResources().getDimension(R.dimen.size_60dp));
                                    if (mPhotoURI != null) {
                                        mUserProfileData.setmUserPhotoURL(mPhotoURI.toString());
                                    }
                                    mUserProfileData.setCurrentlyActive(true);
                                    // The profile is saved before the host loads data for it.
                                    mUserProfileData.saveUserProfileData(getContext());
                                    ((SplashActivity) getActivity()).loadUSCISData(mUserProfileData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                Bundle parameters = new Bundle();
                // Limits the Graph response to these three fields, of which name and email are
                // read.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                // The request runs asynchronously, and onCompleted is invoked with its response.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                // With a connection, the failure is shown as a short toast asking to try again.
                // Without one, an error dialog under the network-problem title is shown instead.
                if (NetworkUtility.isInternetConnAvailable(getContext())) {
                    DialogHelper.showToastMessage(getContext(),
                            "\"unable to verify with Facebook. Try again!\"", Toast.LENGTH_SHORT);

                } else {
                    DialogHelper.showErrorMessageDialog(getString(R.string.network_problem), "\"No network found to connect and verify with Facebook\"", getFragmentManager());
                }
            }
        });
        // Can call this whenever you want, to trigger the same
        // behavior as pushing an actual button.
        fbLoginButton.callOnClick();
    }
}
