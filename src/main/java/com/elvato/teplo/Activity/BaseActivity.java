/*
 * Shared base for the app's screens: it creates a connection detector and a location helper, shows
 * one- or two-button alert dialogs, and fetches the unread notification count. Both dialogs send
 * their button taps through one listener, which calls the abstract onPositiveBtnClicked and
 * onNegativeBtnClicked, so each subclass decides what the buttons do. The static fields are shared
 * by every activity in the process, and the notification count is stored in one of them.
 */
package com.elvato.teplo.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.elvato.teplo.API.RestInterface;
import com.elvato.teplo.API.ServiceGenerator;
import com.elvato.teplo.Classes.Get_Data;
import com.elvato.teplo.Classes.Send_Data;
import com.elvato.teplo.CurrentLocation.CurrentLocation;
import com.elvato.teplo.InternerConn.ConnectionDetector;
import com.elvato.teplo.R;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("Registered")
public abstract class BaseActivity extends Activity {

    /**
     * Static, so a value set by one screen is seen by all the others until the process ends.
     */
    public static Boolean updateDeclined = false;

    public static Boolean save_deviceId = false;

    /**
     * Connection detector
     */
    protected ConnectionDetector cd;

    protected AlertDialog alertDialog;
    public static int notification_count;
    CurrentLocation currentLocation;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Both helpers use the application context and are ready only after this onCreate runs, so
        // subclasses must call super.onCreate before using cd or currentLocation.
        cd = new ConnectionDetector(getApplicationContext());
        currentLocation = new CurrentLocation(getApplicationContext());
    }


    /**
     * Inflates the exit_alert layout and wires its submit and cancel text views to
     * global_OnClickListener. The dialog is stored in alertDialog, replacing any earlier
     * reference, so the subclass can dismiss it from its button callbacks. Unlike the
     * single-option dialog, this one is left cancelable, so the back key can close it without
     * either callback running.
     */
    protected void alertDialogTwoOptions(Context context, String message) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View promptView = layoutInflater.inflate(R.layout.exit_alert, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        TextView msg = (TextView) promptView.findViewById(R.id.msg);
        TextView submit = (TextView) promptView.findViewById(R.id.submitTxt);
        submit.setOnClickListener(global_OnClickListener);
        TextView cancel = (TextView) promptView.findViewById(R.id.cancelTxt);
        cancel.setOnClickListener(global_OnClickListener);

        msg.setText(message);

        dialogBuilder.setView(promptView);
        alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    protected void alertDialogSingleOption(Context context, String message) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View promptView = layoutInflater.inflate(R.layout.alert, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        TextView msg = (TextView) promptView.findViewById(R.id.msg);
        TextView submit = (TextView) promptView.findViewById(R.id.submitTxt);
        submit.setOnClickListener(global_OnClickListener);

        msg.setText(message);

        dialogBuilder.setView(promptView);
        // With both cancel settings off, the dialog closes only through code, normally from
        // onPositiveBtnClicked.
        dialogBuilder.setCancelable(false);
        alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    View.OnClickListener global_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Button ids decide the route: submitTxt goes to the positive callback, cancelTxt to
            // the negative one, and any other id is ignored.
            switch (v.getId()) {

                case R.id.submitTxt: {
                    onPositiveBtnClicked();
                    break;
                }

                case R.id.cancelTxt: {
                    onNegativeBtnClicked();
                    break;
                }
            }
        }
    };

    public abstract void onPositiveBtnClicked();

    public abstract void onNegativeBtnClicked();

    /**
     * Posts the device id as the only parameter and, on success, updates both the launcher badge
     * and the static notification_count.
     */
    public void get_notification_count(final Context ctx, String device){
        Send_Data sendData = new Send_Data();
        LinkedTreeMap<String, String> map = new LinkedTreeMap<>();
        map.put("device_id", device);
        sendData.setParameters(map);
        RestInterface service = ServiceGenerator.createService(RestInterface.class);
        service.get_notification_count(sendData, new Callback<Get_Data>() {
            @Override
            public void success(Get_Data get_data, Response response) {
                // Gson decodes untyped JSON numbers as Double, so the count arrives as, say, 3.0
                // and is cast to 3 before it is used.
                if(get_data.getValue().equalsIgnoreCase("true")){
                    double count = (Double)((LinkedTreeMap<String, Object>)(get_data.getData())).get("count");
                    int notificationCount = (int)count;
                    ShortcutBadger.applyCount(ctx, notificationCount);
                    notification_count = (int)count;
                }
            }
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
