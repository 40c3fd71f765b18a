/*
 * Shows the analytics list and a bottom banner ad. The host activity is captured as a
 * USCISDataSource in onAttach, and onCreateView hands that source, together with this fragment, to
 * the list adapter. Because the adapter is built after attachment, it always receives the source
 * set in onAttach.
 */
package com.midador.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.USCISDataSource;
import com.midador.ui.adapters.AnalyticsDataListAdapter;
import com.midador.ui.utils.VerticalSpaceItemDecoration;

public class FragmentAnalytics extends Fragment {

    private RecyclerView mAnalyticsRecyclerView;
    private USCISDataSource mDataSource;

    public FragmentAnalytics() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View  mView = inflater.inflate(R.layout.fragment_analytics, container, false);
        mAnalyticsRecyclerView = (RecyclerView) mView.findViewById(R.id.fragment_analytics_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mAnalyticsRecyclerView.setLayoutManager(linearLayoutManager);
        // getDimension returns pixels as a float and the cast drops the fraction, so a value of
        // 15.6 px gives 15 px of vertical space between items.
        RecyclerView.ItemDecoration itemDecoration = new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.size_15px));
        mAnalyticsRecyclerView.addItemDecoration(itemDecoration);
        mAnalyticsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAnalyticsRecyclerView.setAdapter(new AnalyticsDataListAdapter(this, mDataSource));
        AdView mAdView = (AdView) mView.findViewById(R.id.bottom_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A plain AdRequest with no targeting options; the ad loads asynchronously after the view
        // has been returned.
        mAdView.loadAd(adRequest);
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a USCISDataSource fails here with a message naming the activity,
        // rather than later inside the adapter.
        try {
            mDataSource = (USCISDataSource) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement USCISDataSource.");
        }
    }
}
