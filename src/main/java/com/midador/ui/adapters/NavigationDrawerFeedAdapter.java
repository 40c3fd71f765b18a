/*
 * Backs the navigation drawer list with NavigationDrawerItem entries, showing each item's name and
 * an optional counter. Row views are recycled through a holder kept in the view tag.
 * updateDrawerItemCount lets callers push a new count for one item and redraw the list.
 */
package com.midador.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.news.NavigationDrawerItem;

import java.util.List;

/**
 * Adapter Class for Leftside Navigation List View
 */

public class NavigationDrawerFeedAdapter extends BaseAdapter {
    private Context context;
    private List<NavigationDrawerItem> navDrawerItems;

    public NavigationDrawerFeedAdapter(Context context, List<NavigationDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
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
     * On first use of a row, inflates it and stores a holder in its tag; on reuse, reads the
     * holder back from the tag instead of searching for the views again.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavDrawerViewHolder navDrawerViewHolder;
        View view;
        if (convertView == null) {
            navDrawerViewHolder = new NavDrawerViewHolder();
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.listview_navigation_item, null);
            navDrawerViewHolder.mDrawerItemName = (TextView) view.findViewById(R.id.listview_navigation_item_name);
            navDrawerViewHolder.mNewNewsCount = (TextView) view.findViewById(R.id.listview_navigation_item_count_text);
            view.setTag(navDrawerViewHolder);
        } else {
            view = convertView;
            navDrawerViewHolder = (NavDrawerViewHolder) view.getTag();
        }

        navDrawerViewHolder.mDrawerItemName.setText(navDrawerItems.get(position).getNewsFeedItemName());
        // The counter is hidden when its flag is off, and made visible again when it is on,
        // because recycled rows may carry the other state.
        if (navDrawerItems.get(position).getCounterVisibility()) {
            navDrawerViewHolder.mNewNewsCount.setVisibility(View.VISIBLE);
            navDrawerViewHolder.mNewNewsCount.setText(navDrawerItems.get(position).getDisplayCount());
        } else {
            navDrawerViewHolder.mNewNewsCount.setVisibility(View.GONE);
        }

        return view;
    }

    class NavDrawerViewHolder {
        public TextView mDrawerItemName;
        public TextView mNewNewsCount;
    }

    /**
     * indexOf relies on NavigationDrawerItem equality; the passed item must match one already in
     * the list, or the index is -1 and get throws. The count is copied onto the stored instance,
     * and notifyDataSetChanged makes the drawer rebind.
     */
    public void updateDrawerItemCount(NavigationDrawerItem navigationDrawerItem) {
        int index = navDrawerItems.indexOf(navigationDrawerItem);
        NavigationDrawerItem navItem = navDrawerItems.get(index);
        navItem.setCount(navigationDrawerItem.getCount());
        navDrawerItems.set(index, navItem);
        notifyDataSetChanged();
    }

}
