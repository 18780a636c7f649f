/*
 * Adapts a list of NavItem entries for a ListView. The count and the items come straight from the
 * list, and a row's id is its position. Each row is inflated from drawer_item, or reused when the
 * list recycles one, and then gets that entry's icon, title and subtitle. The list is held by
 * reference, so changes to it show once the adapter is notified.
 */
package com.calsabex.dbustracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.dbustracker.R;
import com.calsabex.dbustracker.model.NavItem;

import java.util.ArrayList;

/**
 * The drawer's rows: icon, title and subtitle of each NavItem.
 */
public class DrawerListAdapter extends BaseAdapter {
    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Context context;
    private ArrayList<NavItem> navItems;

    public DrawerListAdapter(Context context, ArrayList<NavItem> navItems) {
        this.context = context;
        this.navItems = navItems;
    }

    @Override
    public int getCount() {
        return navItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already holds the three child views, so only their contents are
        // replaced below; every row must set all three or it shows stale data.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.drawer_item, parent, false);
        NavItem navItem = navItems.get(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(navItem.getIcon());
        ((TextView) view.findViewById(R.id.title)).setText(navItem.getTitle());
        ((TextView) view.findViewById(R.id.subTitle)).setText(navItem.getSubtitle());
        return view;
    }
}
