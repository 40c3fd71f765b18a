/*
 * Shows one priority-date result in a full-screen dialog. newInstance packs a
 * PriorityDateResultData and its PriorityDateData into the fragment arguments, and onCreate
 * unpacks them. onCreateView binds the toolbar and text views, then calls showResultData to fill
 * them. showResultData also resets each unseen alert on the priority date, shows a bubble over the
 * current or upcoming cut-off for it, and sends a local PD_ALERT_FOUND broadcast. The toolbar menu
 * shares the result, deletes the priority date or opens the edit dialog; deletion goes through the
 * hosting activity, which onAttach requires to be a USCISDataChangeNotifier.
 */
package com.midador.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.data.model.PDAlertData;
import com.midador.data.model.PriorityDateData;
import com.midador.data.model.PriorityDateResultData;
import com.midador.helper.PDAlertUtil;
import com.midador.helper.USCISBundleTags;
import com.midador.helper.USCISFragmentTags;
import com.midador.ui.notifiers.USCISDataChangeNotifier;
import com.midador.helper.USCISPreferencesKey;

import org.apache.commons.lang3.StringUtils;

public class DialogPDResult extends DialogFragment {

    /**
     * Priority date as the user entered it. showResultData reads and resets its alert list, and
     * the same object is passed on to delete, to the share subject and to the edit dialog.
     */
    protected PriorityDateData mPriorityData;
    /**
     * Computed bulletin result whose fields fill the text views; it is also the only value checked
     * before sharing.
     */
    protected PriorityDateResultData mResultData;

    private Toolbar mDialogToolBar;
    private TextView mMyPDDate, mCountry, mStatus, mCurrentCutoff, mUpcomingCutoff, mCurrentCutoffBubble, mUpcomingCutoffBubble;
    /**
     * The hosting activity, cast and stored in onAttach; only deleteThisPD uses it.
     */
    private USCISDataChangeNotifier mCaseDataChangeNotifier;

    /**
     * Use this factory instead of the constructor, so that both objects travel in the arguments
     * bundle, which the framework restores when it re-creates the fragment.
     */
    public static DialogPDResult newInstance(PriorityDateResultData pResultData, PriorityDateData pPriorityData) {
        DialogPDResult lDialogResult = new DialogPDResult();
        Bundle args = createBundle(pResultData,pPriorityData);

        lDialogResult.setArguments(args);
        return lDialogResult;
    }

