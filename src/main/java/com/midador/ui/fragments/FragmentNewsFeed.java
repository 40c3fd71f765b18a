/*
 * Shows one news feed as a scrolling list with a banner ad and titles the toolbar with the feed's
 * name. newInstance packs the items and their drawer item into the arguments Bundle. onCreate
 * reads them back and logs the screen view, and onActivityCreated builds the adapter from them
 * once the view exists. On each resume the fragment hides the view pager fragment, so this feed is
 * what remains visible.
 */
package com.midador.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.USCISMainActivity;
import com.midador.helper.USCISBundleTags;
import com.midador.helper.USCISFragmentTags;
import com.midador.news.FeedItem;
import com.midador.news.NavigationDrawerItem;
import com.midador.ui.adapters.NewsFeedAdapter;
import com.midador.ui.utils.DividerItemDecoration;

import java.util.ArrayList;

public class FragmentNewsFeed extends Fragment {

    private RecyclerView mNewsRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<FeedItem> mFeedItemList;
    private NavigationDrawerItem mDrawerItem;
    public FragmentNewsFeed() {
    }

    public static FragmentNewsFeed newInstance(ArrayList<FeedItem> feedItems, NavigationDrawerItem drawerItem) {
        FragmentNewsFeed mFragment = new FragmentNewsFeed();
        Bundle mBundle = createBundle(feedItems, drawerItem);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    /**
     * Both values are written as Parcelables under USCISBundleTags names, so FeedItem and
     * NavigationDrawerItem must be Parcelable. The same keys are read in onCreate and written in
     * onSaveInstanceState.
     */
    protected static Bundle createBundle(ArrayList<FeedItem> feedItems, NavigationDrawerItem drawerItem) {
        Bundle mBundle = new Bundle();
        mBundle.putParcelableArrayList(USCISBundleTags.NEWS_FEED_DATA.name(), feedItems);
        mBundle.putParcelable(USCISBundleTags.NEWS_NAVIGATION_DATA.name(), drawerItem);
        return mBundle;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, both fields stay null. With them, the drawer item must be present,
        // since its name is read at once for analytics.
        if (bundle != null) {
            mFeedItemList = bundle.getParcelableArrayList(USCISBundleTags.NEWS_FEED_DATA.name());
            mDrawerItem = bundle.getParcelable(USCISBundleTags.NEWS_NAVIGATION_DATA.name());
            AnalyticsApplication.trackNewsScreenView(mDrawerItem.getNewsFeedItemName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(USCISBundleTags.NEWS_FEED_DATA.name(), mFeedItemList);
        outState.putParcelable(USCISBundleTags.NEWS_NAVIGATION_DATA.name(), mDrawerItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_news_feed, container, false);
        mNewsRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_news_feed_recycler_view);
        AdView mAdView = (AdView) rootView.findViewById(R.id.bottom_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Runs after onCreateView, so the RecyclerView already exists; the toolbar cast requires
        // the host to be a USCISMainActivity.
        setupAdapter(mFeedItemList);
        ((USCISMainActivity)getActivity()).getToolbarTextView().setText(mDrawerItem.getNewsFeedItemName());
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager mManager = getFragmentManager();
        // The view pager is looked up by the VIEWPAGER_FRAGMENT_TAG name in the same fragment
        // manager and hidden only if it is currently visible. The transaction is committed either
        // way, and it is empty when nothing needs hiding.
        Fragment mFragment = mManager.findFragmentByTag(USCISFragmentTags.VIEWPAGER_FRAGMENT_TAG.name());
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
        if (mFragment != null && mFragment.isVisible()) {
            mFragmentTransaction.hide(mFragment);
        }
        mFragmentTransaction.commit();
    }


    private void setupAdapter(ArrayList<FeedItem> feedItems) {

        // The default LinearLayoutManager lays the items out in a single vertical column.
        mLayoutManager = new LinearLayoutManager(getContext());
        mNewsRecyclerView.setLayoutManager(mLayoutManager);
        // Specify an adapter
        mAdapter = new NewsFeedAdapter(getActivity(), feedItems);
        mNewsRecyclerView.setAdapter(mAdapter);
        // The divider is added to the RecyclerView inflated in this view creation, so each new
        // view gets exactly one divider decoration.
        mNewsRecyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity().getResources()));
    }
}
