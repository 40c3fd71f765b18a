/*
 * Signs the user in by email through two pages of a ViewFlipper: one to enter an email and request
 * a code, one to enter that code. If a verified email is already stored, the email field is locked
 * and sign-in activates the existing guest profile at once. Otherwise, sign-in runs
 * VerifyEmailTask, keeps the returned TempEmailData and moves to the code page. Verify checks the
 * code's age and value, saves a new guest profile, hands it to the host through
 * EmailRegistrationListener and closes the dialog.
 */
package com.midador.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.data.model.TempEmailData;
import com.midador.data.model.UserProfileData;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.DialogHelper;
import com.midador.helper.USCISDateUtil;
import com.midador.ui.task.serverupload.VerifyEmailTask;

import org.apache.commons.lang3.StringUtils;

public class DialogEmailRegistration extends DialogFragment
{
    private TextView mSignIn;
    private TextView mVerify;
    private ViewFlipper mViewFlipper;
    private EditText mEmailEditText;
    private TextView mVerificationTextView;
    private TextView mEmailEnterTextView;
    private EmailRegistrationListener mEmailRegistrationListener;
    /**
     * Static, so the count is shared by every instance in the process and does not reset when the
     * dialog reopens. Each tap that does not find a stored email counts, even with an empty field.
     * Taps one and two make the counter 1 and 2 and may send. Tap three makes it 3 and is blocked.
     */
    private static int mCounter = 0;
    /**
     * Set either from the stored verified email or from the task result. Verify does nothing while
     * it is null.
     */
    private TempEmailData mTempEmailData;

    public interface EmailRegistrationListener
    {
        void onEmailVerified(UserProfileData userProfile);

        void onEmailNotVerified();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mEmailRegistrationListener = (EmailRegistrationListener) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement EmailRegistrationListener.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.USCISDialogThemeRedSlideup);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.dialog_email_registration, container);
        mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.email_registration_view_flipper);
        mSignIn = (TextView) rootView.findViewById(R.id.email_registration_sign_in);
        mVerify = (TextView) rootView.findViewById(R.id.email_registration_verify);
        mEmailEditText = (EditText) rootView.findViewById(R.id.email_registration_email_text);
        mEmailEnterTextView = (TextView) rootView.findViewById(R.id.dialog_fragment_enter_email_text);
        mVerificationTextView = (EditText) rootView.findViewById(R.id.email_registration_verify_text);
        // A non-null result switches the dialog into direct sign-in mode and locks the email
        // field.
        mTempEmailData = TempEmailData.getVerifiedEmail(getContext());
        if (mTempEmailData != null)
        {
            mEmailEnterTextView.setText("We found an existing email Id for you. Please Sign in!");
            mEmailEditText.setText(mTempEmailData.getmEmailId());
            mEmailEditText.setEnabled(false);
        }
        mSignIn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mTempEmailData != null)
                {
                    // Reuses the saved guest profile, marks it active and saves it before
                    // reporting it to the host.
                    UserProfileData data = UserProfileData.getUserProfileByType(UserProfileData.LoginTypeEnum.guest.name(), getContext());
                    data.setCurrentlyActive(true);
                    data.saveUserProfileData(getContext());
                    mEmailRegistrationListener.onEmailVerified(data);
                    DialogEmailRegistration.this.dismiss();
                } else
                {
                    mCounter++;
                    if (mCounter < 3)
                    {
                        final String email = mEmailEditText.getText().toString();
                        if (StringUtils.isNotEmpty(email))
                        {
                            // An anonymous subclass wraps the request with a progress dialog,
                            // shown before the task runs and dismissed when its result arrives.
                            new VerifyEmailTask(getContext())
                            {
                                @Override
                                protected void onPreExecute()
                                {
                                    super.onPreExecute();
                                    DialogHelper.showProgressDialog("Sending Verification code..", getFragmentManager());
                                }

                                @Override
                                protected void onPostExecute(AsyncTaskResult result)
                                {
                                    super.onPostExecute(result);
                                    DialogHelper.dismissProgressDialog(getFragmentManager(), (AppCompatActivity) getActivity());
                                    // Success needs a non-null result with no error. The result is
                                    // cast to TempEmailData, whose code and timestamp the verify
                                    // step then checks.
                                    if (result != null && result.getError() == null)
                                    {
                                        mTempEmailData = (TempEmailData) result.getResult();
                                        // Moves the flipper to the code-entry page.
                                        mViewFlipper.showNext();
                                    } else
                                    {
                                        DialogHelper.showToastMessage(getContext(), "Please try again!", Toast.LENGTH_SHORT);
                                    }
                                }
                            }.execute(email);
                        } else
                        {
                            DialogHelper.showToastMessage(getContext(), "Please enter email!", Toast.LENGTH_SHORT);
                        }
                    } else
                    {
                        mEmailEnterTextView.setText("Sorry can't Sign in\nToo many attempts detected. Try later.");
                    }
                }

            }
        });
        mVerify.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mTempEmailData != null && StringUtils.isNotEmpty(mVerificationTextView.getText()))
                {
                    int verificationCode = 0;
                    try
                    {
                        // Non-numeric or out-of-range text shows the toast and stops. Parsing does
                        // not check for five digits.
                        verificationCode = Integer.parseInt(mVerificationTextView.getText().toString());
                    } catch (Exception e)
                    {
                        DialogHelper.showToastMessage(getContext(), "Please enter valid 5 digit number", Toast.LENGTH_SHORT);
                        return;
                    }
                    // The timestamps are in milliseconds, so the difference is divided by 60000,
                    // and anything above 2 minutes counts as expired. For example, 180 seconds
                    // give 3, which is rejected, and 120 seconds give 2, which is accepted.
                    double minuteElapsed = (USCISDateUtil.timestampToLong(USCISDateUtil.getCurrentTimestamp()) - USCISDateUtil.timestampToLong(mTempEmailData.getmAddTimeStamp())) / 60000;
                    if (minuteElapsed > 2)
                    {
                        DialogHelper.showToastMessage(getContext(), "Verification code expired.", Toast.LENGTH_SHORT);
                    } else
                    {
                        // A code that does not match shows no message and leaves the dialog open.
                        if (mTempEmailData.getmVerificationCode() == verificationCode)
                        {
                            DialogHelper.showToastMessage(getContext(), "Code Verified successfully", Toast.LENGTH_SHORT);
                            // Marks the temporary email as verified and stores that flag.
                            mTempEmailData.setmVerified(true);
                            mTempEmailData.update(getContext());
                            // Builds a new guest profile with this email, both timestamps set to
                            // now, empty strings for the other text fields, and active status. It
                            // is saved before being handed to the host.
                            UserProfileData data = new UserProfileData();
                            data.setmId("");
                            data.setmLoginType(UserProfileData.LoginTypeEnum.guest.name());
                            data.setmUserName("Guest User");
                            data.setmUserFirstName("");
                            data.setmUserLastName("");
                            data.setmUserEmail(mTempEmailData.getmEmailId());
                            data.setmAddTimeStamp(USCISDateUtil.getCurrentTimestamp());
                            data.setmAgeRange("");
                            data.setmUpdateTimeStamp(USCISDateUtil.getCurrentTimestamp());
                            data.setmUserLocalPhotoURL("");
                            data.setmUserPhotoURL("");
                            data.setmUserPasswd("");
                            data.setCurrentlyActive(true);
                            data.saveUserProfileData(getContext());
                            mEmailRegistrationListener.onEmailVerified(data);
                            DialogEmailRegistration.this.dismiss();
                        }
                    }
                }
            }
        });
        return rootView;
    }
}
