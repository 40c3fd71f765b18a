/*
 * Lists past visa bulletins in an expandable list grouped by year, and opens a chosen bulletin's
 * URL in a web-view activity. newInstance stores the bulletin data as a Parcelable argument, and
 * onCreate reads it back. onCreateView inflates the list and a toolbar whose close icon dismisses
 * the dialog. onActivityCreated then builds the adapter, which has to happen after the view exists
 * because setupAdapter writes into the list view found there.
 */
package com.midador.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.veldebex.immigration.uscis.casestatus.AnalyticsApplication;
import com.veldebex.immigration.uscis.casestatus.R;
import com.veldebex.immigration.uscis.casestatus.WebViewActivity;
import com.midador.data.model.VBUrlData;
import com.midador.data.model.VisaBulletinData;
import com.midador.helper.USCISBundleTags;
import com.midador.helper.VBHelper;
import com.midador.ui.adapters.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DialogOlderBulletins extends DialogFragment {

    private Toolbar mDialogToolBar;
    private VisaBulletinData mOlderBulletinData;
    private ExpandableListView mExpandableListView;
    private ExpandableListAdapter mExpandableListAdapter;

    /**
     * Use this factory so the data travels in the arguments; onCreate reads it only from there.
     */
    public static DialogOlderBulletins newInstance(VisaBulletinData data) {
        DialogOlderBulletins fragment = new DialogOlderBulletins();
        Bundle args = createBundle(data);
        fragment.setArguments(args);
        return fragment;
    }

    protected static Bundle createBundle(VisaBulletinData data) {
        Bundle args = new Bundle();
        args.putParcelable(USCISBundleTags.OLDER_BULLETIN_DATA.name(), data);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.USCISDialogThemeRedSlideup);
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments the field stays null, and setupAdapter later calls a method on it.
            mOlderBulletinData = args.getParcelable(USCISBundleTags.OLDER_BULLETIN_DATA.name());
        }
        AnalyticsApplication.trackScreenView(AnalyticsApplication.USCISScreenNames.OLDER_VB_SCREEN);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The data is also written to the saved state under the same key, although onCreate
        // restores it from the arguments.
        outState.putParcelable(USCISBundleTags.OLDER_BULLETIN_DATA.name(), mOlderBulletinData);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.older_visa_bulletins, container, false);
        mExpandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
        mDialogToolBar = (Toolbar) view.findViewById(R.id.dialog_toolbar);
        // The toolbar title doubles as the label for the close action beside the navigation icon.
        mDialogToolBar.setTitle("Cancel");
        mDialogToolBar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        mDialogToolBar.setNavigationOnClickListener(mCancelNavigationListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so mExpandableListView is already assigned when the
        // adapter is attached.
        setupAdapter(mOlderBulletinData);
    }

    private void setupAdapter(VisaBulletinData olderBulletinData) {
        // Group the older bulletins by year; each child opens its bulletin URL
        final Map<String, List<VBUrlData>> expandableListDetail = VBHelper.extractYearToUrlData(olderBulletinData.getOlderBulletinList());
        // Group order follows the key iteration order of the map that VBHelper returns, and the
        // same list resolves clicks.
        final List<String> expandableBulletinTitle = new ArrayList<>(expandableListDetail.keySet());
        mExpandableListAdapter = new ExpandableListAdapter(getActivity(), expandableBulletinTitle, expandableListDetail);
        mExpandableListView.setAdapter(mExpandableListAdapter);
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // The click is resolved in two steps: the group position gives the year title, the
                // title gives that year's list, and the child position gives the entry whose URL
                // is passed. For example, group 1 and child 0 open the first bulletin under the
                // second title.
                intent.putExtra(USCISBundleTags.URL.name(), expandableListDetail.get(expandableBulletinTitle.get(groupPosition)).get(childPosition).getURL());
                startActivity(intent);
                // Returning false reports the click as not consumed, so the list may still apply
                // its default child-click handling.
                return false;
            }
        });
    }

    private View.OnClickListener mCancelNavigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}
