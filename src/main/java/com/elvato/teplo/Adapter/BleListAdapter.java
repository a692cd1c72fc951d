package com.elvato.teplo.Adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.R;

import java.util.ArrayList;

/**
 * Adapter for the Bluetooth device list. The recorded row (GlobalData.selectedDeviceIndex, row 0 in a new
 * list) is drawn highlighted, and a click moves the highlight and records the index.
 */
public class BleListAdapter extends ArrayAdapter<BluetoothDevice> {

    private final Activity context;
    private final ArrayList<BluetoothDevice> BluetoothDevices;
    /**
     * Static, so it is shared by every instance of this adapter. It holds the name view of the
     * last clicked row and is null until the first click.
     */
    public static TextView  selected_txt_name;
    public BleListAdapter(Activity context, ArrayList<BluetoothDevice> BluetoothDevices) {
        super(context, R.layout.single_ble_list, BluetoothDevices);
        this.context = context;
        this.BluetoothDevices=BluetoothDevices;
        selected_txt_name=null;
        GlobalData.selectedDeviceIndex=0;
    }

    @Override
    public View getView(final int position,  View view, ViewGroup parent) {
        final View rowView = context.getLayoutInflater().inflate(R.layout.single_ble_list, null, true);
        final TextView txt_ble_name = rowView.findViewById(R.id.txt_ble_name);
        final TextView txt_ble_icon = rowView.findViewById(R.id.txt_ble_icon );
        txt_ble_icon.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/fontawesome-webfont.ttf"));
        txt_ble_name.setText(BluetoothDevices.get(position).getName());
        txt_ble_name.setTextColor(Color.parseColor("#555555"));
        // Position-based tags let the click handler below find this row's name view again.
        txt_ble_name.setTag("ble_name_"+position);
        txt_ble_icon.setTextColor(Color.parseColor("#555555"));
        txt_ble_icon.setTag("ble_icon_"+position);
        rowView.setBackgroundColor(Color.parseColor("#E5E5E5"));
        if(position==GlobalData.selectedDeviceIndex) {
            txt_ble_name.setTextColor(Color.parseColor("#880202"));
            txt_ble_icon.setTextColor(Color.parseColor("#880202"));
            rowView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The chosen device is passed on only as this list index, so it must match the
                // order of BluetoothDevices.
                GlobalData.selectedDeviceIndex=position;
                if(selected_txt_name==null) {
                    // before the first click in this list, row 0 is the one drawn picked
                    selected_txt_name=(TextView) ((View) view.getParent()).findViewWithTag("ble_name_0");
                } else {
                    // a redraw makes new rows, so the last clicked row is looked up again by its tag
                    selected_txt_name=(TextView) ((View) view.getParent()).findViewWithTag(selected_txt_name.getTag());
                }
                if(selected_txt_name!=null) {
                    View previous_row=(View) selected_txt_name.getParent();
                    previous_row.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    selected_txt_name.setTextColor(Color.parseColor("#555555"));
                    ((TextView) previous_row.findViewById(R.id.txt_ble_icon)).setTextColor(Color.parseColor("#555555"));
                }
                // findViewWithTag searches the clicked view and its children. Here that is
                // rowView, so it returns this row's name view.
                selected_txt_name=(TextView) view.findViewWithTag("ble_name_"+position);
                rowView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                txt_ble_name.setTextColor(Color.parseColor("#880202"));
                txt_ble_icon.setTextColor(Color.parseColor("#880202"));


            }
        });

        return rowView;
    }

}
