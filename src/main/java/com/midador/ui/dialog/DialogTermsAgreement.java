package com.midador.ui.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.https.IOUtil;
import com.midador.ui.component.USCISCustomFontTextView;
import com.midador.helper.USCISPreferencesKey;

/**
 * A Dialog displayed with the Terms of Use Document for the USCISApp.
 * And allows the User to accept or reject the terms
 */
public class DialogTermsAgreement extends DialogFragment{

    // Used to update the button text to accept or reject
    private String mCallingFromText;

    private OnTermsButtonListener mCallbackListener;

    private CheckBox mAgreeCheckbox;
    private Button mButton;
    private Toolbar mDialogToolBar;

    /**
     * The host activity must implement OnTermsButtonListener. Otherwise attaching fails with a
     * ClassCastException that names the activity, rather than failing later on a click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallbackListener = (OnTermsButtonListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+" must implement OnTermsButtonListener");
        }
    }

    /**
     * The text "showprivacy", compared ignoring case, switches the dialog to navigation-drawer
     * mode. Any other value uses sign-in mode.
     */
    public static DialogTermsAgreement newInstance(String callingTextButton){
        DialogTermsAgreement fragment = new DialogTermsAgreement();
        fragment.setArguments(createBundle(callingTextButton));
        return fragment;
    }

    protected static Bundle createBundle(String callingText){
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TAGS.LOGIN_TYPE_TEXT,callingText);
        return bundle;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(BUNDLE_TAGS.LOGIN_TYPE_TEXT, mCallingFromText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.USCISDialogThemeRedOneSlide);

        Bundle args = getArguments();
        if(args!=null){
            mCallingFromText = args.getString(BUNDLE_TAGS.LOGIN_TYPE_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_terms_use, container, false);
        // A saved state always replaces the argument value, even when the value it stored is null.
        if(savedInstanceState!=null)
            mCallingFromText = savedInstanceState.getString(BUNDLE_TAGS.LOGIN_TYPE_TEXT);

        mDialogToolBar = (Toolbar) view.findViewById(R.id.dialog_toolbar);
        mAgreeCheckbox = (CheckBox)view.findViewById(R.id.dialog_terms_use_checkBox);
        mButton = (Button)view.findViewById(R.id.dialog_terms_use_button);

        // Get the TextView for displaying the terms of use
        USCISCustomFontTextView termsAgreementText = (USCISCustomFontTextView)view.findViewById(R.id.dialog_terms_use_text);

        // Obtain the terms of use document from the assets
        String content = null;
        // Any failure while opening or reading the asset is ignored and leaves content null.
        try {
            content = IOUtil.readFully(getContext().getAssets().open("terms_conditions1.0.htm"));
        } catch (Exception e) {
        }

        // Display the styled HTML text in the TextView with clickable links
        termsAgreementText.setText(Html.fromHtml(content));
        termsAgreementText.setMovementMethod(LinkMovementMethod.getInstance());

        // If called from Navigation drawer, also show the close icon on the toolbar
        if("showprivacy".equalsIgnoreCase(mCallingFromText)){
            // Only this mode gets a close icon. Both branches attach the same checkbox listener,
            // which checks the mode itself.
            mDialogToolBar.setNavigationIcon(R.drawable.ic_close_white_24dp);
            mDialogToolBar.setNavigationOnClickListener(mCancelNavigationListener);
            mAgreeCheckbox.setOnCheckedChangeListener(mCheckboxChangeListener);
        } else {
            mAgreeCheckbox.setOnCheckedChangeListener(mCheckboxChangeListener);
        }

        mButton.setVisibility(View.VISIBLE);
        mAgreeCheckbox.setVisibility(View.VISIBLE);
        mButton.setOnClickListener(mButtonClickListener);

        // Set button text based on user acceptance of legal document terms
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // This is the same preference key that both listeners write. It reads false until the
        // terms have been accepted once.
        boolean termsAccepted = prefs.getBoolean(USCISPreferencesKey.TERMS_AGREEMENT_ACCEPT, false);
        // The checkbox listener is already attached at this point. If setChecked changes the box's
        // state, the listener runs, and outside "showprivacy" mode it rewrites the button text
        // just set.
        if(termsAccepted){
            mButton.setText("Signout USCISApp");
            mAgreeCheckbox.setChecked(true);
        }else{
            mButton.setText("Continue");
            mAgreeCheckbox.setChecked(false);
        }

        return view;
    }

    // Tag for the saving/restoring the state
    protected static class BUNDLE_TAGS{
        /**
         * This key is used for both the arguments and the saved state of the calling text.
         */
        public static final String LOGIN_TYPE_TEXT="LoginTypeText";
    }

    /*****************
     * Listeners
     ****************/
    private View.OnClickListener mCancelNavigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogTermsAgreement.this.dismiss();
        }
    };

    /**
     * A button reading "Signout USCISApp" stores false and calls reject, whatever the box says.
     * Otherwise a checked box stores true and calls accept, and an unchecked box stores false and
     * calls reject.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean signOut = mButton.getText().equals("Signout USCISApp");
            if (mAgreeCheckbox.isChecked() && !signOut) {
                prefs.edit().putBoolean(USCISPreferencesKey.TERMS_AGREEMENT_ACCEPT, true).apply();
                mCallbackListener.onTermsAgreementAccept();
            } else if (!signOut) {
                prefs.edit().putBoolean(USCISPreferencesKey.TERMS_AGREEMENT_ACCEPT, false).apply();
                mCallbackListener.onTermsAgreementReject();
            }

            if (signOut) {
                // If the reject button is clicked, it means on logout
                prefs.edit().putBoolean(USCISPreferencesKey.TERMS_AGREEMENT_ACCEPT, false).apply();
                mCallbackListener.onTermsAgreementReject();
            }
        }
    };

    /**
     * Outside "showprivacy" mode, the box only changes the button label and nothing is stored
     * until the button is clicked. In "showprivacy" mode, unchecking immediately stores false and
     * calls reject, while checking does nothing.
     */
    private CheckBox.OnCheckedChangeListener mCheckboxChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!"showprivacy".equalsIgnoreCase(mCallingFromText)) {
                if (isChecked) {
                    mButton.setText("Continue");
                } else {
                    mButton.setText("Signout USCISApp");
                }
            }else {
                // If called from Navigation drawer, unchecking revokes acceptance and rejects the terms
                if (!isChecked) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    prefs.edit().putBoolean(USCISPreferencesKey.TERMS_AGREEMENT_ACCEPT, false).apply();
                    mCallbackListener.onTermsAgreementReject();
                }
            }
        }
    };


    /*******************************
     * Callback Interface
     ******************************/
    public interface OnTermsButtonListener{
        /**
         * Implemented by the host activity. A single button click calls one of the two.
         */
        public void onTermsAgreementAccept();
        public void onTermsAgreementReject();
    }
}
