/*
 * Shows a list of news feed items in a dialog, with a toolbar titled by a drawer item's name and a
 * banner ad at the bottom. newInstance puts the items and the drawer item into the arguments, and
 * onCreate reads them back. onCreateView builds the toolbar and ad, and onActivityCreated attaches
 * the list adapter.
 */
package com.midador.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.USCISBundleTags;
import com.midador.news.FeedItem;
import com.midador.news.NavigationDrawerItem;
import com.midador.ui.adapters.NewsFeedAdapter;
import com.midador.ui.utils.DividerItemDecoration;

import java.util.ArrayList;

public class DialogFragmentNewsFeed extends DialogFragment
{
    private RecyclerView mNewsRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private ArrayList<FeedItem> mFeedItemList;
    private NavigationDrawerItem mDrawerItem;

    /**
     * The item list and drawer item travel in the arguments, so a recreated dialog gets them back.
     */
    public static DialogFragmentNewsFeed newInstance(
            ArrayList<FeedItem> feedItems, NavigationDrawerItem drawerItem)
    {
        DialogFragmentNewsFeed fragmentNewsFeed = new DialogFragmentNewsFeed();
        Bundle bundle = createBundle(feedItems, drawerItem);
        fragmentNewsFeed.setArguments(bundle);
        return fragmentNewsFeed;
    }

    protected static Bundle createBundle(
            ArrayList<FeedItem> feedItems, NavigationDrawerItem drawerItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(USCISBundleTags.NEWS_FEED_DATA.name(), feedItems);
        bundle.putParcelable(USCISBundleTags.NEWS_NAVIGATION_DATA.name(), drawerItem);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.USCISDialogThemeRedSlideup);
        Bundle bundle = getArguments();
        if(bundle != null){
            mFeedItemList = bundle.getParcelableArrayList(USCISBundleTags.NEWS_FEED_DATA.name());
            mDrawerItem = bundle.getParcelable(USCISBundleTags.NEWS_NAVIGATION_DATA.name());
            // Records a screen view under the drawer item's feed name.
            AnalyticsApplication.trackNewsScreenView(mDrawerItem.getNewsFeedItemName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(USCISBundleTags.NEWS_FEED_DATA.name(), mFeedItemList);
        outState.putParcelable(USCISBundleTags.NEWS_NAVIGATION_DATA.name(), mDrawerItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the dialog framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.dialog_fragment_news_feed, container,false);
        mNewsRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_news_feed_recycler_view);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.dialog_toolbar);
        TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        // mDrawerItem must already be set by onCreate, which reads it from the arguments.
        toolbarTitle.setText(mDrawerItem.getNewsFeedItemName());
        AdView mAdView = (AdView) rootView.findViewById(R.id.bottom_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The adapter is set after the activity exists, using the list read in onCreate.
        setupAdapter(mFeedItemList);
    }

    private void setupAdapter(ArrayList<FeedItem> feedItems)
    {
        mLayoutManager = new LinearLayoutManager(getContext());
        mNewsRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new NewsFeedAdapter(getActivity(), feedItems);
        mNewsRecyclerView.setAdapter(mAdapter);
        // Dividers are drawn from the activity's resources between the rows.
        mNewsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getResources()));
    }
}
