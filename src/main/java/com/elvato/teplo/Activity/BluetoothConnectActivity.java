/*
 * Shows the Bluetooth connect screen: it scans for BLE devices, lists them, and offers Skip,
 * Connect and Shop in a horizontal strip of five labels that moves on taps. Scanning runs from
 * onStart through displayLocationSettingsRequest, whose SUCCESS result, or an OK result for
 * request code 1 in onActivityResult, calls makeBtScanner. The scanner callbacks point Devices at
 * BTScanner.btDevices and rebuild the list through listBleDevice. The counters skip, start and
 * shop track which option sits in the centred slot pos. Each tap handler either moves the strip
 * one step toward the tapped option or, once that option is centred, acts on it. The Connect
 * label's text, set to Connect or Refresh by listBleDevice, decides whether a centred tap saves
 * the device at GlobalData.selectedDeviceIndex and opens TeaSelect, or runs the scan check again.
 */
package com.elvato.teplo.Activity;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.elvato.teplo.Adapter.BleListAdapter;
import com.elvato.teplo.InternerConn.ConnectionDetector;
import com.elvato.teplo.Model.Analytics;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.R;
import com.elvato.teplo.Services.BluetoothLeService;
import com.elvato.teplo.bleScanner.BTScanner;
import com.elvato.teplo.bleScanner.BTScannerCallback;
import com.elvato.teplo.bleScanner.BTScannerFactory;
import com.elvato.teplo.util.CustomScrollView;

import java.util.ArrayList;

public class BluetoothConnectActivity extends BaseActivity {

    /**
     * Preferences file opened in onCreate into GlobalData.shared_devices; autoConnectBLE writes
     * the chosen device's address and name there.
     */
    public static final String PREFS_NAME = "DeviceConnPref";
    /**
     * Has the same value, 1, as the location-resolution request, so onActivityResult cannot tell
     * the Bluetooth-enable result from the location-settings result and starts a scan on RESULT_OK
     * from either.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static ImageView img_left_btn, img_right_btn, tmpImg;
    /**
     * Label texts in strip order, index i going to stripLabels[i]; the blank labels at 0 and 4
     * give Skip and Shop a neighbour so either can be scrolled into the centre.
     */
    String[] Names = {"", "Skip", "Connect", "Shop", ""};
    TextView selectedBLE, txt_blank_l, txt_skip, txt_connect, txt_shop, txt_blank_f;
    TextView[] stripLabels;
    ListView lv_teplo_bottel;
    LinearLayout llTeploLogo;
    LinearLayout list_devices_names;
    BleListAdapter adapter;
    /**
     * The list shown and the one autoConnectBLE indexes; it has no initializer and stays null
     * until a scanner callback points it at BTScanner.btDevices.
     */
    ArrayList<BluetoothDevice> Devices;
    ArrayList<BluetoothDevice> ListDevices;
    ArrayList<String> ListDevicesNames;
    SharedPreferences shared_devices;
    ObjectAnimator animator;
    BluetoothAdapter mBluetoothAdapter;
    TextView txt_refresh_icon;
    CustomScrollView scrollbar;
    private Typeface face;
    /**
     * One label width, mwidth/3; a scrollX of 0, first_scroll or 2*first_scroll puts Skip, Connect
     * or Shop in the centre.
     */
    int first_scroll;
    // Slots of the three options in the scroller; pos is the centred slot
    int skip = 1, start = 2, shop = 3, pos = 2;
    boolean arrowFadePending = true;
    int count = 0;
    String[] BleData = new String[5];

    BTScanner btScanner;
    /**
     * Set when a scan starts and cleared by the timeout and not-found callbacks; while it is true
     * makeBtScanner builds a scanner but does not start it.
     */
    private Boolean isScanning = false;