    /**
     * Keys are the enum constant names, so onCreate and onSaveInstanceState must use the same
     * USCISBundleTags constants to find these values.
     */
    protected static Bundle createBundle(final PriorityDateResultData pResultData,final PriorityDateData pPriorityData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(USCISBundleTags.VISA_BULLETIN_DATA.name(), pResultData);
        bundle.putParcelable(USCISBundleTags.PRIORITY_DATE_DATA.name(), pPriorityData);
        return bundle;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, as when the fragment is built through the bare constructor, both
        // fields stay null.
        if (bundle != null) {
            mResultData = bundle.getParcelable(USCISBundleTags.VISA_BULLETIN_DATA.name());
            mPriorityData = bundle.getParcelable(USCISBundleTags.PRIORITY_DATE_DATA.name());
        }
        // The style is set here because it must be in place before the dialog is built, which
        // happens after onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.USCISDialogThemeRedSideSlide);
        AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.PD_RESULT_SCREEN);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes both objects under the same keys that createBundle uses.
        outState.putParcelable(USCISBundleTags.VISA_BULLETIN_DATA.name(), mResultData);
        outState.putParcelable(USCISBundleTags.PRIORITY_DATE_DATA.name(), mPriorityData);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The views are looked up and kept in fields first, because showResultData, called at the
        // end of this method, writes to all of them.
        View lView = inflater.inflate(R.layout.dialog_fragment_pd_result, container, false);
        mDialogToolBar = (Toolbar) lView.findViewById(R.id.dialog_toolbar);
        mDialogToolBar.setNavigationIcon(R.drawable.ic_navigation_arrow_back_white_24dp);
        mDialogToolBar.setTitle("Visa Bulletin");
        // The back arrow only closes the dialog; nothing is saved or sent.
        mDialogToolBar.setNavigationOnClickListener(mCancelNavigationListener);
        mDialogToolBar.inflateMenu(R.menu.pd_result_action_menu);
        mDialogToolBar.setOnMenuItemClickListener(mOnMenuItemClickListener);
        mMyPDDate = (TextView) lView.findViewById(R.id.mypddate);
        mCountry = (TextView) lView.findViewById(R.id.mycountry);
        mStatus = (TextView) lView.findViewById(R.id.mycasestatus);
        mCurrentCutoff = (TextView) lView.findViewById(R.id.current_cutoff);
        mUpcomingCutoff = (TextView) lView.findViewById(R.id.upcoming_cutoff);
        mCurrentCutoffBubble = (TextView) lView.findViewById(R.id.pd_result_current_count_text);
        mUpcomingCutoffBubble = (TextView) lView.findViewById(R.id.pd_result_upcoming_count_text);
        showResultData();
        return lView;
    }

    private void showResultData(){
        mMyPDDate.setText(mResultData.getPriorityDate());
        mCountry.setText(mResultData.getPassportCountry());
        mStatus.setText(mResultData.getCurrentStatus());
        mCurrentCutoff.setText(mResultData.getCurrentCutoffDate());
        if(StringUtils.isNotEmpty(mResultData.getCurrentCutoffDate())&&mResultData.getCurrentCutoffDate().length()>2){
            mCurrentCutoff.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_regular));
        } else {
            mCurrentCutoff.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_regular));
        }
        mUpcomingCutoff.setText(mResultData.getUpcomingCutoffDate());
        if(StringUtils.isNotEmpty(mResultData.getUpcomingCutoffDate())&&mResultData.getUpcomingCutoffDate().length()>2){
            mUpcomingCutoff.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_regular));
        } else {
            mUpcomingCutoff.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_regular));
        }

        // Both bubbles are hidden on every call, so only alerts found unseen below can make one
        // visible.
        mCurrentCutoffBubble.setVisibility(View.GONE);
        mUpcomingCutoffBubble.setVisibility(View.GONE);

        // Example: with one unseen CURRENT alert and one unseen alert of another type, both
        // bubbles show and resetPDAlert is called on both; alerts already seen are skipped.
        if(PDAlertUtil.isNewAlertPresent(mPriorityData)) {
            for(PDAlertData lAlertData : mPriorityData.getAlertDataList()){
                if(!lAlertData.isSeen()) {
                    // Any alert type name other than CURRENT counts as upcoming.
                    if(lAlertData.getAlertType().equals(PDAlertUtil.PDAlertType.CURRENT.name())) {
                        mCurrentCutoffBubble.setVisibility(View.VISIBLE);
                    } else {
                        mUpcomingCutoffBubble.setVisibility(View.VISIBLE);
                    }
                    lAlertData.resetPDAlert(getContext());
                }
            }
            // Sent once per call, after the loop, and only when isNewAlertPresent returned true;
            // receivers registered with LocalBroadcastManager for PD_ALERT_FOUND get it.
            Intent alertFoundIntent = new Intent(USCISPreferencesKey.PD_ALERT_FOUND);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(alertFoundIntent);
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
            // true, so every menu click is reported as consumed.
            switch (item.getItemId()) {
                case R.id.action_single_pd_share:
                    showSingleShareDialog();
                    return true;
                case R.id.action_delete_pd:
                    deleteThisPD();
                    return true;
                case R.id.action_edit_pd_from_result:
                    showCaseEditScreen();
                    return true;
                default:
            }
            return true;
        }
    };
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The ClassCastException is rethrown with a message naming the activity. A host that
            // does not implement the notifier therefore fails at attach time instead of later on
            // delete.
            mCaseDataChangeNotifier = (USCISDataChangeNotifier) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement USCISDataChangeNotifier.");
        }
    }

    /**
     * Hands the priority date from the arguments to the host before the dialog closes.
     */
    private void deleteThisPD(){
        mCaseDataChangeNotifier.notifyPDDeleted(mPriorityData);
        dismiss();
    }

    private void showSingleShareDialog() {
        // Builds a plain-text share: the subject uses the entered priority date and the body uses
        // the current cut-off and the status in upper case. The chooser lets the user pick the
        // target app.
        if (mResultData != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.putExtra(Intent.EXTRA_SUBJECT, "My Priority date " + mPriorityData.getPriorityDate() + "!");
            intent.putExtra(Intent.EXTRA_TEXT, "As per current visa bulletin the cut-off date is " + mResultData.getCurrentCutoffDate()+" and my status is "+mResultData.getCurrentStatus().toUpperCase() + "\nI am Loving this sleek app called \"USCIS Case Status notifier\" in google play store. https://play.google.com/store/apps/details?id=com.veldebex.immigration.uscis.casestatus");
            startActivity(Intent.createChooser(intent, "Share Priority Date"));
        }
    }

    private void showCaseEditScreen(){
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.
        FragmentTransaction lFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Shown through the activity's fragment manager, not this fragment's child manager, so the
        // edit dialog sits beside this one under the PD_EDIT_FRAGMENT tag.
        DialogEditPriority.newInstance(mPriorityData)
                .show(lFragmentTransaction,USCISFragmentTags.PD_EDIT_FRAGMENT.name());

    }
}
