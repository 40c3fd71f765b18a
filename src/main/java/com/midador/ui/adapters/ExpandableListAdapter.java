/*
 * Feeds an ExpandableListView with groups taken from an ordered list of titles, each expanding to
 * the VBUrlData items stored under that title in a map. The group index picks a title, and the
 * title is the key for the child list. Child rows show each item's title, and group rows show the
 * title in bold.
 */
package com.midador.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.data.model.VBUrlData;

import java.util.List;
import java.util.Map;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> mExpandableListTitle;
    /**
     * Every entry in the title list must be a key here; otherwise getChild and getChildrenCount
     * receive null from the map and throw.
     */
    private Map<String, List<VBUrlData>> mExpandableListDetail;

    public ExpandableListAdapter(Context context, List<String> expandableListTitle,
                                 Map<String, List<VBUrlData>> expandableListDetail) {
        mContext = context;
        mExpandableListTitle = expandableListTitle;
        mExpandableListDetail = expandableListDetail;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // Resolves the child in two steps: group 1 gives the second title, and child 0 is the
        // first VBUrlData stored under that title.
        return mExpandableListDetail.get(mExpandableListTitle.get(listPosition)).get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    /**
     * Reuses convertView when the list supplies one and inflates the row only when it is null; the
     * text is set on both paths so a reused row shows the right title.
     */
    @Override
    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final VBUrlData vbUrlData = (VBUrlData) getChild(listPosition, expandedListPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row's root layout params from the XML are not
            // applied.
            convertView = layoutInflater.inflate(R.layout.visa_bulletin_row_item, null);
        }
        TextView expandedListTextView = (TextView) convertView
                .findViewById(R.id.expandedListItem);
        expandedListTextView.setText(vbUrlData.getTitle());

        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return this.mExpandableListDetail.get(this.mExpandableListTitle.get(listPosition))
                .size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.mExpandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.mExpandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.visa_bulletin_group, null);
        }
        TextView listTitleTextView = (TextView) convertView.findViewById(R.id.listTitle);
        // Bold is set on every call, so a reused group view is always styled the same way.
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(listTitle);
        return convertView;
    }

    /**
     * Ids are just positions, so they change whenever the data shifts and cannot be reported as
     * stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }
}
