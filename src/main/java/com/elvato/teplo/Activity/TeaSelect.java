/*
 * Runs the main brewing screen. It builds a scrolling row of tea circles from paged server
 * replies, shows the selected tea's large image and name, and draws the live beverage, drinking
 * and brewing temperatures as markers over a bar image. Full-list teas live in GlobalData's
 * parallel lists, which teaList fills page by page and RedrawTeaFunction turns into views. Search
 * results live in this class's own parallel lists, which searchTeaFunction draws in their place.
 * Device readings arrive through the BTConnect callback into displayData, which moves the live
 * marker, refreshes the battery icons and, while holding is on, re-sends BrewingData.MaintainTemp.
 * Tapping a side label of the Shop / Start Brewing / Keep Hot strip scrolls it to the centre, and
 * tapping the centred label acts on its current text; settings, add, edit and notification panels
 * slide up as fragments into ll_setting_fragment.
 */
package com.elvato.teplo.Activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.appindexing.Action;
import com.google.gson.internal.LinkedTreeMap;
import com.elvato.teplo.API.RestInterface;
import com.elvato.teplo.API.ServiceGenerator;
import com.elvato.teplo.Classes.Get_Data;
import com.elvato.teplo.Classes.Send_Data;
import com.elvato.teplo.InternerConn.ConnectionDetector;
import com.elvato.teplo.Model.Analytics;
import com.elvato.teplo.Model.BrewingData;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.Model.Person;
import com.elvato.teplo.R;
import com.elvato.teplo.bleConnect.BTConnect;
import com.elvato.teplo.bleConnect.BTConnectCallBack;
import com.elvato.teplo.bleConnect.BTConnectFactory;
import com.elvato.teplo.util.CustomScrollView;
import com.elvato.teplo.util.EditTextMarkProBold;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extends BaseActivity, whose members supply cd, currentLocation, alertDialog, notification_count,
 * alertDialogSingleOption and get_notification_count, none of which are declared here;
 * onPositiveBtnClicked and onNegativeBtnClicked answer its dialogs.
 */
public class TeaSelect extends BaseActivity {
    /**
     * Static so that the static brewTempPlotting can reach both markers. onCreate rebuilds them on
     * every creation, so after a second instance is created these fields refer to that instance's
     * views and no longer to the first one's.
     */
    static LinearLayout Drinking_layout, Brewing_layout;
    /**
     * Kept as fields because brewTempPlotting and searchTeaFunction change the left margins in
     * place and then set the same params back on the markers.
     */
    static LinearLayout.LayoutParams Drinking_layout_params, Brewing_layout_params;
    /**
     * Number shown under the brewing marker. Only brewTempPlotting fills it, and searchTeaFunction
     * empties it when a search returns no tea.
     */
    static TextView brew_temp_txt;
    /**
     * Number shown under the drinking marker: set from GlobalData.DrinkingTemp in onCreate and
     * from GlobalData.tempValue(DT) each time brewTempPlotting runs.
     */
    static TextView drink_temp_txt;
    RelativeLayout tea_select_layout;
    HorizontalScrollView hrl_tea;
    LinearLayout topLinearLayout, Teplo_layout;
    RelativeLayout rle_circle, rle_circle_addtea, rle_circle_delete;
    ImageView tmpImg, imgLeftBtn, imgRightBtn, TeaMainImage, TempBarImage;
    TextView mainTeaName, no_teplo_txt, no_teplo_status;
    /**
     * System font scale from the configuration. Every text size below is divided by it, so sizes
     * already taken as fractions of the screen height are not enlarged a second time by the user's
     * font setting.
     */
    float scale;
    Typeface face;
    FrameLayout frameLayoutBtn;
    LinearLayout.LayoutParams Teplo_layout_params;
    LinearLayout ll_view_tea, llTeploLogo, llSetting, llBattery1, llBattery2, llSearchTea;
    EditTextMarkProBold etSearchTea;
    /**
     * Holds the one search waiting to run. removeCallbacksAndMessages(null) drops it, and each
     * keystroke, the empty-text path and the search key call that before doing anything else.
     */
    Handler searchHandler = new Handler();
    public static RelativeLayout llCart;
    ProgressBar progressBar;
    /**
     * Container that every panel (settings, add or edit tea, notifications) slides up into. Each
     * opener looks it up again, makes it visible, and gives it a top margin of a tenth of the
     * screen width.
     */
    public static LinearLayout llSettingFragment;
    ImageView imgBattery1, imgBattery2;
    /**
     * Battery percentages truncated from the doubles BTConnect reports. Both icon ladders use the
     * same bands: 5 or less, 6 to 32, 33 to 66, and 67 or more.
     */
    int externalBatteryLevel = 0, internalBatteryLevel = 0;

    /**
     * The five strip labels, in row order. The blank first and last labels pad the row so that
     * Shop and Keep Hot can each be scrolled into the middle third of the screen.
     */
    public static TextView txt_blank_f;
    public static TextView txt_shop;
    public static TextView txt_start_brewing;
    public static TextView txt_keep_hot;
    public static TextView txt_blank_l;
    int txt_shop_id, txt_start_brewing_id, txt_keep_hot_id;
    /**
     * Initial strip texts, indexed like stripLabels. Indexes 2 and 3 are replaced by Start Brewing
     * and Keep Hot when the device is already connected in onCreate or when changeButtons runs on
     * the first reading.
     */
    String[] Names = new String[]{"", "Shop", "Check Brewing", "Connect\nteplo", ""};
    TextView[] stripLabels;
    CustomScrollView stripScroll;
    /**
     * shopSlot, startBrewingSlot and keepHotSlot hold the slots of the three labels; centreSlot
     * = 2 is the centre slot. A tap on a side label shifts all three by one, so exactly one label
     * sits at centreSlot. For example, tapping Shop from the start gives shopSlot = 2,
     * startBrewingSlot = 3, keepHotSlot = 4, and the strip scrolls to 0.
     */
    int shopSlot = 1, startBrewingSlot = 2, keepHotSlot = 3, centreSlot = 2, blockW;
    /**
     * True while an arrow fade is still owed for a label that has just been shifted into the
     * centre. The Shop and Keep Hot handlers run that fade once and then clear the flag.
     */
    Boolean arrowFadePending = true;
    GradientDrawable drawable;
    /**
     * Shared by every strip scroll animation; each tap that shifts the strip replaces it with a
     * fresh ObjectAnimator on scrollX.
     */
    ObjectAnimator animator;
    LinearLayout current_temp_half_linear;
    /**
     * Lower half of the temperature bar. It holds the drinking and brewing markers side by side,
     * in the order brewTempPlotting last added them.
     */
    static LinearLayout remain_temp_half_linear;
    LinearLayout.LayoutParams current_temp_half_linear_param;
    static LinearLayout.LayoutParams remain_temp_half_linear_param;
    /**
     * Pixel values shared with the static methods: temBarWidth is 65% of the screen width, and the
     * two margins are the markers' left offsets from the last plot.
     */
    static int temBarWidth, drinking_margin, brewing_margin;
    /**
     * Width of one strip label. scrollX 0 centres Shop, first_scroll centres Start Brewing and
     * twice first_scroll centres Keep Hot; on a 1080 px screen that is 0, 360 and 720.
     */
    int first_scroll;
    /**
     * scaldensity comes from GlobalData and multiplies the circle margins, the tea image margins
     * and the tea row arrow step blockW.
     */
    int count = 0, scaldensity;

    int screen_width;
    int screen_height;
    /**
     * Parallel lists for search results: index i in every list describes the same tea. Each
     * keystroke and each search key press replaces them with new, empty lists.
     */
    ArrayList<String> searchTeaNameArray, searchTeaCreateId, searchTeaColorArray, searchTeaImageSmallArray, searchTeaImageBigArray;
    ArrayList<Integer> searchTeaBrewingTime, searchTeaBrewTempArray, searchTeaId;
    /**
     * Second references to the search result lists. After searchTeaFunction they point at the same
     * lists as the fields above, and the search circles' click handlers index into them.
     */
    ArrayList<String> searchTeaColorArray_New, searchTeaNameArray_New, searchTeaImageSmallArray_New, searchTeaImageBigArray_New, searchTeaCreateId_New;
    ArrayList<Integer> searchTeaBrewingTime_New, searchTeaBrewTempArray_New, searchTeaId_New;
    /**
     * Lower-cased search text; searchTea sends it as tea_name.
     */
    static String SearchString;

    //Temperature
    int current_temp = 0;
    /**
     * Beverage temperature in whole degrees when it is above 110, otherwise 0; displayData and
     * onCreate pass it to ChangeTempBar as the margin input.
     */
    int Current_margin = 0;
    /**
     * Tea row scroll position saved just before a paging redraw, so that the scroll listener can
     * put the row back there afterwards.
     */
    int oldX;
    /**
     * Side of each tea circle: a third of the screen width less 5.6% of it, which is 360 − 60 =
     * 300 px on a 1080 px screen. It is also published as GlobalData.teaWidth.
     */
    int teaWidth;

    // BTConnect
    BTConnect btConnect;
    String[] BleData = new String[6];
    /**
     * While true, every device reading in displayData asks BrewingData to keep the heater at
     * MaintainTemp. Tapping the centred Keep Hot and Stop Heater labels sets and clears it.
     */
    boolean flag_send_value = false;
    /**
     * The arrows built in code beside the strip. They are static and fade in or out as Shop or
     * Keep Hot reaches the centre or leaves it.
     */
    private static ImageView img_left_btn, img_right_btn;
    /**
     * Makes displayData relabel the strip on the first reading only.
     */
    boolean change_button_flag = false;
    boolean accept_count_flag = false;
    /**
     * Set after a paging redraw, so that the next scroll event on the tea row restores oldX
     * instead of asking for another page.
     */
    Boolean scrollFlag = false;

    SharedPreferences acceptshared;
    SharedPreferences.Editor acceptEditor;

    /**
     * One tap counter shared by every tea circle. A second tap before the first tap's 250 ms timer
     * runs makes it 2, which opens the edit path; the timer sets it back to 0.
     */
    int rle_click_count;
    /**
     * Maroon badge on the bell holding the unread notification count; opening the notification
     * panel removes it.
     */
    RelativeLayout rle_notification;

    String json_result;
    /**
     * False only between a long-press and the click delivered when that same touch lifts; the
     * long-press and click handlers of the circles set and reset it.
     */
    boolean removeDeleteIconOnTap;
    int position;

