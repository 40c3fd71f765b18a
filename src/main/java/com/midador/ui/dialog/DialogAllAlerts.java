/*
 * Shows a list of case alerts in a full dialog with a close button and a banner ad. The list
 * travels through the fragment arguments: newInstance stores it in a Bundle, onCreate reads it
 * back, and onCreateView hands it to an AlertDataListAdapter over a RecyclerView with vertical
 * spacing between rows.
 */
package com.midador.ui.dialog;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.data.model.CaseAlertData;
import com.midador.helper.USCISBundleTags;
import com.midador.ui.adapters.AlertDataListAdapter;
import com.midador.ui.utils.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DialogAllAlerts extends DialogFragment {
    /**
     * Filled from the arguments in onCreate; stays null when the fragment has no arguments.
     */
    private List<CaseAlertData> mAlertDataList;
    private RecyclerView mRecyclerView;
    private Toolbar mDialogToolBar;
    private View.OnClickListener mCancelNavigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Use this factory instead of the constructor so that the list is placed in the arguments that
     * onCreate reads.
     */
    public static DialogAllAlerts newInstance(List<CaseAlertData> alertDataList) {
        DialogAllAlerts dialogAllAlerts = new DialogAllAlerts();
        Bundle args = createBundle(alertDataList);
        dialogAllAlerts.setArguments(args);

        return dialogAllAlerts;
    }

    /**
     * Because of the cast, the caller's list must really be an ArrayList of Parcelable items, or a
     * ClassCastException is thrown. Building the bundle also logs the alert screen view, so the
     * view is logged when the dialog is created rather than when it appears.
     */
    protected static Bundle createBundle(List<CaseAlertData> alertDataList) {

        Bundle args = new Bundle();
        args.putParcelableArrayList(USCISBundleTags.ALERT_DATA_LIST.name(), (ArrayList<? extends Parcelable>) alertDataList);

        AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.ALERT_SCREEN);

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mAlertDataList = args.getParcelableArrayList(USCISBundleTags.ALERT_DATA_LIST.name());
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Uses the same key and cast as createBundle.
        outState.putParcelableArrayList(USCISBundleTags.ALERT_DATA_LIST.name(), (ArrayList<? extends Parcelable>) mAlertDataList);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_all_alert, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.dialog_all_alert_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // The spacing between rows comes from a dimension resource, cut down to whole pixels by
        // the int cast.
        VerticalSpaceItemDecoration verticalSpaceItemDecoration = new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.size_15px));
        mRecyclerView.addItemDecoration(verticalSpaceItemDecoration);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();

        mRecyclerView.setItemAnimator(itemAnimator);

        mDialogToolBar = (Toolbar) view.findViewById(R.id.dialog_toolbar);
        mDialogToolBar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        mDialogToolBar.setNavigationOnClickListener(mCancelNavigationListener);
        // The adapter is bound only after the layout manager, decoration and animator are in
        // place.
        setupAdapter(mAlertDataList);
        AdView mAdView = (AdView) view.findViewById(R.id.bottom_adView);
        // A new ad request is sent each time the view is created.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return view;
    }

    private void setupAdapter(List<CaseAlertData> alertDataList) {
        AlertDataListAdapter adapter = new AlertDataListAdapter(getActivity(), alertDataList);
        mRecyclerView.setAdapter(adapter);

    }
}
