/*
 * Builds the settings screen. It has four switches that store notification preferences, a radio
 * group that chooses how often case status is refreshed, and rows that open the privacy dialog,
 * the rate dialog, a share chooser and an email draft. Each switch listener writes a boolean to
 * the default shared preferences. The similar-case, news and visa bulletin switches also subscribe
 * to or unsubscribe from a Firebase Messaging topic, while the case switch instead enables or
 * greys out the radio group. Missing preference keys default to true, so notifications start
 * switched on.
 */
package com.midador.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.DialogHelper;
import com.midador.ui.dialog.DialogTermsAgreement;
import com.midador.helper.USCISPreferencesKey;
import com.midador.service.USCISInstanceIDService;

public class FragmentSettings extends Fragment {

	private RadioGroup mNetworkGroup, mCaseGroup;
	/**
	 * Labels beside each switch; the listeners set them to 0.5 alpha when off and 1.0 when on.
	 * They are assigned in onCreateView, which must run before any listener fires, or the
	 * listeners would dereference null.
	 */
	private TextView vbSwitchText,newsSwitchText,caseSwitchText,similarSwitchText;
	/**
	 * Stores the similar-case flag, updates the SIMILAR_CASE topic subscription, and then
	 * invalidates the host activity's options menu so it is rebuilt after every change, on or off.
	 */
	private CompoundButton.OnCheckedChangeListener similarOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			if(b){
                similarSwitchText.setAlpha(1.0f);
				prefs.edit().putBoolean(USCISPreferencesKey.SIMILAR_CASE_NOTIFICATION_KEY, true).apply();
				subscribeTopic(USCISInstanceIDService.NotificationTopics.SIMILAR_CASE);
				getActivity().invalidateOptionsMenu();
			}else{
				similarSwitchText.setAlpha(0.5f);
				prefs.edit().putBoolean(USCISPreferencesKey.SIMILAR_CASE_NOTIFICATION_KEY, false).apply();
				unSubscribeTopic(USCISInstanceIDService.NotificationTopics.SIMILAR_CASE);
				getActivity().invalidateOptionsMenu();
			}
		}

	};
	/**
	 * Same pattern as the similar-case listener for the VISA_BULLETIN topic and flag, but it
	 * leaves the options menu alone.
	 */
	private CompoundButton.OnCheckedChangeListener vbOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			if(b){
                vbSwitchText.setAlpha(1.0f);
				prefs.edit().putBoolean(USCISPreferencesKey.VB_NOTIFICATION_KEY, true).apply();
				subscribeTopic(USCISInstanceIDService.NotificationTopics.VISA_BULLETIN);
			}else{
                vbSwitchText.setAlpha(0.5f);
				prefs.edit().putBoolean(USCISPreferencesKey.VB_NOTIFICATION_KEY, false).apply();
				unSubscribeTopic(USCISInstanceIDService.NotificationTopics.VISA_BULLETIN);
			}
		}

	};

	/**
	 * Same pattern again for the NEWS topic and flag; only the label alpha, the preference and the
	 * subscription change.
	 */
	private CompoundButton.OnCheckedChangeListener newsOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			if(b){
                newsSwitchText.setAlpha(1.0f);
				prefs.edit().putBoolean(USCISPreferencesKey.NEWS_NOTIFICATION_KEY, true).apply();
				subscribeTopic(USCISInstanceIDService.NotificationTopics.NEWS);
			}else{
                newsSwitchText.setAlpha(0.5f);
				prefs.edit().putBoolean(USCISPreferencesKey.NEWS_NOTIFICATION_KEY, false).apply();
				unSubscribeTopic(USCISInstanceIDService.NotificationTopics.NEWS);
			}
		}
	};

	/**
	 * Turning on re-enables the group and its first two buttons, then re-checks the button at the
	 * stored refresh index, so that index doubles as a child position. Turning off shows a toast,
	 * dims and disables the group and stores false, but keeps the refresh index so the same choice
	 * returns on re-enable. Neither branch touches a messaging topic.
	 */
	private CompoundButton.OnCheckedChangeListener caseOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			if(b){
				prefs.edit().putBoolean(USCISPreferencesKey.CASE_NOTIFICATION_KEY, true).apply();
				mCaseGroup.setEnabled(true);
				mCaseGroup.getChildAt(0).setEnabled(true);
				mCaseGroup.getChildAt(1).setEnabled(true);
				// Example: with nothing stored, i is 1 and child 1 is checked. If that changes the
				// selection, caseRadioGroupListener runs and writes the matching index back. The
				// children must stay ordered so that the button that stores 0 is child 0 and the
				// one that stores 1 is child 1.
				int i = prefs.getInt(USCISPreferencesKey.CASE_REFRESH_KEY, 1);
				RadioButton rb = (RadioButton)mCaseGroup.getChildAt(i);
				rb.setChecked(true);
                mCaseGroup.setAlpha(1.0f);
                caseSwitchText.setAlpha(1.0f);

			}else{
				Toast.makeText(getContext(), getContext().getString(R.string.no_notification), Toast.LENGTH_SHORT).show();
                mCaseGroup.setAlpha(0.5f);
                caseSwitchText.setAlpha(0.5f);
				mCaseGroup.getChildAt(0).setEnabled(false);
				mCaseGroup.getChildAt(1).setEnabled(false);
				mCaseGroup.setEnabled(false);
				prefs.edit().putBoolean(USCISPreferencesKey.CASE_NOTIFICATION_KEY, false).apply();
			}
		}

	};

	/**
	 * Maps the checked button id to a refresh index, two times to 0 and four times to 1, logging
	 * each choice. Any other id, including the -1 a RadioGroup reports when its selection is
	 * cleared, stores nothing.
	 */
	private RadioGroup.OnCheckedChangeListener caseRadioGroupListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int i) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			switch (i) {
			case R.id.fragment_settings_2_times:
				AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.SETTING_SCREEN, "Two times");
				prefs.edit().putInt(USCISPreferencesKey.CASE_REFRESH_KEY, 0).apply();
				break;
			case R.id.fragment_settings_4_times:
				AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.SETTING_SCREEN, "Four times");
				prefs.edit().putInt(USCISPreferencesKey.CASE_REFRESH_KEY, 1).apply();
				break;
			}
		}
	};
	
	/**
	 * Empty public constructor so the framework can recreate the fragment, for example after a
	 * configuration change.
	 */
	public FragmentSettings() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		TextView appVersion = (TextView) rootView.findViewById(R.id.fragment_settings_app_version);
		// The version label is a fixed string that is repeated in the email body below, so both
		// places must be changed together.
		appVersion.setText("1.0.7");
		
		((LinearLayout) rootView.findViewById(R.id.fragment_settings_agreement)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrivacyDialog();
			}
		});
		((LinearLayout) rootView.findViewById(R.id.fragment_settings_rate)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.SETTING_SCREEN, "Rate App Dialog");
				DialogHelper.showRateAppDialog(getActivity().getSupportFragmentManager());
			}
		});
		((LinearLayout) rootView.findViewById(R.id.fragment_settings_share)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.SETTING_SCREEN, "Share App");
				showShareDialog();
			}
		});

		((LinearLayout) rootView.findViewById(R.id.fragment_settings_email)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.SETTING_SCREEN, "Email");
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
				// Compose EMail
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto","team@support.example", null));
				intent.putExtra(Intent.EXTRA_SUBJECT, "Suggestion/Improvement");
				// Appends a signature so the recipient can identify the install: the account id
				// from preferences (-1 when none is stored), the OS release, the device model and
				// the app version.
				String text = "Signature: "
					+"AppToken: "+prefs.getInt(USCISPreferencesKey.REMOTE_ACCOUNT_ID, -1) + ", "
					+ "Android: " + Build.VERSION.RELEASE+ ", "
					+ "Device: "+ Build.MODEL+ ", "
					+ "App Version" + "1.0.7" +"\n\n"
					+"USCISApp Team,\n";
				intent.putExtra(Intent.EXTRA_TEXT, text);
				// ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle mailto
				// addresses.
				startActivity(Intent.createChooser(intent, "Send email..."));
			}
		});

		caseSwitchText = (TextView) rootView.findViewById(R.id.fragment_settings_case_text);
		vbSwitchText = (TextView) rootView.findViewById(R.id.fragment_settings_vb_text);
		newsSwitchText = (TextView) rootView.findViewById(R.id.fragment_settings_news_text);
		similarSwitchText = (TextView) rootView.findViewById(R.id.fragment_settings_similar_text);

		mCaseGroup = (RadioGroup) rootView.findViewById(R.id.fragment_settings_radio_group_case);
		// The group listener is attached here, before the case switch is restored further down, so
		// a button re-checked during that restore is saved.
		mCaseGroup.setOnCheckedChangeListener(caseRadioGroupListener);
		// The font from app assets is applied only to RadioButton children; any other child view
		// of the group is skipped.
		Typeface FONT = Typeface.createFromAsset(getContext().getAssets(), "klavika_regular.otf");
		int size = mCaseGroup.getChildCount();
		for (int i =0; i<size; i++) {
			View v = mCaseGroup.getChildAt(i);
			if(v instanceof RadioButton){
				RadioButton b = (RadioButton)v;
				b.setTypeface(FONT);
			}
		}
		Switch vb = (Switch)rootView.findViewById(R.id.fragment_settings_vb_switch);
		Switch news = (Switch)rootView.findViewById(R.id.fragment_settings_news_switch);
		Switch similar = (Switch)rootView.findViewById(R.id.fragment_settings_similar_switch);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Each listener is attached before setChecked, so a restored state that differs from the
		// switch's current state runs the listener. That applies the alpha, the preference and the
		// topic subscription exactly as a tap would.
		similar.setOnCheckedChangeListener(similarOnCheckedChangeListener);
		if(prefs.getBoolean(USCISPreferencesKey.SIMILAR_CASE_NOTIFICATION_KEY, true)){
			similar.setChecked(true);
		}else{
			similar.setChecked(false);
		}
		news.setOnCheckedChangeListener(newsOnCheckedChangeListener);
		if(prefs.getBoolean(USCISPreferencesKey.NEWS_NOTIFICATION_KEY, true)){
			news.setChecked(true);
		}else{
			news.setChecked(false);
		}
		vb.setOnCheckedChangeListener(vbOnCheckedChangeListener);
		if(prefs.getBoolean(USCISPreferencesKey.VB_NOTIFICATION_KEY, true)){
			vb.setChecked(true);
		}else{
			vb.setChecked(false);
		}
		// The case switch is restored last because its listener reads mCaseGroup and
		// caseSwitchText, which are both assigned above.
		Switch notification = (Switch)rootView.findViewById(R.id.fragment_settings_case_notifications_switch);
		notification.setOnCheckedChangeListener(caseOnCheckedChangeListener);
		if(prefs.getBoolean(USCISPreferencesKey.CASE_NOTIFICATION_KEY, true)){
			notification.setChecked(true);
		}else{
			notification.setChecked(false);
		}

		// Logged on every view creation, including recreation after rotation.
		AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.SETTING_SCREEN);

		return rootView;
	}

	/**
	 * Opens the terms agreement dialog in the mode selected by the "showprivacy" option.
	 * DialogFragment.show commits the given transaction itself, here with no tag.
	 */
	protected void showPrivacyDialog() {
		AnalyticsApplication.logButtonClick(AnalyticsApplication.USCISScreenNames.SETTING_SCREEN, "Show Privacy");
		final FragmentTransaction ft = getActivity().getSupportFragmentManager()
			.beginTransaction();
		String option = "showprivacy";
		DialogTermsAgreement acceptDialog = DialogTermsAgreement
			.newInstance(option);
		acceptDialog.show(ft, null);
	}

	/**
	 * Shares fixed plain-text subject and body through a chooser. FLAG_ACTIVITY_NEW_DOCUMENT asks
	 * for the target to open as its own entry in recent tasks.
	 */
	private void showShareDialog() {
		AnalyticsApplication.logShareApp();
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "USCISApp for tracking Immigration cases");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, "I am Loving this sleek app called \"USCIS Case & Visa Tracker\". https://play.google.com/store/apps/details?id=com.veldebex.immigration.uscis.casestatus");
		startActivity(Intent.createChooser(sharingIntent, "Share App with Friends.."));
	}

	/**
	 * Subscription is asynchronous and the returned task is not observed, so the stored preference
	 * is already written whether or not the subscription succeeds.
	 */
	private void subscribeTopic(String topic){
		FirebaseMessaging.getInstance().subscribeToTopic(topic);
	}

	/**
	 * Mirror of subscribeTopic: also asynchronous, with its result unobserved.
	 */
	private void unSubscribeTopic(String topic){
		FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
	}
}