    /**
     * One listener for the views given ids here or in the layout. It dispatches on the view id, so
     * a new view that should use it needs one of these ids.
     */
    View.OnClickListener global_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.brewing_layout:
                    // Tapping the brewing marker opens the edit panel for the selected tea, the
                    // same path a double tap on its circle takes.
                    onDoubleClick();
                    break;
                case R.id.drinking_layout:
                    goToSetting();
                    break;
                case R.id.img_left_btn:
                    // Both tea row arrows wait 350 ms and then scroll the row by blockW pixels,
                    // about half the screen plus a margin.
                    hrl_tea.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int width = topLinearLayout.getWidth();
                            hrl_tea.smoothScrollBy(-blockW, width);
                        }
                    }, 350);
                    break;
                case R.id.img_right_btn:
                    hrl_tea.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int width = topLinearLayout.getWidth();
                            hrl_tea.smoothScrollBy(blockW, width);
                        }
                    }, 350);

                    // An empty search box means the full list is on show, so the right arrow also
                    // asks for the next page; during a search it only scrolls.
                    if (etSearchTea.getText().toString().matches("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                        teaList();
                    }
                    break;
                case R.id.ll_cart:
                    // The notification panel only opens with a connection. Removing the cart's
                    // listener, its badge and its enabled state keeps further taps from stacking
                    // more fragments on top.
                    if (cd.isConnectingToInternet()) {
                        llCart.setOnClickListener(null);
                        llCart.removeView(rle_notification);

                        llSettingFragment = (LinearLayout) findViewById(R.id.ll_setting_fragment);
                        llSettingFragment.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                        params.setMargins(0, GlobalData.ScreenWidth / 10, 0, 0);
                        llSettingFragment.setLayoutParams(params);
                        NotificationFragment fragment = new NotificationFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        // Unlike the other panels, this one is put on the back stack.
                        transaction.addToBackStack("tag of fragment");
                        transaction.replace(R.id.containerView1, fragment, "setting_screen_fragment");
                        transaction.commit();

                        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                        llSettingFragment.startAnimation(animation1);

                        llCart.setEnabled(false);
                    } else if (!isFinishing()) {
                        alertDialogSingleOption(TeaSelect.this, "Check Internet Connection");
                    }
                    break;
                case R.id.ll_setting:
                    goToSetting();
                    break;
                case R.id.rle_circle_addtea_id:
                    // as in the full row, the five-tea limit is checked before the panel opens
                    get_my_teas();
                    break;
                case R.id.tea_select_layout:
                    // removeDeleteIconOnTap is false only for the click that follows a long-press, so
                    // that click leaves the new delete icon in place. Any later tap on the background
                    // removes the one icon recorded in GlobalData.
                    if (removeDeleteIconOnTap && GlobalData.delete_rle_view != null) {
                        GlobalData.delete_rle_view.removeView(GlobalData.deleteImgView);
                    }
                    removeDeleteIconOnTap = true;
                    break;
                case R.id.txt_keep_hot_id:
                    onClickTxtKeepHot();
                    break;
                case R.id.txt_shop_id:
                    // Shop needs a connection. Without one only the alert appears, and the strip
                    // neither moves nor opens the shop.
                    if (!cd.isConnectingToInternet()) {
                        if (!isFinishing()) {
                            alertDialogSingleOption(TeaSelect.this, "Check Internet connection");
                        }
                    } else {
                        // currentLocation is an inherited member; its location request is made
                        // before the Shop tap is handled.
                        currentLocation.getLocation();
                        onClickTxtShop();
                    }
                    break;
                case R.id.txt_start_brewing_id:
                    onClickTxtStartBrewing();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Places the drinking marker for DT and the brewing marker for BT. A value above 110 gives (T
     * − 110) × (temBarWidth / 110 − 1) pixels, and 110 or less counts as 1 degree. The lower value
     * is added first with its absolute margin, and the other gets the difference, because the row
     * lays its children out left to right. With temBarWidth 650 the step is 5 − 1 = 4; DT 140
     * gives 120 and BT 185 gives 300, so Drinking gets 120 and Brewing 180.
     */
    public static void brewTempPlotting(int BT, int DT) {
        int margin_value = 0;
        // Integer division: 650 / 110 is 5, so any fraction of a pixel per degree is dropped
        // before the step is taken.
        int pixel_per_deg = temBarWidth / 110;

        int drinkingDeg = DT > 110 ? (DT - 110) : 1;
        int brewingDeg = BT > 110 ? BT - 110 : 1;

        int temp_pixel_per_deg = pixel_per_deg - 1;
        drinking_margin = temp_pixel_per_deg * drinkingDeg;
        brewing_margin = temp_pixel_per_deg * brewingDeg;

        // The second marker is placed relative to the first one
        if (BT < DT) {
            margin_value = drinking_margin - brewing_margin;
        } else {
            margin_value = brewing_margin - drinking_margin;
        }

        // Both markers are removed and added back in the new order so that the lower value comes
        // first in the row. Adding a view that still has a parent throws, so the removals must
        // come first.
        if (BT < DT) {
            remain_temp_half_linear.removeView(Brewing_layout);
            remain_temp_half_linear.removeView(Drinking_layout);

            Brewing_layout_params.setMargins(brewing_margin, 0, 0, 0);
            brew_temp_txt.setText("" + GlobalData.tempValue(BT));
            Brewing_layout.setLayoutParams(Brewing_layout_params);
            remain_temp_half_linear.addView(Brewing_layout);

            Drinking_layout_params.setMargins(margin_value, 0, 0, 0);
            drink_temp_txt.setText("" + GlobalData.tempValue(DT));
            Drinking_layout.setLayoutParams(Drinking_layout_params);
            remain_temp_half_linear.addView(Drinking_layout);

        } else {
            remain_temp_half_linear.removeView(Brewing_layout);
            remain_temp_half_linear.removeView(Drinking_layout);

            // Also taken when BT equals DT. margin_value is then 0, and Brewing sits directly
            // after Drinking.
            Drinking_layout_params.setMargins(drinking_margin, 0, 0, 0);
            drink_temp_txt.setText("" + GlobalData.tempValue(DT));
            Drinking_layout.setLayoutParams(Drinking_layout_params);
            remain_temp_half_linear.addView(Drinking_layout);

            Brewing_layout_params.setMargins(margin_value, 0, 0, 0);
            brew_temp_txt.setText("" + GlobalData.tempValue(BT));
            Brewing_layout.setLayoutParams(Brewing_layout_params);
            remain_temp_half_linear.addView(Brewing_layout);
        }
    }

    /**
     * Called from the device callback when the bottle should be kept near the phone. The view
     * changes go through runOnUiThread so that they run on the main thread whatever thread the
     * callback uses: a toast, the live marker reset to the bar's start, and the no-battery icon.
     */
    public void tryReconnection() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TeaSelect.this, "Keep teplo near to mobile", Toast.LENGTH_SHORT).show();
                ChangeTempBar(0, 0);
                imgBattery1.setImageResource(R.drawable.no_battery);
            }
        });
    }

    /**
     * Runs for each device reading. It logs the readings, posts the live marker and battery icon
     * updates to the main thread, relabels the strip on the first reading, and re-sends the hold
     * target while Keep Hot is active.
     */
    private void displayData() {

        double beverageTemp = btConnect.BeverageTemp;
        double safetyTemp = btConnect.SafetyTemp;

        StringBuilder temp_string = new StringBuilder();
        temp_string.append("Tea Temp -" + beverageTemp + ", ");
        temp_string.append("Safety Temp - " + safetyTemp + ",");
        temp_string.append("Internal Battery - " + btConnect.InternalBatteryLevel + ",");
        temp_string.append("External Battery - " + btConnect.ExternalBatteryLevel + ",");
        temp_string.append("Flip - " + btConnect.FlipStatus);
        Log.d("AllData:- ", temp_string.toString());

        // Example: a reading of 150.6 becomes 150 and is kept; a reading of 95 becomes 0, and
        // ChangeTempBar puts the marker at the bar's start for any temperature of 110 or less.
        Current_margin = (int) btConnect.BeverageTemp;
        Current_margin = Current_margin > 110 ? Current_margin : 0;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChangeTempBar(Current_margin, btConnect.BeverageTemp);
                ChangeBatteryLevel(btConnect.ExternalBatteryLevel, btConnect.InternalBatteryLevel);
            }
        });

        if (!change_button_flag) {
            changeButtons();
            change_button_flag = true;
        }

        // BrewingData.MaintainTemp was fixed when Keep Hot was tapped, so every reading repeats
        // the same target rather than following the current temperature.
        if (flag_send_value) {
            BrewingData.keepHotWithHeater(btConnect, BrewingData.MaintainTemp);
        }
    }

    /**
     * Builds the whole screen in code around the inflated layout, then starts three requests: the
     * notification count, the add-tea images and the first tea page. Touches on the window stay
     * blocked until that first page answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // btConnect is created first; later steps read its BeverageTemp and battery fields to
        // place the live marker and pick the battery icons.
        makeBTConnect();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.tea_select);

        Analytics.onLoadGetAnalytics(this, "MainBrewScreen");

        cd = new ConnectionDetector(getApplicationContext());

        initializeSearchNewArrays();

        // Get Notification Count
        SharedPreferences tempSharedPref = getSharedPreferences("Device Token", 0);
        String savedDeviceToken = tempSharedPref.getString("device_id", null);
        get_notification_count(this,savedDeviceToken);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        tea_select_layout = (RelativeLayout) findViewById(R.id.tea_select_layout);
        tea_select_layout.setOnClickListener(global_OnClickListener);
        scale = getResources().getConfiguration().fontScale;

        // Hide the keypad setting
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        screen_width = GlobalData.ScreenWidth;
        screen_height = GlobalData.ScreenHeight;
        scaldensity = GlobalData.scaldensity;

        //Fonts
        face = Typeface.createFromAsset(getAssets(), "fonts/MarkPro-Bold.ttf");
        tmpImg = (ImageView) findViewById(R.id.tmpImg);

        //Get the drinking temp
        GlobalData.drinking_sharedpreferences = getSharedPreferences("Drinking_MyPrefs", MODE_PRIVATE);
        GlobalData.drinking_editor = GlobalData.drinking_sharedpreferences.edit();

        // On first launch, 140 is stored as the drinking temperature, and in that run
        // GlobalData.DrinkingTemp keeps whatever value it already held. Later launches parse the
        // stored text, so a stored value that is not a number would make parseInt throw.
        if (GlobalData.drinking_sharedpreferences.getString("drinking_key", "").matches("")) {
            GlobalData.drinking_editor.putString("drinking_key", "140");
            GlobalData.drinking_editor.commit();
        } else {
            GlobalData.DrinkingTemp = Integer.parseInt(GlobalData.drinking_sharedpreferences.getString("drinking_key", ""));
        }

        // Set the temp bar  width, center the linearlayout
        temBarWidth = (screen_width / 100 * 65);

        ll_view_tea = (LinearLayout) findViewById(R.id.ll_view_tea);
        ll_view_tea.setPadding((int) (screen_width * 0), 0, (int) (screen_width * 0), 0);
        ll_view_tea.setGravity(Gravity.CENTER_HORIZONTAL);

        // Set the Mercury Level,current temp
        FrameLayout temperatureFrameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams temperatureFrameParams = new FrameLayout.LayoutParams(temBarWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        temperatureFrameParams.gravity = Gravity.CENTER;
        temperatureFrameLayout.setLayoutParams(temperatureFrameParams);

        LinearLayout temperatureLinearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams temperatureLinearParams = new LinearLayout.LayoutParams(temBarWidth, ViewGroup.LayoutParams.MATCH_PARENT, 10);
        temperatureLinearParams.gravity = Gravity.CENTER;
        temperatureLinearLayout.setGravity(Gravity.CENTER);
        temperatureLinearLayout.setOrientation(LinearLayout.VERTICAL);
        temperatureLinearLayout.setLayoutParams(temperatureLinearParams);

        current_temp_half_linear = new LinearLayout(this);
        current_temp_half_linear_param = new LinearLayout.LayoutParams(temBarWidth, 0, 5);

        current_temp_half_linear.setLayoutParams(current_temp_half_linear_param);
        // The live row's left padding is half that of the marker row below it and of the bar
        // image. On a 1080 px screen, 2.5/59 of the width is 45 px and half of it 22 px.
        current_temp_half_linear.setPadding((int) ((screen_width * 2.5 / 59) / 2), (int) ((screen_width * 2.5 / 59) / 2), 0, (int) ((screen_width * 2.5 / 59) / 2));

        remain_temp_half_linear = new LinearLayout(this);
        remain_temp_half_linear_param = new LinearLayout.LayoutParams(temBarWidth, 0, 5);
        remain_temp_half_linear.setPadding((int) ((screen_width * 2.5 / 59)), 0, (int) ((screen_width * 1.25 / 59)), 0);
        remain_temp_half_linear.setLayoutParams(remain_temp_half_linear_param);

        acceptshared = getSharedPreferences("Accept_MyPrefs", MODE_PRIVATE);
        acceptEditor = acceptshared.edit();


        no_teplo_txt = new TextView(this);
        no_teplo_status = new TextView(this);

        //-----------For No Teplo ------------
        Teplo_layout = new LinearLayout(this);
        Teplo_layout.setOrientation(LinearLayout.VERTICAL);
        Teplo_layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // When the device is already connected, ChangeTempBar adds Teplo_layout to the top row
        // itself. The later addView only runs when disconnected, so the view is not added a second
        // time.
        if (!BTConnect.mConnected) {
            Teplo_layout_params.setMargins(current_temp, 0, 0, 0);
        } else {
            Current_margin = (int) btConnect.BeverageTemp;
            Current_margin = Current_margin > 110 ? Current_margin : 0;
            ChangeTempBar(Current_margin, btConnect.BeverageTemp);
        }

        Teplo_layout.setLayoutParams(Teplo_layout_params);
        Teplo_layout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams no_teplo_txt_paramaeters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        no_teplo_txt.setLayoutParams(no_teplo_txt_paramaeters);
        no_teplo_txt.setGravity(Gravity.LEFT);
        // The cast applies before the division: with a 1920 px screen height, 1920 × 0.0104 =
        // 19.97 becomes 19, which is then divided by the font scale.
        no_teplo_txt.setTextSize((int) ((screen_height * 0.0104)) / scale);

        if (BTConnect.mConnected) {
            no_teplo_txt.setText("" + (int) btConnect.BeverageTemp);
        } else {
            no_teplo_txt.setText("0");
        }

        no_teplo_txt.setTypeface(face);

        LinearLayout.LayoutParams no_teplo_status_paramaeters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        no_teplo_status.setLayoutParams(no_teplo_status_paramaeters);
        no_teplo_status.setTextSize((int) (screen_height * 0.0052) / scale);

        if (BTConnect.mConnected) {
            no_teplo_status.setText("Current\nTemp");
        } else {
            no_teplo_status.setText("No\nteplo");
        }

        no_teplo_status.setGravity(Gravity.CENTER);
        no_teplo_status.setTypeface(face);

        LinearLayout.LayoutParams current_temp_txt_addposition = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView current_temp_txt_add_position = new TextView(this);
        current_temp_txt_add_position.setLayoutParams(current_temp_txt_addposition);
        current_temp_txt_add_position.setText("|");
        current_temp_txt_add_position.setTextSize((int) (screen_height * 0.0104) / scale);
        current_temp_txt_add_position.setTypeface(face);

        Teplo_layout.addView(no_teplo_txt);
        Teplo_layout.addView(no_teplo_status);
        Teplo_layout.addView(current_temp_txt_add_position);

        Drinking_layout = new LinearLayout(this);
        Drinking_layout.setOrientation(LinearLayout.VERTICAL);
        Drinking_layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        // Initial placement before any tea is drawn, using (DrinkingTemp − 110) × (temBarWidth /
        // 93): 140 with a 650 px bar gives 30 × 6 = 180. brewTempPlotting later replaces it using
        // its own step.
        drinking_margin = GlobalData.DrinkingTemp - 110;
        drinking_margin *= (temBarWidth / 93);
        Drinking_layout_params.setMargins(drinking_margin, 0, 0, 0);

        Drinking_layout.setLayoutParams(Drinking_layout_params);
        Drinking_layout.setGravity(Gravity.CENTER);
        Drinking_layout.setId(R.id.drinking_layout);
        Drinking_layout.setOnClickListener(global_OnClickListener);

        LinearLayout.LayoutParams drink_txt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView drink_txt_add_position = new TextView(this);
        drink_txt_add_position.setLayoutParams(drink_txt);
        drink_txt_add_position.setTextSize((int) (screen_height * 0.0104) / scale);
        drink_txt_add_position.setText("|");
        drink_txt_add_position.setTypeface(face);

        LinearLayout.LayoutParams drink_temp_txt_parameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        drink_temp_txt = new TextView(this);
        drink_temp_txt.setLayoutParams(drink_temp_txt_parameter);
        drink_temp_txt.setText("" + GlobalData.DrinkingTemp);
        drink_temp_txt.setTextSize((int) (screen_height * 0.0104) / scale);
        drink_temp_txt.setTypeface(face);

        LinearLayout.LayoutParams drinking_temp_txt_parameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView  drinking_temp_txt = new TextView(this);
        drinking_temp_txt.setLayoutParams(drinking_temp_txt_parameter);
        drinking_temp_txt.setText("drinking\ntemp");
        drinking_temp_txt.setTextSize((int) (screen_height * 0.0052) / scale);
        drinking_temp_txt.setTypeface(face);

        Drinking_layout.addView(drink_txt_add_position);
        Drinking_layout.addView(drink_temp_txt);
        Drinking_layout.addView(drinking_temp_txt);

        Brewing_layout = new LinearLayout(this);
        Brewing_layout.setOrientation(LinearLayout.VERTICAL);

        Brewing_layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Brewing_layout.setId(R.id.brewing_layout);
        Brewing_layout.setOnClickListener(global_OnClickListener);
        // brewing_margin is static: it is 0 on the first creation, or whatever the last plot left.
        Brewing_layout_params.setMargins(brewing_margin, 0, 0, 0);
        Brewing_layout.setLayoutParams(Brewing_layout_params);
        Brewing_layout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams brew_txt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView brew_txt_add_position = new TextView(this);
        brew_txt_add_position.setLayoutParams(brew_txt);
        brew_txt_add_position.setTextSize((int) (screen_height * 0.0104) / scale);
        brew_txt_add_position.setText("|");
        brew_txt_add_position.setTypeface(face);

        LinearLayout.LayoutParams brew_temp_txt_parameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        brew_temp_txt = new TextView(this);
        brew_temp_txt.setLayoutParams(brew_temp_txt_parameter);
        brew_temp_txt.setTextSize((int) (screen_height * 0.0104) / scale);
        brew_temp_txt.setTypeface(face);

        LinearLayout.LayoutParams brewing_temp_txt_parameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView  brewing_temp_txt = new TextView(this);
        brewing_temp_txt.setLayoutParams(brewing_temp_txt_parameter);
        brewing_temp_txt.setText("brewing\ntemp");
        brewing_temp_txt.setTextSize((int) (screen_height * 0.0052) / scale);
        brewing_temp_txt.setTypeface(face);

        Brewing_layout.addView(brew_txt_add_position);
        Brewing_layout.addView(brew_temp_txt);
        Brewing_layout.addView(brewing_temp_txt);

        if ((!BTConnect.mConnected)) {
            current_temp_half_linear.addView(Teplo_layout);
        }

        remain_temp_half_linear.addView(Drinking_layout);
        remain_temp_half_linear.addView(Brewing_layout);

        temperatureLinearLayout.addView(current_temp_half_linear);
        temperatureLinearLayout.addView(remain_temp_half_linear);

        temperatureFrameLayout.bringToFront();

        //Tea Image
        int tea_image_wh = (int) ((screen_width * 0.95 / 100) * 35);

        RelativeLayout teaimg_tea_name = new RelativeLayout(this);
        LinearLayout.LayoutParams teaimg_tea_name_parameter = new LinearLayout.LayoutParams(tea_image_wh, ViewGroup.LayoutParams.WRAP_CONTENT);
        teaimg_tea_name_parameter.setMargins(scaldensity * 5, scaldensity * 5, scaldensity * 5, scaldensity * 5);

        teaimg_tea_name.setLayoutParams(teaimg_tea_name_parameter);
        teaimg_tea_name.setPadding(screen_width * 3 / 59, 2, 0, 0);

        TeaMainImage = new ImageView(this);
        TeaMainImage.setId(View.generateViewId());

        mainTeaName = new TextView(this);
        RelativeLayout.LayoutParams tea_name_rle_parameter = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tea_name_rle_parameter.addRule(RelativeLayout.BELOW, TeaMainImage.getId());
        mainTeaName.setGravity(Gravity.CENTER);
        mainTeaName.setTypeface(face);

        mainTeaName.setLayoutParams(tea_name_rle_parameter);
        mainTeaName.setPadding(0, 0, screen_width * 3 / 59, 0);

        TempBarImage = new ImageView(this);
        RelativeLayout.LayoutParams teaimg_Temp_bar_parameter = new RelativeLayout.LayoutParams(tea_image_wh, tea_image_wh);
        teaimg_Temp_bar_parameter.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        TeaMainImage.setLayoutParams(teaimg_Temp_bar_parameter);
        TeaMainImage.setPadding(0, screen_width * 3 / 59, 0, screen_width * 3 / 59);

        LinearLayout.LayoutParams temp_level_img_paramaeter = new LinearLayout.LayoutParams(temBarWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        temp_level_img_paramaeter.gravity = Gravity.CENTER;
        TempBarImage.setLayoutParams(temp_level_img_paramaeter);
        TempBarImage.setPadding((int) (screen_width * 2.5 / 59), 0, (int) (screen_width * 1.25 / 59), 0);

        TempBarImage.setImageResource(R.drawable.temp_bar);

        teaimg_tea_name.addView(TeaMainImage);
        teaimg_tea_name.addView(mainTeaName);

        temperatureFrameLayout.addView(TempBarImage);
        temperatureFrameLayout.addView(temperatureLinearLayout);

        LinearLayout llMainTeaInfo = (LinearLayout) findViewById(R.id.llMainTeaInfo);
        LinearLayout llTempBarInfo = (LinearLayout) findViewById(R.id.llTempBarInfo);

        llMainTeaInfo.addView(teaimg_tea_name);
        llTempBarInfo.addView(temperatureFrameLayout);

        teaWidth = (screen_width / 3) - (int) (screen_width * 0.056);
        GlobalData.teaWidth = teaWidth;

        // Teplo Logo
        llTeploLogo = (LinearLayout) findViewById(R.id.ll_teplologo);
        ImageView imgTeploLogo = new ImageView(this);
        LinearLayout.LayoutParams imgTeploLogoParameter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        imgTeploLogoParameter.setMargins((screen_width / 7), -10, (screen_width / 7), 0);
        imgTeploLogo.setLayoutParams(imgTeploLogoParameter);
        imgTeploLogo.setImageResource(R.drawable.teplologo);
        llTeploLogo.addView(imgTeploLogo);

        // Setting Option
        llSetting = (LinearLayout) findViewById(R.id.ll_setting);
        ImageView imgSettingLogo = new ImageView(this);
        LinearLayout.LayoutParams imgSettingLogoParam = new LinearLayout.LayoutParams(screen_width / 15, screen_width / 15, Gravity.BOTTOM);
        imgSettingLogoParam.setMargins(screen_width / 25, 0, 0, 0);
        imgSettingLogo.setPadding(0, (screen_width * 16) / 540, 0, 0);
        imgSettingLogo.setLayoutParams(imgSettingLogoParam);
        imgSettingLogo.setImageResource(R.mipmap.settings);
        llSetting.addView(imgSettingLogo);
        llSetting.setOnClickListener(global_OnClickListener);

        // Cart Option
        llCart = (RelativeLayout) findViewById(R.id.ll_cart);
        TextView imgCartLogo = new TextView(this);
        LinearLayout.LayoutParams imgCartLogoParams = new LinearLayout.LayoutParams(screen_width / 15, (screen_width / 12), Gravity.CENTER);
        imgCartLogoParams.setMargins(((int) (screen_width * 2.25) / 25), 0, 0, 0);
        imgCartLogo.setPadding(0, (screen_width * 16) / 540, 0, 0);
        imgCartLogo.setLayoutParams(imgCartLogoParams);
        imgCartLogo.setText(getResources().getString(R.string.fa_bell));
        imgCartLogo.setTextColor(Color.BLACK);
        imgCartLogo.setTextSize(18);
        imgCartLogo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf"));

        rle_notification = new RelativeLayout(this);
        int halfWidth = screen_width / 2;
        // The badge size is fixed at 45 px and is not scaled to the screen.
        LinearLayout.LayoutParams circle_rle_parameters = new LinearLayout.LayoutParams(45, 45);
        circle_rle_parameters.setMargins((int) (screen_width * 2.75 / 25), 5, 0, 0);
        circle_rle_parameters.gravity = Gravity.RIGHT;
        rle_notification.setGravity(Gravity.RIGHT);
        rle_notification.setLayoutParams(circle_rle_parameters);
        rle_notification.setBackgroundResource(R.drawable.oval_background);
        GradientDrawable gradientDrawable = (GradientDrawable) rle_notification.getBackground();
        gradientDrawable.setColor(getResources().getColor(R.color.maroon));
        gradientDrawable.setStroke(2, Color.WHITE);

        // notification_count is inherited and read once here; the badge and its number are only
        // added when it is non-zero.
        if (notification_count != 0) {
            TextView notificationCount = new TextView(this);
            LinearLayout.LayoutParams txt_cart_count_parameters = new LinearLayout.LayoutParams(50, 50, Gravity.CENTER);
            notificationCount.setLayoutParams(txt_cart_count_parameters);
            notificationCount.setText(notification_count + "");
            notificationCount.setTextColor(Color.WHITE);
            notificationCount.setTextSize(7.5f);
            notificationCount.setTypeface(null, Typeface.BOLD);
            notificationCount.setGravity(Gravity.CENTER);

            rle_notification.addView(notificationCount);
            llCart.addView(rle_notification);
        }

        llCart.addView(imgCartLogo);

        // When the badge was not added, ViewGroup.bringChildToFront finds no such child and leaves
        // the order as it is.
        llCart.bringChildToFront(rle_notification);
        llCart.setOnClickListener(global_OnClickListener);

        //Battery Level
        externalBatteryLevel = (int) btConnect.ExternalBatteryLevel;
        internalBatteryLevel = (int) btConnect.InternalBatteryLevel;

        llBattery1 = (LinearLayout) findViewById(R.id.ll_battery_1);
        imgBattery1 = new ImageView(this);

        LinearLayout.LayoutParams imgBattery1Params = new LinearLayout.LayoutParams(((screen_width * 20) / 540), ((screen_width * 20) / 540), Gravity.CENTER);
        imgBattery1Params.setMargins((screen_width / 25) + ((screen_width * 10) / 540), 0, 0, 0);
        imgBattery1.setLayoutParams(imgBattery1Params);

        llBattery2 = (LinearLayout) findViewById(R.id.ll_battery_2);
        imgBattery2 = new ImageView(this);

        LinearLayout.LayoutParams imgBattery2Params = new LinearLayout.LayoutParams(((screen_width * 20) / 540), ((screen_width * 20) / 540), Gravity.CENTER);
        imgBattery2Params.setMargins((screen_width / 25) + ((screen_width * 10) / 540), 0, 0, 0);
        imgBattery2.setLayoutParams(imgBattery2Params);

        // Bands for both icons: 5 or less shows empty, 6 to 32 one bar, 33 to 66 two bars, 67 or
        // more three; for example 40 gives battery_2. When no device is connected only the first
        // icon gets an image, and the second is left blank.
        if (BTConnect.mConnected) {
            if (internalBatteryLevel <= 5) {
                imgBattery1.setImageResource(R.drawable.empty_battery);
            } else if ((internalBatteryLevel > 5) && (internalBatteryLevel < 33)) {
                imgBattery1.setImageResource(R.drawable.battery_1);
            } else if ((internalBatteryLevel >= 33) && (internalBatteryLevel < 67)) {
                imgBattery1.setImageResource(R.drawable.battery_2);
            } else {
                imgBattery1.setImageResource(R.drawable.battery_3);
            }

            if (externalBatteryLevel <= 5) {

                //There is no battery inside so we cannot keep the temperature
                imgBattery2.setImageResource(R.drawable.empty_battery);
            } else if ((externalBatteryLevel > 5) && (externalBatteryLevel < 33)) {
                imgBattery2.setImageResource(R.drawable.battery_1);
            } else if ((externalBatteryLevel >= 33) && (externalBatteryLevel < 67)) {
                imgBattery2.setImageResource(R.drawable.battery_2);
            } else {
                imgBattery2.setImageResource(R.drawable.battery_3);
            }
        } else {
            imgBattery1.setImageResource(R.drawable.no_battery);
        }

        llBattery1.addView(imgBattery1);
        llBattery2.addView(imgBattery2);

        // Search Tea
        llSearchTea = (LinearLayout) findViewById(R.id.ll_search_tea);
        // The search field is built in code. Its search key goes to the editor action listener
        // below, and each text change goes to the text watcher.
        etSearchTea = new EditTextMarkProBold(this);
        etSearchTea.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, 0, 0);

        LinearLayout.LayoutParams etSearchTeaParameter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        etSearchTeaParameter.setMargins(screen_width / 5, 0, screen_width / 5, 0);
        etSearchTea.setPadding(10, 6, 10, 6);
        etSearchTea.setTextSize(16);
        etSearchTea.setBackgroundResource(R.drawable.edittext_bg);
        etSearchTea.setSingleLine(true);
        etSearchTea.setInputType(InputType.TYPE_CLASS_TEXT);
        etSearchTea.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearchTea.setLayoutParams(etSearchTeaParameter);
        llSearchTea.addView(etSearchTea);

        // Action strip
        txt_blank_f = new TextView(this);

        txt_shop = new TextView(this);
        txt_shop.setId(R.id.txt_shop_id);
        txt_shop.setOnClickListener(global_OnClickListener);

        txt_start_brewing = new TextView(this);
        txt_start_brewing.setId(R.id.txt_start_brewing_id);
        txt_start_brewing.setOnClickListener(global_OnClickListener);

        txt_keep_hot = new TextView(this);
        txt_keep_hot.setId(R.id.txt_keep_hot_id);
        txt_keep_hot.setOnClickListener(global_OnClickListener);

        txt_blank_l = new TextView(this);

        stripLabels = new TextView[]{txt_blank_f, txt_shop, txt_start_brewing, txt_keep_hot, txt_blank_l};
        stripScroll = new CustomScrollView(this);

        // Five labels, each a third of the screen wide: 1080 + 1080 / 3 × 2 = 1800 px. The integer
        // division runs before the conversion to float.
        float screen = screen_width + (screen_width / 3 * 2); // Five labels, each a third of the screen wide

        LinearLayout stripRow = new LinearLayout(this);
        stripRow.setOrientation(LinearLayout.HORIZONTAL);
        stripRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(
                (int) screen,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lpp.setMargins(0, 0, 0, 0);
        stripRow.setLayoutParams(lpp);

        // The order in stripLabels and Names must match. Index 1 is Shop, index 2 is Start Brewing
        // and index 3 is Keep Hot, matching the slot counters shopSlot, startBrewingSlot and
        // keepHotSlot.
        for (int i = 0; i < stripLabels.length; i++) {
            stripLabels[i].setText(Names[i]);
            stripLabels[i].setLayoutParams(new ViewGroup.LayoutParams(screen_width / 3, ViewGroup.LayoutParams.MATCH_PARENT));
            stripLabels[i].setTypeface(face);
            stripLabels[i].setTextSize(20 / scale);
            stripLabels[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
            stripLabels[i].setGravity(Gravity.CENTER);
            stripRow.addView(stripLabels[i]);
        }

        // Already connected when the screen opens: the two device labels get their working texts
        // at once instead of waiting for changeButtons.
        if (BTConnect.mConnected) {
            txt_keep_hot.setText("Keep\nHot");
            txt_start_brewing.setText("Start\nBrewing");
        }

        RelativeLayout llOption = (RelativeLayout) findViewById(R.id.ll_option);
        RelativeLayout.LayoutParams childLpp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //First we would like to have imagview, which will have layout parameter as frame layout
        frameLayoutBtn = new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams prt = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
        frameLayoutBtn.setLayoutParams(prt);

        //Since, we have to provide alignment to images, we have to use frameLayoutBtn
        LinearLayout arrowRow = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams arrowRowParams = new LinearLayout.LayoutParams(screen_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowRowParams.gravity = Gravity.CENTER_HORIZONTAL;
        arrowRow.setOrientation(LinearLayout.HORIZONTAL);

        arrowRow.setLayoutParams(arrowRowParams);

        // Arrow size is 3/80 of the screen height: 72 px on a 1920 px screen.
        int imgWH = (int) (screen_height / 80.0 * 3.0);

        img_left_btn = new ImageView(this);
        LinearLayout.LayoutParams img_left_btn_parameter = new LinearLayout.LayoutParams(imgWH, imgWH, Gravity.CENTER_VERTICAL);
        img_left_btn_parameter.setMargins((screen_width / 9), (screen_width / 20), 0, 0);
        img_left_btn.setLayoutParams(img_left_btn_parameter);
        img_left_btn.setImageResource(R.mipmap.left);

        img_right_btn = new ImageView(this);
        LinearLayout.LayoutParams img_right_btn_parameter = new LinearLayout.LayoutParams(imgWH, imgWH, Gravity.CENTER_VERTICAL);
        img_right_btn_parameter.setMargins(0, (screen_width / 20), (screen_width / 9), 0);
        img_right_btn.setLayoutParams(img_right_btn_parameter);
        img_right_btn.setImageResource(R.mipmap.right);

        arrowRow.addView(img_left_btn);
        arrowRow.addView(img_right_btn);

        //Set arrowRow into frameLayoutBtn that has been created
        frameLayoutBtn.addView(arrowRow);

        //Set framelayout whcih has the two draw arrow left and right into the llOption
        llOption.addView(frameLayoutBtn);

        //Add the linearlayout that contains the shop, start brew, keHot
        llOption.addView(stripScroll, childLpp);

        //Add linear layout to scroll view
        stripScroll.addView(stripRow);

        //Set scroll enable to false
        stripScroll.setEnableScrolling(false);

        first_scroll = screen_width / 3;
        // The scroll waits 100 ms so that the row has been laid out. Starting at first_scroll
        // centres Start Brewing, which matches startBrewingSlot == centreSlot.
        stripScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                stripScroll.scrollTo(first_scroll, 0);
            }
        }, 100);

        // These two arrows come from the layout and carry the img_left_btn and img_right_btn ids
        // the shared listener handles; the strip arrows built above get no id.
        imgLeftBtn = (ImageView) findViewById(R.id.img_left_btn);
        imgRightBtn = (ImageView) findViewById(R.id.img_right_btn);

        RelativeLayout.LayoutParams rle_params_left = new RelativeLayout.LayoutParams(imgWH, -11);
        rle_params_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams rle_params_right = new RelativeLayout.LayoutParams(imgWH, -11);
        rle_params_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        imgLeftBtn.setLayoutParams(rle_params_left);
        imgRightBtn.setLayoutParams(rle_params_right);

        imgLeftBtn.setOnClickListener(global_OnClickListener);
        imgRightBtn.setOnClickListener(global_OnClickListener);

        // Tea row arrow step: half the screen width plus ten times scaldensity, e.g. 540 + 30 =
        // 570 px with a 1080 px screen and a factor of 3.
        blockW = halfWidth + (scaldensity * 10);

        txt_start_brewing.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
        hrl_tea = (HorizontalScrollView) findViewById(R.id.hrl_tea);
        hrl_tea.setVerticalScrollBarEnabled(false);
        hrl_tea.setHorizontalScrollBarEnabled(false);
        topLinearLayout = new LinearLayout(this);
        topLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The add-tea image lists are made new and empty before getTeaImg appends to them, so a
        // second creation of this screen does not double their entries.
        GlobalData.AddTeaId = new ArrayList<String>();
        GlobalData.AddTeaImageId = new ArrayList<String>();
        GlobalData.AddTeaThumbUrl = new ArrayList<String>();
        GlobalData.AddTeaMainUrl = new ArrayList<String>();
        GlobalData.AddTeaHashCode = new ArrayList<String>();
        GlobalData.img_count = 1;

        // An empty name and −1 for both numbers are the values that mean no tea is being edited.
        GlobalData.up_tea_name = "";
        GlobalData.up_brewing_temp = -1;
        GlobalData.up_brewing_time = -1;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        getTeaImg();

        // Load more teas when the horizontal view is scrolled to its end
        hrl_tea.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                if (!scrollFlag) {

                    // The end is reached when scrollX equals the content width minus the visible
                    // width, for example 2000 − 1080 = 920.
                    if ((etSearchTea.getText().toString().matches("")) && (hrl_tea.getScrollX() == (hrl_tea.getChildAt(0).getMeasuredWidth() - hrl_tea.getMeasuredWidth()))) {

                        // Show the progress bar before calling the api since there calll will cause drawing of the tea to be drawn.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });

                        teaList();
                    }
                } else {
                    hrl_tea.setScrollX(oldX);
                    scrollFlag = false;
                }

            }
        });

        etSearchTea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every change gets new result lists, so a reply to a search sent earlier no longer
            // matches searchTeaNameArray and searchTea drops it.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                searchTeaNameArray = new ArrayList<String>();
                searchTeaColorArray = new ArrayList<String>();
                searchTeaImageSmallArray = new ArrayList<String>();
                searchTeaImageBigArray = new ArrayList<String>();
                searchTeaBrewTempArray = new ArrayList<Integer>();

                searchTeaId = new ArrayList<Integer>();
                searchTeaCreateId = new ArrayList<String>();
                searchTeaBrewingTime = new ArrayList<Integer>();

                SearchString = etSearchTea.getText().toString().toLowerCase();

                Analytics.onActionGetAnalytics("Teas loaded", "on Search", "MainBrewScreen");

                // Clearing the text cancels the waiting search and redraws the full list from
                // GlobalData's lists.
                if (SearchString.equals("")) {
                    searchHandler.removeCallbacksAndMessages(null);
                    RedrawTeaFunction();
                } else {

                    // Show the progress bar before calling the api since there calll will cause drawing of the tea to be drawn.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });

                    // Run the search after a delay; a keystroke replaces the search still waiting to run.
                    searchHandler.removeCallbacksAndMessages(null);
                    searchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchTea();
                        }
                    }, 3000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        etSearchTea.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search key: the same list reset as for typing, but the search runs at once and
                // the keyboard is hidden; returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchTeaNameArray = new ArrayList<String>();
                    searchTeaColorArray = new ArrayList<String>();
                    searchTeaImageSmallArray = new ArrayList<String>();
                    searchTeaImageBigArray = new ArrayList<String>();
                    searchTeaBrewTempArray = new ArrayList<Integer>();

                    searchTeaId = new ArrayList<Integer>();
                    searchTeaCreateId = new ArrayList<String>();
                    searchTeaBrewingTime = new ArrayList<Integer>();

                    SearchString = etSearchTea.getText().toString().toLowerCase();

                    if (SearchString.equals("")) {
                        RedrawTeaFunction();
                    } else {

                        // Show the progress bar before calling the api since there calll will cause drawing of the tea to be drawn.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                        // the search key's search replaces the one still waiting to run
                        searchHandler.removeCallbacksAndMessages(null);
                        searchTea();
                    }

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearchTea.getWindowToken(), 0);

                    return true;
                }
                return false;
            }


        });

        // The row is attached empty; RedrawTeaFunction replaces it when the first page arrives.
        hrl_tea.addView(topLinearLayout);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                // Touches on the whole window are blocked until the first page's reply: both
                // callbacks in teaList clear FLAG_NOT_TOUCHABLE.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });

        // Get the tea to be placed in the horizontal scroller view
        teaList();
    }

    @Override
    public void onPositiveBtnClicked() {

        if (txt_keep_hot.getText().toString() == "Charge\nHeater") {
            chargeTeplo();
        }

        // The dialog is dismissed whatever the Keep Hot label reads.
        alertDialog.dismiss();
    }

    @Override
    public void onNegativeBtnClicked() {
    }

    /**
     * Shifts all three slots up by one and scrolls to first_scroll, so from Keep Hot centred (0,
     * 1, 2) the counters become (1, 2, 3) and Start Brewing is centred. tmpImg only hosts a 200 ms
     * fade whose end recolours the labels, and the right arrow fades back in over 800 ms.
     */
    private void chargeTeplo() {

        shopSlot++;
        startBrewingSlot++;
        keepHotSlot++;
        stripScroll.postDelayed(new Runnable() {
            public void run() {
                animator = ObjectAnimator.ofInt(stripScroll, "scrollX", first_scroll);
                animator.setDuration(200);
                animator.start();
            }
        }, 200);

        Animation animation = new AlphaAnimation(0f, 1f);
        tmpImg.startAnimation(animation);

        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                txt_start_brewing.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                txt_keep_hot.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        Animation animation_left = new AlphaAnimation(0f, 1f);
        img_right_btn.startAnimation(animation_left);
        animation_left.setDuration(800);
        animation_left.setAnimationListener(new Animation.AnimationListener() {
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

    /**
     * Asks for the user's tea count. Five or more shows the limit message; fewer opens the add-tea
     * panel. Failure gives the labels back.
     */
    private void get_my_teas() {

        Send_Data send_data = new Send_Data();
        LinkedTreeMap<String, Object> parameters = new LinkedTreeMap<String, Object>();
        parameters.put("facebook_id", Person.getFacebookId());

        send_data.setParameters(parameters);

        RestInterface restInterface = ServiceGenerator.createService(RestInterface.class);
        restInterface.get_my_teas(send_data, new Callback<Get_Data>() {
            @Override
            public void success(Get_Data get_data, Response response) {
                // Only a reply whose value is "true" acts; any other value leaves the labels as
                // they were.
                if (get_data.getValue().equalsIgnoreCase("true")) {

                    LinkedTreeMap tempMap = (LinkedTreeMap) get_data.getData();
                    // Gson reads untyped JSON numbers as Double, hence the cast followed by
                    // intValue.
                    Double teaNumber = (Double) tempMap.get("count");

                    // Example: a count of 5.0 becomes 5, which shows the limit message and gives
                    // the labels back; 4 opens the panel.
                    if (teaNumber.intValue() >= 5) {
                        if (!isFinishing()) {
                            alertDialogSingleOption(TeaSelect.this, "Only 5 teas can be added. To delete long press on the tea");
                        }
                        txt_shop.setEnabled(true);
                        txt_start_brewing.setEnabled(true);
                        txt_keep_hot.setEnabled(true);
                    } else {
                        open_add_tea_fragment();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                txt_shop.setEnabled(true);
                txt_start_brewing.setEnabled(true);
                txt_keep_hot.setEnabled(true);
            }
        });
    }

    /**
     * Opens the add panel with an empty form: labels disabled, teaEditMode 0, the up_ fields at
     * their no-tea values and no selected image. It sets panelOpened and is not put on the back
     * stack, so the fragment itself must close the panel.
     */
    private void open_add_tea_fragment() {

        txt_shop.setEnabled(false);
        txt_start_brewing.setEnabled(false);
        txt_keep_hot.setEnabled(false);

        GlobalData.teaEditMode = 0;
        GlobalData.up_tea_name = "";
        GlobalData.up_brewing_temp = -1;
        GlobalData.up_brewing_time = -1;
        GlobalData.selectedTeaImageUrl = "";

        llSettingFragment = (LinearLayout) findViewById(R.id.ll_setting_fragment);
        llSettingFragment.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        params.setMargins(0, screen_width / 10, 0, 0);
        llSettingFragment.setLayoutParams(params);
        AddPersonalizeTeaFragment fragment = new AddPersonalizeTeaFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.containerView1, fragment, "add_tea_fragment");
        transaction.commit();

        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        llSettingFragment.startAnimation(animation1);

        GlobalData.panelOpened = true;
    }

    /**
     * Sends the lower-cased search text, appends the results to the search lists and rebuilds the
     * row on the main thread. The progress bar is hidden after any reply.
     */
    private void searchTea() {

        Send_Data send_data = new Send_Data();
        LinkedTreeMap<String, Object> parameters = new LinkedTreeMap<String, Object>();
        parameters.put("tea_name", SearchString);
        parameters.put("facebook_id", Person.getFacebookId());
        // A reply whose search lists a keystroke or the search key has replaced since adds nothing.
        final ArrayList<String> names = searchTeaNameArray;

        send_data.setParameters(parameters);

        RestInterface restInterface = ServiceGenerator.createService(RestInterface.class);
        restInterface.search_tea(send_data, new Callback<Get_Data>() {
            @Override
            public void success(Get_Data get_data, Response response) {

                // names was captured when this search was sent. If a keystroke or the search key
                // has since replaced searchTeaNameArray with a new list, the identity test fails
                // and the reply is ignored.
                if (get_data.getValue().equalsIgnoreCase("true") && names == searchTeaNameArray) {

                    ArrayList arraylist = (ArrayList) get_data.getData();
                    int length = ((ArrayList) get_data.getData()).size();

                    // The lists are only remade when one of them is null, so a reply otherwise
                    // appends to the lists set up by the keystroke or search key.
                    if ((searchTeaColorArray == null) || (searchTeaNameArray == null) || (searchTeaImageSmallArray == null) || (searchTeaImageBigArray == null) ||
                            (searchTeaBrewTempArray == null) || (searchTeaCreateId == null) || (searchTeaBrewingTime == null) || (searchTeaId == null)) {

                        searchTeaColorArray = new ArrayList<String>();
                        searchTeaNameArray = new ArrayList<String>();
                        searchTeaImageSmallArray = new ArrayList<String>();
                        searchTeaImageBigArray = new ArrayList<String>();
                        searchTeaBrewTempArray = new ArrayList<Integer>();

                        searchTeaId = new ArrayList<Integer>();
                        searchTeaCreateId = new ArrayList<String>();
                        searchTeaBrewingTime = new ArrayList<Integer>();
                    }

                    for (int i = 0; i < length; i++) {
                        LinkedTreeMap map = (LinkedTreeMap) arraylist.get(i);
                        LinkedTreeMap fields = (LinkedTreeMap) map.get("fields");

                        //Add ID
                        Double id = (Double) map.get("pk");
                        int actualId = id.intValue();
                        searchTeaId.add(actualId);

                        //Add Creator Id
                        String creatorId = fields.get("creator_id").toString();
                        searchTeaCreateId.add(creatorId);

                        //Add Brew Time
                        Double brewingTime = (Double) fields.get("brewTime");
                        Integer  BrewingTime = brewingTime.intValue();

                        searchTeaBrewingTime.add(BrewingTime);

                        //Add Name
                        String name = fields.get("name").toString();
                        searchTeaNameArray.add(name);

                        //Add Color
                        String color = fields.get("color").toString();
                        searchTeaColorArray.add(color);

                        //Add Brew Temperature
                        Double brewTemp = (Double) fields.get("brewTemperature");
                        Integer  brewTemperature = brewTemp.intValue();

                        searchTeaBrewTempArray.add(brewTemperature);

                        // Add the thumbnail
                        String thumbnailImage = fields.get("thumbnailImage").toString();
                        searchTeaImageSmallArray.add(thumbnailImage);

                        // Add the main url of the brew
                        String mainUrl = fields.get("mainImage").toString();
                        searchTeaImageBigArray.add(mainUrl);
                    }

                    // The row is rebuilt on the main thread once all the rows of the reply have
                    // been read.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            searchTeaFunction();
                        }
                    });
                }

                // Hidden whether or not the reply's value was "true", and on failure.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure hides the bar and shows a connection alert unless the activity is
                // finishing.
                progressBar.setVisibility(View.GONE);
                if (!isFinishing()) {
                    alertDialogSingleOption(TeaSelect.this, "Check Internet Connection");
                }
            }
        });
    }

    /**
     * Deletes the tea in GlobalData.selectedTeaId, which the long-press set. On a "true" reply it
     * clears GlobalData and reloads through teaList, whose null check rebuilds any list that
     * dataSetToNull left null. A failure does nothing.
     */
    private void delete_my_tea() {

        Send_Data send_data = new Send_Data();
        LinkedTreeMap<String, Object> parameters = new LinkedTreeMap<String, Object>();
        parameters.put("facebook_id", Person.getFacebookId());
        parameters.put("tea_id", GlobalData.selectedTeaId);

        send_data.setParameters(parameters);

        RestInterface restInterface = ServiceGenerator.createService(RestInterface.class);
        restInterface.delete_my_tea(send_data, new Callback<Get_Data>() {
            @Override
            public void success(Get_Data get_data, Response response) {

                if (get_data.getValue().equalsIgnoreCase("true")) {
                    // Remove all the global data stored
                    GlobalData.dataSetToNull();

                    // Show the progress bar before calling the api since there calll will cause drawing of the tea to be drawn.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                    teaList();
                }

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Fetches the page at GlobalData.index and appends its teas to GlobalData's parallel lists.
     * The index goes up on every successful reply, whatever its value, so the next call asks for
     * the following page.
     */
    private void teaList() {
        Send_Data send_data = new Send_Data();
        LinkedTreeMap<String, Object> parameters = new LinkedTreeMap<String, Object>();
        parameters.put("facebook_id", Person.getFacebookId());
        parameters.put("index", GlobalData.index);

        send_data.setParameters(parameters);

        RestInterface restInterface = ServiceGenerator.createService(RestInterface.class);
        restInterface.get_teas2(send_data, new Callback<Get_Data>() {
            @Override
            public void success(Get_Data get_data, Response response) {

                // Lifts the touch block that onCreate set while waiting for the first page.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // Increase the index
                GlobalData.index++;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                if (get_data.getValue().equalsIgnoreCase("true")) {

                    ArrayList arraylist = (ArrayList) get_data.getData();
                    final int length = ((ArrayList) get_data.getData()).size();

                    // The lists are only created when one is missing, so pages accumulate: after
                    // two pages of four teas each list holds eight.
                    if ((GlobalData.HashCodes == null) || (GlobalData.TeaNames == null) || (GlobalData.TeaImages == null) || (GlobalData.TeaImagesBig == null) ||
                            (GlobalData.BrewingTemperatures == null) || (GlobalData.TeaCreateId == null) || (GlobalData.TeaId == null) || (GlobalData.BrewingTime == null)) {

                        GlobalData.HashCodes = new ArrayList<String>();
                        GlobalData.TeaNames = new ArrayList<String>();
                        GlobalData.TeaImages = new ArrayList<String>();
                        GlobalData.TeaImagesBig = new ArrayList<String>();
                        GlobalData.TeaCreateId = new ArrayList<String>();
                        GlobalData.BrewingTemperatures = new ArrayList<Integer>();
                        GlobalData.BrewingTime = new ArrayList<Integer>();
                        GlobalData.TeaId = new ArrayList<Integer>();
                    }

                    for (int i = 0; i < length; i++) {

                        // Each field goes into its list in row order, so index i is one tea across
                        // all eight GlobalData lists.
                        LinkedTreeMap map = (LinkedTreeMap) arraylist.get(i);

                        //Add ID
                        Double id = (Double) map.get("pk");
                        int actualId = id.intValue();
                        GlobalData.TeaId.add(actualId);

                        //Field
                        LinkedTreeMap fields = (LinkedTreeMap) map.get("fields");


                        //Add Name
                        String name = fields.get("name").toString();
                        GlobalData.TeaNames.add(name);

                        //Add Color
                        String color = fields.get("color").toString();
                        GlobalData.HashCodes.add(color);

                        //Add Creator Id
                        String creatorId = fields.get("creator_id").toString();
                        GlobalData.TeaCreateId.add(creatorId);

                        //Add Brew Temperature
                        Double brewTemp = (Double) fields.get("brewTemperature");
                        Integer  brewTemperature = brewTemp.intValue();

                        GlobalData.BrewingTemperatures.add(brewTemperature);

                        //Add Brew Time
                        Double brewingTime = (Double) fields.get("brewTime");
                        Integer  BrewingTime = brewingTime.intValue();

                        GlobalData.BrewingTime.add(BrewingTime);

                        // Add the thumbnail
                        String thumbnailImage = fields.get("thumbnailImage").toString();
                        GlobalData.TeaImages.add(thumbnailImage);

                        // Add the main url of the brew
                        String mainUrl = fields.get("mainImage").toString();
                        GlobalData.TeaImagesBig.add(mainUrl);

                        // Redraw the teas on the UI thread
                        runOnUiThread(new Runnable() {
                            public void run() {

                                // A redraw is posted for each row read, and each one rebuilds the
                                // whole row from all of GlobalData's lists. While no device is
                                // connected, the middle strip label reads Check Brewing.
                                if (length != 0) {
                                    if (BTConnect.mConnected) {
                                        txt_start_brewing.setText("Start\nBrewing");
                                    } else {
                                        txt_start_brewing.setText("Check\nBrewing");
                                    }

                                    if (length != 0) {
                                        // The redraw replaces the row's child view, which moves
                                        // the scroll position; oldX and scrollFlag let the scroll
                                        // listener restore it.
                                        oldX = hrl_tea.getScrollX();
                                        RedrawTeaFunction();
                                        scrollFlag = true;
                                    }
                                }
                            }
                        });
                    }
                }
            }

            // Failure lifts the touch block and the progress bar, and says so.
            @Override
            public void failure(RetrofitError error) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressBar.setVisibility(View.GONE);
                if (!isFinishing()) {
                    alertDialogSingleOption(TeaSelect.this, "Check Internet Connection");
                }
            }
        });
    }

    /**
     * Loads the images offered for custom teas. Each row adds to five parallel GlobalData lists,
     * with GlobalData.imageUrl put in front of the thumbnail and main paths. A "false" reply shows
     * the server's message, and a failure is ignored.
     */
    private void getTeaImg() {

        Send_Data send_data = new Send_Data();
        LinkedTreeMap<String, Object> parameters = new LinkedTreeMap<String, Object>();

        send_data.setParameters(parameters);

        RestInterface restInterface = ServiceGenerator.createService(RestInterface.class);
        restInterface.get_tea_images2(send_data, new Callback<Get_Data>() {
            @Override
            public void success(Get_Data get_data, Response response) {

                if (get_data.getValue().equalsIgnoreCase("true")) {
                    ArrayList arraylist = (ArrayList) get_data.getData();
                    int length = ((ArrayList) get_data.getData()).size();

                    for (int i = 0; i < length; i++) {
                        LinkedTreeMap map = (LinkedTreeMap) arraylist.get(i);

                        // Add ID
                        String id = map.get("id").toString();
                        GlobalData.AddTeaId.add(id);

                        //Add Image Id
                        String imageId = map.get("image_id").toString();
                        GlobalData.AddTeaImageId.add(imageId);

                        //Add Thumb URL
                        String thumbUrl = map.get("thumb_url").toString();
                        GlobalData.AddTeaThumbUrl.add(GlobalData.imageUrl + thumbUrl);

                        //Add Main URL
                        String mainUrl = map.get("main_url").toString();
                        GlobalData.AddTeaMainUrl.add(GlobalData.imageUrl + mainUrl);

                        //Add Hashcode
                        String hashCode = map.get("color").toString();
                        GlobalData.AddTeaHashCode.add(hashCode);
                    }
                } else if (get_data.getValue().matches("false")) {
                    LinkedTreeMap map = (LinkedTreeMap) get_data.getData();
                    String data = map.get("message").toString();
                    alertDialogSingleOption(TeaSelect.this, data);
                }

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Gives the _New lists initial values so that the clear calls in searchTeaFunction have lists
     * to work on the first time.
     */
    private void initializeSearchNewArrays() {
        searchTeaColorArray_New = new ArrayList<String>();
        searchTeaNameArray_New = new ArrayList<String>();
        searchTeaImageSmallArray_New = new ArrayList<String>();
        searchTeaImageBigArray_New = new ArrayList<String>();
        searchTeaBrewTempArray_New = new ArrayList<Integer>();

        searchTeaId_New = new ArrayList<Integer>();
        searchTeaCreateId_New = new ArrayList<String>();
        searchTeaBrewingTime_New = new ArrayList<Integer>();
    }

    /**
     * Moves the live marker. A Temp of 110 or less puts it at the bar's start; a Temp of 185 or
     * more uses 185; otherwise margin is used. Pixels are (value − 110) × temBarWidth / 93.3, so
     * 150 on a 650 px bar gives 40 × 6.967 = 278.
     */
    public void ChangeTempBar(int margin, double Temp) {
        Current_margin = margin;
        // Removed and added back so that the new params take effect and the view is not added a
        // second time.
        current_temp_half_linear.removeView(Teplo_layout);

        if (Temp <= 110) {
            Teplo_layout_params.setMargins(0, 0, 0, 0);
        } else {
            int temp_margin = Temp >= 185 ? 185 : margin;

            Teplo_layout_params.setMargins((int) ((temp_margin - 110) * (temBarWidth / 93.3)), 0, 0, 0);
        }

        // The number shown comes from btConnect.BeverageTemp, not from Temp, and passes through
        // GlobalData.tempValue.
        no_teplo_txt.setText("" + GlobalData.tempValue((int) btConnect.BeverageTemp));

        if (!BTConnect.mConnected) {
            no_teplo_status.setText("No\nteplo");
        } else {
            no_teplo_status.setText("Current\nTemp");
        }

        Teplo_layout.setLayoutParams(Teplo_layout_params);
        current_temp_half_linear.addView(Teplo_layout);
    }

    /**
     * Gives the two device labels their working texts; displayData calls it once, on the first
     * reading.
     */
    public void changeButtons() {
        txt_start_brewing.setText("Start\nBrewing");

        txt_keep_hot.setText("Keep\nHot");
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

    /**
     * Does not call super, so the back key neither closes this screen nor pops the notification
     * panel's back-stack entry.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Action viewAction = Action.newAction("http://schema.org/ViewAction", "TeaSelect Page", Uri.parse("http://host/path"), Uri.parse("android-app://com.elvato.teplo.Activity/http/host/path"));

    }

    /**
     * Replaces the tea row with the add circle and one circle per search result. The first result
     * becomes the selected tea, fills the main image and name, and is plotted; with no result the
     * main area is cleared and the brewing marker moved.
     */
    private void searchTeaFunction() {
        hrl_tea.removeView(topLinearLayout);
        topLinearLayout = new LinearLayout(TeaSelect.this);
        topLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Both tea row arrows are shown for the results.
        imgLeftBtn.setVisibility(View.VISIBLE);
        imgRightBtn.setVisibility(View.VISIBLE);

        // Results are shown only when every list has an entry; the lists are filled together, so
        // one empty list means all are empty.
        if ((searchTeaNameArray.size() != 0) && (searchTeaImageBigArray.size() != 0) && (searchTeaBrewTempArray.size() != 0) && (searchTeaColorArray.size() != 0) &&
                (searchTeaBrewingTime.size() != 0) && (searchTeaId.size() != 0) && (searchTeaCreateId.size() != 0)) {

            GlobalData.selectedTeaImageUrl = GlobalData.imageUrl + searchTeaImageBigArray.get(0);
            GlobalData.selectedTeaName = searchTeaNameArray.get(0);
            GlobalData.selectedTeaBrewingTemp = "" + searchTeaBrewTempArray.get(0);
            GlobalData.selectedTeaColor = searchTeaColorArray.get(0);
            GlobalData.selectedTeaBrewingTime = searchTeaBrewingTime.get(0);
            GlobalData.selectedTeaId = searchTeaId.get(0);
            GlobalData.selectedTeaCreatorId = searchTeaCreateId.get(0);
            GlobalData.selectedTeaImageUrl = GlobalData.imageUrl + searchTeaImageBigArray.get(0);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            Glide.with(getApplicationContext()).load(GlobalData.imageUrl + searchTeaImageBigArray.get(0)).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(TeaMainImage);

            mainTeaName.setText(searchTeaNameArray.get(0));
            GlobalData.selectedTeaName = searchTeaNameArray.get(0);
            GlobalData.selectedTeaBrewingTemp = "" + searchTeaBrewTempArray.get(0);
            GlobalData.selectedTeaColor = searchTeaColorArray.get(0);
            GlobalData.selectedTeaImageUrl = GlobalData.imageUrl + searchTeaImageBigArray.get(0);
            GlobalData.selectedTeaBrewingTime = searchTeaBrewingTime.get(0);
            GlobalData.selectedTeaId = searchTeaId.get(0);
            GlobalData.selectedTeaCreatorId = searchTeaCreateId.get(0);

            brewTempPlotting(Integer.parseInt(GlobalData.selectedTeaBrewingTemp), GlobalData.DrinkingTemp);
        } else {
            // With no result, brewing_margin becomes (60 − (DrinkingTemp − 110)) × (temBarWidth /
            // 93) − drinking_margin; with 140, a 650 px bar and drinking_margin 120 that is 30 × 6
            // − 120 = 60, and the brewing number is left blank.
            TeaMainImage.setImageDrawable(null);
            mainTeaName.setText("");

            // No result: clear the tea and move the brewing marker
            brewing_margin = ((60 - (GlobalData.DrinkingTemp - 110)) * (temBarWidth / 93)) - (drinking_margin);
            remain_temp_half_linear.removeView(Brewing_layout);
            Brewing_layout_params.setMargins(brewing_margin, 0, 0, 0);
            Brewing_layout.setLayoutParams(Brewing_layout_params);
            remain_temp_half_linear.addView(Brewing_layout);
            brew_temp_txt.setText("");
        }

        // This add button has an id, so its clicks go through the shared listener, which checks
        // the five-tea limit through get_my_teas.
        rle_circle_addtea = new RelativeLayout(TeaSelect.this);
        rle_circle_addtea.setId(R.id.rle_circle_addtea_id);

        LinearLayout.LayoutParams circle_rle_parameters = new LinearLayout.LayoutParams(teaWidth, teaWidth);
        circle_rle_parameters.setMargins(scaldensity * 4, scaldensity * 5, scaldensity * 4, scaldensity * 5);

        rle_circle_addtea.setLayoutParams(circle_rle_parameters);
        rle_circle_addtea.setBackgroundResource(R.drawable.oval_background);
        GradientDrawable addTeaDrawable = (GradientDrawable) rle_circle_addtea.getBackground();
        addTeaDrawable.setColor(Color.parseColor("#00FFFFFF"));
        addTeaDrawable.setStroke(5, Color.BLACK);

        TextView txt_img_addtea = new TextView(this);
        int img_addtea_id = txt_img_addtea.generateViewId();
        txt_img_addtea.setId(img_addtea_id);

        TextView txt_img_addtea_txt = new TextView(this);
        RelativeLayout.LayoutParams txt_img_addtea_txt_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        txt_img_addtea_txt_params.addRule(RelativeLayout.BELOW, img_addtea_id);

        txt_img_addtea_txt.setGravity(Gravity.CENTER);
        txt_img_addtea_txt.setText("add my tea");
        txt_img_addtea_txt.setTypeface(face);

        RelativeLayout.LayoutParams addPlusParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        addPlusParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);

        txt_img_addtea.setText("+");
        txt_img_addtea.setTextSize(40);
        txt_img_addtea.setTypeface(face);

        addPlusParams.setMargins(0,0,scaldensity * 5,0);

        rle_circle_addtea.addView(txt_img_addtea, addPlusParams);
        rle_circle_addtea.addView(txt_img_addtea_txt, txt_img_addtea_txt_params);

        rle_circle_addtea.setOnClickListener(global_OnClickListener);

        topLinearLayout.addView(rle_circle_addtea);

        // The lists the _New fields held are emptied, and the fields are then pointed at the
        // current result lists, so the click handlers below read the same data as the circles.
        searchTeaColorArray_New.clear();
        searchTeaNameArray_New.clear();
        searchTeaImageSmallArray_New.clear();
        searchTeaImageBigArray_New.clear();
        searchTeaBrewTempArray_New.clear();

        searchTeaId_New.clear();
        searchTeaCreateId_New.clear();
        searchTeaBrewingTime_New.clear();

        searchTeaColorArray_New = searchTeaColorArray;
        searchTeaNameArray_New = searchTeaNameArray;
        searchTeaImageSmallArray_New = searchTeaImageSmallArray;
        searchTeaImageBigArray_New = searchTeaImageBigArray;
        searchTeaBrewTempArray_New = searchTeaBrewTempArray;

        searchTeaId_New = searchTeaId;
        searchTeaCreateId_New = searchTeaCreateId;
        searchTeaBrewingTime_New = searchTeaBrewingTime;

        // Circle i draws from index i of each result list and gets a ring in that tea's colour.
        for (int i = 0; i < searchTeaImageSmallArray.size(); i++) {
            rle_circle = new RelativeLayout(this);
            LinearLayout.LayoutParams circle_rle_parameters1 = new LinearLayout.LayoutParams(teaWidth, teaWidth);
            circle_rle_parameters1.setMargins(scaldensity * 4, scaldensity * 5, scaldensity * 4, scaldensity * 5);
            rle_circle.setLayoutParams(circle_rle_parameters1);
            rle_circle.setBackgroundResource(R.drawable.ring_background);
            drawable = (GradientDrawable) rle_circle.getBackground();
            drawable.setStroke(5, Color.parseColor("#" + searchTeaColorArray.get(i)), 0, 0);

            ImageView tea_image = new ImageView(TeaSelect.this);
            int teaImageId = tea_image.generateViewId();
            tea_image.setId(teaImageId);
            final TextView tea_name = new TextView(TeaSelect.this);

            RelativeLayout.LayoutParams tea_name_rle_parameter = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tea_name_rle_parameter.addRule(RelativeLayout.BELOW, teaImageId);
            tea_name.setGravity(Gravity.CENTER);
            tea_name.setText(searchTeaNameArray.get(i));
            tea_name.setTypeface(face);

            int teaImageSize = (int) (teaWidth / 1.8);
            RelativeLayout.LayoutParams teaImageParams = new RelativeLayout.LayoutParams(teaImageSize,teaImageSize);
            teaImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);

            // Thumbnails here get GlobalData.image_url in front, while the large images use
            // GlobalData.imageUrl.
            Glide.with(getApplicationContext()).load(GlobalData.image_url + searchTeaImageSmallArray.get(i)).into(tea_image);
            teaImageParams.setMargins(0,scaldensity * 5 * 2,scaldensity * 5,0);
            rle_circle.addView(tea_image, teaImageParams);

            rle_circle.addView(tea_name, tea_name_rle_parameter);
            rle_circle.setTag("rle_circle_" + i);

            // The first tea starts selected, drawn as a filled oval with a white name.
            // selectedTeaCircle and PrevSelTea remember it so the next selection can restore its ring.
            if (rle_circle.getTag().toString().matches("rle_circle_0")) {
                GlobalData.selectedTeaCircle = rle_circle;
                GlobalData.PrevSelTea = 0;
                rle_circle.setBackgroundResource(R.drawable.oval_background);
                drawable = (GradientDrawable) rle_circle.getBackground();
                drawable.setColor(Color.parseColor("#" + searchTeaColorArray.get(0)));
                drawable.setStroke(5, Color.parseColor("#" + searchTeaColorArray.get(0)), 0, 0);
                GlobalData.selectedTeaNameTextView = tea_name;
                tea_name.setTextColor(Color.parseColor("#FFFFFF"));
            }

            topLinearLayout.addView(rle_circle);

            // The tap counter is shared by all circles and set back to 0 on every rebuild.
            rle_click_count = 0;
            rle_circle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Log.e("onlongtouch", "onlongtouch");
                    String itemClickName;

                    // Works the same as the full-list long-press. removeDeleteIconOnTap is cleared so
                    // the click from this same touch keeps the new delete icon, and the click sets it
                    // back to true.
                    removeDeleteIconOnTap = false;
                    itemClickName = tea_name.getText().toString();
                    // The matching index is found by comparing names, and the selected tea fields
                    // are set from it before the system-tea check.
                    for (int i = 0; i < searchTeaNameArray_New.size(); i++) {
                        if (searchTeaNameArray_New.get(i) == itemClickName) {
                            Log.e("tag", rle_circle.getTag().toString());
                            GlobalData.selectedTeaImageUrl = GlobalData.imageUrl + searchTeaImageBigArray_New.get(i);
                            GlobalData.selectedTeaName = searchTeaNameArray_New.get(i);
                            GlobalData.selectedTeaBrewingTemp = "" + searchTeaBrewTempArray_New.get(i);
                            GlobalData.selectedTeaBrewingTime = searchTeaBrewingTime_New.get(i);
                            GlobalData.selectedTeaColor = searchTeaColorArray_New.get(i);
                            GlobalData.selectedTeaId = searchTeaId_New.get(i);
                            GlobalData.selectedTeaCreatorId = searchTeaCreateId_New.get(i);

                            // A creator id of "1" marks a system tea, which only gets the alert
                            // and cannot be deleted or edited.
                            if (GlobalData.selectedTeaCreatorId.toString().matches("1")) {
                                if (!isFinishing()) {
                                    alertDialogSingleOption(TeaSelect.this, "Can't delete system teas");
                                }
                            } else {
                                // Only one delete icon exists at a time: the previous one is
                                // removed from its holder before a new holder is added to this
                                // circle and recorded in GlobalData.
                                String str_tag = view.getTag().toString();
                                if (GlobalData.delete_rle_view != null) {
                                    GlobalData.delete_rle_view.removeView(GlobalData.deleteImgView);
                                }

                                final RelativeLayout imgview_rle = new RelativeLayout(TeaSelect.this);
                                final ImageView imgView = new ImageView(TeaSelect.this);
                                imgView.setImageResource(R.drawable.com_facebook_close);
                                imgview_rle.addView(imgView);

                                GlobalData.delete_rle_view = imgview_rle;
                                GlobalData.deleteImgView = imgView;

                                ((RelativeLayout) view.findViewWithTag(str_tag)).addView(imgview_rle);

                                imgView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        LayoutInflater layoutInflater = LayoutInflater.from(TeaSelect.this);
                                        View promptView = layoutInflater.inflate(R.layout.exit_alert, null);
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TeaSelect.this);
                                        TextView txtMsg = (TextView) promptView.findViewById(R.id.msg);
                                        TextView submitTxt = (TextView) promptView.findViewById(R.id.submitTxt);
                                        TextView cancelTxt = (TextView) promptView.findViewById(R.id.cancelTxt);

                                        txtMsg.setText("Are you sure you want to delete the tea?");
                                        cancelTxt.setText("NO");
                                        submitTxt.setText("YES");
                                        alertDialogBuilder.setView(promptView);
                                        alertDialogBuilder.setCancelable(false);

                                        final AlertDialog alertD = alertDialogBuilder.create();
                                        alertD.show();

                                        // YES dismisses the dialog, shows the progress bar and
                                        // deletes GlobalData.selectedTeaId; NO removes the icon
                                        // and dismisses.
                                        submitTxt.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                alertD.dismiss();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressBar.setVisibility(View.VISIBLE);
                                                    }
                                                });

                                                delete_my_tea();
                                                Analytics.onActionGetAnalytics("Button", "Delete Tea", "MainBrewScreen");
                                            }
                                        });

                                        cancelTxt.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                imgview_rle.removeView(imgView);
                                                alertD.dismiss();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                    return false;
                }
            });

            rle_circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The first tap sets the selected tea at once and posts the visual swap 250 ms
                    // later; a second tap before then makes the count 2 and opens the edit path.
                    // Example: taps at 0 and 150 ms edit, while taps at 0 and 400 ms are two
                    // single taps, because the posted swap resets the count at 250 ms.
                    rle_click_count++;

                    if (removeDeleteIconOnTap) {
                        if (GlobalData.delete_rle_view != null) {
                            GlobalData.delete_rle_view.removeView(GlobalData.deleteImgView);
                        }
                    }
                    removeDeleteIconOnTap = true;
                    final Handler handler = new Handler();
                    Runnable delayed_select = new Runnable() {
                        @Override
                        public void run() {
                            // The delayed part turns the previous circle back into a ring in its
                            // own colour, fills this circle, moves the white name to it and
                            // reloads the main image.
                            rle_click_count = 0;
                            final String itemClickName;
                            itemClickName = tea_name.getText().toString();
                            for (int i = 0; i < searchTeaNameArray_New.size(); i++) {
                                if (searchTeaNameArray_New.get(i) == itemClickName) {
                                    RelativeLayout relativeLayout = (RelativeLayout) view;
                                    GlobalData.selectedTeaCircle.setBackgroundResource(R.drawable.ring_background);
                                    drawable = (GradientDrawable) GlobalData.selectedTeaCircle.getBackground();
                                    drawable.setStroke(5, Color.parseColor("#" + searchTeaColorArray_New.get(GlobalData.PrevSelTea)), 0, 0);

                                    GlobalData.selectedTeaCircle = (RelativeLayout) view;
                                    GlobalData.PrevSelTea = i;
                                    relativeLayout.setBackgroundResource(R.drawable.oval_background);
                                    drawable = (GradientDrawable) relativeLayout.getBackground();
                                    drawable.setColor(Color.parseColor("#" + searchTeaColorArray_New.get(i)));
                                    drawable.setStroke(5, Color.parseColor("#" + searchTeaColorArray_New.get(i)), 0, 0);
                                    GlobalData.selectedTeaNameTextView.setTextColor(Color.parseColor("#000000"));
                                    tea_name.setTextColor(Color.parseColor("#FFFFFF"));
                                    GlobalData.selectedTeaNameTextView = tea_name;
                                    GlobalData.selectedTeaImageUrl = GlobalData.imageUrl + searchTeaImageBigArray_New.get(i);
                                    GlobalData.selectedTeaName = searchTeaNameArray_New.get(i);
                                    GlobalData.selectedTeaBrewingTemp = "" + searchTeaBrewTempArray_New.get(i);
                                    GlobalData.selectedTeaBrewingTime = searchTeaBrewingTime_New.get(i);
                                    GlobalData.selectedTeaColor = searchTeaColorArray_New.get(i);
                                    GlobalData.selectedTeaId = searchTeaId_New.get(i);
                                    GlobalData.selectedTeaCreatorId = searchTeaCreateId_New.get(i);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                    });

                                    Glide.with(getApplicationContext()).load(GlobalData.imageUrl + searchTeaImageBigArray_New.get(i)).listener(new RequestListener<String, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                            progressBar.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                            progressBar.setVisibility(View.GONE);
                                            return false;
                                        }
                                    }).into(TeaMainImage);

                                    mainTeaName.setText(searchTeaNameArray_New.get(i));
                                }
                            }
                        }
                    };
                    if (rle_click_count == 1) {
                        handler.postDelayed(delayed_select, 250);
                        final String itemClickName;
                        itemClickName = tea_name.getText().toString();
                        for (int i = 0; i < searchTeaNameArray_New.size(); i++) {
                            if (searchTeaNameArray_New.get(i) == itemClickName) {
                                GlobalData.selectedTeaImageUrl = GlobalData.imageUrl + searchTeaImageBigArray_New.get(i);
                                GlobalData.selectedTeaName = searchTeaNameArray_New.get(i);
                                GlobalData.selectedTeaBrewingTemp = "" + searchTeaBrewTempArray_New.get(i);
                                GlobalData.selectedTeaBrewingTime = searchTeaBrewingTime_New.get(i);
                                GlobalData.selectedTeaColor = searchTeaColorArray_New.get(i);
                                GlobalData.selectedTeaId = searchTeaId_New.get(i);
                                GlobalData.selectedTeaCreatorId = searchTeaCreateId_New.get(i);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                });

                                Glide.with(getApplicationContext()).load(GlobalData.imageUrl + searchTeaImageBigArray_New.get(i)).listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                        progressBar.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                        progressBar.setVisibility(View.GONE);
                                        return false;
                                    }
                                }).into(TeaMainImage);

                                mainTeaName.setText(searchTeaNameArray_New.get(i));
                                // Only the immediate single-tap path replots the markers; the
                                // delayed swap does not.
                                brewTempPlotting(Integer.parseInt(GlobalData.selectedTeaBrewingTemp), GlobalData.DrinkingTemp);
                            }
                        }
                    } else {
                        //Otherwise, open the edit panel
                        if (rle_click_count == 2) {

                            rle_click_count = 0;
                            // Same system-tea check and edit panel as onDoubleClick.
                            if (GlobalData.selectedTeaCreatorId.toString().matches("1")) {
                                if (!isFinishing()) {
                                    alertDialogSingleOption(TeaSelect.this, "Can't Edit system teas");
                                }
                            } else {
                                GlobalData.teaEditMode = 1;
                                GlobalData.up_tea_name = GlobalData.selectedTeaName;
                                GlobalData.up_brewing_temp = Integer.parseInt(GlobalData.selectedTeaBrewingTemp);
                                GlobalData.up_brewing_time = GlobalData.selectedTeaBrewingTime;

                                llSettingFragment = (LinearLayout) findViewById(R.id.ll_setting_fragment);
                                llSettingFragment.setVisibility(View.VISIBLE);
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                                params.setMargins(0, screen_width / 10, 0, 0);
                                llSettingFragment.setLayoutParams(params);
                                AddPersonalizeTeaFragment fragment = new AddPersonalizeTeaFragment();
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.replace(R.id.containerView1, fragment, "add_tea_fragment");
                                transaction.commit();

                                Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                                llSettingFragment.startAnimation(animation1);

                                GlobalData.panelOpened = true;
                            }
                        }
                    }
                }
            });
        }
        hrl_tea.addView(topLinearLayout);
    }

    /**
     * Empties each result list in place; any field that refers to the same list, such as the _New
     * fields after a search, sees it empty too.
     */
    private void clearSearchData() {
        searchTeaColorArray.clear();
        searchTeaNameArray.clear();
        searchTeaImageSmallArray.clear();
        searchTeaImageBigArray.clear();
        searchTeaBrewTempArray.clear();
        searchTeaId.clear();
        searchTeaCreateId.clear();
        searchTeaBrewingTime.clear();
    }

    // Update the battery icons
    public void ChangeBatteryLevel(double externalBattery, double internalBattery) {
        // Both icons are rebuilt as new ImageViews on each call and added back at the end, with
        // the same size and margin as in onCreate: 20/540 of the screen width, which is 40 px on
        // 1080.
        externalBatteryLevel = (int) externalBattery;
        internalBatteryLevel = (int) internalBattery;

        llBattery1.removeView(imgBattery1);
        llBattery2.removeView(imgBattery2);

        imgBattery1 = new ImageView(this);
        LinearLayout.LayoutParams imgBattery1Params = new LinearLayout.LayoutParams(((screen_width * 20) / 540), ((screen_width * 20) / 540), Gravity.CENTER);
        imgBattery1Params.setMargins((screen_width / 25) + ((screen_width * 10) / 540), 0, 0, 0);
        imgBattery1.setLayoutParams(imgBattery1Params);

        imgBattery2 = new ImageView(this);
        LinearLayout.LayoutParams imgBattery2Params = new LinearLayout.LayoutParams(((screen_width * 20) / 540), ((screen_width * 20) / 540), Gravity.CENTER);
        imgBattery2Params.setMargins((screen_width / 25) + ((screen_width * 10) / 540), 0, 0, 0);
        imgBattery2.setLayoutParams(imgBattery2Params);

        if (BTConnect.mConnected) {

            if (internalBatteryLevel <= 5) {
                imgBattery1.setImageResource(R.drawable.empty_battery);
            } else if ((internalBatteryLevel > 5) && (internalBatteryLevel < 33)) {
                imgBattery1.setImageResource(R.drawable.battery_1);
            } else if ((internalBatteryLevel >= 33) && (internalBatteryLevel < 67)) {
                imgBattery1.setImageResource(R.drawable.battery_2);
            } else {
                imgBattery1.setImageResource(R.drawable.battery_3);
            }

            if (externalBatteryLevel <= 5) {
                //There is no battery inside so we cannot keep the temperature
                imgBattery2.setImageResource(R.drawable.empty_battery);
                // A low external battery switches the Keep Hot label to "Charge\nHeater". A higher
                // level sets it back below.
                txt_keep_hot.setText("Charge\nHeater");
            } else if ((externalBatteryLevel > 5) && (externalBatteryLevel < 33)) {
                imgBattery2.setImageResource(R.drawable.battery_1);
            } else if ((externalBatteryLevel >= 33) && (externalBatteryLevel < 67)) {
                imgBattery2.setImageResource(R.drawable.battery_2);
            } else {
                imgBattery2.setImageResource(R.drawable.battery_3);
            }
            // Once the external level is above 5 again, a Charge Heater label goes back to Stop
            // Heater if holding was on, else to Keep Hot; a level of 5 or less is left to the
            // branch above.
            if (externalBatteryLevel > 5 && txt_keep_hot.getText().toString().equals("Charge\nHeater")) {
                txt_keep_hot.setText(flag_send_value ? "Stop\nHeater" : "Keep\nHot");
            }
        } else {
            imgBattery1.setImageResource(R.drawable.no_battery);
        }

        llBattery1.addView(imgBattery1);
        llBattery2.addView(imgBattery2);
    }

    /**
     * Hides the keyboard when a touch that began with a text field focused lifts outside that
     * field. The event is dispatched first, so the tap still reaches its own target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // rawX is a screen coordinate; subtracting the field's screen position and adding its
            // left edge gives a position in the field's parent coordinates. Example: left 40, on
            // screen at 56, raw 300 gives x = 284, inside while below getRight.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    /**
     * Rebuilds the tea row from GlobalData's lists: an add circle, then one circle per tea. The
     * first tea becomes the selected tea, fills the main image and name, and is plotted.
     * GlobalData's lists must hold at least one tea, since index 0 is read directly.
     */
    private void RedrawTeaFunction() {
        hrl_tea.removeView(topLinearLayout);
        topLinearLayout = new LinearLayout(TeaSelect.this);
        topLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        int dtemp = GlobalData.BrewingTemperatures.get(0);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        Glide.with(getApplicationContext()).load(GlobalData.imageUrl + GlobalData.TeaImagesBig.get(0)).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(TeaMainImage);

        mainTeaName.setText(GlobalData.TeaNames.get(0));
        GlobalData.selectedTeaImageUrl = GlobalData.imageUrl + GlobalData.TeaImagesBig.get(0);
        GlobalData.selectedTeaName = GlobalData.TeaNames.get(0);
        GlobalData.selectedTeaBrewingTemp = "" + GlobalData.BrewingTemperatures.get(0);
        GlobalData.selectedTeaColor = GlobalData.HashCodes.get(0);
        GlobalData.selectedTeaBrewingTime = GlobalData.BrewingTime.get(0);
        GlobalData.selectedTeaId = GlobalData.TeaId.get(0);
        GlobalData.selectedTeaCreatorId = GlobalData.TeaCreateId.get(0);
        brewTempPlotting(Integer.parseInt(GlobalData.selectedTeaBrewingTemp), GlobalData.DrinkingTemp);

        // Clear the contents of the horizontal layout view
        topLinearLayout.removeAllViews();
        hrl_tea.removeView(topLinearLayout);

        rle_circle_addtea = new RelativeLayout(TeaSelect.this);

        LinearLayout.LayoutParams circle_rle_parameters = new LinearLayout.LayoutParams(teaWidth, teaWidth);
        circle_rle_parameters.setMargins(scaldensity * 4, scaldensity * 5, scaldensity * 4, scaldensity * 5);

        rle_circle_addtea.setLayoutParams(circle_rle_parameters);
        rle_circle_addtea.setBackgroundResource(R.drawable.oval_background);
        GradientDrawable addTeaDrawable = (GradientDrawable) rle_circle_addtea.getBackground();
        addTeaDrawable.setColor(Color.parseColor("#00FFFFFF"));
        addTeaDrawable.setStroke(5, Color.BLACK);

        TextView txt_img_addtea = new TextView(TeaSelect.this);
        final int img_addtea_id = txt_img_addtea.generateViewId();
        txt_img_addtea.setId(img_addtea_id);

        TextView txt_img_addtea_txt = new TextView(TeaSelect.this);
        RelativeLayout.LayoutParams txt_img_addtea_txt_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        txt_img_addtea_txt_params.addRule(RelativeLayout.BELOW, img_addtea_id);

        txt_img_addtea_txt.setGravity(Gravity.CENTER);
        txt_img_addtea_txt.setText("add my tea");
        txt_img_addtea_txt.setTypeface(face);

        RelativeLayout.LayoutParams addPlusParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        addPlusParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        txt_img_addtea.setText("+");
        txt_img_addtea.setTextSize(40);
        txt_img_addtea.setTypeface(face);

        addPlusParams.setMargins(0,0,(scaldensity * 5),0);

        rle_circle_addtea.addView(txt_img_addtea, addPlusParams);
        rle_circle_addtea.addView(txt_img_addtea_txt, txt_img_addtea_txt_params);

        // This add circle has its own listener: it disables the labels, resets the edit fields and
        // lets get_my_teas choose between the limit message and the add panel.
        rle_circle_addtea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txt_shop.setEnabled(false);
                txt_start_brewing.setEnabled(false);
                txt_keep_hot.setEnabled(false);

                GlobalData.teaEditMode = 0;
                GlobalData.up_tea_name = "";
                GlobalData.up_brewing_temp = -1;
                GlobalData.up_brewing_time = -1;

                get_my_teas();
            }
        });

        topLinearLayout.addView(rle_circle_addtea);

        for (int i = 0; i < GlobalData.TeaImages.size(); i++) {

            rle_circle = new RelativeLayout(this);

            LinearLayout.LayoutParams circle_rle_parameters1 = new LinearLayout.LayoutParams(teaWidth, teaWidth);
            circle_rle_parameters1.setMargins(scaldensity * 4, scaldensity * 5, scaldensity * 4, scaldensity * 5);
            rle_circle.setLayoutParams(circle_rle_parameters1);
            rle_circle.setBackgroundResource(R.drawable.ring_background);

            drawable = (GradientDrawable) rle_circle.getBackground();
            drawable.setStroke(5, Color.parseColor("#" + GlobalData.HashCodes.get(i)), 0, 0);

            ImageView tea_image = new ImageView(TeaSelect.this);
            int teaImageId = tea_image.generateViewId();
            tea_image.setId(teaImageId);
            tea_image.setElevation(20);

            final TextView tea_name = new TextView(TeaSelect.this);

            RelativeLayout.LayoutParams tea_name_rle_parameter = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tea_name_rle_parameter.addRule(RelativeLayout.BELOW, teaImageId);
            tea_name.setGravity(Gravity.CENTER);

            // Put the first two words of the name on separate lines
            if(GlobalData.TeaNames.get(i).toString().contains(" ")){
                // Example: "Earl Grey Tea" shows as "Earl" above "Grey", and the third word is not
                // shown; a name without spaces is shown whole.
                String[] separated = GlobalData.TeaNames.get(i).split("\\s+");
                if(separated.length >1){
                    tea_name.setText(separated[0] + "\n" + separated[1]);
                }else{
                    tea_name.setText(GlobalData.TeaNames.get(i));
                }
            }else{
                tea_name.setText(GlobalData.TeaNames.get(i));
            }

            tea_name.setTypeface(face);
            // The tea_name_i and rle_circle_i tags record the circle's index. The handlers find i
            // by the tag, because the shown text may have been split across lines.
            tea_name.setTag("tea_name_" + i);

            int teaImageSize = (int) (teaWidth / 1.8);

            RelativeLayout.LayoutParams teaImageParams = new RelativeLayout.LayoutParams(teaImageSize,teaImageSize);
            teaImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);

            Glide.with(getApplicationContext()).load(GlobalData.imageUrl + GlobalData.TeaImages.get(i)).into(tea_image);
            teaImageParams.setMargins(0,(scaldensity * 5 * 2),scaldensity * 5,0);

            rle_circle.addView(tea_image, teaImageParams);
            rle_circle.addView(tea_name, tea_name_rle_parameter);
            rle_circle.setTag("rle_circle_" + i);

            // The first tea starts selected, drawn as a filled oval with a white name.
            // selectedTeaCircle and PrevSelTea record it for the next selection.
            if (rle_circle.getTag().toString().matches("rle_circle_0")) {
                GlobalData.selectedTeaCircle = rle_circle;
                GlobalData.PrevSelTea = 0;
                rle_circle.setBackgroundResource(R.drawable.oval_background);
                drawable = (GradientDrawable) rle_circle.getBackground();
                drawable.setColor(Color.parseColor("#" + GlobalData.HashCodes.get(0)));
                drawable.setStroke(5, Color.parseColor("#" + GlobalData.HashCodes.get(0)), 0, 0);
                GlobalData.selectedTeaNameTextView = tea_name;
                tea_name.setTextColor(Color.parseColor("#FFFFFF"));
            }

            topLinearLayout.addView(rle_circle);

            rle_click_count = 0;
            rle_circle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // A long-press that returns false still lets the same touch deliver a click
                    // when the finger lifts. Clearing removeDeleteIconOnTap here makes that click keep
                    // the delete icon just added. The click handler then sets removeDeleteIconOnTap
                    // back to true, so the next tap removes the icon.
                    removeDeleteIconOnTap = false;
                    // The selected tea fields are set from index i before the system-tea check, so
                    // even a refused long-press changes the selection data.
                    for (int i = 0; i < GlobalData.TeaNames.size(); i++) {
                        if (tea_name.getTag().equals("tea_name_" + i)) {
                            Log.e("tag", rle_circle.getTag().toString());
                            GlobalData.selectedTeaImageUrl = GlobalData.imageUrl + GlobalData.TeaImagesBig.get(i);
                            GlobalData.selectedTeaName = GlobalData.TeaNames.get(i);
                            GlobalData.selectedTeaBrewingTemp = "" + GlobalData.BrewingTemperatures.get(i);
                            GlobalData.selectedTeaBrewingTime = GlobalData.BrewingTime.get(i);
                            GlobalData.selectedTeaColor = GlobalData.HashCodes.get(i);
                            GlobalData.selectedTeaId = GlobalData.TeaId.get(i);
                            GlobalData.selectedTeaCreatorId = GlobalData.TeaCreateId.get(i);

                            if (GlobalData.selectedTeaCreatorId.toString().matches("1")) {
                                if (!isFinishing()) {
                                    alertDialogSingleOption(TeaSelect.this, "Can't delete system teas");
                                }
                            } else {
                                // Same single delete icon rule as the search row: the previous
                                // icon is removed, and the new holder is recorded in
                                // GlobalData.delete_rle_view and deleteImgView.
                                String str_tag = v.getTag().toString();
                                if (GlobalData.delete_rle_view != null) {
                                    GlobalData.delete_rle_view.removeView(GlobalData.deleteImgView);
                                }

                                final RelativeLayout imgview_rle = new RelativeLayout(TeaSelect.this);
                                final ImageView imgView = new ImageView(TeaSelect.this);
                                imgView.setImageResource(R.drawable.com_facebook_close);
                                imgview_rle.addView(imgView);

                                GlobalData.delete_rle_view = imgview_rle;
                                GlobalData.deleteImgView = imgView;

                                ((RelativeLayout) v.findViewWithTag(str_tag)).addView(imgview_rle);

                                imgView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        LayoutInflater layoutInflater = LayoutInflater.from(TeaSelect.this);
                                        View promptView = layoutInflater.inflate(R.layout.exit_alert, null);
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TeaSelect.this);
                                        TextView txtMsg = (TextView) promptView.findViewById(R.id.msg);
                                        TextView submitTxt = (TextView) promptView.findViewById(R.id.submitTxt);
                                        TextView cancelTxt = (TextView) promptView.findViewById(R.id.cancelTxt);
                                        txtMsg.setText("Are you sure you want to delete the tea?");

                                        cancelTxt.setText("NO");
                                        submitTxt.setText("YES");

                                        alertDialogBuilder.setView(promptView);
                                        alertDialogBuilder.setCancelable(false);

                                        final AlertDialog alertD = alertDialogBuilder.create();
                                        alertD.show();

                                        submitTxt.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertD.dismiss();

                                                // Show progress bar
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressBar.setVisibility(View.VISIBLE);
                                                    }
                                                });

                                                delete_my_tea();
                                                Analytics.onActionGetAnalytics("Button", "Delete Tea", "MainBrewScreen");
                                            }
                                        });

                                        cancelTxt.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                imgview_rle.removeView(imgView);
                                                alertD.dismiss();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                    // false lets the click from this same touch run as well. removeDeleteIconOnTap
                    // keeps that click from removing the new icon.
                    return false;
                }
            });

            rle_circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Same 250 ms single or double tap scheme as the search circles; here the
                    // double tap goes to onDoubleClick.
                    rle_click_count++;

                    if (removeDeleteIconOnTap) {
                        if (GlobalData.delete_rle_view != null) {
                            GlobalData.delete_rle_view.removeView(GlobalData.deleteImgView);
                        }
                    }
                    removeDeleteIconOnTap = true;
                    final Handler handler = new Handler();
                    Runnable delayed_select = new Runnable() {
                        @Override
                        public void run() {
                            rle_click_count = 0;
                            for (int i = 0; i < GlobalData.TeaNames.size(); i++) {
                                if (tea_name.getTag().equals("tea_name_" + i)) {
                                    RelativeLayout relativeLayout = (RelativeLayout) v;
                                    // PrevSelTea is the index of the circle drawn as selected, so
                                    // its colour can be put back on its ring.
                                    GlobalData.selectedTeaCircle.setBackgroundResource(R.drawable.ring_background);
                                    drawable = (GradientDrawable) GlobalData.selectedTeaCircle.getBackground();
                                    drawable.setStroke(5, Color.parseColor("#" + GlobalData.HashCodes.get(GlobalData.PrevSelTea)), 0, 0);

                                    GlobalData.selectedTeaCircle = (RelativeLayout) v;
                                    GlobalData.PrevSelTea = i;
                                    relativeLayout.setBackgroundResource(R.drawable.oval_background);
                                    drawable = (GradientDrawable) relativeLayout.getBackground();
                                    drawable.setColor(Color.parseColor("#" + GlobalData.HashCodes.get(i)));
                                    drawable.setStroke(5, Color.parseColor("#" + GlobalData.HashCodes.get(i)), 0, 0);
                                    GlobalData.selectedTeaNameTextView.setTextColor(Color.parseColor("#000000"));
                                    tea_name.setTextColor(Color.parseColor("#FFFFFF"));
                                    GlobalData.selectedTeaNameTextView = tea_name;
                                    GlobalData.selectedTeaImageUrl = GlobalData.imageUrl + GlobalData.TeaImagesBig.get(i);
                                    GlobalData.selectedTeaName = GlobalData.TeaNames.get(i);
                                    GlobalData.selectedTeaBrewingTemp = "" + GlobalData.BrewingTemperatures.get(i);
                                    GlobalData.selectedTeaBrewingTime = GlobalData.BrewingTime.get(i);
                                    GlobalData.selectedTeaColor = GlobalData.HashCodes.get(i);
                                    GlobalData.selectedTeaId = GlobalData.TeaId.get(i);
                                    GlobalData.selectedTeaCreatorId = GlobalData.TeaCreateId.get(i);

                                    // Show progress bar
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                    });

                                    Glide.with(getApplicationContext()).load(GlobalData.imageUrl + GlobalData.TeaImagesBig.get(i)).listener(new RequestListener<String, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                            progressBar.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                            progressBar.setVisibility(View.GONE);
                                            return false;
                                        }
                                    }).into(TeaMainImage);

                                    mainTeaName.setText(GlobalData.TeaNames.get(i));
                                }
                            }
                        }
                    };
                    if (rle_click_count == 1) {
                        handler.postDelayed(delayed_select, 250);
                        for (int i = 0; i < GlobalData.TeaNames.size(); i++) {
                            if (tea_name.getTag().equals("tea_name_" + i)) {
                                GlobalData.selectedTeaImageUrl = GlobalData.imageUrl + GlobalData.TeaImagesBig.get(i);
                                GlobalData.selectedTeaName = GlobalData.TeaNames.get(i);
                                GlobalData.selectedTeaBrewingTemp = "" + GlobalData.BrewingTemperatures.get(i);
                                GlobalData.selectedTeaBrewingTime = GlobalData.BrewingTime.get(i);
                                GlobalData.selectedTeaColor = GlobalData.HashCodes.get(i);
                                GlobalData.selectedTeaId = GlobalData.TeaId.get(i);
                                GlobalData.selectedTeaCreatorId = GlobalData.TeaCreateId.get(i);

                                // Show progress bar
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.VISIBLE);
                                    }
                                });

                                Glide.with(getApplicationContext()).load(GlobalData.imageUrl + GlobalData.TeaImagesBig.get(i)).listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                        progressBar.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                        progressBar.setVisibility(View.GONE);
                                        return false;
                                    }
                                }).into(TeaMainImage);

                                mainTeaName.setText(GlobalData.TeaNames.get(i));
                                brewTempPlotting(Integer.parseInt(GlobalData.selectedTeaBrewingTemp), GlobalData.DrinkingTemp);
                            }
                        }

                    } else {
                        //Otherwise, open the edit panel
                        if (rle_click_count == 2) {
                            rle_click_count = 0;
                            onDoubleClick();
                        }
                    }
                }
            });
        }

        hrl_tea.addView(topLinearLayout);

    }

    /**
     * Opens the edit panel for the selected tea. teaEditMode = 1 and the up_ fields carry the tea
     * into AddPersonalizeTeaFragment through GlobalData. The brewing marker's click also comes
     * here.
     */
    private void onDoubleClick() {
        if (GlobalData.selectedTeaCreatorId.toString().matches("1")) {
            if (!isFinishing()) {
                alertDialogSingleOption(TeaSelect.this, "Can't Edit system teas");
            }
        } else {
            GlobalData.teaEditMode = 1;
            GlobalData.up_tea_name = GlobalData.selectedTeaName;
            // selectedTeaBrewingTemp is stored as text, so it is parsed back to an int for the
            // form.
            GlobalData.up_brewing_temp = Integer.parseInt(GlobalData.selectedTeaBrewingTemp);
            GlobalData.up_brewing_time = GlobalData.selectedTeaBrewingTime;

            llSettingFragment = (LinearLayout) findViewById(R.id.ll_setting_fragment);
            llSettingFragment.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            params.setMargins(0, screen_width / 10, 0, 0);
            llSettingFragment.setLayoutParams(params);
            AddPersonalizeTeaFragment fragment = new AddPersonalizeTeaFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.containerView1, fragment, "add_tea_fragment");
            transaction.commit();

            Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            llSettingFragment.startAnimation(animation1);

            GlobalData.panelOpened = true;
        }
    }

    /**
     * Sets GlobalData.img_count from an image url. Two of the listed urls give 5 and 6, four
     * others leave it unchanged, and any other url resets it to 1. The url must not be null, since
     * a switch on a null String throws NullPointerException.
     */
    public void setImgCountFromUrl(String image_url) {
        switch (image_url) {
            case "http://vendor.example/media/default/Tea1200.png":
                break;
            case "http://vendor.example/media/default/Tea2200.png":
                break;
            case "http://vendor.example/media/default/Tea3200.png":
                break;
            case "http://vendor.example/media/default/Tea4200.png":
                GlobalData.img_count = 5;
                break;
            case "http://vendor.example/media/default/Tea5200.png":
                GlobalData.img_count = 6;
                break;
            case "http://vendor.example/media/default/MyMix200.png":
                break;
            default:
                GlobalData.img_count = 1;
                break;
        }
    }

    /**
     * Opens the settings panel and hands it this screen's btConnect. The strip labels stay
     * disabled while it is open, and nothing is put on the back stack.
     */
    private void goToSetting(){

        // Button are disabled while the setting scree is open
        txt_shop.setEnabled(false);
        txt_start_brewing.setEnabled(false);
        txt_keep_hot.setEnabled(false);

        llSettingFragment = (LinearLayout) findViewById(R.id.ll_setting_fragment);
        llSettingFragment.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        params.setMargins(0, screen_width / 10, 0, 0);
        llSettingFragment.setLayoutParams(params);
        SettingFragment fragment = new SettingFragment();
        fragment.setBtConnect(btConnect);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.containerView1, fragment, "setting_screen_fragment");
        transaction.commit();
        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        llSettingFragment.startAnimation(animation1);

        // The settings panel sets settingsFromTeaSelect, while the tea panels set panelOpened.
        GlobalData.settingsFromTeaSelect = true;
    }

    /**
     * Like open_add_tea_fragment, but without the tea-count check: labels disabled, an empty form,
     * and panelOpened set. GlobalData.selectedTeaImageUrl is left as it is.
     */
    private void openEmptyAddTeaPanel(){

        // Button are disabled while the setting scree is open
        txt_shop.setEnabled(false);
        txt_start_brewing.setEnabled(false);
        txt_keep_hot.setEnabled(false);

        GlobalData.teaEditMode = 0;

        GlobalData.up_tea_name = "";
        GlobalData.up_brewing_temp = -1;            //Default value
        GlobalData.up_brewing_time = -1;            //Default value

        llSettingFragment = (LinearLayout) findViewById(R.id.ll_setting_fragment);
        llSettingFragment.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        params.setMargins(0, screen_width / 10, 0, 0);
        llSettingFragment.setLayoutParams(params);
        AddPersonalizeTeaFragment addPersonalizeTeaFragment = new AddPersonalizeTeaFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.containerView1, addPersonalizeTeaFragment, "add_tea_fragment");
        transaction.commit();

        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        llSettingFragment.startAnimation(animation1);

        GlobalData.panelOpened = true;
    }

    /**
     * Handles a tap on Keep Hot. Off centre it shifts the strip left by one slot; when centred it
     * acts on the label's current text. Example: from the start (1, 2, 3) a tap gives (0, 1, 2)
     * and scrollX 720 on a 1080 px screen.
     */
    private void onClickTxtKeepHot(){
        // keepHotSlot > centreSlot means Keep Hot is right of centre. After the shift, the strip
        // scrolls to twice first_scroll.
        if (keepHotSlot > centreSlot) {

            shopSlot--;
            startBrewingSlot--;
            keepHotSlot--;
            stripScroll.postDelayed(new Runnable() {
                public void run() {
                    animator = ObjectAnimator.ofInt(stripScroll, "scrollX", first_scroll + first_scroll);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200);
            arrowFadePending = true;
        } else if (keepHotSlot == centreSlot) {
            Log.e("pos.", "I am at position" + shopSlot);

            // The label text is the state. Charge Heater only alerts; Keep Hot starts holding;
            // Stop Heater clears flag_send_value and stops the heater; the initial Names[3] text
            // opens WelcomeScreen and closes this screen.
            if (txt_keep_hot.getText().toString() == "Charge\nHeater") {
                if (!isFinishing()) {
                    alertDialogSingleOption(TeaSelect.this, "Charge teplo");
                }
            }else if (txt_keep_hot.getText().toString() == "Keep\nHot") {
                txt_keep_hot.setText("Stop\nHeater");

                // The current beverage temperature becomes the hold target that displayData
                // re-sends with each reading.
                BrewingData.MaintainTemp = btConnect.BeverageTemp;
                flag_send_value = true;

            } else if (txt_keep_hot.getText().toString() == "Stop\nHeater") {
                txt_keep_hot.setText("Keep\nHot");
                flag_send_value = false;

                //Stop using heater
                BrewingData.stopUsingHeater();

            }else if (txt_keep_hot.getText().toString() == "Connect\nteplo") {
                startActivity(new Intent(TeaSelect.this, WelcomeScreen.class));
                finish();
            }
        }

        // Also runs on the tap that just centred Keep Hot. arrowFadePending makes the right-arrow
        // fade and recolour happen once per arrival.
        if (keepHotSlot == centreSlot) {

            img_right_btn.setVisibility(View.INVISIBLE);
            // arrowFadePending is set true whenever a label is shifted into the centre, and false
            // after this fade.
            if (arrowFadePending) {

                Animation animation = new AlphaAnimation(1f, 0f);
                img_right_btn.startAnimation(animation);
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        img_right_btn.setVisibility(View.INVISIBLE);
                        txt_keep_hot.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                        txt_start_brewing.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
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
     * Handles a tap on the middle label. From either side it shifts the strip back so that Start
     * Brewing is centred; when centred it acts on the label's text.
     */
    private void onClickTxtStartBrewing(){
        // startBrewingSlot > centreSlot means Shop is centred with the strip at 0. Shifting back
        // centres Start Brewing again.
        if (startBrewingSlot > centreSlot) {

            shopSlot--;
            startBrewingSlot--;
            keepHotSlot--;
            stripScroll.postDelayed(new Runnable() {
                public void run() {
                    animator = ObjectAnimator.ofInt(stripScroll, "scrollX", first_scroll);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200);

            // tmpImg only hosts a 200 ms fade whose end makes Start Brewing black and the others
            // grey; the left arrow fades back in over 800 ms.
            Animation animation = new AlphaAnimation(0f, 1f);
            tmpImg.startAnimation(animation);

            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txt_start_brewing.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                    txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    txt_keep_hot.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            Animation animation_left = new AlphaAnimation(0f, 1f);
            img_left_btn.startAnimation(animation_left);
            animation_left.setDuration(800);
            animation_left.setAnimationListener(new Animation.AnimationListener() {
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

        } else if (startBrewingSlot == centreSlot) {

            Log.e("pos.", "I am at position" + shopSlot);

            // Refresh clears GlobalData and reloads the list from whatever page index GlobalData
            // then holds.
            if (txt_start_brewing.getText().toString().matches("Refresh")) {

                // Remove all the global data stored
                GlobalData.dataSetToNull();

                // Show the progress bar before calling the api since there calll will cause drawing of the tea to be drawn.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });

                teaList();

            } else if (txt_start_brewing.getText().toString().matches("Start\nBrewing")) {
                // Start Brewing records the brew before the connection check; save_user_brew puts
                // the selected tea into its request before dataSetToNull runs.
                save_user_brew();
                GlobalData.dataSetToNull();

                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                if (!cd.isConnectingToInternet()) {

                    if (!isFinishing()) {
                        alertDialogSingleOption(TeaSelect.this, "Check Internet connection");
                    }
                } else {

                    //Disconnect the bluetooth
                    btConnect.disConnectBT();

                    // The device link is closed before BrewingMain starts, and this activity
                    // finishes.
                    Intent brewing = new Intent(TeaSelect.this, BrewingMain.class);
                    startActivity(brewing);
                    finish();
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }
            }else {
                // Any other text, such as Check Brewing, clears GlobalData first and saves the
                // brew only when a connection exists.
                GlobalData.dataSetToNull();

                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                if (!cd.isConnectingToInternet()) {

                    if (!isFinishing()) {
                        alertDialogSingleOption(TeaSelect.this, "Check Internet connection");
                    }
                } else {

                    save_user_brew();

                    //Disconnect the bluetooth
                    btConnect.disConnectBT();

                    Intent brewing = new Intent(TeaSelect.this, BrewingMain.class);
                    startActivity(brewing);
                    finish();
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }
            }
        } else if (startBrewingSlot < centreSlot) {

            // startBrewingSlot < centreSlot means Keep Hot is centred. Shifting right centres Start
            // Brewing and fades the right arrow back in.
            shopSlot++;
            startBrewingSlot++;
            keepHotSlot++;
            stripScroll.postDelayed(new Runnable() {
                public void run() {
                    animator = ObjectAnimator.ofInt(stripScroll, "scrollX", first_scroll);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200);

            Animation animation = new AlphaAnimation(0f, 1f);
            tmpImg.startAnimation(animation);

            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txt_start_brewing.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                    txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    txt_keep_hot.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            Animation animation_left = new AlphaAnimation(0f, 1f);
            img_right_btn.startAnimation(animation_left);
            animation_left.setDuration(800);
            animation_left.setAnimationListener(new Animation.AnimationListener() {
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
     * Handles a tap on Shop. Off centre it shifts the strip right and scrolls to 0; when centred
     * it opens ShopActivity without finishing this screen.
     */
    private void onClickTxtShop(){
        // shopSlot < centreSlot means Shop is left of centre. The shift scrolls the strip to 0.
        if (shopSlot < centreSlot) {

            shopSlot++;
            startBrewingSlot++;
            keepHotSlot++;
            stripScroll.postDelayed(new Runnable() {
                public void run() {
                    animator = ObjectAnimator.ofInt(stripScroll, "scrollX", 0);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200);

            arrowFadePending = true;
        } else if (shopSlot == centreSlot) {
            Log.e("pos.", "I am at position" + shopSlot);

            Intent shop = new Intent(TeaSelect.this, ShopActivity.class);
            startActivity(shop);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
        // Fades out the left arrow once per arrival in the centre. arrowFadePending goes false
        // afterwards.
        if (shopSlot == centreSlot) {
            if (arrowFadePending) {

                img_left_btn.setVisibility(View.INVISIBLE);
                Animation animation = new AlphaAnimation(1f, 0f);
                img_left_btn.startAnimation(animation);
                animation.setDuration(200);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        img_left_btn.setVisibility(View.INVISIBLE);

                        txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                        txt_start_brewing.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                        txt_keep_hot.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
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
     * Creates the device link through BTConnectFactory and connects it. Device data goes to
     * displayData and a keep-near request to tryReconnection; connect and disconnect events are
     * ignored.
     */
    private void makeBTConnect() {
        btConnect = BTConnectFactory.createBTConnect(this, new BTConnectCallBack() {
            @Override
            public void deviceData() {
                displayData();
            }

            @Override
            public void keepBottleNear() {
                tryReconnection();
            }

            @Override
            public void deviceConnected() {

            }

            @Override
            public void deviceDisconnected() {

            }
        });
        btConnect.connectBT();
    }

    /**
     * Records the selected tea's brew with all three flags set to 0. A "true" reply carries the
     * new record id as a Double, for example 42.0, which is stored as "42" in
     * GlobalData.user_brew_id; a failure is ignored.
     */
    private void save_user_brew() {
        Send_Data send_data = new Send_Data();
        LinkedTreeMap<String, Object> parameters = new LinkedTreeMap<String, Object>();
        parameters.put("facebook_id", Person.getFacebookId());
        parameters.put("tea_id", GlobalData.selectedTeaId);

        //Flag variables
        parameters.put("brewProcessFlag",0);
        parameters.put("brewTempFlag",0);
        parameters.put("drinkingTempFlag",0);

        parameters.put("brewTemperature", GlobalData.selectedTeaBrewingTemp);
        parameters.put("brewTime", GlobalData.selectedTeaBrewingTime);

        send_data.setParameters(parameters);

        RestInterface restInterface = ServiceGenerator.createService(RestInterface.class);
        restInterface.save_user_brew(send_data, new Callback<Get_Data>() {
            @Override
            public void success(Get_Data get_data, Response response) {

                if (get_data.getValue().matches("true")) {

                    Double id = (Double) get_data.getData();
                    int actual_id = id.intValue();

                    GlobalData.user_brew_id = String.valueOf(actual_id);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

}
