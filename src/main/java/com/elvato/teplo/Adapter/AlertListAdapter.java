/*
 * Feeds an AdapterView from a list of strings: count, item and id all come from the list by
 * position, and getView builds each row from the platform's one-line layout. The list is kept as
 * passed, not copied, so changes the caller makes to it are what the rows show.
 */
package com.elvato.teplo.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One plain text row per string, for the size and quantity choice dialogs. Rows start white;
 * the callers colour the picked row themselves.
 */
public class AlertListAdapter extends BaseAdapter {

    private final List<String> items;
    private final LayoutInflater inflater;

    public AlertListAdapter(List<String> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so a colour a caller
        // set on an earlier row view never carries over and each row comes back white.
        View row = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView text = (TextView) row.findViewById(android.R.id.text1);
        text.setText(items.get(position));
        row.setBackgroundColor(Color.WHITE);
        return row;
    }
}
