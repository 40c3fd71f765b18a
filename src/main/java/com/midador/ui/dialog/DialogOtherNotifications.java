/*
 * Shows the user's case notifications in a full dialog, with a toolbar menu entry that opens the
 * notification settings dialog. The list comes in as a Parcelable ArrayList argument. onCreateView
 * either flips to an empty-state view that links to settings or fills a RecyclerView, and each
 * branch loads a banner ad into its own AdView. Once the host activity exists, onActivityCreated
 * resets its notification count, so opening this dialog marks the notifications as seen.
 */
package com.midador.ui.dialog;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.USCISMainActivity;
import com.midador.data.model.CaseNotificationData;
import com.midador.helper.USCISBundleTags;
import com.midador.ui.adapters.CaseNotificationListAdapter;
import com.midador.ui.utils.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class DialogOtherNotifications extends DialogFragment {

    private Toolbar mDialogToolBar;
    private List<CaseNotificationData> mCaseNotificationDataList;
    private RecyclerView mCaseNotificationRecyclerView;
    private ViewFlipper mViewFlipper;
    private ImageView mImageView;

    /**
     * The list must be an ArrayList at runtime, because createBundle casts it to one before
     * storing it.
     */
    public static DialogOtherNotifications newInstance(List<CaseNotificationData> caseNotificationDataList) {
        DialogOtherNotifications fragment = new DialogOtherNotifications();
        Bundle args = createBundle(caseNotificationDataList);
        fragment.setArguments(args);
        return fragment;
    }

    protected static Bundle createBundle(List<CaseNotificationData> caseNotificationDataList) {
        Bundle args = new Bundle();
        // Parcelable lists can only be stored as an ArrayList; passing another List type throws a
        // ClassCastException here.
        args.putParcelableArrayList(USCISBundleTags.CASE_NOTIFICATION_DATA_LIST.name(), (ArrayList<? extends Parcelable>) caseNotificationDataList);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.USCISDialogThemeRedSlideup);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the list stays null, which the emptiness check below treats the
            // same as an empty list.
            mCaseNotificationDataList = args.getParcelableArrayList(USCISBundleTags.CASE_NOTIFICATION_DATA_LIST.name());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_case_notification, container, false);
        mDialogToolBar = (Toolbar) view.findViewById(R.id.dialog_toolbar);
        mDialogToolBar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        mDialogToolBar.setNavigationOnClickListener(mCancelNavigationListener);
        mDialogToolBar.inflateMenu(R.menu.case_notification_action_menu);
        mDialogToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu item is reported as handled, but only the settings entry does
                // anything.
                switch (item.getItemId()) {
                    case R.id.action_notification_settings:
                        showSettingsDialog();
                        return true;
                    default:
                        return true;
                }
            }
        });
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.case_notification_flipper);
        mImageView = (ImageView) view.findViewById(R.id.configure_settings);
        mCaseNotificationRecyclerView = (RecyclerView) view.findViewById(R.id.case_notification_list_view);
        // CollectionUtils.isEmpty is true for both null and empty lists, so either case leads to
        // the empty view.
        if (CollectionUtils.isEmpty(mCaseNotificationDataList)) {
            // No notifications: flip to the empty view that links to the settings
            mViewFlipper.showNext();
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSettingsDialog();
                }
            });
            // Each branch's layout has its own AdView, so the ad is loaded only into the one that
            // is visible.
            AdView mAdView = (AdView) view.findViewById(R.id.bottom_adView1);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            mCaseNotificationRecyclerView.setLayoutManager(linearLayoutManager);
            // The spacing is read from a dimension resource and converted to whole pixels by
            // truncation.
            VerticalSpaceItemDecoration verticalSpaceItemDecoration = new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.size_15px));
            mCaseNotificationRecyclerView.addItemDecoration(verticalSpaceItemDecoration);
            DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
            mCaseNotificationRecyclerView.setItemAnimator(defaultItemAnimator);
            // The adapter gets the fragment itself, along with the list, rather than just a
            // context.
            CaseNotificationListAdapter adapter = new CaseNotificationListAdapter(this, mCaseNotificationDataList);
            mCaseNotificationRecyclerView.setAdapter(adapter);
            AdView mAdView = (AdView) view.findViewById(R.id.bottom_adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be USCISMainActivity; any other activity makes this cast throw.
        USCISMainActivity uscisMainActivity = (USCISMainActivity) getActivity();
        uscisMainActivity.resetNotificationCount();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved under the same key used for the arguments, which again needs an
        // ArrayList at runtime.
        outState.putParcelableArrayList(USCISBundleTags.CASE_NOTIFICATION_DATA_LIST.name(), (ArrayList<? extends Parcelable>) mCaseNotificationDataList);
    }

    private void showSettingsDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        DialogNotificationSettings notificationSettings = new DialogNotificationSettings();
        // The settings dialog is added through this fragment's manager with no tag, so a repeated
        // tap adds another copy instead of reusing one.
        notificationSettings.show(ft, null);
    }

    private View.OnClickListener mCancelNavigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}
