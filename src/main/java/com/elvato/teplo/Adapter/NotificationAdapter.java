/*
 * Lists notifications in a ListView, with each row showing one Notification's title and message
 * from the list given to the constructor.
 */
package com.elvato.teplo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvato.teplo.Model.Notification;
import com.elvato.teplo.R;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    Context context;
    ArrayList<Notification> notificationArrayList;

    public NotificationAdapter(Context c, ArrayList<Notification> notificationArrayList) {
        context = c;
        this.notificationArrayList = notificationArrayList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count equals the list size, so an empty list shows no rows.
        return notificationArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return notificationArrayList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row's texts
        // are set from scratch for its position.
        View vi = inflater.inflate(R.layout.notification_listitems, null);
        //UI set
        TextView textView_title = vi.findViewById(R.id.notification_title);
        TextView textView_msg = vi.findViewById(R.id.notification_msg);

        textView_title.setText(notificationArrayList.get(position).getTitle());
        textView_msg.setText(notificationArrayList.get(position).getMessage());

        return vi;
    }
}
