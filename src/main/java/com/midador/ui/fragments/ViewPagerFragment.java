package com.midador.ui.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.USCISMainActivity;
import com.midador.data.model.CaseData;
import com.midador.data.model.PriorityDateData;
import com.midador.helper.CaseAlertUtil;
import com.midador.helper.PDAlertUtil;
import com.midador.helper.USCISDataSource;
import com.midador.helper.VisaBulletinAlertUtil;
import com.midador.ui.listeners.USCISDataChangeListeners;
import com.midador.helper.USCISPreferencesKey;

import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;

/**
 * A fragment class which acts as a container for ViewPager.
 */
public class ViewPagerFragment extends Fragment implements ActionBar.TabListener,
        USCISDataChangeListeners.OnCaseDataChangedListener {

    /**
     * The tab views are built by this adapter and read counts from mDataSource.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    // Datasource used to fetch case and pd data, assigned during onAttach.
    private USCISDataSource mDataSource;

    // BroadcastReceiver for any change in any of PD has a new alert.
    private BroadcastReceiver mPDAlertBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Priority date data has been changed as at least one Alert out of all PD is present.
            // Call reload on USCISDataSource so that instance we have is updated.
            // Call on setTabTitles to update the icon with new count of cases with new alerts.
            mDataSource.reloadPDData();
            // The count methods read from mDataSource, so the reload has to come before the tabs
            // are rebuilt.
            setTabTitles();
        }
    };

    // BroadcastReceiver for any change in Visa Bulletin with new alerts present or removed.
    private BroadcastReceiver mVBAlertBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Visa bulletin has been changed as receiver of alert for VB is either reset or
            // found new alerts.
            // Call reload on USCISDatSource so that instance we have is updated.
            // Call on setTabTitles to update the icon with new count of cases with new alerts.
            mDataSource.reloadVBData();
            // Rebuilding the tabs resets the selection, so the selected position is read first and
            // the same tab is selected again.
            setTabTitles(mTabLayout.getSelectedTabPosition());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_view_pager, container, false);

        // Both views are kept as fields because the broadcast receivers and change listeners
        // rebuild the tabs later.
        mViewPager = (ViewPager) rootView.findViewById(R.id.fragment_view_pager_viewpager);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.fragment_view_pager_tab_layout);

        // Create the adapter that will return a fragment for each of the sections of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Bind the mSectionsPagerAdapter to the ViewPager

        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Attach the tab layout to the view pager; the custom tab views are set afterwards in
        // setTabTitles.
        mTabLayout.setupWithViewPager(mViewPager);

        // setupWithViewPager only creates plain tabs; their custom views are put in place by
        // setTabTitles in onActivityCreated.
        AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.VP_SCREEN);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onAttach, so mDataSource is already set when the counts are computed.
        setTabTitles();
    }

    /**
     * Whenever this method is called, all the tab titles are created (along with icon and count if
     * applicable), created and assigned.
     */
    private void setTabTitles() {
        // On each set on titles, we need to re attach viewpager to tab layout as otherwise there are
        // duplicates and un wanted resources.
        mTabLayout.setupWithViewPager(mViewPager);
        // setupWithViewPager removes the tabs and rebuilds them from the adapter, dropping custom
        // views, so every tab gets a new one after each call.
        for (int index = 0; index < mTabLayout.getTabCount(); index++) {
            mTabLayout.getTabAt(index).setCustomView(mSectionsPagerAdapter.getCustomTabView(index));
        }
    }

    /**
     * Same as setTabTitles(), but it also selects tabIndex again; a value outside 0..tab count-1
     * selects nothing.
     */
    private void setTabTitles(int tabIndex) {
        mTabLayout.setupWithViewPager(mViewPager);
        for (int index = 0; index < mTabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(index);
            tab.setCustomView(mSectionsPagerAdapter.getCustomTabView(index));
            if (tabIndex == index) {
                tab.select();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((USCISMainActivity) getActivity()).unregisterOnCaseChangedListener(this);
        // One unregisterReceiver call removes a receiver for every filter it was registered with,
        // so the VB receiver's two filters are both cleared.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPDAlertBroadcastReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mVBAlertBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((USCISMainActivity) getActivity()).registerOnCaseChangedListener(this);
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mPDAlertBroadcastReceiver, new IntentFilter(USCISPreferencesKey.PD_ALERT_FOUND));
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mVBAlertBroadcastReceiver, new IntentFilter(USCISPreferencesKey.VB_ALERT_RESET));
        // The same VB receiver listens to both the reset action and the found action.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mVBAlertBroadcastReceiver, new IntentFilter(USCISPreferencesKey.VB_ALERT_FOUND));
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onCaseAdded(CaseData data) {
        // Update the title of tab so as to get proper count of cases updated.
        setTabTitles();
    }

    @Override
    public void onCaseDeleted(CaseData data) {
        // Update the title of tab so as to get proper count of cases updated.
        setTabTitles();
    }

    @Override
    public void onCaseUpdated(CaseData data) {
        // Update the title of tab so as to get proper count of cases updated.
        setTabTitles();
    }

    @Override
    public void onAllCaseUpdated(List<CaseData> allCaseData) {
        // Update the title of tab so as to get proper count of cases updated.
        setTabTitles();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any host activity has to implement USCISDataSource; otherwise attaching fails right
            // away with a clearer message.
            mDataSource = (USCISDataSource) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement USCISDataSource.");
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 to 4 each map to their own page; every other position gets FragmentSettings,
         * and getCount keeps positions in 0..5.
         */
        @Override
        public Fragment getItem(int position) {
            //  position 0 is for FragmentSearch
            if (position == 0) {
                return new FragmentSearch();
            }
            //  position 1 is for FragmentVB
            // Show the options menu for this fragment
            else if (position == 1) {
                Fragment fragment = new FragmentVB();
                fragment.setHasOptionsMenu(true);
                return fragment;
            }
            //  position 2 is for FragmentNews
            // Show the options menu for this fragment
            else if (position == 2) {
                Fragment fragment = new FragmentNews();
                fragment.setHasOptionsMenu(true);
                return fragment;
            }
            //  position 3 is for FragmentAnalytics
            // Show the analytics header menu for this fragment
            else if (position == 3) {
                Fragment fragment = new FragmentAnalytics();
                fragment.setHasOptionsMenu(true);
                return fragment;
            }
            //  position 4 is for FragmentTools
            // Show the tools header menu for this fragment
            else if (position == 4) {
                Fragment fragment = new FragmentTools();
                fragment.setHasOptionsMenu(true);
                return fragment;
            }

            // Show the Settings header menu for this fragment
            Fragment fragment = new FragmentSettings();
            fragment.setHasOptionsMenu(true);
            return fragment;
        }

        /**
         * This must agree with the cases in getCustomTabView and with index 5 used by
         * showSettings.
         */
        @Override
        public int getCount() {
            // Show 6 total pages.
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns null as we want to show icon along with count so using custom view.
            return null;
        }

        /**
         * Returns a custom view for a position of string.
         *
         * @param position the position of tab
         * @return custom view for a tab at position.
         */
        public View getCustomTabView(int position) {
            // A new view is inflated for each call because setTabTitles replaces every tab's
            // custom view each time.
            View tab = LayoutInflater.from(getContext()).inflate(R.layout.viewpager_tab_item, null);
            String title = null;
            TextView count = (TextView) tab.findViewById(R.id.viewpager_tab_item_count_text);
            Locale locale = Locale.getDefault();
            switch (position) {
                case 0:
                    title = getString(R.string.actionbar_tab_lookup).toUpperCase(locale);
                    // Add count as number of cases with alert.
                    int caseAlertCount = noOfCasesWithAlert();
                    // The badge appears only when the count is positive; with zero it is GONE and
                    // takes no space.
                    if (caseAlertCount > 0) {
                        count.setVisibility(View.VISIBLE);
                        count.setText(String.valueOf(caseAlertCount));
                    } else {
                        count.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    title = getString(R.string.actionbar_tab_vb).toUpperCase(locale);
                    // Add count as number of priority dates with alert and +1 if Visa Bulletin has an alert.
                    int vbAlertCount = noOfPDWithAlert();
                    if (VisaBulletinAlertUtil.isVisaBulletinAlertPresent(getContext())) {
                        // Example: two priority dates with alerts plus a Visa Bulletin alert show
                        // a badge of 3.
                        vbAlertCount += 1;
                    }
                    if (vbAlertCount > 0) {
                        count.setVisibility(View.VISIBLE);
                        count.setText(String.valueOf(vbAlertCount));
                    } else {
                        count.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    title = getString(R.string.actionbar_tab_news).toUpperCase(locale);
                    break;
                case 3:
                    title = getString(R.string.actionbar_tab_analytics).toUpperCase(locale);
                    break;
                case 4:
                    title = getString(R.string.actionbar_tab_tools).toUpperCase(locale);
                    break;
                case 5:
                    title = getString(R.string.actionbar_tab_settings).toUpperCase(locale);
                    break;
            }
            TextView textView = (TextView) tab.findViewById(R.id.viewpager_tab_item_textview);
            textView.setText(title);
            return tab;
        }

        /**
         * Gets the number of cases with alerts from all case data.
         *
         * @return number of cases with new alerts
         */
        private int noOfCasesWithAlert() {
            List<CaseData> cases;
            int count = 0;
            // Returns 0 until the data source reports that case data is ready, and also for a null
            // or empty list.
            if (USCISDataFragment.Status.isCaseDataReady(mDataSource.getStatus())) {
                cases = mDataSource.getAllCaseData();
                if (CollectionUtils.isNotEmpty(cases)) {
                    for (CaseData data : cases) {
                        if (CaseAlertUtil.isNewAlertPresent(data)) {
                            count++;
                        }
                    }
                }
            }
            return count;
        }

        /**
         * Gets the number of PD with alerts from all PD Data.
         *
         * @return number of priority dates with new alerts
         */
        private int noOfPDWithAlert() {
            List<PriorityDateData> pdDataList;
            int count = 0;
            // This check also uses case-data readiness; with a null or empty list the result is 0.
            if (USCISDataFragment.Status.isCaseDataReady(mDataSource.getStatus())) {
                pdDataList = mDataSource.getAllPriorityDateData();
                if (CollectionUtils.isNotEmpty(pdDataList)) {
                    for (PriorityDateData data : pdDataList) {
                        if (PDAlertUtil.isNewAlertPresent(data)) {
                            count++;
                        }
                    }
                }
            }
            return count;
        }
    }

    public void showSettings() {
        // Index 5 is the settings page in getItem and getCustomTabView.
        mViewPager.setCurrentItem(5);
    }

    /**
     * Method used only when Android Lollipop and above and will bring the tab items with
     * circular reveal from center of the tab panel.
     *
     * @param view the fragment view
     */
    protected void setupCircularReveal(View view) {
        // "Circular reveal" animation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    // Removed at once so the reveal runs only on the first layout pass, when
                    // measured sizes become available.
                    v.removeOnLayoutChangeListener(this);

                    // Example: a 1080x144 tab layout gives cx 540, cy 72 and finalRadius 540.
                    int cx = (mTabLayout.getMeasuredWidth()) / 2;
                    int cy = (mTabLayout.getMeasuredHeight()) / 2;

                    int finalRadius = Math.max(mTabLayout.getWidth(),
                            mTabLayout.getHeight()) / 2;
                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(
                                    mTabLayout, cx, cy, 0, finalRadius);
                    anim.start();
                }
            });
        }
    }
}
