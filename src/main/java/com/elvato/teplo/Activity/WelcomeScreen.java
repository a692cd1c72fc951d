/*
 * Portrait landing screen. On creation it starts a version check and user and location uploads,
 * reads login fields from preferences and settles the temperature unit. It then builds a five-cell
 * horizontal strip (blank, Skip, Start, Shop, blank) inside a CustomScrollView that has
 * setEnableScrolling(false) and is moved by scrollTo and ObjectAnimator. Taps on a label go
 * through one click listener to skip(), start() or shop(); each either shifts the strip one cell,
 * keeping the skip, start, shop and pos indices in step with the scroll position, or, when that
 * label is already centered, leaves for another screen. When location permission is granted and
 * Bluetooth is on, a BLE scan fills Devices, which start() searches for the saved device address
 * to choose between TeaSelect and BluetoothConnectActivity. One pair of dialog buttons serves the
 * exit, connection and update dialogs, told apart by the backpress, connectionAlertShown and
 * versionflag fields.
 */
package com.elvato.teplo.Activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.internal.LinkedTreeMap;
import com.elvato.teplo.API.RestInterface;
import com.elvato.teplo.API.ServiceGenerator;
import com.elvato.teplo.Classes.Get_Data;
import com.elvato.teplo.Classes.Send_Data;
import com.elvato.teplo.CurrentLocation.CurrentLocation;
import com.elvato.teplo.InternerConn.ConnectionDetector;
import com.elvato.teplo.Model.Analytics;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.Model.Person;
import com.elvato.teplo.R;
import com.elvato.teplo.bleScanner.BTScanner;
import com.elvato.teplo.bleScanner.BTScannerCallback;
import com.elvato.teplo.bleScanner.BTScannerFactory;
import com.elvato.teplo.util.CustomScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Of the LocationListener callbacks, only onLocationChanged does anything, showing a toast with
 * the coordinates; the other three are empty.
 */
public class WelcomeScreen extends BaseActivity implements LocationListener {
    /**
     * Name of the preference file that onCreate reassigns GlobalData.LogInInfo to before staging
     * the login fields on its editor.
     */
    public static final String PREFS_NAME = "LoginPrefs";

    boolean active = false;
    boolean version_update = false;
    /**
     * Set just before the single-option connection alert is shown, so onPositiveBtnClicked treats
     * that button as a plain dismiss rather than opening the store; cleared again there.
     */
    boolean connectionAlertShown = false;

    TextView txt_welcom, txt_day, txt_date;
    LinearLayout llTeploLogo, llLeafBg;
    ImageView background;
    CustomScrollView scrollbar;
    /**
     * The system font scale; text sizes are divided by it so the sp scaling cancels out. For
     * example, with fontScale 1.15, setTextSize(18 / 1.15) asks for about 15.65 sp, which the
     * system multiplies back to about 18.
     */
    float scale;
    /**
     * Static, so these always refer to the arrow views of the most recently created instance; the
     * animation listeners in shop(), start() and skip() reach them through these fields.
     */
    private static ImageView img_left_btn, img_right_btn;
    private static ImageView tmpImg;

    String text = "";
    TextView txt_shop, txt_skip, txt_start, txt_blank_f, txt_blank_l;
    /**
     * Label text per strip cell, index-aligned with stripLabels. The empty first and last entries
     * are padding cells, so that Skip and Shop, which sit next to the ends, can still be scrolled
     * into the middle.
     */
    String[] Names = {"", "Skip", "Start", "Shop", ""};
    /**
     * skip, start and shop hold each option's cell index in stripLabels/Names, and pos is the cell shown in
     * the middle of the screen. All three always move together by one. start == pos is the opening
     * view (1,2,3), skip == pos means Skip is centered (2,3,4), and shop == pos means Shop is
     * centered (0,1,2).
     */
    int skip = 1,
            start = 2,
            shop = 3,
            pos = 2;
    /**
     * Set to cellWidth in onCreate and used as the scrollX that centers Start; twice this value
     * centers Shop, and 0 centers Skip.
     */
    int first_scroll;
    ObjectAnimator animator;