    /**
     * Spinner for the refresh icon, repeated without end while a scan runs and cancelled by the
     * timeout and not-found callbacks.
     */
    Animation rotate_refresh_animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.bluetooth_connect_screen);

        Analytics.onLoadGetAnalytics(this,"ShowBluetoothDevicesScreen");
        list_devices_names = (LinearLayout) findViewById(R.id.list_devices_names);

        ListDevices = new ArrayList<BluetoothDevice>();
        ListDevicesNames = new ArrayList<String>();
        if (GlobalData.ListDevicesNames != null) {
            ListDevices = GlobalData.ListDevices;
            ListDevicesNames = GlobalData.ListDevicesNames;
        }
        int mwidth = GlobalData.ScreenWidth;
        int mheight = GlobalData.ScreenHeight;
        tmpImg = (ImageView) findViewById(R.id.tmpImg);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The enable-Bluetooth prompt appears only when location permission is already granted and
        // the adapter exists but is off; its result comes back to onActivityResult under code 1.
        if(checkLocationPermission()) {
            if (mBluetoothAdapter != null) {
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            }
        }
        // Asked whether or not the check above passed; the permission result handler takes no
        // action on the answer.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        GlobalData.shared_devices = getSharedPreferences(PREFS_NAME, 0);
        face = Typeface.createFromAsset(getAssets(), "fonts/MarkPro-Bold.ttf");
        selectedBLE = new TextView(this);
        txt_blank_f = new TextView(this);
        txt_skip = new TextView(this);
        txt_connect = new TextView(this);
        txt_shop = new TextView(this);
        txt_blank_l = new TextView(this);
        txt_refresh_icon = (TextView) findViewById(R.id.txt_refresh_icon);
        // Order matches Names, so the loop below gives label i the text Names[i].
        stripLabels = new TextView[]{txt_blank_f, txt_skip, txt_connect, txt_shop, txt_blank_l};
        // The IDs let global_OnClickListener route the dynamically created labels by v.getId().
        txt_skip.setId(R.id.txt_skip_ble);
        txt_skip.setOnClickListener(global_OnClickListener);
        txt_connect.setId(R.id.txt_connect_ble);
        txt_connect.setOnClickListener(global_OnClickListener);
        txt_shop.setId(R.id.txt_shop_ble);
        txt_shop.setOnClickListener(global_OnClickListener);
        llTeploLogo = (LinearLayout) findViewById(R.id.ll_teplologo);
        ImageView teplologo = new ImageView(this);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        txt_refresh_icon.setTypeface(font);
        rotate_refresh_animation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh_text);
        rotate_refresh_animation.reset();
        rotate_refresh_animation.setRepeatCount(Animation.INFINITE);
        rotate_refresh_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        txt_refresh_icon.setOnClickListener(global_OnClickListener);
        LinearLayout.LayoutParams teploParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 17);
        // Side margins of a third of the width each keep the logo inside the middle third.
        teploParams.setMargins(mwidth / 3, 0, mwidth / 3, 0);
        teplologo.setLayoutParams(teploParams);
        teplologo.setImageResource(R.drawable.teplologo);
        llTeploLogo.addView(teplologo);
        scrollbar = new CustomScrollView(this);
        lv_teplo_bottel = (ListView) findViewById(R.id.lv_teplo_bottel);
        LinearLayout txtLayout = new LinearLayout(this);
        txtLayout.setOrientation(LinearLayout.HORIZONTAL);
        txtLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Room for five labels of mwidth/3 each; with mwidth 1080 that is 360 px per label and
        // 1800 px in all, of which the 1080 px wide view shows three.
        LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(
                mwidth + ((mwidth / 3) * 2),
                LinearLayout.LayoutParams.MATCH_PARENT);
        txtLayoutParams.setMargins(0, 10, 0, 0);
        txtLayout.setLayoutParams(txtLayoutParams);
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/MarkPro-Bold.ttf");

        for(int i = 0; i < stripLabels.length; i++) {
            stripLabels[i].setText(Names[i]);
            stripLabels[i].setLayoutParams(new ViewGroup.LayoutParams(mwidth/3, ViewGroup.LayoutParams.MATCH_PARENT));
            stripLabels[i].setTypeface(custom_font);
            stripLabels[i].setTextSize(20);
            stripLabels[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
            stripLabels[i].setGravity(Gravity.CENTER);
            txtLayout.addView(stripLabels[i]);
        }
        // Shows Refresh when GlobalData keeps no earlier device names; listBleDevice below sets
        // Refresh in any case, because Devices is still null here.
        if(GlobalData.ListDevicesNames == null || GlobalData.ListDevicesNames.size() == 0){
            txt_connect.setText("Refresh");
        }
        // Devices has not been assigned yet, so this first call always takes the empty branch and
        // adds the no-bottle message.
        listBleDevice(Devices);

        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.ll_option);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        FrameLayout frame = new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
        frame.setLayoutParams(frameParams);
        LinearLayout arrowLayout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams(
                mwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        arrowLayout.setOrientation(LinearLayout.HORIZONTAL);
        arrowLayout.setLayoutParams(arrowLayoutParams);
        // Arrow side is 3/80 of the screen height; at 1920 px that is 72 px square.
        int arrowSize = (int) (3*((double)mheight/80));
        img_left_btn = new ImageView(this);
        LinearLayout.LayoutParams left_btnParams = new LinearLayout.LayoutParams(arrowSize, arrowSize, Gravity.CENTER_VERTICAL);
        // Margins of mwidth/9 keep each arrow inset from its screen edge.
        left_btnParams.setMargins(mwidth / 9, 10, 0, 0);
        img_left_btn.setLayoutParams(left_btnParams);
        img_left_btn.setImageResource(R.mipmap.left);
        img_right_btn = new ImageView(this);
        LinearLayout.LayoutParams right_btnParams = new LinearLayout.LayoutParams(arrowSize, arrowSize, Gravity.CENTER_VERTICAL);
        right_btnParams.setMargins(0, 10, mwidth / 9, 0);
        img_right_btn.setLayoutParams(right_btnParams);
        img_right_btn.setImageResource(R.mipmap.right);
        arrowLayout.addView(img_left_btn);
        arrowLayout.addView(img_right_btn);
        frame.addView(arrowLayout);
        // The arrow frame is added before the scroll view, so the strip is drawn over the arrows
        // inside main_layout.
        main_layout.addView(frame);
        main_layout.addView(scrollbar, relativeParams);
        scrollbar.addView(txtLayout);
        scrollbar.setEnableScrolling(false);
        first_scroll = mwidth / 3;
        // Posted 100 ms later so the scroll runs on the UI thread after onCreate returns; one
        // label width centres Connect, matching start == pos == 2.
        scrollbar.postDelayed(new Runnable() {
            public void run() {
                scrollbar.scrollTo(first_scroll, 0);
            }
        }, 100L);
        // Returns true for each drag event and lets the parent intercept touches again.
        scrollbar.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                scrollbar.getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
        });
        // Connect starts black as the centred option, with Skip and Shop left gray.
        txt_connect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
    }

    /**
     * Routes taps by view ID; in onCreate only the three strip labels and the refresh icon get
     * this listener.
     */
    View.OnClickListener global_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_skip_ble:
                    txt_skip_ble();
                    break;
                case R.id.txt_connect_ble:
                    txt_connect_ble();
                    break;
                case R.id.txt_shop_ble:
                    // When cd.isConnectingToInternet() is false the alert shows instead, and the
                    // strip does not move even if Shop is off centre.
                    if(!cd.isConnectingToInternet()){
                        alertDialogSingleOption(BluetoothConnectActivity.this, "Check Internet connection");
                    } else{
                        currentLocation.getLocation();
                        txt_shop_ble();
                    }
                    break;

                // Asks for location again and reruns the settings check, whose SUCCESS result
                // starts a new scan.
                case R.id.txt_refresh_icon:
                    ActivityCompat.requestPermissions(BluetoothConnectActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    displayLocationSettingsRequest(BluetoothConnectActivity.this);
                    break;
            }
        }
    };

    @Override
    public void onPositiveBtnClicked() {
        // Closing the alert is the only response to its positive button.
        alertDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start repeats the permission request and the settings check, so a passing check
        // rescans whenever the screen becomes visible.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        displayLocationSettingsRequest(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart scans again when the screen comes back
        if (btScanner != null) {
            btScanner.stopLeScanning();
        }
    }

    @Override
    public void onNegativeBtnClicked() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Scanning is started from the location settings check, not from here
    }
    /**
     * Rebuilds the device area from mDevices and sets the Connect label's text, which
     * txt_connect_ble reads later to choose between connecting and rescanning. Null or empty gives
     * Refresh and appends a "No Teplo Bottle Found !" text tagged txt_ble_no without removing
     * earlier views, so a caller that wants a single message clears the area first, as
     * deviceNotFound does.
     */
    public void listBleDevice(final ArrayList<BluetoothDevice> mDevices){
        if(mDevices == null || mDevices.size() == 0){
            txt_connect.setText("Refresh");
            TextView no_devices = new TextView(this);
            LinearLayout.LayoutParams txtNoDeviceParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            txtNoDeviceParams.bottomMargin = 30;
            txtNoDeviceParams.topMargin = 30;
            no_devices.setTextSize(23);
            no_devices.setGravity(Gravity.CENTER);
            no_devices.setTextColor(Color.parseColor("#880202"));
            no_devices.setTag("txt_ble_no");
            no_devices.setText("No Teplo Bottle Found !");
            no_devices.setTypeface(face);
            list_devices_names.setGravity(Gravity.CENTER);
            list_devices_names.addView(no_devices, txtNoDeviceParams);
        } else {
            int size = mDevices.size();
            txt_connect.setText("Connect");
            SharedPreferences.Editor editor = GlobalData.shared_devices.edit();
            String shared_dev_name = GlobalData.shared_devices.getString("device_name", "");
            // Runs once per device, and each pass clears the area and hands the same
            // adapter-and-add block for lv_teplo_bottel to runOnUiThread, which runs it at once on
            // the UI thread and queues it otherwise; the adapter is set through a further post on
            // the ListView.
            for (int i = 0; i < size; i++) {
                list_devices_names.removeAllViews();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new BleListAdapter(BluetoothConnectActivity.this, mDevices);
                        lv_teplo_bottel.post(new Runnable() {
                            @Override
                            public void run() {
                                lv_teplo_bottel.setAdapter(adapter);
                            }
                        });
                        list_devices_names.setGravity(Gravity.TOP);
                        list_devices_names.addView(lv_teplo_bottel);
                    }
                });
            }
        }
    }
    /**
     * Builds a fresh scanner from BTScannerFactory and starts it unless isScanning is still set.
     * The settings check's SUCCESS branch and onActivityResult call it.
     */
    private void makeBtScanner() {
        // a scan still running is ended first, so a replaced scanner does not keep scanning
        if (btScanner != null) {
            btScanner.stopLeScanning();
        }
        btScanner = BTScannerFactory.createBTScanner(this, new BTScannerCallback() {
            @Override
            public void deviceFound() {
                Log.v("BTScanner", "device found");
                // Devices becomes the scanner's static btDevices list itself, so the list shown
                // and the one autoConnectBLE indexes follow each find.
                Devices = BTScanner.btDevices;
                listBleDevice(Devices);
            }
            @Override
            public void deviceScannerTimeout() {
                // Ends the scan state and the spinner but leaves the list as it was last shown.
                Log.v("BT Time","Scanner Timeout");
                isScanning = false;
                rotate_refresh_animation.cancel();
            }
            @Override
            public void deviceNotFound() {
                Devices = BTScanner.btDevices;
                // Cleared first because listBleDevice's empty branch only appends its message, so
                // repeated misses would stack copies.
                list_devices_names.removeAllViews();
                listBleDevice(Devices);
                isScanning = false;
                rotate_refresh_animation.cancel();
            }
        });
        if (!isScanning) {
            txt_refresh_icon.startAnimation(rotate_refresh_animation);
            btScanner.startLeScanning();
            isScanning = true;
        }
    }
    /**
     * Handles a Skip tap. From the start layout (skip 1, start 2, shop 3) the first tap raises all
     * three by one so skip equals pos, animates the strip to scrollX 0 and fades the left arrow.
     * The next tap, with Skip centred, opens TeaSelect and finishes this screen when a connection
     * is reported, or shows an alert when none is.
     */
    private void txt_skip_ble(){
        if(skip < pos){
            skip++;
            start++;
            shop++;
            // The scroll begins 200 ms after the tap and then lasts 200 ms.
            scrollbar.postDelayed(new Runnable() {
                public void run() {
                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX", 0);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200L);
            arrowFadePending = true;
        } else if(skip == pos){
            ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
            Boolean isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                alertDialogSingleOption(BluetoothConnectActivity.this, "Check Internet connection");
            } else {
                Intent intent = new Intent(this, TeaSelect.class);
                startActivity(intent);
                finish();
            }
        }
        // arrowFadePending makes the arrow fade run once per arrival at an end. A move sets it true
        // and the fade sets it false, so a second tap on the centred Skip opens the next screen
        // without fading again.
        if(skip==pos && arrowFadePending == true){
            // The left arrow fades because no option lies further left; the end callback hides it
            // and turns Skip black and the other two gray.
            Animation fadeOut = new AlphaAnimation(1, 0);
            img_left_btn.startAnimation(fadeOut);
            fadeOut.setDuration(200);
            fadeOut.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    img_left_btn.setVisibility(View.INVISIBLE);
                    txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                    txt_connect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorGray));
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            arrowFadePending = false;
        }
    }
    /**
     * Acts on where Connect sits. Right of centre (start 3, Skip centred) lowers all counters by
     * one; left of centre (start 1, Shop centred) raises them. Both scroll back to first_scroll,
     * and at the centre the label text chooses the action.
     */
    private void txt_connect_ble(){
        if(start > pos){
            skip--;
            start--;
            shop--;
            scrollbar.postDelayed(new Runnable() {
                public void run() {
                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX", first_scroll);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200L);
            // tmpImg's 200 ms fade serves as the timer whose end callback recolours the labels
            // with Connect black.
            Animation fadeIn = new AlphaAnimation(0, 1);
            tmpImg.startAnimation(fadeIn);
            fadeIn.setDuration(200);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    txt_connect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                    txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            // The left arrow, hidden while Skip was centred, fades back in over 800 ms and is made
            // visible at the end.
            Animation arrowFadeIn = new AlphaAnimation(0, 1);
            img_left_btn.startAnimation(arrowFadeIn);
            arrowFadeIn.setDuration(800);
            arrowFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    img_left_btn.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        } else if(start == pos){
            Log.e("pos.", "I am at position" + skip);
            // After onCreate the text Connect is set only by listBleDevice's non-empty branch, so
            // Devices held devices when it was set. The scan is stopped, the device saved, and
            // TeaSelect opened with a slide-up transition before this screen finishes.
            if("Connect".equals(txt_connect.getText().toString())) {
                btScanner.stopLeScanning();
                autoConnectBLE();
                Intent in = new Intent(BluetoothConnectActivity.this, TeaSelect.class);
                startActivity(in);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                finish();
            } else if("Refresh".equals(txt_connect.getText().toString())){
                // Same path as the refresh icon: permission request, then the settings check that
                // starts a scan on SUCCESS.
                ActivityCompat.requestPermissions(BluetoothConnectActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                displayLocationSettingsRequest(BluetoothConnectActivity.this);
            }
        } else if(start < pos){
            // Shop was centred (start 1), so all counters rise by one and the right arrow, hidden
            // at that end, fades back in.
            skip++;
            start++;
            shop++;
            scrollbar.postDelayed(new Runnable() {
                public void run() {
                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX", first_scroll);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200L);
            Animation fadeIn = new AlphaAnimation(0, 1);
            tmpImg.startAnimation(fadeIn);
            fadeIn.setDuration(200);
            fadeIn.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    txt_connect.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                    txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorGray));
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            Animation arrowFadeIn = new AlphaAnimation(0, 1);
            img_right_btn.startAnimation(arrowFadeIn);
            arrowFadeIn.setDuration(800);
            arrowFadeIn.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    img_right_btn.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }
    /**
     * Mirror of txt_skip_ble toward the right. From the start layout one tap lowers the counters
     * to shop == pos and animates to 2*first_scroll. With Shop centred, a tap opens ShopActivity
     * without finishing, so going back returns to this screen.
     */
    private void txt_shop_ble(){
        if(shop > pos){
            skip--;
            start--;
            shop--;
            scrollbar.postDelayed(new Runnable() {
                public void run() {
                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX", first_scroll+first_scroll);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200L);
            // A move sets the flag again so the right arrow fades once on this arrival.
            arrowFadePending = true;
        } else if(shop == pos){
            Log.e("pos.", "I am at position" + skip);
            Intent i = new Intent(this, ShopActivity.class);
            startActivity(i);

        }
        // Same once-per-arrival rule as the Skip fade, applied to the right arrow and to Shop's
        // colour.
        if(shop == pos && arrowFadePending == true){
            Animation fadeOut = new AlphaAnimation(1, 0);
            img_right_btn.startAnimation(fadeOut);
            fadeOut.setDuration(200);
            fadeOut.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    img_right_btn.setVisibility(View.INVISIBLE);
                    txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                    txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    txt_connect.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorGray));
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            arrowFadePending = false;
        }
    }
    /**
     * The binder is cast to BluetoothLeService.LocalBinder, so this connection fits only that
     * service. The service is published in GlobalData.BluetoothLeService, and the screen finishes
     * if initialize() returns false.
     */
    final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            GlobalData.BluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!GlobalData.BluetoothLeService.initialize()) {
                finish();
            }
        }
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the global lets other code see that the service is gone.
            GlobalData.BluetoothLeService = null;
        }
    };

    /**
     * GlobalData.selectedDeviceIndex is used as an index into Devices, so Devices must hold the scanned list
     * and the index must be within its size, or get throws. The address and name are written
     * synchronously with commit under the keys device_address and device_name.
     */
    private void autoConnectBLE() {

        GlobalData.connectedDeviceAdd = Devices.get(GlobalData.selectedDeviceIndex).getAddress();
        GlobalData.connectedDevice = Devices.get(GlobalData.selectedDeviceIndex);
        GlobalData.autoconnectble = false;
        SharedPreferences.Editor editor = GlobalData.shared_devices.edit();
        editor.putString("device_address", Devices.get(GlobalData.selectedDeviceIndex).getAddress());
        editor.putString("device_name", GlobalData.connectedDevice.getName());
        editor.commit();
    }
    /**
     * Checks the calling process or this app for fine location; called from this activity, that is
     * the app's own grant.
     */
    public boolean checkLocationPermission(){
        String permission = android.Manifest.permission.ACCESS_FINE_LOCATION;
        int res = this.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel only logs, so no scan starts until the next onStart or a refresh tap.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            makeBtScanner();
        }
        else if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            Log.d("Bt_cancelled","Result_cancelled");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Checks whether the device's location settings meet a high-accuracy request and starts
     * scanning when they do. A new GoogleApiClient is built and connected on each call. The 10000
     * and 5000 ms intervals only describe the request checked; no location updates are asked for
     * here.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Removes the dialog's "never" choice, so the prompt can come back on every check.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Status codes other than SUCCESS and RESOLUTION_REQUIRED fall through with no
                // action, so no scan starts for them.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        makeBtScanner();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        try {
                            // The system dialog uses request code 1, and its outcome reaches
                            // onActivityResult; if sending fails the exception is swallowed and no
                            // scan starts.
                            status.startResolutionForResult(BluetoothConnectActivity.this, 1);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                }
            }
        });
    }
}
