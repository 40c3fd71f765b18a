/*
 * Serves a one-row drawer list that displays the logout header text passed to the constructor,
 * using the same tag-held view holder pattern as the feed drawer adapter.
 */
package com.midador.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldebex.immigration.uscis.casestatus.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerLogoutAdapter extends BaseAdapter {
    private Context context;
    private List<String> navDrawerItems;

    /**
     * The list always holds exactly the one header string, since nothing else adds to it, so
     * getCount returns 1 and only position 0 is valid.
     */
    public NavigationDrawerLogoutAdapter(Context context, String navDrawerLogoutHeaderText) {
        this.context = context;
        this.navDrawerItems = new ArrayList<>();
        navDrawerItems.add(navDrawerLogoutHeaderText);
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the holder stored in the view tag when a row is recycled, and inflates and tags a new
     * row otherwise.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavDrawerViewHolder navDrawerViewHolder;
        View view;
        if (convertView == null) {
            navDrawerViewHolder = new NavDrawerViewHolder();
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.listview_navigation_item_logout, null);
            navDrawerViewHolder.mDrawerItemName = (TextView) view.findViewById(R.id.listview_navigation_item_logout_text);
            view.setTag(navDrawerViewHolder);
        } else {
            view = convertView;
            navDrawerViewHolder = (NavDrawerViewHolder) view.getTag();
        }

        navDrawerViewHolder.mDrawerItemName.setText(navDrawerItems.get(position));
        return view;
    }

    class NavDrawerViewHolder {
        public TextView mDrawerItemName;
    }
}