    private Typeface face;
    String newUserLogin = "newUserLogin";
    String UserId, userName, FEmail;
    private String AuthToken;
    Person person;
    /**
     * Set by onBackPressed so the shared dialog buttons treat the open dialog as the exit prompt;
     * onNegativeBtnClicked clears it so a later dialog is not mistaken for it.
     */
    Boolean backpress = false;
    /**
     * Must stay in the same order as Names, since the index fields skip = 1, start = 2 and shop =
     * 3 refer to positions in this array.
     */
    TextView[] stripLabels;
    /**
     * Raised by the shifting branch of shop() and skip() and consumed by the block at the end of
     * the same call, so the arrow fade and label recolouring run once, on arrival.
     */
    private Boolean arrowFadePending = false;

    private Handler mHandler;
    BTScanner btScanner;
    ProgressBar progressBar;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Devices is replaced by BTScanner.btDevices whenever the scanner reports back;
     * checkBleInSharedPref searches it. Before any report it is the empty list from onCreate.
     */
    ArrayList<BluetoothDevice> Devices, ListDevices;
    /**
     * Request code matched in onActivityResult for the system Bluetooth-enable prompt.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Passed to startResolutionForResult by the location settings check.
     */
    private static final int REQUEST_CHECK_SETTINGS = 2;
    ArrayList<String> ListDevicesNames;
    private static final long SCAN_PERIOD = 10000;
    BluetoothDevice bled;
    String bledName;

    /**
     * True only after the user accepts the Bluetooth-enable prompt in onActivityResult;
     * callBluetoothConnectActivity calls stopLeScanning only when it is true.
     */
    private boolean bluetoothStatus = false;
    /**
     * Parsed from the server's "flag" in get_version_update and read by onNegativeBtnClicked. 0
     * means a two-option update dialog the user may decline; any other value gives a single-option
     * dialog. It stays 0 until a response arrives.
     */
    int versionflag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // lock orientation
        setContentView(R.layout.welcome_screen);

        Analytics.onLoadGetAnalytics(this, "ConnectScreen");

        this.getSharedPreferences("Device Token", MODE_PRIVATE).getString("device_id", null);

        // Created before any code can read it, so a Start tap before the scanner reports calls
        // Devices.size() on an empty list and takes the no-device path instead of failing on null.
        Devices = new ArrayList<>();

        //--------------Location---------------------------------------------------------------------------------
        ActivityCompat.requestPermissions(WelcomeScreen.this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);

        // Sends this build's versionName and versionCode to the server. The reply is asynchronous,
        // so any update dialog can appear after the rest of the screen is built.
        try {

            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);

