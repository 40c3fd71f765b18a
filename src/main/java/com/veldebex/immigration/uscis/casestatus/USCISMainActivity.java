/*
 * Runs the main screen and acts as the hub between its fragments and a headless data fragment.
 * Every read of cases, priority dates, visa bulletins, the profile or thumbnails goes to that
 * fragment. Every change is first stored there and then passed to the listeners registered through
 * this activity. The drawer lists the news feeds: a tap fetches one in the background and stacks a
 * feed fragment over the tabs, and back removes it. Two local broadcasts, handled only while the
 * screen is resumed, refresh the notification bell and merge cases downloaded from the server.
 */
package com.veldebex.immigration.uscis.casestatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.midador.data.model.CaseData;
import com.midador.data.model.CaseNotificationData;
import com.midador.data.model.PriorityDateData;
import com.midador.data.model.UserProfileData;
import com.midador.data.model.VisaBulletinData;
import com.midador.helper.AlarmHelper;
import com.midador.helper.AppRater;
import com.midador.helper.AsyncTaskResult;
import com.midador.helper.DialogHelper;
import com.midador.helper.USCISBundleTags;
import com.midador.helper.USCISDataSource;
import com.midador.helper.USCISFragmentTags;
import com.midador.news.FeedItem;
import com.midador.news.NavigationDrawerItem;
import com.midador.news.NewsHelper;
import com.midador.ui.adapters.NavigationDrawerFeedAdapter;
import com.midador.ui.adapters.NavigationDrawerLogoutAdapter;
import com.midador.ui.dialog.DialogInitialAdd;
import com.midador.ui.dialog.DialogOtherNotifications;
import com.midador.ui.dialog.DialogTermsAgreement;
import com.midador.ui.fragments.FragmentNewsFeed;
import com.midador.ui.fragments.USCISDataFragment;
import com.midador.ui.fragments.ViewPagerFragment;
import com.midador.ui.listeners.USCISAddFragmentListeners;
import com.midador.ui.listeners.USCISDataChangeListeners;
import com.midador.ui.listeners.USCISSwipeUpListeners;
import com.midador.ui.notifiers.USCISDataChangeNotifier;
import com.midador.ui.task.DeletePDDataInDBTask;
import com.midador.ui.task.GetRSSFeedTask;
import com.midador.ui.task.LogoutTask;
import com.midador.ui.task.serverupload.DeleteCaseDataOnServerTask;
import com.midador.ui.utils.UIUtils;
import com.midador.helper.USCISPreferencesKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the tabs, the news drawer and the notification bell. It holds the data
 * fragment and passes every data change to it first and then to the registered listeners.
 */
