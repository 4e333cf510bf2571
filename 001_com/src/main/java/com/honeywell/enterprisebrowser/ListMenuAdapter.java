/*
 * Feeds a list of strings to an AdapterView, one list_item_menu row per string, and reuses rows
 * through a holder stored as the view tag.
 */
package com.honeywell.enterprisebrowser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ListMenuAdapter: adapter for ListMenu items
 *
 */
class ListMenuAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Stored by reference, so changes to the caller's list appear once the view refreshes.
     */
    private final List<String> items;

    public ListMenuAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the string; callers that need the text must
        // index the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemHolder holder;

        // Unlike FunctionKeyPad, this assumes a recycled view always carries a holder tag.
        if (convertView == null) {
            holder = new MenuItemHolder();
            convertView = View.inflate(context, R.layout.list_item_menu, null);
            holder.label = convertView.findViewById(R.id.tv_item);
            convertView.setTag(holder);
        } else {
            holder = (MenuItemHolder) convertView.getTag();
        }

        holder.label.setText(items.get(position));

        return convertView;
    }

    class MenuItemHolder {
        TextView label;
    }
}