            String version = pInfo.versionName;
            String Code = String.valueOf((pInfo.versionCode));
            // updateDeclined is set when the user declines an optional update, so later creations
            // of this screen skip the version request entirely.
            if (!updateDeclined) {
                get_version_update(version, Code);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // The same detector is consulted again before Shop and Skip leave for network screens.
        cd = new ConnectionDetector(getApplicationContext());

        currentLocation = new CurrentLocation(this);

        // When offline, the alert is flagged via connectionAlertShown so its button only dismisses
        // it, and no location is fetched or uploaded.
        if (!cd.isConnectingToInternet()) {
            if (!isFinishing()) {
                connectionAlertShown = true;
                alertDialogSingleOption(WelcomeScreen.this, "Check Internet connection");
            }
        } else {
            currentLocation.getLocation();

            // A latitude of exactly 0.0 is taken to mean no fix yet, in which case nothing is
            // uploaded on this creation.
            if (CurrentLocation.latitude != 0.0) {

                save_user_location();
            }

        }

        ActivityCompat.requestPermissions(WelcomeScreen.this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);

        // The settings check may raise a system dialog asking the user to turn on location
        // services.
        displayLocationSettingsRequest(this);
        //----------------Location---------------------------------------------------------------------------

        GlobalData.LogInInfo = getSharedPreferences(GlobalData.PREFS_NAME, MODE_PRIVATE);
        // Login fields are read here from the GlobalData.PREFS_NAME file; a missing key yields an
        // empty string.
        GlobalData.editor = GlobalData.LogInInfo.edit();

        GlobalData.LogInInfo.getString("newUserLogin", "");
        UserId = GlobalData.LogInInfo.getString("userid", "");
        userName = GlobalData.LogInInfo.getString("userName", "");
        FEmail = GlobalData.LogInInfo.getString("FEmail", "");


        // GlobalData.LogInInfo and editor now point at the PREFS_NAME file; the puts below are
        // only staged on this editor, and it is a later commit or apply on it that writes them.
        GlobalData.LogInInfo = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        GlobalData.editor = GlobalData.LogInInfo.edit();
        GlobalData.editor.putString("logged", "logged");
        GlobalData.editor.putString("userid", UserId);
        GlobalData.editor.putString("userName", userName);
        GlobalData.editor.putString("FEmail", FEmail);
        GlobalData.editor.putString("authtoken", AuthToken);
        GlobalData.editor.putString("newUserLogin", newUserLogin);


        //--------save user----------------------------------------------------------------------------------------------------------------------------------------------------------
        save_user();

        // matches("") is true only for an empty string, so a missing or empty unit is replaced by
        // "F" and committed at once, so later reads find it; any stored value such as "C" is used
        // as is.
        GlobalData.tempunit_sharedpreferences = getSharedPreferences("TempUnit_MyPrefs", MODE_PRIVATE);

        GlobalData.tempunit_editor = GlobalData.tempunit_sharedpreferences.edit();

        if (GlobalData.tempunit_sharedpreferences.getString("unit", "").matches("")) {

            GlobalData.temperatureUnit = "F";

            GlobalData.tempunit_editor.putString("unit", "F");
            GlobalData.tempunit_editor.commit();

        } else {
            GlobalData.temperatureUnit = GlobalData.tempunit_sharedpreferences.getString("unit", "");
        }

        mHandler = new Handler();
        // tmpImg serves as the target of short fade-in animations in start(), whose end listeners
        // recolour the labels.
        tmpImg = (ImageView) findViewById(R.id.tmpImg);

        DisplayMetrics metrics;
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        GlobalData.ScreenWidth = metrics.widthPixels;
        GlobalData.ScreenHeight = metrics.heightPixels;
        // The cast drops the fraction, so a scaledDensity of 2.625 is stored as 2.
        GlobalData.scaldensity = (int) metrics.scaledDensity; // scaling for font size


        final int ScreenWidth = GlobalData.ScreenWidth; // current screen width
        final int ScreenHeight = GlobalData.ScreenHeight; // current screen height
        // Integer division: a 1080 px screen gives 360 px cells, and 1081 px gives 360 as well,
        // dropping the remainder.
        final int cellWidth = ScreenWidth / 3; // one third of the screen width

        // font style
        face = Typeface.createFromAsset(getAssets(), "fonts/MarkPro-Bold.ttf");
        scale = this.getResources().getConfiguration().fontScale;

        txt_welcom = (TextView) findViewById(R.id.txt_welcom);
        txt_welcom.setTextSize(18 / scale); // setting font size

        txt_day = (TextView) findViewById(R.id.txt_day);
        txt_day.setTextSize(19 / scale);

        txt_date = (TextView) findViewById(R.id.txt_date);
        txt_date.setTextSize(19 / scale);

        llTeploLogo = (LinearLayout) findViewById(R.id.ll_teplologo);
        background = (ImageView) findViewById(R.id.background);
        background.setMaxHeight(ScreenHeight);

        final ImageView imgTeplo = new ImageView(this);
        LinearLayout.LayoutParams parasTeplo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // A margin of one cell on each side keeps the logo inside the middle third of the screen.
        parasTeplo.setMargins(cellWidth, 0, cellWidth, 0);
        imgTeplo.setLayoutParams(parasTeplo);
        imgTeplo.setImageResource(R.mipmap.androidw400logo);
        llTeploLogo.addView(imgTeplo);


        txt_blank_f = new TextView(this); // first blank entry
        txt_skip = new TextView(this);
        txt_start = new TextView(this);
        txt_shop = new TextView(this);
        txt_blank_l = new TextView(this); // last blank entry

        stripLabels = new TextView[]{txt_blank_f, txt_skip, txt_start, txt_shop, txt_blank_l};

        // The ids let the shared click listener tell the three labels apart; the two blank cells
        // get no listener and ignore taps.
        txt_skip.setId(R.id.txt_skip_welcome);
        txt_skip.setOnClickListener(global_OnClickListener);

        txt_start.setId(R.id.txt_start_welcome);
        txt_start.setOnClickListener(global_OnClickListener);

        txt_shop.setId(R.id.txt_shop_welcome);
        txt_shop.setOnClickListener(global_OnClickListener);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        // finish() does not end onCreate, so on a device without BLE the rest of this method still
        // runs, up to the null-adapter return below if that applies.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Initializes a Bluetooth adapter. For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.isOffloadedFilteringSupported();
            mBluetoothAdapter.isOffloadedScanBatchingSupported();
        }

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        scrollbar = new CustomScrollView(this);