public class USCISMainActivity extends USCISBaseActivity implements USCISDataSource, USCISDataChangeNotifier,
        DialogTermsAgreement.OnTermsButtonListener, DialogInitialAdd.DrawerOpenNotifier {

    private DrawerLayout mDrawerLayout;
    private TextView mToolbarTitle;
    private NavigationDrawerFeedAdapter mFeedAdapter;
    private List<NavigationDrawerItem> mNewsItems;
    /**
     * Set on the first sign-out and never cleared. The activity finishes once logout completes, so
     * later drawer taps or rejections do nothing.
     */
    private boolean mSigningOut;

    /**
     * Each list accepts duplicates: a listener registered twice fires twice, and one unregister
     * removes only one entry.
     */
    private final List<USCISDataFragment.OnStatusChangeListener> mStatusListeners = new ArrayList<>();
    private final List<USCISDataChangeListeners.OnCaseDataChangedListener> mCaseListeners = new ArrayList<>();
    private final List<USCISDataChangeListeners.OnPriorityDateDataChangedListener> mPDListeners = new ArrayList<>();
    private final List<USCISSwipeUpListeners.OnSearchHeaderGoneListener> mHeaderGoneListeners = new ArrayList<>();
    private final List<USCISSwipeUpListeners.OnSearchHeaderAddedListener> mHeaderAddedListeners = new ArrayList<>();
    private final List<USCISAddFragmentListeners.OnAddFragmentAddedListener> mAddFragmentListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uscis_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.app_name);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);

        // The data fragment comes first, with the state the splash screen loaded, so the tabs find
        // their data when they count their badges.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager already holds the data fragment under this tag, so
        // that one is reused and no second one is added.
        mBackgroundFragment = (USCISDataFragment) fragmentManager.findFragmentByTag(USCISFragmentTags.FRAGMENT_DATA_TAG.name());
        if (mBackgroundFragment == null) {
            mBackgroundFragment = new USCISDataFragment();
            // A saved state handed over in the intent restores the data the earlier screen loaded.
            // setInitialSavedState must run before the fragment is added.
            Fragment.SavedState savedState = getIntent().getParcelableExtra(USCISFragmentTags.FRAGMENT_DATA_TAG.name());
            if (savedState != null) {
                mBackgroundFragment.setInitialSavedState(savedState);
            }
            // commitNow attaches the fragment synchronously, so the profile check just below and
            // the tabs added afterwards find it in place.
            fragmentManager.beginTransaction().add(mBackgroundFragment, USCISFragmentTags.FRAGMENT_DATA_TAG.name()).commitNow();
        }
        // The profile passed in the intent wins; otherwise the currently active profile is loaded.
        UserProfileData userProfileData = getIntent().getParcelableExtra(USCISBundleTags.USER_PROFILE_DATA.name());
        if (userProfileData == null) {
            userProfileData = UserProfileData.getCurrentActiveUserProfile(getApplicationContext());
        }
        // A reused fragment keeps the profile it already holds.
        if (mBackgroundFragment.getUserProfileData() == null) {
            mBackgroundFragment.addUserProfileData(userProfileData);
        }
        // Runs only on first creation. After a restart the fragment manager restores the view
        // pager itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.main_content, new ViewPagerFragment(),
                    USCISFragmentTags.VIEWPAGER_FRAGMENT_TAG.name()).commit();
        }

        // Must come before showNewsFromNotification, which reads mNewsItems and mFeedAdapter.
        setupDrawer();
        showNewsFromNotification(getIntent());

        AppRater.app_launched(this, fragmentManager);
        // The flag defaults to true, so the initial-add dialog shows on the first launch. The flag
        // is then written false so the dialog does not show again.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(USCISPreferencesKey.APP_FIRST_TIME, true)) {
            new DialogInitialAdd().show(fragmentManager, USCISFragmentTags.FRAGMENT_INITIAL_ADD.name());
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(USCISPreferencesKey.APP_FIRST_TIME, false).apply();
        }
        // All three alarms are scheduled each time this screen is created.
        AlarmHelper.scheduleAlarm(getApplicationContext());
        AlarmHelper.scheduleUploadAlarm(getApplicationContext());
        AlarmHelper.scheduleNewsAlarm(getApplicationContext());
        ((AnalyticsApplication) getApplication()).initializeFirebaseAnalytics();
    }

    private void setupDrawer() {
        mNewsItems = NewsHelper.getNewsItems();
        // The adapter is built on the same list instance, so a click position indexes mNewsItems
        // directly.
        mFeedAdapter = new NavigationDrawerFeedAdapter(this, mNewsItems);
        ListView feedList = (ListView) findViewById(R.id.main_drawer_feed_list);
        feedList.setAdapter(mFeedAdapter);
        feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                showNewsFeed(mNewsItems.get(position));
            }
        });
        ListView logoutList = (ListView) findViewById(R.id.main_drawer_logout_list);
        logoutList.setAdapter(new NavigationDrawerLogoutAdapter(this, "Logout"));
        logoutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // Any tap on the single Logout row signs out as a normal logout, not as a terms
                // rejection.
                signOut(false);
            }
        });
    }

    /**
     * A news notification names its feed; that feed is shown as a drawer tap shows it.
     */
    private void showNewsFromNotification(Intent intent) {
        Bundle bundle = intent.getBundleExtra("newsFragmentBundle");
        // Nothing happens unless the intent marks itself as a news-feed notification and also
        // carries the bundle.
        if (!"FragmentNewsFeed".equals(intent.getStringExtra("newsFragment")) || bundle == null) {
            return;
        }
        for (NavigationDrawerItem item : mNewsItems) {
            // The first drawer item whose URL or heading matches is used; if none matches, nothing
            // is shown.
            if (item.getNewsFeedURL().equals(bundle.getString("feedurl")) || item.getNewsFeedItemName().equals(bundle.getString("newsheading"))) {
                // The items come in the bundle, so nothing is fetched from the network. A missing
                // list sets the count to 0 and passes null to the feed fragment.
                ArrayList<FeedItem> feedItems = bundle.getParcelableArrayList("feedItemList");
                item.setCount(feedItems == null ? 0 : feedItems.size());
                // Tells the adapter to redraw this item's counter with the new count.
                mFeedAdapter.updateDrawerItemCount(item);
                showNewsFeedFragment(feedItems, item);
                return;
            }
        }
    }

    private void showNewsFeed(final NavigationDrawerItem drawerItem) {
        // The fetch runs in GetRSSFeedTask. onPreExecute and onPostExecute run on the UI thread,
        // so the dialogs and the fragment transaction happen there.
        new GetRSSFeedTask() {
            @Override
            protected void onPreExecute() {
                DialogHelper.showProgressDialog(getString(R.string.latest_news), getSupportFragmentManager());
            }

            @Override
            protected void onPostExecute(AsyncTaskResult<ArrayList<FeedItem>> result) {
                DialogHelper.dismissProgressDialog(getSupportFragmentManager(), USCISMainActivity.this);
                // On failure the progress dialog is already dismissed, the error's message is
                // shown, and the item's count stays as it was.
                if (result.getError() != null) {
                    DialogHelper.showErrorMessageDialog(getString(R.string.network_problem), result.getError().getLocalizedMessage(), getSupportFragmentManager());
                    return;
                }
                // The count becomes the number of items fetched; for example, a feed that returns
                // 20 items shows 20 on its drawer counter.
                drawerItem.setCount(result.getResult().size());
                mFeedAdapter.updateDrawerItemCount(drawerItem);
                showNewsFeedFragment(result.getResult(), drawerItem);
            }
        }.execute(drawerItem.getNewsFeedURL());
    }

    private void showNewsFeedFragment(ArrayList<FeedItem> feedItems, NavigationDrawerItem drawerItem) {
        // The feed fragment is added over the tabs rather than replacing them, and it goes on the
        // back stack under its tag. onBackPressed looks for that tag to pop it and show the view
        // pager again.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content, FragmentNewsFeed.newInstance(feedItems, drawerItem), USCISFragmentTags.NEWSFEED_FRAGMENT_TAG.name())
                .addToBackStack(USCISFragmentTags.NEWSFEED_FRAGMENT_TAG.name())
                .commit();
    }

    /**
     * Signs out and opens the login screen. One tap of the terms dialog can reject twice, so a
     * sign-out already under way is not started again.
     */
    private void signOut(boolean termsRejected) {
        // The flag is set before any work, so a second call from the same terms dialog returns at
        // once.
        if (mSigningOut) {
            return;
        }
        mSigningOut = true;
        if (termsRejected) {
            // Only a terms rejection is logged to analytics.
            AnalyticsApplication.logAgreementRejectFromApp();
        }
        UserProfileData userProfileData = getUserProfileData();
        // With no profile the login type is null. equalsIgnoreCase then returns false, and the
        // Google sign-out is skipped.
        final String loginType = userProfileData == null ? null : userProfileData.getmLoginType();
        if ("google".equalsIgnoreCase(loginType)) {
            signOutGoogle();
        }
        // LogoutTask receives the login type, which may be null. When it finishes, the splash
        // screen opens asking for login and this activity closes.
        new LogoutTask(getApplicationContext()) {
            @Override
            protected void onPostExecute(Void aVoid) {
                Intent intent = new Intent(USCISMainActivity.this, SplashActivity.class);
                intent.putExtra(SplashActivity.EXTRA_SHOW_LOGIN, true);
                startActivity(intent);
                finish();
            }
        }.execute(loginType);
    }

    public TextView getToolbarTextView() {
        return mToolbarTitle;
    }

    public void resetNotificationCount() {
        // Marks notifications as seen, then rebuilds the menu so onPrepareOptionsMenu recounts the
        // unseen ones and the bell badge drops to 0.
        CaseNotificationData.updateAsSeen(getApplicationContext());
        invalidateOptionsMenu();
    }

    @Override
    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_action_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem bell = menu.findItem(R.id.action_case_notifications);
        // The bell shows unless the similar-case notification setting is turned off; the default
        // is on.
        bell.setVisible(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(USCISPreferencesKey.SIMILAR_CASE_NOTIFICATION_KEY, true));
        // The bell icon must be a LayerDrawable. Its badge gets the number of unseen
        // notifications, counted again each time the menu is invalidated.
        UIUtils.setBadgeCount(this, (LayerDrawable) bell.getIcon(),
                CaseNotificationData.getAllUnseenOrderedByDate(getApplicationContext()).size());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_case_notifications) {
            // The dialog lists every notification ordered by date, including those already seen.
            DialogOtherNotifications.newInstance(CaseNotificationData.getAllOrderedByDate(this))
                    .show(getSupportFragmentManager(), USCISFragmentTags.FRAGMENT_OTHER_NOTIFICATION.name());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final BroadcastReceiver mCaseNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A case-update broadcast only invalidates the menu, which reads the unseen count
            // again for the badge.
            invalidateOptionsMenu();
        }
    };

    private final BroadcastReceiver mServerDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<CaseData> downloaded = intent.getParcelableArrayListExtra(USCISBundleTags.SERVER_DOWNLOAD_DATA.name());
            // A broadcast without the download list is ignored.
            if (downloaded == null) {
                return;
            }
            for (CaseData caseData : downloaded) {
                // Cases already held, as judged by CaseData's equals, are skipped. The rest go
                // through notifyCaseAdded, so the data fragment stores them and listeners hear of
                // them. When no case data exists at all, every downloaded case is added.
                if (getAllCaseData() == null || !getAllCaseData().contains(caseData)) {
                    notifyCaseAdded(caseData);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // Registered here and removed in onPause, so both broadcasts are handled only while this
        // screen is in the foreground. Each register needs its matching unregister.
        manager.registerReceiver(mCaseNotificationReceiver, new IntentFilter(USCISPreferencesKey.CASE_UPDATE_NOTIFICATION));
        manager.registerReceiver(mServerDownloadReceiver, new IntentFilter(USCISPreferencesKey.SERVER_DOWNLOAD_STATUS));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(mCaseNotificationReceiver);
        manager.unregisterReceiver(mServerDownloadReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then leaves a shown news feed, and only if neither
        // applies does the default.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(USCISFragmentTags.NEWSFEED_FRAGMENT_TAG.name()) != null) {
            // The pop runs immediately, so the feed fragment is gone before the view pager is
            // shown and the title is reset.
            fragmentManager.popBackStackImmediate();
            Fragment viewPager = fragmentManager.findFragmentByTag(USCISFragmentTags.VIEWPAGER_FRAGMENT_TAG.name());
            fragmentManager.beginTransaction().show(viewPager).commit();
            mToolbarTitle.setText(R.string.app_name);
            return;
        }
        super.onBackPressed();
    }

    /*******************************
     * DialogTermsAgreement.OnTermsButtonListener
     ******************************/
    @Override
    public void onTermsAgreementAccept() {
        // Every terms dialog among the current fragments is dismissed, not only the first one
        // found.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogTermsAgreement) {
                ((DialogTermsAgreement) fragment).dismiss();
            }
        }
    }

    @Override
    public void onTermsAgreementReject() {
        // Passing true makes signOut log the rejection before it signs out.
        signOut(true);
    }

    /*******************************
     * USCISDataSource
     ******************************/
    @Override
    public List<CaseData> getAllCaseData() {
        // Each data-source method forwards to the data fragment. Without one, the getters return
        // null, getStatus returns UNKNOWN and the reloads do nothing.
        return mBackgroundFragment == null ? null : mBackgroundFragment.getAllCaseData();
    }

    @Override
    public void reloadAllData() {
        if (mBackgroundFragment != null) mBackgroundFragment.reloadAllData();
    }

    @Override
    public VisaBulletinData getVisaBulletinData() {
        return mBackgroundFragment == null ? null : mBackgroundFragment.getVisaBulletinData();
    }

    @Override
    public void reloadVBData() {
        if (mBackgroundFragment != null) mBackgroundFragment.reloadVBData();
    }

    @Override
    public USCISDataFragment.Status getStatus() {
        return mBackgroundFragment == null ? USCISDataFragment.Status.UNKNOWN : mBackgroundFragment.getStatus();
    }

    @Override
    public List<PriorityDateData> getAllPriorityDateData() {
        return mBackgroundFragment == null ? null : mBackgroundFragment.getAllPriorityDateData();
    }

    @Override
    public void reloadPDData() {
        if (mBackgroundFragment != null) mBackgroundFragment.reloadPDData();
    }

    @Override
    public UserProfileData getUserProfileData() {
        return mBackgroundFragment == null ? null : mBackgroundFragment.getUserProfileData();
    }

    @Override
    public Bitmap getThumbnailFromCache(String url) {
        return mBackgroundFragment == null ? null : mBackgroundFragment.getThumbnailFromCache(url);
    }

    @Override
    public void putThumbnailIntoCache(String url, Bitmap bitmap) {
        if (mBackgroundFragment != null) mBackgroundFragment.putThumbnailIntoCache(url, bitmap);
    }

    /*******************************
     * USCISDataChangeNotifier
     ******************************/
    @Override
    public void notifyDataLoadStatusChanged(USCISDataFragment.Status status) {
        // Iterating over a copy lets a listener unregister itself or another listener during the
        // callback without breaking the loop. The other notify methods do the same.
        for (USCISDataFragment.OnStatusChangeListener listener : new ArrayList<>(mStatusListeners)) {
            listener.onStatusChanged(status);
        }
    }

    @Override
    public void registerOnDataLoadStatusChangeListener(USCISDataFragment.OnStatusChangeListener listener) {
        mStatusListeners.add(listener);
    }

    @Override
    public void unregisterOnDataLoadStatusChangeListener(USCISDataFragment.OnStatusChangeListener listener) {
        mStatusListeners.remove(listener);
    }

    @Override
    public void notifyCaseAdded(CaseData data) {
        // The data fragment is updated before listeners are told, so a listener that reads data
        // through this activity already sees the new case. The other case and priority-date notify
        // methods keep the same order.
        mBackgroundFragment.addCaseData(data);
        for (USCISDataChangeListeners.OnCaseDataChangedListener listener : new ArrayList<>(mCaseListeners)) {
            listener.onCaseAdded(data);
        }
    }

    @Override
    public void notifyCaseDeleted(CaseData data) {
        mBackgroundFragment.removeCaseData(data);
        // Deleting also starts removal on the server in the background. Listeners are told at
        // once, without waiting for that task.
        new DeleteCaseDataOnServerTask(this).execute(data);
        for (USCISDataChangeListeners.OnCaseDataChangedListener listener : new ArrayList<>(mCaseListeners)) {
            listener.onCaseDeleted(data);
        }
    }

    @Override
    public void notifyCaseUpdated(CaseData data) {
        mBackgroundFragment.updateCaseData(data);
        for (USCISDataChangeListeners.OnCaseDataChangedListener listener : new ArrayList<>(mCaseListeners)) {
            listener.onCaseUpdated(data);
        }
    }

    @Override
    public void notifyAllCasesUpdated(List<CaseData> caseDataList) {
        // The fragment gets its own copy of the list, so later changes to the caller's list do not
        // alter the stored data. Listeners receive the caller's list itself.
        mBackgroundFragment.updateAllCaseData(new ArrayList<>(caseDataList));
        for (USCISDataChangeListeners.OnCaseDataChangedListener listener : new ArrayList<>(mCaseListeners)) {
            listener.onAllCaseUpdated(caseDataList);
        }
    }

    @Override
    public void notifyNewVisaBulletinData(VisaBulletinData data) {
        // New bulletin data triggers a reload of the priority dates; no listener is called here.
        mBackgroundFragment.updateAllVBData(data);
        mBackgroundFragment.reloadPDData();
    }

    @Override
    public void registerOnCaseChangedListener(USCISDataChangeListeners.OnCaseDataChangedListener listener) {
        mCaseListeners.add(listener);
    }

    @Override
    public void unregisterOnCaseChangedListener(USCISDataChangeListeners.OnCaseDataChangedListener listener) {
        mCaseListeners.remove(listener);
    }

    @Override
    public void notifySearchHeaderRemoved(ViewGroup headerView) {
        for (USCISSwipeUpListeners.OnSearchHeaderGoneListener listener : new ArrayList<>(mHeaderGoneListeners)) {
            listener.onSearchHeaderRemoved(headerView);
        }
    }

    @Override
    public void registerOnSearchHeaderRemovedListener(USCISSwipeUpListeners.OnSearchHeaderGoneListener listener) {
        mHeaderGoneListeners.add(listener);
    }

    @Override
    public void unregisterOnSearchHeaderRemovedListener(USCISSwipeUpListeners.OnSearchHeaderGoneListener listener) {
        mHeaderGoneListeners.remove(listener);
    }

    @Override
    public void notifySearchHeaderAdd() {
        for (USCISSwipeUpListeners.OnSearchHeaderAddedListener listener : new ArrayList<>(mHeaderAddedListeners)) {
            listener.onSearchHeaderAdded();
        }
    }

    @Override
    public void registerOnSearchHeaderAddListener(USCISSwipeUpListeners.OnSearchHeaderAddedListener listener) {
        mHeaderAddedListeners.add(listener);
    }

    @Override
    public void unregisterOnSearchHeaderAddListener(USCISSwipeUpListeners.OnSearchHeaderAddedListener listener) {
        mHeaderAddedListeners.remove(listener);
    }

    @Override
    public void notifyAddFragment() {
        for (USCISAddFragmentListeners.OnAddFragmentAddedListener listener : new ArrayList<>(mAddFragmentListeners)) {
            // Each listener registered for add-fragment events is asked to reset its photo button.
            listener.onResetPhotoButton();
        }
    }

    @Override
    public void registerOnAddFragmentListener(USCISAddFragmentListeners.OnAddFragmentAddedListener listener) {
        mAddFragmentListeners.add(listener);
    }

    @Override
    public void unregisterOnAddFragmentListener(USCISAddFragmentListeners.OnAddFragmentAddedListener listener) {
        mAddFragmentListeners.remove(listener);
    }

    @Override
    public void notifyPDAdded(PriorityDateData data) {
        mBackgroundFragment.addPDData(data);
        for (USCISDataChangeListeners.OnPriorityDateDataChangedListener listener : new ArrayList<>(mPDListeners)) {
            listener.onPriorityDateAdded(data);
        }
    }

    @Override
    public void notifyPDDeleted(PriorityDateData data) {
        mBackgroundFragment.removePDData(data);
        // A deleted priority date is also removed from the database by a background task, while
        // listeners are notified right away.
        new DeletePDDataInDBTask(this).execute(data);
        for (USCISDataChangeListeners.OnPriorityDateDataChangedListener listener : new ArrayList<>(mPDListeners)) {
            listener.onPriorityDateDeleted(data);
        }
    }

    @Override
    public void notifyPDUpdated(PriorityDateData data) {
        mBackgroundFragment.updatePDData(data);
        for (USCISDataChangeListeners.OnPriorityDateDataChangedListener listener : new ArrayList<>(mPDListeners)) {
            listener.onPriorityDateUpdated(data);
        }
    }

    @Override
    public void registerOnPriorityDateDataChangedListener(USCISDataChangeListeners.OnPriorityDateDataChangedListener listener) {
        mPDListeners.add(listener);
    }

    @Override
    public void unregisterOnPriorityDateDataChangedListener(USCISDataChangeListeners.OnPriorityDateDataChangedListener listener) {
        mPDListeners.remove(listener);
    }
}
