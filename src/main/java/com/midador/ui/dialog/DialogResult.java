/*
 * Shows one tracked case in a dialog with a collapsing toolbar. newInstance puts the CaseData in
 * the arguments, and onCreate reads it back. onCreateView binds the photo, case number, status,
 * result text and waiting time, loads a banner ad and starts a circular reveal. showResultData
 * marks each unseen status or result-text alert as seen, shows a "1" badge for it and tells the
 * hosting activity that the case changed. While the dialog is resumed, a broadcast receiver
 * listens for case alerts; when the broadcast case has the shown case number, it replaces
 * mCaseData and refreshes the views.
 */
package com.midador.ui.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.data.model.AlertType;
import com.midador.data.model.CaseAlertData;
import com.midador.data.model.CaseData;
import com.midador.helper.CaseAlertUtil;
import com.midador.helper.DialogHelper;
import com.midador.helper.USCISBundleTags;
import com.midador.helper.USCISDateUtil;
import com.midador.helper.USCISFragmentTags;
import com.midador.receiver.USCISBroadcastReceiver;
import com.midador.ui.notifiers.USCISDataChangeNotifier;

import org.apache.commons.lang3.StringUtils;

public class DialogResult extends DialogFragment {

    /**
     * Case being shown. The receiver replaces it when a newer copy of the same case number
     * arrives, and share, edit and the collapsed title read whichever copy is current.
     */
    protected CaseData mCaseData;

    private ImageView mThumbView;
    private LinearLayout mMainView;
    private Toolbar mDialogToolBar;
    /**
     * The two alert TextViews are badges that show "1" when an alert of their type was unseen.
     */
    private TextView mCaseCurrentStatus, mCaseDetails, mStatusAlertTextView, mResultAlertTextView, mWaitingTime;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private LinearLayout mWaitingTimeLayout;
    /**
     * Host activity, stored in onAttach; showResultData notifies it each time new alerts are
     * found.
     */
    private USCISDataChangeNotifier mCaseDataChangeNotifier;

    /**
     * Use this factory so the case travels in the arguments bundle and survives re-creation.
     */
    public static DialogResult newInstance(CaseData pCaseData) {

        DialogResult lDialogResult = new DialogResult();

        Bundle args = createBundle(pCaseData);

        lDialogResult.setArguments(args);

        return lDialogResult;
    }

    /**
     * The key is the CASE_DATA constant name; onCreate, onSaveInstanceState and the receiver all
     * use the same key.
     */
    protected static Bundle createBundle(final CaseData pCaseData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(USCISBundleTags.CASE_DATA.name(), pCaseData);
        return bundle;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCaseData = bundle.getParcelable(USCISBundleTags.CASE_DATA.name());
        }
        // The style is applied here, before the framework builds the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.USCISDialogThemeCaseResult);

        AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.CASE_RESULT_SCREEN);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current case, which may be the newer copy set by the receiver, under the
        // argument key.
        outState.putParcelable(USCISBundleTags.CASE_DATA.name(), mCaseData);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View lView = inflater.inflate(R.layout.dialog_result_fragment, container, false);

        mThumbView = (ImageView) lView.findViewById(R.id.dialog_result_fragment_casephoto);

        mDialogToolBar = (Toolbar) lView.findViewById(R.id.dialog_toolbar);
        mDialogToolBar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        mDialogToolBar.setNavigationOnClickListener(mCancelNavigationListener);
        mDialogToolBar.inflateMenu(R.menu.case_result_action_menu);
        mDialogToolBar.setOnMenuItemClickListener(mOnMenuItemClickListener);

        mCollapsingToolbarLayout = (CollapsingToolbarLayout) lView.findViewById(R.id.collapsing_toolbar);

        AppBarLayout lAppBarLayout = (AppBarLayout) lView.findViewById(R.id.app_bar_layout);
        lAppBarLayout.addOnOffsetChangedListener(mOnOffsetChangedListener);

        // With a photo URL, the image is stretched to fill its box. If setImageURI leaves no
        // drawable, a default person icon is shown at its own size instead. With no URL, the
        // layout's image and size are left as they are.
        if(StringUtils.isNotEmpty(mCaseData.getPhotoURL())) {
            mThumbView.setImageURI(Uri.parse(mCaseData.getPhotoURL()));
            mThumbView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mThumbView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (mThumbView.getDrawable() == null) {
                mThumbView.setImageResource(R.drawable.ic_social_person_blue_180dp);
                mThumbView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mThumbView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        mMainView = (LinearLayout) lView.findViewById(R.id.dialog_result_fragment_linearlayout);

        // Local variable despite its prefix: the case number is set once here and is not refreshed
        // by showResultData.
        TextView mCaseNumber = (TextView) lView.findViewById(R.id.dialog_result_fragment_casenumber);
        mCaseNumber.setText(mCaseData.getCaseNumber());

        mCaseCurrentStatus = (TextView) lView.findViewById(R.id.dialog_result_fragment_current_status);
        mCaseDetails = (TextView) lView.findViewById(R.id.dialog_result_fragment_description);
        mStatusAlertTextView = (TextView) lView.findViewById(R.id.dialog_result_fragment_status_alert_count_text);
        mResultAlertTextView = (TextView) lView.findViewById(R.id.dialog_result_fragment_alert_count_text);
        // Both badges start hidden, so only alerts that showResultData finds unseen can reveal
        // them.
        mStatusAlertTextView.setVisibility(View.GONE);
        mResultAlertTextView.setVisibility(View.GONE);

        mWaitingTime = (TextView) lView.findViewById(R.id.dialog_result_fragment_waiting_time);
        mWaitingTimeLayout = (LinearLayout) lView.findViewById(R.id.dialog_result_fragment_waiting_time_layout);

        // Must run after the lookups above, because it writes to the status, description,
        // waiting-time and badge views.
        showResultData(mCaseData);

        //showing ad
        AdView mAdView = (AdView) lView.findViewById(R.id.bottom_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        setupCircularReveal(lView);

        return lView;
    }

    private void showResultData(CaseData pCaseData){
        // The status is trimmed only when it is non-empty; a null or empty status is passed
        // through unchanged.
        mCaseCurrentStatus.setText(StringUtils.isNotEmpty(pCaseData.getCaseStatus())?pCaseData.getCaseStatus().trim():pCaseData.getCaseStatus());
        mCaseDetails.setText(pCaseData.getCaseResult());
        if(StringUtils.isNotEmpty(pCaseData.getDateApplied())){
            mWaitingTimeLayout.setVisibility(View.VISIBLE);
            // getIntervalInBetween compares the applied date with today's date from
            // getCurrentDateAsddMMMyy. The absolute value makes the order of the two dates
            // irrelevant, and it is cast to int before getWaitingTime formats it.
            mWaitingTime.setText(USCISDateUtil.getWaitingTime(
                    (int)Math.abs(USCISDateUtil.getIntervalInBetween(pCaseData.getDateApplied(), USCISDateUtil.getCurrentDateAsddMMMyy()))));
        } else {
            mWaitingTimeLayout.setVisibility(View.GONE);
        }
        // After the first check marks an alert seen, the second check fails, so one alert lights
        // at most one badge. Example: an unseen STATUS_CHANGED alert and an unseen
        // RESULT_TEXT_CHANGED alert set both badges to "1" and are both saved as seen. A badge
        // reads "1" however many alerts of its type there are.
        if(CaseAlertUtil.isNewAlertPresent(pCaseData)) {
            for(CaseAlertData lAlertData : pCaseData.getAlertDataList()){
                if(!lAlertData.isSeen() && AlertType.STATUS_CHANGED.name().equals(lAlertData.getAlertType())) {
                    mStatusAlertTextView.setVisibility(View.VISIBLE);
                    mStatusAlertTextView.setText("1");
                    lAlertData.setIsSeen(true);
                    lAlertData.updateAlertData(getActivity());
                }
                if(!lAlertData.isSeen() && AlertType.RESULT_TEXT_CHANGED.name().equals(lAlertData.getAlertType())) {
                    mResultAlertTextView.setVisibility(View.VISIBLE);
                    mResultAlertTextView.setText("1");
                    lAlertData.setIsSeen(true);
                    lAlertData.updateAlertData(getActivity());
                }
            }
            // Called once after the loop whenever isNewAlertPresent is true, so the host can store
            // the updated alert flags.
            mCaseDataChangeNotifier.notifyCaseUpdated(pCaseData);
        }
    }

    private View.OnClickListener mCancelNavigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Each handled item returns true, and unknown ids fall through to the final return
            // true, so every menu click is consumed.
            switch (item.getItemId()) {
                case R.id.action_single_case_share:
                    showSingleShareDialog();
                    return true;
                case R.id.action_edit_from_result:
                    showCaseEditScreen();
                    return true;
                default:
            }
            return true;
        }
    };

    /**
     * Sets the case number as the title only while the app bar is fully collapsed. scrollRange is
     * cached on the first callback; the offset runs from 0 when expanded down to minus that range.
     * isShow makes the title clear only once on leaving full collapse. Example: with a range of
     * 300, an offset of -300 gives 0 and sets the title, and -299 then clears it.
     */
    private AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        boolean isShow = false;
        int scrollRange = -1;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (scrollRange == -1) {
                scrollRange = appBarLayout.getTotalScrollRange();
            }
            if (scrollRange + verticalOffset == 0) {
                mCollapsingToolbarLayout.setTitle(mCaseData.getCaseNumber());
                isShow = true;
            } else if (isShow) {
                mCollapsingToolbarLayout.setTitle("");
                isShow = false;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrown with the activity named, so a host without the notifier fails at attach
            // time.
            mCaseDataChangeNotifier = (USCISDataChangeNotifier) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement USCISDataChangeNotifier.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so the receiver runs only while the
        // dialog is in the foreground and each registration has a matching unregistration.
        USCISBroadcastReceiver.registerReceiver(getActivity(),mUSCISBroadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        USCISBroadcastReceiver.unregisterReceiver(getActivity(),mUSCISBroadcastReceiver);
    }

    private USCISBroadcastReceiver mUSCISBroadcastReceiver = new USCISBroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive when the fragment is not added are ignored, since getActivity
            // could then be null.
            if(!isAdded()) return;
            // Intents without extras are dropped, and actions other than CASE_ALERT_FOUND_ACTION
            // fall through the switch.
            if (intent.getExtras() != null) {
                String lAction = intent.getAction();
                switch (lAction) {
                    case USCISBroadcastReceiver.CASE_ALERT_FOUND_ACTION:
                        // The toast shows for an alert on any case; only a matching case number
                        // updates this dialog.
                        showAlertStatusMessage();
                        CaseData lCaseData = intent.getExtras().getParcelable(USCISBundleTags.CASE_DATA.name());
                        if(lCaseData.getCaseNumber().equals(mCaseData.getCaseNumber())) {
                            // Keeping the new copy means later share, edit and the collapsed title
                            // use the fresh data.
                            mCaseData = lCaseData;
                            showResultData(lCaseData);
                        }
                        break;
                }
            }
        }
    };

    private void showAlertStatusMessage() {
        DialogHelper.showToastMessage(getActivity(), "New Alert Found", Toast.LENGTH_SHORT);

    }
    /**
     * Shares the case number and status as plain text through a chooser titled with the case
     * number.
     */
    private void showSingleShareDialog() {
        if (mCaseData != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Case status for " + mCaseData.getCaseNumber() + "!");
            intent.putExtra(Intent.EXTRA_TEXT, "Here is my case " + mCaseData.getCaseNumber() + " and status: " + mCaseData.getCaseStatus() + "\nI am Loving this sleek app called \"USCIS Case Status notifier\" in google play store. https://play.google.com/store/apps/details?id=com.veldebex.immigration.uscis.casestatus");
            startActivity(Intent.createChooser(intent, "Share case " + mCaseData.getCaseNumber() + ".."));
        }
    }

    private void showCaseEditScreen(){
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.
        FragmentTransaction lFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Shown through the activity's fragment manager, so the edit dialog sits beside this one
        // under the FRAGMENT_UPDATE tag.
        DialogEditCase.newInstance(mCaseData)
                .show(lFragmentTransaction,USCISFragmentTags.FRAGMENT_UPDATE.name());

    }

    /**
     * On Lollipop and later, waits for the first layout so that sizes are known, then reveals
     * mMainView from its centre with a circle that grows from radius 0 to half its larger side.
     * Example: for a 600x400 view the centre is (300,200) and the end radius is 300. Earlier
     * versions skip the animation.
     */
    protected void setupCircularReveal(final View lMainView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lMainView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself at once, so the reveal runs on the first layout
                    // pass only and not on later relayouts.
                    lMainView.removeOnLayoutChangeListener(this);

                    // get the center for the clipping circle
                    int cx = mMainView.getMeasuredWidth() / 2;
                    int cy = mMainView.getMeasuredHeight() / 2;

                    // get the final radius for the clipping circle
                    int initialRadius = Math.max(mMainView.getWidth(),mMainView.getHeight()) / 2;

                    // create the animation (the start radius is zero)
                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(mMainView, cx, cy, 0, initialRadius);

                    // start the animation
                    anim.start();
                }
            });
        }
    }
}