        // Horizontal linear layout to store all the elements in a one line
        LinearLayout sub_layout_horizontal = new LinearLayout(this);
        sub_layout_horizontal.setOrientation(LinearLayout.HORIZONTAL);
        sub_layout_horizontal.setGravity(Gravity.CENTER_VERTICAL);

        // total number of pixels in horizontal scroller --> [blank] + number of elements + [blank]
        LinearLayout.LayoutParams parasLinear = new LinearLayout.LayoutParams((ScreenWidth + (2 * cellWidth)), LinearLayout.LayoutParams.MATCH_PARENT);
        parasLinear.setMargins(0, 0, 0, 0);
        sub_layout_horizontal.setLayoutParams(parasLinear);
        for (int n = 0; n < stripLabels.length; n++) {
            stripLabels[n].setText(Names[n]);
            stripLabels[n].setLayoutParams(new ViewGroup.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            stripLabels[n].setTypeface(face);
            stripLabels[n].setTextSize(20 / scale);
            stripLabels[n].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));

            stripLabels[n].setGravity(Gravity.CENTER);
            sub_layout_horizontal.addView(stripLabels[n]);
        }

        RelativeLayout ll_option = (RelativeLayout) findViewById(R.id.ll_option);

        RelativeLayout.LayoutParams scroll_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        FrameLayout flayout = new FrameLayout(getApplicationContext());
        flayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
        LinearLayout llSubLayout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams llSubLayoutParas = new LinearLayout.LayoutParams(ScreenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        llSubLayoutParas.gravity = Gravity.CENTER_VERTICAL;
        llSubLayoutParas.setMargins(0, 0, 0, 0);
        llSubLayout.setOrientation(LinearLayout.HORIZONTAL);
        llSubLayout.setLayoutParams(llSubLayoutParas);

        // Each arrow is 3/80 of the screen height square, e.g. 72 px on a 1920 px tall screen; the
        // left arrow has no right margin.
        int Arrow_Width = (int) (((ScreenHeight / 80.0) * 3));
        int Arrow_Height = (int) (((ScreenHeight / 80.0) * 3));
        int Left_Arrow_Margin_Right = (int) (((ScreenHeight / 80.0) * 0));

        img_left_btn = new ImageView(this);
        LinearLayout.LayoutParams img_left_btn_params = new LinearLayout.LayoutParams(Arrow_Width, Arrow_Height, Gravity.CENTER_VERTICAL);

        // One ninth of the width, e.g. 120 px on a 1080 px screen, for both arrows' outer margin.
        int left_margin = (ScreenWidth / 9);
        img_left_btn_params.setMargins(left_margin, 13, Left_Arrow_Margin_Right, 0);
        img_left_btn.setLayoutParams(img_left_btn_params);
        img_left_btn.setImageResource(R.mipmap.left);


        img_right_btn = new ImageView(this);
        LinearLayout.LayoutParams img_right_btn_params = new LinearLayout.LayoutParams(Arrow_Width, Arrow_Height, Gravity.CENTER_VERTICAL);
        int right_margin = (ScreenWidth / 9);
        img_right_btn_params.setMargins(0, 13, right_margin, 0);
        img_right_btn.setLayoutParams(img_right_btn_params);
        img_right_btn.setImageResource(R.mipmap.right);


        llSubLayout.addView(img_left_btn);
        llSubLayout.addView(img_right_btn);

        flayout.addView(llSubLayout);

        // The arrow layer is added before the scroll view, so a RelativeLayout draws the strip on
        // top of the arrows.
        ll_option.addView(flayout);
        ll_option.addView(scrollbar, scroll_params);

        scrollbar.addView(sub_layout_horizontal);
        // With scrolling disabled, scrollX changes only through scrollTo and the animators, which
        // keeps it in step with the pos-based index fields.
        scrollbar.setEnableScrolling(false);

        // scrollX values map to the centered cell. 0 centers Skip, cellWidth (360 on a 1080 px
        // screen) centers Start, and 2 * cellWidth (720) centers Shop.
        first_scroll = cellWidth;

        // Posting defers the initial centering on Start until after onCreate has returned, by at
        // least 100 ms.
        scrollbar.postDelayed(new Runnable() {
            public void run() {
                scrollbar.scrollTo(first_scroll, 0);
            }
        }, 100);


        // Start opens as the centered label, so it alone is black; the loop above made every label
        // grey.
        txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));

        //-----------------date----------------------
        Calendar c = Calendar.getInstance();
        // The weekday comes from a fresh Date and the month and day from the Calendar; both are
        // formatted in the default locale, giving the full month name followed by the unpadded day
        // of the month.
        int today = c.get(Calendar.DAY_OF_MONTH);


        SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE");

        String Todays_Date = sdf2.format(new Date());

        txt_day.setText(Todays_Date);

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
        String month = sdf.format(c.getTime());

        String date = month + " " + today;
        txt_date.setText(date);

        //-------location-------------------------------------------------------------
        if (checkLocationPermission()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }else{
                makeBtScanner();
            }
        }



        // save_deviceId is cleared only after the server confirms the registration in
        // save_device_id, so each creation of this screen retries until one succeeds.
        if (save_deviceId) {
            SharedPreferences pref = this.getSharedPreferences("Device Token", MODE_PRIVATE);
            String deviceToken = pref.getString("device_id", null);


            save_device_id(deviceToken);


        }

    }

    /**
     * The flags tell which dialog the positive button belongs to, checked in this order. backpress
     * (exit dialog) wins over connectionAlertShown (connection alert). Otherwise it is the update
     * dialog, and the button opens the store listing.
     */
    @Override
    public void onPositiveBtnClicked() {
        if (backpress) {

            // finishAffinity closes this task's activities before System.exit ends the process.
            finishAffinity();
            System.exit(0);

        } else if (connectionAlertShown) {

            connectionAlertShown = false;
            alertDialog.dismiss();
        } else {
            // Reached for both kinds of update dialog, since neither exit nor connection flag is
            // set.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elvato.teplo&hl=en")));
        }

        alertDialog.dismiss();
    }

    @Override
    public void onNegativeBtnClicked() {
        // versionflag 0 marks an optional update shown with two options. Declining it (not the exit
        // dialog) sets updateDeclined, so onCreate skips the version check from then on.
        if (versionflag == 0 && !backpress) {
            // A forced update (non-zero flag) never sets this, so the version check runs again on
            // the next creation.
            updateDeclined = true;
        }
        // Cleared for every dialog, so cancelling the exit prompt leaves later dialogs to the
        // connection and update rules.
        backpress = false;
        alertDialog.dismiss();
    }

    /**
     * Posts the Facebook id with the static CurrentLocation coordinates; both callbacks are empty,
     * so the outcome changes nothing on this screen.
     */
    private void save_user_location() {

        final Send_Data register = new Send_Data();
        LinkedTreeMap registerTreeMap = new LinkedTreeMap();
        registerTreeMap.put("facebook_id", Person.getFacebookId());
        registerTreeMap.put("latitude", CurrentLocation.latitude);
        registerTreeMap.put("longitude", CurrentLocation.longitude);

        register.setParameters(registerTreeMap);


        RestInterface restInterface = ServiceGenerator.createService(RestInterface.class);

        restInterface.save_user_location(register, new Callback<Get_Data>() {
            @Override
            public void success(Get_Data model, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Posts the Facebook id, user name and email read from the static Person getters; no field of
     * this screen depends on the reply.
     */
    private void save_user() {

        final Send_Data register = new Send_Data();
        LinkedTreeMap registerTreeMap = new LinkedTreeMap();
        registerTreeMap.put("facebook_id", Person.getFacebookId());
        registerTreeMap.put("username", Person.getUserName());
        registerTreeMap.put("email", Person.getEmail());

        register.setParameters(registerTreeMap);


        RestInterface restInterface = ServiceGenerator.createService(RestInterface.class);

        restInterface.save_user(register, new Callback<Get_Data>() {
            @Override
            public void success(Get_Data model, Response response) {

                if (model.getValue().equalsIgnoreCase("true")) {

                    Toast.makeText(WelcomeScreen.this, "true", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();


    }

    /**
     * Only the Bluetooth-enable prompt is handled. Accepting starts the scanner; cancelling leaves
     * Devices empty, so a later centered Start tap reaches callBluetoothConnectActivity, which
     * then skips stopLeScanning because bluetoothStatus is false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            bluetoothStatus = true;
            makeBtScanner();

        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            bluetoothStatus = false;

            Log.d("Bt_cancelled", "Result_cancelled");

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onPause() {


        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * The shop case checks connectivity before calling shop(), and shop() checks it again before
     * opening ShopActivity; skip() checks only before leaving, and start() not at all.
     */
    View.OnClickListener global_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            switch (v.getId()) {

                case R.id.txt_shop_welcome:

                    if (!cd.isConnectingToInternet()) { // Connection detection

                        if (!isFinishing()) {
                            connectionAlertShown = true;
                            alertDialogSingleOption(WelcomeScreen.this, "Check Internet connection");
                        }
                    } else {
                        shop();
                    }


                    break;

                case R.id.txt_skip_welcome:
                    skip();
                    break;

                case R.id.txt_start_welcome:
                    start();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Set before the dialog is shown, so its positive button is routed to the exit branch.
        backpress = true;
        if (!isFinishing()) {
            alertDialogTwoOptions(WelcomeScreen.this, "Are you sure you want to exit?");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Toast.makeText(this, "Current location:- latitude" + location.getLatitude() + " longitude:-" + location.getLongitude(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * A grant changes nothing here, since the scan decision in onCreate has already been made;
     * start() checks the permission again on every centered tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                }
            }

        }
    }

    /**
     * Reports the current grant state of fine location for this process; called before scanning in
     * onCreate and by start().
     */
    public boolean checkLocationPermission() {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        int res = this.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /*
    * Checks the location settings and, if they can be fixed, asks the user
    * to enable location services.
    */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // High accuracy, 10 s interval and 5 s fastest interval describe the request whose
        // settings are checked; no location updates are requested here.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(WelcomeScreen.this, REQUEST_CHECK_SETTINGS);

                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    /**
     * From the opening view (skip 1, start 2, shop 3, pos 2), shop > pos, so all indices drop to
     * 0, 1, 2 and the strip animates to 2 * cellWidth, e.g. 720; the block at the end then hides
     * the right arrow. A second tap finds shop == pos and opens ShopActivity when online.
     */
    private void shop() {

        if (shop > pos) {
            skip--;
            start--;
            shop--;

            scrollbar.postDelayed(new Runnable() {
                public void run() {

                    // Runs 200 ms after the tap and takes 200 ms, so the strip settles about 400
                    // ms after the tap.
                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX", first_scroll + first_scroll);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200);


            // Lets the block below run its fade-and-recolour once, in this same call.
            arrowFadePending = true;

        } else if (shop == pos) {

            Log.e("pos.", "I am at position" + skip);

            if (!cd.isConnectingToInternet()) { // Connection detection

                if (!isFinishing()) {
                    connectionAlertShown = true;
                    alertDialogSingleOption(WelcomeScreen.this, "Check Internet connection");
                }
            } else {
                startActivity(new Intent(WelcomeScreen.this, ShopActivity.class));
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

            }
        }
        // This runs after either branch. arrowFadePending is set only by the shifting branch, so the
        // fade-out and recolouring happen once, on arrival. A later tap on the centered Shop only
        // re-hides the arrow.
        if (shop == pos) {
            img_right_btn.setVisibility(View.INVISIBLE);
            if (arrowFadePending) {
                Animation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
                img_right_btn.startAnimation(fadeOutAnim);
                fadeOutAnim.setDuration(200);
                fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        img_right_btn.setVisibility(View.INVISIBLE);
                        txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                        txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                        txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                arrowFadePending = false;

            }
        }
    }

    /**
     * Three cases. With Skip centered (2, 3, 4), start > pos shifts back to 1, 2, 3 and fades the
     * left arrow in; with Shop centered (0, 1, 2), start < pos shifts forward and fades the right
     * arrow in; with Start centered it leaves the screen.
     */
    private void start() {

        if (start > pos) {
            skip--;
            start--;
            shop--;

            scrollbar.postDelayed(new Runnable() {
                public void run() {

                    // first_scroll is the scrollX that centers Start, whichever side the strip
                    // comes from.
                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX", first_scroll);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200);
            Animation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
            // The 200 ms fade on tmpImg acts as a timer: the labels are recoloured only when it
            // ends, while the scroll animation begins at the 200 ms mark.
            tmpImg.startAnimation(fadeInAnim);
            fadeInAnim.setDuration(200);
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                    txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });


            Animation fadeInAnim_Arrow = new AlphaAnimation(0.0f, 1.0f);
            img_left_btn.startAnimation(fadeInAnim_Arrow);
            // The arrow fades in over 800 ms and is set VISIBLE only when the animation ends.
            fadeInAnim_Arrow.setDuration(800);
            fadeInAnim_Arrow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    img_left_btn.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });


        } else if (start == pos) {

            // With permission the saved device is looked up among the scanned ones; without it
            // this screen is replaced by BluetoothConnectActivity, and finish() keeps Back from
            // returning here.
            if (checkLocationPermission()) {
                checkBleInSharedPref();
            } else {

                startActivity(new Intent(this, BluetoothConnectActivity.class));
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

            }

            Log.e("pos.", "I am at position" + skip);
        } else if (start < pos) {
            skip++;
            start++;
            shop++;


            // Same target as the other branch, since both end with Start centered.
            scrollbar.postDelayed(new Runnable() {
                public void run() {

                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX", first_scroll);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200);
            Animation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
            tmpImg.startAnimation(fadeInAnim);
            fadeInAnim.setDuration(200);
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {

                    txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                    txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));


                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            Animation fadeInAnim_Arrow = new AlphaAnimation(0.0f, 1.0f);
            img_right_btn.startAnimation(fadeInAnim_Arrow);
            fadeInAnim_Arrow.setDuration(800);
            fadeInAnim_Arrow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    img_right_btn.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        }

    }

    /**
     * From the opening view, skip < pos, so the indices rise to 2, 3, 4 and the strip animates to
     * scrollX 0, centering Skip; the end block hides the left arrow. A second tap finds skip ==
     * pos and, when online, replaces this screen with TeaSelect.
     */
    private void skip() {


        if (skip < pos) {

            skip++;
            start++;
            shop++;

            scrollbar.postDelayed(new Runnable() {
                public void run() {

                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX", 0);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200);

            arrowFadePending = true;

        } else if (skip == pos) {

            Log.e("pos.", "I am at position" + skip);

            if (!cd.isConnectingToInternet()) { // Connection detection
                if (!isFinishing()) {
                    connectionAlertShown = true;
                    alertDialogSingleOption(WelcomeScreen.this, "Check Internet connection");
                }
            } else {
                startActivity(new Intent(this, TeaSelect.class));
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        }
        // Same rule as in shop(): the arrow fade and recolouring run only right after the shift,
        // guarded by arrowFadePending.
        if (skip == pos) {
            img_left_btn.setVisibility(View.INVISIBLE);
            if (arrowFadePending) {
                Animation fadeOutAnim_Arrow = new AlphaAnimation(1.0f, 0.0f);
                img_left_btn.startAnimation(fadeOutAnim_Arrow);
                fadeOutAnim_Arrow.setDuration(200);
                fadeOutAnim_Arrow.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        img_left_btn.setVisibility(View.INVISIBLE);
                        txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                        txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                        txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                arrowFadePending = false;

            }
        }
    }

    /**
     * Shows the progress bar and makes the window ignore touches until the scanner reports a
     * timeout, which clears the flag and hides the bar; taps on the strip have no effect while the
     * scan runs.
     */
    private void makeBtScanner() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
        btScanner = BTScannerFactory.createBTScanner(this, new BTScannerCallback() {
            @Override
            public void deviceFound() {
                Log.v("BTScanner", "device found");


                // Devices takes the static btDevices list from the scanner on each report, found
                // or not found, so checkBleInSharedPref sees the scanner's latest list.
                Devices = BTScanner.btDevices;

            }

            @Override
            public void deviceScannerTimeout() {
                Log.v("BT Time", "Scanner Timeout");
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                WelcomeScreen.this.runOnUiThread(new Runnable() {
                    public void run() {

                        progressBar.setVisibility(View.GONE);

                    }
                });
            }

            @Override
            public void deviceNotFound() {
                Devices = BTScanner.btDevices;
            }
        });

        // Started only after the callback has been wired into the scanner.
        btScanner.startLeScanning();
    }

    /**
     * Looks up the address saved under "device_address" in DeviceConnPref. A match among scanned
     * devices goes to TeaSelect; no saved address, an empty Devices list, or no match each call
     * callBluetoothConnectActivity.
     */
    private void checkBleInSharedPref() {
        GlobalData.shared_devices = getSharedPreferences("DeviceConnPref", MODE_PRIVATE);
        if (GlobalData.shared_devices != null) {

            String device_add = GlobalData.shared_devices.getString("device_address", null);



            if (device_add != null) {

                if (Devices.size() > 0) {

                    boolean deviceMatched = false;
                    for (int i = 0; i < Devices.size(); i++) {

                        // matches() treats the saved address as a regular expression; an address
                        // made of hex digits and colons contains no special characters, so this
                        // acts as an exact comparison.
                        if (Devices.get(i).getAddress().matches(device_add)) {
                            // Kept in GlobalData so the next screen knows which device to use.
                            GlobalData.connectedDeviceAdd = Devices.get(i).getAddress();
                            deviceMatched = true;

                            startActivity(new Intent(this, TeaSelect.class));
                            finish();
                            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                            // The break stops at the first match, so a duplicate address in the
                            // list cannot start TeaSelect twice.
                            break;
                        }
                    }
                    // none of the scanned devices is the saved one
                    if (!deviceMatched) {
                        callBluetoothConnectActivity();
                    }

                } else {

                    callBluetoothConnectActivity();




                }

            } else {
                callBluetoothConnectActivity();
            }
        } else {
            callBluetoothConnectActivity();
        }
    }

    /**
     * Sends platform, version name and version code. On a "true" reply the data map must hold
     * "flag" and "message". An empty message shows no dialog; otherwise a fixed prompt is shown,
     * not the message text.
     */
    private void get_version_update(String version, String Code) {

        final Send_Data register = new Send_Data();
        LinkedTreeMap registerTreeMap = new LinkedTreeMap();
        registerTreeMap.put("phone", "android");
        registerTreeMap.put("version_name", version);
        registerTreeMap.put("version_code", Code);

        register.setParameters(registerTreeMap);


        RestInterface restInterface = ServiceGenerator.createService(RestInterface.class);

        restInterface.get_version_update(register, new Callback<Get_Data>() {
            @Override
            public void success(Get_Data model, Response response) {

                if (model.getValue().equalsIgnoreCase("true")) {

                    LinkedTreeMap data = (LinkedTreeMap) model.getData();

                    // Stored in the field so onNegativeBtnClicked can tell an optional update from
                    // a forced one later.
                    versionflag = Integer.parseInt(data.get("flag").toString());
                    String message = data.get("message").toString();

                    if (!message.isEmpty()) {

                        // Flag 0 offers two options, so the user may decline; any other value
                        // gives one option, whose positive button opens the store listing.
                        if (versionflag == 0) {

                            if (!isFinishing())
                                alertDialogTwoOptions(WelcomeScreen.this, "Please update your app");
                        } else {

                            if (!isFinishing())
                                alertDialogSingleOption(WelcomeScreen.this, "Please update your app");
                        }

                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Registers the device token with the Facebook id. On success it clears save_deviceId so later
     * creations skip this call, then fetches the notification count with the same token.
     */
    private void save_device_id(final String deviceToken) {

        final Send_Data register = new Send_Data();
        LinkedTreeMap registerTreeMap = new LinkedTreeMap();
        registerTreeMap.put("facebook_id", Person.getFacebookId());
        registerTreeMap.put("registration_id", deviceToken);
        registerTreeMap.put("name", "android");

        register.setParameters(registerTreeMap);


        RestInterface restInterface = ServiceGenerator.createService(RestInterface.class);

        restInterface.save_device_id(register, new Callback<Get_Data>() {
            @Override
            public void success(Get_Data model, Response response) {

                if (model.getValue().equalsIgnoreCase("true")) {

                    save_deviceId = false;
                    get_notification_count(WelcomeScreen.this, deviceToken);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Stops the scan only when bluetoothStatus is true, then replaces this screen with
     * BluetoothConnectActivity so Back does not return here.
     */
    private void callBluetoothConnectActivity() {
        if(bluetoothStatus){
            btScanner.stopLeScanning();
        }
        startActivity(new Intent(this, BluetoothConnectActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }
}
