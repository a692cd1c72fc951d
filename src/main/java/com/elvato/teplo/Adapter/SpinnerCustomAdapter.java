/*
 * Draws each string of the given list as a spinner_rows row, both for the closed spinner and for
 * its drop-down. Once an ACTION_DOWN reaches onTouch, a flag is set, and every row built after
 * that gets a "Qty:-" prefix. The flag is never cleared.
 */
package com.elvato.teplo.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvato.teplo.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerCustomAdapter extends ArrayAdapter<String> implements View.OnTouchListener {
    private ArrayList data;
    TextView label;
    public Resources res;
    LayoutInflater inflater;
    List<String> qty;
    private SpinnerCustomAdapter activity;
    SpinnerCustomAdapter tempValues = null;
    Boolean actionDown = false;

    public SpinnerCustomAdapter(Context context, int textViewResourceId, List<String> qty) {
        super(context, textViewResourceId, qty);

        /********** Take passed values **********/
        this.qty = qty;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }


    @Override

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // Builds one row for both the closed spinner and its drop-down list
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        /********** Inflate spinner_rows.xml file for each row ************/
        View row = inflater.inflate(R.layout.spinner_rows, parent, false);
        label = (TextView) row.findViewById(R.id.qty);
        // With the flag set, the label "3" shows as "Qty:-3".
        if (actionDown) {
            label.setText("Qty:-" + qty.get(position).toString());
        } else {
            label.setText(qty.get(position).toString());
        }
        return row;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actionDown = true;
        }
        // Returning false leaves the touch unconsumed, so the view still handles it as usual.
        return false;
    }

}
