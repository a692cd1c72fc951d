/*
 * Runs the brewing screen for a selected tea. It lays out the tea details, a wave gauge, two
 * battery icons and a sideways strip of three labels, then responds both to bottle readings
 * arriving over Bluetooth and to a timed brewing simulation. Each reading reaches displayData
 * through the BTConnect callback; that refreshes temperature and batteries, then runs
 * updateStatus, a fixed chain of stage checks keyed on brewStatus from -1 up to 4. Those checks
 * share many mutable fields with java.util.Timer threads and dialog callbacks, so their order
 * matters. Progress and a final star rating are posted to the REST service before the user returns
 * to tea selection.
 */
package com.elvato.teplo.Activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.internal.LinkedTreeMap;
import com.elvato.teplo.API.RestInterface;
import com.elvato.teplo.API.ServiceGenerator;
import com.elvato.teplo.Classes.Get_Data;
import com.elvato.teplo.Classes.Send_Data;
import com.elvato.teplo.Model.Analytics;
import com.elvato.teplo.Model.BrewingData;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.Model.WaveHelper;
import com.elvato.teplo.Model.WaveView;
import com.elvato.teplo.R;
import com.elvato.teplo.bleConnect.BTConnect;
import com.elvato.teplo.bleConnect.BTConnectCallBack;
import com.elvato.teplo.bleConnect.BTConnectFactory;
import com.elvato.teplo.util.CustomScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity whose state lives almost entirely in fields that the per-reading stage checks read and
 * rewrite. The screen is locked to portrait, and the back button is ignored, so the only ways out
 * are the label strip, the rating dialog and the settings and notification panels.
 */
public class BrewingMain extends BaseActivity {
	LinearLayout llTeploLogo, llSetting, llSearchTea;
	RelativeLayout llNotification;
	/**
	 * Static text views that onCreate rebinds each time the activity is created; the later brewing
	 * steps write status text, colours and temperatures into them.
	 */
	public static TextView txt_welcom, txt_brewTemp, txt_temp_map, txt_tea_name, txt_shop, txt_go_back, txt_connect_teplo, txt_blank_f,
			txt_blank_l, txt_eta, txt_curnt_temp_map, txt_curnt_temp, txt_no_teplo;
	TextView txt_timer;
	ImageView img_tea;
	CustomScrollView scrollbar;
	ImageButton btn_back, btn_next;
	ListView lv_teplo_bottel;

	TextView stripLabels[];
	public static LinearLayout llSettingFragment;
	FrameLayout frameSettingBlock;
	public static LinearLayout llWaveAni;
	public static LinearLayout llBtnSet, llmsg;
	/**
	 * One third of the screen width, which is the width of each strip label. Scrolling the strip
	 * to this offset centres the middle label of the three visible ones, and twice this offset
	 * centres the right-hand one.
	 */
	int first_scroll;
	float scale;
	private static ImageView img_left_btn, img_right_btn;
	ObjectAnimator animator;
	BTConnect btConnect;
	ImageView tmpImg;
	private static ImageView imgBattery1;
	private static ImageView imgBattery2;
	LinearLayout llBattery1, llBattery2;
	private WaveHelper mWaveHelper;
	WaveView waveView;
	/**
	 * Target handed to BrewingData.keepHotWithHeater while heaterOn is 1. It is set to the tea's
	 * brewing temperature, the temperature at the moment of brewing as it is, the drinking
	 * temperature, or the reading when stage 4 begins.
	 */
	float temperatureToBeMaintained;
	/**
	 * 1 makes heaterCheckStep keep the liquid hot on each reading and 0 makes it stop the heater;
	 * heaterCheckStep does nothing while brewStatus is -1.
	 */
	int heaterOn;
	/**
	 * Brewing stage: -1 waits for hot water, 0 waits for the liquid to be at or below the brew
	 * temperature, 1 waits for the bottle to be flipped, 2 brews against the timer, 3 waits for
	 * the reflip and drinking temperature, and 4 means drinking temperature was reached.
	 */
	int brewStatus;
	/**
	 * startBrewingNotification, stopBrewingNotification, drinkNotification and
	 * keepYourBottleFlippedNotification are 0/1 latches, so each system notification is posted at
	 * most once per activity instance.
	 */
	int startBrewingNotification;
	int stopBrewingNotification;
	/**
	 * Counts readings that left the observed min-max temperature span unchanged; when it hits 3,
	 * monitorBottleBeverageTemp sets maxTempReached, which gates the start-of-brewing checks and
	 * the ETA.
	 */
	int maxTempReachedCount;

	/**
	 * Set when the user declines to brew as it is. A later reading with maxHeatingDone then stops
	 * the heater, disconnects and opens tea selection.
	 */
	Boolean dontBrewTea;
	double timeForBrewing;
	int timeOfTimer;
	int temperatureReached;
	Timer brewingTimer;
	float maxBeverageTemp;
	float minBeverageTemp;
	Boolean maxTempReached;
	/**
	 * Ticks counted by timerExecution, compared with the brewing time in seconds. It is never
	 * reset, so a pause while the bottle is flipped back resumes from the same count.
	 */
	int brewingTimePassed;
	/**
	 * True once the user accepted brewing at the current temperature. preBrew then holds
	 * endTempforTimeEstimate instead of the tea's temperature, and the posted brew record uses the
	 * 1/0 process and temperature flags instead of 2/1.
	 */
	Boolean brewAsitIs;
	int drinkNotification;
	/**
	 * 1 lets etaStep compute an estimate toward endTempforTimeEstimate; 0 turns the estimate off.
	 * Stages that move toward a target set it to 1, and the stages that stop needing an estimate
	 * set it back to 0.
	 */
	int calculateETA;
	int keepYourBottleFlippedNotification;
	float ambientTemp;
	float endTemp;
	float startTemp;
	float endTempforTimeEstimate;
	float startTempforTimeEstimate;
	float brewTempForAnalytics;
	/**
	 * Cooling rate per second from finallyCalculateK; 0 means no rate measured yet, which makes
	 * calculateETA print "Calculating".
	 */
	double k;
	float timePassedForCalculatingK;
	Timer kTimer;
	/**
	 * Set by keepHotWithHeater when the safety reading says to stop heating, or when the external
	 * battery is at 5 or below; startOfBrewing waits on it before asking whether to brew as it is.
	 */
	Boolean maxHeatingDone = false;
	Boolean setCurrentTempFlag = true;
	Boolean brewYourTeaAsItIsDialogShown = false;
	Boolean brewingValueSent;
	Boolean drinkingValueSent;
	
	// ///////////////////Notification/////////////////
	private int notification_counter = 0;
	int brewProcessFlag, brewTempFlag;
	int screen_width, screen_height;

	RelativeLayout rle_notification;
	List TeploBottles;
	private final String LIST_NAME = "NAME";
	private final String LIST_UUID = "UUID";
	String FinalData = "", Data = "";
	Intent gattServiceIntent;
	Boolean arrowFadePending = true;

	/**
	 * Texts of the five strip labels in order; the empty first and last entries are spacers, so
	 * any of the three real labels can be scrolled to the middle.
	 */
	String[] Names = { "", "Shop", "Go Back", "Simulate Brewing", "" };
	/**
	 * skip, start and shop hold the strip positions of the Shop, Go Back and third labels, and pos
	 * is the centred position. Tapping a label whose position is not pos shifts all three by one
	 * and scrolls; tapping the centred one runs its action.
	 */
	int skip = 1;
	int start = 2;
	int shop = 3;
	int pos = 2;

	BluetoothDevice[] Devices;
	String[] DeviceNames;
	int getDevice = 0;

	ArrayList<BluetoothDevice> ListDevices;

	int count = 0;

	int externalBatteryLevel = 0;
	int internalBatteryLevel = 0;

	String[] BleData = new String[5];
	/**
	 * The single reference to the latest CountDownTimer; setTimer overwrites it, so cancel() only
	 * stops the most recently started one.
	 */
	CountDownTimer countDownTimer = null;
	/**
	 * Picks what the YES and NO buttons of the shared two-option dialog mean: true for the flip
	 * prompt raised in Brew, false for the brew-as-it-is question.
	 */
	Boolean flip = false;

	/**
	 * One click handler for the bell, the settings icon and the three strip labels, dispatched on
	 * view id; the strip labels get their ids set in onCreate so they land here.
	 */
	View.OnClickListener global_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_notification:
				// Without internet the bell only shows an alert and nothing else happens.
				if (!cd.isConnectingToInternet()) {
					alertDialogSingleOption(BrewingMain.this, "Check Internet connection");
					break;
				}
				// Opening the notifications removes the unread-count badge and stops any running
				// countdown, so a simulation timer does not keep advancing under the panel.
				llNotification.removeView(rle_notification);
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				txt_connect_teplo.setEnabled(false);
				llSettingFragment = (LinearLayout) findViewById(R.id.ll_setting_fragment);
				llSettingFragment.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams lpSettingFragment = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
				// Pushes the panel down by a tenth of the screen width, for example 108 px on a
				// 1080 px wide screen, so the top bar stays visible.
				lpSettingFragment.setMargins(0, screen_width / 10, 0, 0);
				llSettingFragment.setLayoutParams(lpSettingFragment);
				NotificationFragment nf = new NotificationFragment();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Added to the back stack, unlike the settings panel, so the fragment manager can
				// pop this panel back off.
				ft.addToBackStack("tag of fragment");
				ft.replace(R.id.containerView1, nf, "setting_screen_fragment");
				ft.commit();
				Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
				llSettingFragment.startAnimation(slideUp);
				break;
			case R.id.ll_setting:
				ll_setting();
				break;
			case R.id.txt_connect_brew:
				txt_connect_brew();
				break;
			case R.id.txt_goback_brew:
				txt_goback_brew();
				break;
			case R.id.txt_shop_brew:
				if (!cd.isConnectingToInternet()) {
					alertDialogSingleOption(BrewingMain.this, "Check Internet connection");
					break;
				}
				currentLocation.getLocation();
				txt_shop_brew();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called when the bottle reports being out of range: the toast, blanking the current
	 * temperature to just the unit and the no-battery icon all run on the UI thread, so the
	 * callback may come from any thread.
	 */
	public void tryReconnection() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(BrewingMain.this, "Keep teplo near to mobile", Toast.LENGTH_SHORT).show();
						txt_curnt_temp_map.setText(GlobalData.temperatureUnit);
						imgBattery1.setImageResource(R.drawable.no_battery);
					}
				});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		screen_width = displayMetrics.widthPixels;
		screen_height = displayMetrics.heightPixels;

		setContentView(R.layout.brewing_screen);

		// Resets the brewing state machine for this instance: stage -1, heater off, every
		// notification latch cleared and the min-max span inverted until readings arrive.
		heaterOn = 0;
		brewStatus = -1;
		temperatureToBeMaintained = 0;
		temperatureReached = 0;
		startBrewingNotification = 0;
		stopBrewingNotification = 0;
		drinkNotification = 0;
		keepYourBottleFlippedNotification = 0;
		calculateETA = 0;
		maxTempReached = false;
		maxBeverageTemp = 0;
		// Starting the minimum at 110 and the maximum at 0 means the first reading changes the
		// span, so it never counts toward maxTempReachedCount.
		minBeverageTemp = 110;
		maxTempReachedCount = 0;
		brewAsitIs = false;
		brewingTimePassed = 0;
		dontBrewTea = false;
		k = 0;
		startTemp = 0;
		endTemp = 0;
		brewingValueSent = false;
		drinkingValueSent = false;

		brewTempForAnalytics = 0;

		// Must run before the battery fields are read below, because btConnect is only assigned
		// inside makeBTConnect.
		makeBTConnect();
		Analytics.onLoadGetAnalytics(BrewingMain.this, "BrewScreen");

		// Unread-notification count is requested using the device id saved in the "Device Token"
		// preferences; a missing id is passed on as null.
		get_notification_count(BrewingMain.this, getSharedPreferences("Device Token", Context.MODE_PRIVATE).getString("device_id", null));

		scale = getResources().getConfiguration().fontScale;
		txt_welcom = (TextView) findViewById(R.id.txt_welcom);
		txt_brewTemp = (TextView) findViewById(R.id.txt_brewTemp);
		txt_temp_map = (TextView) findViewById(R.id.txt_temp_map);
		txt_tea_name = (TextView) findViewById(R.id.txt_tea_name);
		txt_curnt_temp = (TextView) findViewById(R.id.txt_curnt_temp);
		txt_curnt_temp_map = (TextView) findViewById(R.id.txt_curnt_temp_map);
		txt_no_teplo = (TextView) findViewById(R.id.txt_no_teplo);

		// Dividing by the system font scale cancels the user's text-size setting. With fontScale
		// 1.3, 18 becomes about 13.8 sp, which renders at the same size as 18 sp at scale 1.0.
		txt_welcom.setTextSize(18 / scale);
		txt_brewTemp.setTextSize(18 / scale);
		txt_temp_map.setTextSize(32 / scale);
		txt_tea_name.setTextSize(14 / scale);
		txt_curnt_temp.setTextSize(14 / scale);
		txt_curnt_temp_map.setTextSize(14 / scale);
		txt_no_teplo.setTextSize(18 / scale);

		img_tea = (ImageView) findViewById(R.id.img_tea);
		// Only when an image URL exists are the name and temperature filled in; an empty URL skips
		// the image but still fills the text.
		if (GlobalData.selectedTeaImageUrl != null) {
			if (!GlobalData.selectedTeaImageUrl.isEmpty()) {
				Glide.with(getApplicationContext()).load(GlobalData.selectedTeaImageUrl).into(img_tea);

			}
			if (!GlobalData.selectedTeaName.isEmpty())
				txt_tea_name.setText(GlobalData.selectedTeaName);
			if (!GlobalData.selectedTeaBrewingTemp.isEmpty()) {

				// The brewing temperature string must be a plain integer, or Integer.parseInt
				// throws and onCreate fails.
				txt_temp_map.setText(GlobalData.tempValue(Integer.parseInt(GlobalData.selectedTeaBrewingTemp)) + " " + GlobalData.temperatureUnit);

			}
		}

		txt_timer = (TextView) findViewById(R.id.txt_timer);
		tmpImg = (ImageView) findViewById(R.id.tmpImg);

		  txt_curnt_temp_map.setText(GlobalData.temperatureUnit);

		frameSettingBlock = (FrameLayout) findViewById(R.id.frame_setting_block);
		RelativeLayout.LayoutParams lpFrameSetting = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The settings block starts a seventh of the screen width down, for example 154 px on a
		// 1080 px screen.
		lpFrameSetting.setMargins(0, screen_width / 7, 0, 0);
		frameSettingBlock.setLayoutParams(lpFrameSetting);

		llTeploLogo = (LinearLayout) findViewById(R.id.ll_teplologo);
		ImageView teplologo = new ImageView(BrewingMain.this);
		LinearLayout.LayoutParams lpTeploLogo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		lpTeploLogo.setMargins((screen_width / 7), -10, (screen_width / 7), 0);
		teplologo.setLayoutParams(lpTeploLogo);
		teplologo.setImageResource(R.drawable.teplologo);
		llTeploLogo.addView(teplologo);

		llSetting = (LinearLayout) findViewById(R.id.ll_setting);
		ImageView setting = new ImageView(BrewingMain.this);
		LinearLayout.LayoutParams lpSettings = new LinearLayout.LayoutParams((screen_width / 15), (screen_width / 15), Gravity.BOTTOM);
		lpSettings.setMargins((screen_width / 25), 0, 0, 0);
		setting.setPadding(0, (screen_width * 16 / 540), 0, 0);
		setting.setLayoutParams(lpSettings);
		setting.setImageResource(R.mipmap.settings);
		llSetting.addView(setting);
		llSetting.setOnClickListener(global_OnClickListener);

		llNotification = (RelativeLayout) findViewById(R.id.ll_notification);
		TextView notification = new TextView(BrewingMain.this);
		LinearLayout.LayoutParams lpNotification = new LinearLayout.LayoutParams((screen_width / 15), (screen_width / 12), Gravity.CENTER);
		lpNotification.setMargins((int) (screen_width * 2.25 / 25), 0, 0, 0);
		notification.setPadding(0, (screen_width * 16 / 540), 0, 0);
		notification.setLayoutParams(lpNotification);
		notification.setText(getResources().getString(R.string.fa_bell));
		notification.setTextColor(Color.BLACK);
		notification.setTextSize(18.0f);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
		notification.setTypeface(font);

		rle_notification = new RelativeLayout(BrewingMain.this);
		int width = screen_width / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(45, 45);
		params.setMargins((int) (screen_width * 2.75 / 25), 5, 0, 0);
		params.gravity = Gravity.RIGHT;
		rle_notification.setGravity(Gravity.RIGHT);
		rle_notification.setLayoutParams(params);
		rle_notification.setBackgroundResource(R.drawable.oval_background);
		GradientDrawable drawable = (GradientDrawable) rle_notification.getBackground();
		drawable.setColor(getResources().getColor(R.color.maroon));
		drawable.setStroke(2, Color.WHITE);

		// The maroon oval badge with the count is added only when the count is non-zero.
		if (notification_count != 0) {
			TextView txt_notificationNum = new TextView(BrewingMain.this);
			LinearLayout.LayoutParams lpNotificationNum = new LinearLayout.LayoutParams(50, 50, Gravity.CENTER);
			txt_notificationNum.setLayoutParams(lpNotificationNum);
			txt_notificationNum.setText("" + notification_count);
			txt_notificationNum.setTextColor(Color.WHITE);
			txt_notificationNum.setTextSize(7.5f);

			txt_notificationNum.setTypeface(null, Typeface.BOLD);
			txt_notificationNum.setGravity(Gravity.CENTER);
			rle_notification.addView(txt_notificationNum);
			llNotification.addView(rle_notification);
		}

		llNotification.addView(notification);
		llNotification.bringChildToFront(rle_notification);
		llNotification.setOnClickListener(global_OnClickListener);

		// Battery levels come from the connection object's last values and are cut to whole
		// numbers before they pick an icon.
		externalBatteryLevel = (int) btConnect.ExternalBatteryLevel;
		internalBatteryLevel = (int) btConnect.InternalBatteryLevel;
		llBattery1 = (LinearLayout) findViewById(R.id.ll_battery_1);
		imgBattery1 = new ImageView(BrewingMain.this);
		LinearLayout.LayoutParams lpBattery1 = new LinearLayout.LayoutParams((screen_width * 20 / 540), (screen_width * 20 / 540),
				Gravity.CENTER);
		lpBattery1.setMargins((screen_width / 25) + (screen_width * 10 / 540), 0, 0, 0);
		imgBattery1.setLayoutParams(lpBattery1);

		llBattery2 = (LinearLayout) findViewById(R.id.ll_battery_2);
		imgBattery2 = new ImageView(BrewingMain.this);
		LinearLayout.LayoutParams lpBattery2 = new LinearLayout.LayoutParams((screen_width * 20 / 540), (screen_width * 20 / 540),
				Gravity.CENTER);
		lpBattery2.setMargins((screen_width / 25) + (screen_width * 10 / 540), 0, 0, 0);
		imgBattery2.setLayoutParams(lpBattery2);
		if (BTConnect.mConnected) {
			// Icon bands: 5 or below is empty, 6 to 32 one bar, 33 to 66 two bars, 67 and above
			// three bars. When disconnected only the first icon is set.
			if (internalBatteryLevel <= 5) {
				imgBattery1.setImageResource(R.drawable.empty_battery);
			} else if (internalBatteryLevel > 5 && internalBatteryLevel < 33) {
				imgBattery1.setImageResource(R.drawable.battery_1);
			} else if (internalBatteryLevel >= 33 && internalBatteryLevel < 67) {
				imgBattery1.setImageResource(R.drawable.battery_2);
			} else {
				imgBattery1.setImageResource(R.drawable.battery_3);
			}

			if (externalBatteryLevel <= 5) {
				imgBattery2.setImageResource(R.drawable.empty_battery);
			} else if (externalBatteryLevel > 5 && externalBatteryLevel < 33) {
				imgBattery2.setImageResource(R.drawable.battery_1);
			} else if (externalBatteryLevel >= 33 && externalBatteryLevel < 67) {
				imgBattery2.setImageResource(R.drawable.battery_2);
			} else {
				imgBattery2.setImageResource(R.drawable.battery_3);
			}
		} else {
			imgBattery1.setImageResource(R.drawable.no_battery);
		}

		llBattery1.addView(imgBattery1);
		llBattery2.addView(imgBattery2);

		// Gauge and its info overlay share one square size, screen width divided by 1.35; a 1080
		// px screen gives 800 px.
		final WaveView waveView = (WaveView) findViewById(R.id.wave);
		double waveSize = screen_width / 1.35;
		LinearLayout.LayoutParams lpWaveLayout = new LinearLayout.LayoutParams((int) waveSize, (int) waveSize, Gravity.CENTER);
		LinearLayout ll_wave_info = (LinearLayout) findViewById(R.id.ll_wave_info);
		RelativeLayout.LayoutParams lpWave1 = new RelativeLayout.LayoutParams((int) waveSize, (int) waveSize);
		waveView.setLayoutParams(lpWave1);

		RelativeLayout rl_wave_brewing = (RelativeLayout) findViewById(R.id.rl_wave_brewing);
		LinearLayout.LayoutParams lpWave2 = new LinearLayout.LayoutParams((int) waveSize, (int) waveSize);
		rl_wave_brewing.setLayoutParams(lpWave2);

		ll_wave_info.setLayoutParams(lpWaveLayout);

		txt_blank_f = new TextView(BrewingMain.this);

		txt_shop = new TextView(BrewingMain.this);

		txt_go_back = new TextView(BrewingMain.this);

		txt_connect_teplo = new TextView(BrewingMain.this);
		txt_connect_teplo.setEnabled(true);

		txt_blank_l = new TextView(BrewingMain.this);

		// Order must match Names, since the loop below gives label j the text Names[j].
		stripLabels = new TextView[] { txt_blank_f, txt_shop, txt_go_back, txt_connect_teplo, txt_blank_l };

		txt_shop.setId(R.id.txt_shop_brew);
		txt_shop.setOnClickListener(global_OnClickListener);

		txt_go_back.setId(R.id.txt_goback_brew);
		txt_go_back.setOnClickListener(global_OnClickListener);

		txt_connect_teplo.setId(R.id.txt_connect_brew);
		txt_connect_teplo.setOnClickListener(global_OnClickListener);

		scrollbar = new CustomScrollView(BrewingMain.this);
		// Five labels each a third of the screen wide make a row of five thirds of the screen, for
		// example 1800 px on a 1080 px screen, of which three labels are visible at a time.
		float optionRowWidth = screen_width + ((screen_width / 3) * 2);

		LinearLayout opt = new LinearLayout(BrewingMain.this);
		opt.setOrientation(LinearLayout.HORIZONTAL);
		opt.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams lpOpt = new LinearLayout.LayoutParams((int) optionRowWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		lpOpt.setMargins(0, 0, 0, 0);
		opt.setLayoutParams(lpOpt);
		Typeface markProBold = Typeface.createFromAsset(getAssets(), "fonts/MarkPro-Bold.ttf");
		for (int j = 0; j < stripLabels.length; j++) {

			stripLabels[j].setText(Names[j]);
			stripLabels[j].setLayoutParams(new ViewGroup.LayoutParams(screen_width / 3, ViewGroup.LayoutParams.MATCH_PARENT));
			stripLabels[j].setTypeface(markProBold);
			stripLabels[j].setTextSize(20 / scale);
			stripLabels[j].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
			stripLabels[j].setGravity(Gravity.CENTER);
			opt.addView(stripLabels[j]);
		}

		// Label texts set here replace the defaults from Names: disconnected shows Simulate
		// Brewing, connected shows Start Over and Done.
		if (!BTConnect.mConnected) {
			txt_connect_teplo.setText("Simulate\nBrewing");
		} else {
			txt_go_back.setText("Start\nOver");
			txt_connect_teplo.setText("Done");
		}
		RelativeLayout ll_option = (RelativeLayout) findViewById(R.id.ll_option);
		RelativeLayout.LayoutParams lpFinal = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		FrameLayout arrowFrame = new FrameLayout(getApplicationContext());
		arrowFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));

		LinearLayout arrowRow = new LinearLayout(getApplicationContext());

		LinearLayout.LayoutParams lpArrowRow = new LinearLayout.LayoutParams(screen_width, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpArrowRow.gravity = Gravity.CENTER_HORIZONTAL;
		arrowRow.setOrientation(LinearLayout.HORIZONTAL);
		arrowRow.setLayoutParams(lpArrowRow);

		// Arrow size scales with screen height: 1920 / 80 * 3 = 72 px.
		int btn_width = (int) (((double) screen_height / 80) * 3);

		img_left_btn = new ImageView(BrewingMain.this);
		LinearLayout.LayoutParams lpnavigate_left_btn = new LinearLayout.LayoutParams(btn_width, btn_width, Gravity.CENTER_VERTICAL);
		lpnavigate_left_btn.setMargins((screen_width / 9), (screen_width / 20), 0, 0);
		img_left_btn.setLayoutParams(lpnavigate_left_btn);
		img_left_btn.setImageResource(R.mipmap.left);

		img_right_btn = new ImageView(BrewingMain.this);
		LinearLayout.LayoutParams lpnavigate_right_btn = new LinearLayout.LayoutParams(btn_width, btn_width, Gravity.CENTER_VERTICAL);
		lpnavigate_right_btn.setMargins(0, (screen_width / 20), (screen_width / 9), 0);
		img_right_btn.setLayoutParams(lpnavigate_right_btn);
		img_right_btn.setImageResource(R.mipmap.right);

		arrowRow.addView(img_left_btn);
		arrowRow.addView(img_right_btn);
		arrowFrame.addView(arrowRow);
		ll_option.addView(arrowFrame);

		ll_option.addView(scrollbar, lpFinal);
		scrollbar.addView(opt);
		// User swipes are turned off, so the strip moves only through the animated scrolls in the
		// label handlers.
		scrollbar.setEnableScrolling(false);
		first_scroll = screen_width / 3;

		// Delayed so the first scroll happens after the row has been laid out; it centres Go Back,
		// matching pos = 2.
		scrollbar.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollbar.scrollTo(first_scroll, 0);
			}
		}, 100);

		// Posted so the colour is applied once the wave view exists on screen. The tea colour is a
		// hex string without the leading '#', and Color.parseColor throws if it is malformed.
		waveView.post(new Runnable() {
			@Override
			public void run() {
				if (GlobalData.selectedTeaColor != null) {
					waveView.setWaveColor(Color.parseColor("#" + GlobalData.selectedTeaColor), Color.parseColor("#" + GlobalData.selectedTeaColor));
					mBorderColor = Color.parseColor("#" + GlobalData.selectedTeaColor);
					waveView.setBorder(6, Color.parseColor("#" + GlobalData.selectedTeaColor));
				}
			}
		});

		mWaveHelper = new WaveHelper(waveView);

		// Start Animation
		if (!BTConnect.mConnected) {

			countDownTimer = new CountDownTimer(2000, 1000) {

				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					ObjectAnimator animator = ObjectAnimator.ofFloat(WaveHelper.mWaveView, "waterLevelRatio", 0.3f, 0.03f);
					animator.setDuration(1000);
					animator.start();

				}
			}.start();
		}

		txt_go_back.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
	}

	/**
	 * YES on the shared dialog: for the flip prompt it moves brewing to stage 2; for the
	 * brew-as-it-is question it starts brewing at the current temperature unless the user already
	 * declined.
	 */
	@Override
	public void onPositiveBtnClicked() {
		if (flip) {
			startFlip();
		} else if (!dontBrewTea) {
			startBrewingTea();
		}

		alertDialog.dismiss();
	}

	/**
	 * NO only matters for the brew-as-it-is question, where it records that the user will not brew
	 * as it is.
	 */
	@Override
	public void onNegativeBtnClicked() {
		if (!flip && !dontBrewTea) {
			dontBrewTea();
		}
		alertDialog.dismiss();
	}

	/**
	 * Rebuilds both battery icons from scratch on every reading, removing the old views and adding
	 * fresh ones with the same layout and the same 5/33/67 bands used in onCreate.
	 */
	public void ChangeBatteryLevel(double externalBattery, double internalBattery) {
		externalBatteryLevel = (int) externalBattery;
		internalBatteryLevel = (int) internalBattery;
		llBattery1.removeView(imgBattery1);
		llBattery2.removeView(imgBattery2);
		imgBattery1 = new ImageView(BrewingMain.this);
		LinearLayout.LayoutParams lpBattery1 = new LinearLayout.LayoutParams((screen_width * 20 / 540), (screen_width * 20 / 540), Gravity.CENTER);
		lpBattery1.setMargins((screen_width / 25) + (screen_width * 10 / 540), 0, 0, 0);
		imgBattery1.setLayoutParams(lpBattery1);

		imgBattery2 = new ImageView(BrewingMain.this);
		LinearLayout.LayoutParams lpBattery2 = new LinearLayout.LayoutParams((screen_width * 20 / 540), (screen_width * 20 / 540), Gravity.CENTER);
		lpBattery2.setMargins((screen_width / 25) + (screen_width * 10 / 540), 0, 0, 0);
		imgBattery2.setLayoutParams(lpBattery2);
		if (BTConnect.mConnected) {
			if (internalBatteryLevel <= 5) {
				imgBattery1.setImageResource(R.drawable.empty_battery);
			} else if (internalBatteryLevel > 5 && internalBatteryLevel < 33) {
				imgBattery1.setImageResource(R.drawable.battery_1);
			} else if (internalBatteryLevel >= 33 && internalBatteryLevel < 67) {
				imgBattery1.setImageResource(R.drawable.battery_2);
			} else {
				imgBattery1.setImageResource(R.drawable.battery_3);
			}

			if (externalBatteryLevel <= 5) {
				imgBattery2.setImageResource(R.drawable.empty_battery);
			} else if (externalBatteryLevel > 5 && externalBatteryLevel < 33) {
				imgBattery2.setImageResource(R.drawable.battery_1);
			} else if (externalBatteryLevel >= 33 && externalBatteryLevel < 67) {
				imgBattery2.setImageResource(R.drawable.battery_2);
			} else {
				imgBattery2.setImageResource(R.drawable.battery_3);
			}
		} else {
			imgBattery1.setImageResource(R.drawable.no_battery);
		}

		llBattery1.addView(imgBattery1);
		llBattery2.addView(imgBattery2);

	}

	/**
	 * Entry point for each device reading: it updates the temperature text and battery icons, then
	 * updateStatus moves the brewing stages forward using the same reading.
	 */
	private void displayData() {

		double beverageTemp = btConnect.BeverageTemp;
		Log.d("AllData:- ",
				"Tea Temp -" + beverageTemp + ", Safety Temp - " + btConnect.SafetyTemp + ",Internal Battery - " + btConnect.InternalBatteryLevel
						+ ",External Battery - " + btConnect.ExternalBatteryLevel + ",Flip - " + btConnect.FlipStatus);

		ChangeCurrentTemp((int) btConnect.BeverageTemp);
		ChangeBatteryLevel(btConnect.ExternalBatteryLevel, btConnect.InternalBatteryLevel);
		updateStatus();
	}

	/**
	 * The text update is posted to the UI thread so readings delivered on another thread can call
	 * it. Anything posted later in the same pass, such as the brewing-stage texts, overwrites it.
	 */
	public void ChangeCurrentTemp(final int temp) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {


						txt_curnt_temp_map.setText(GlobalData.tempValue(temp) + " " + GlobalData.temperatureUnit);
					}
				});

	}

	@Override
	protected void onResume() {
		Log.e("onresume", "onresume");
		super.onResume();
		// Wave animation runs only while the activity is in the foreground.
		mWaveHelper.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWaveHelper.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Left empty so the system back button does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * One stage of the simulated brew. Each stage sets the gauge and message, then starts a
	 * countdown whose end calls this method with the next stage number, so stages run 0 to 6 in
	 * order. Durations are 15, 3, 15, 3, 30 and 1 seconds, about 67 seconds before the rating
	 * dialog appears.
	 */
	public void brewingTime(final int step) {

		txt_connect_teplo.setEnabled(false);

		switch (step) {
		case 0:
			// Records the simulated brew with the drinking flag "0", as the real flow does when
			// brewing ends.
			update_user_brew("0");

			txt_timer.setVisibility(View.VISIBLE);

			txt_tea_name.setTextColor(getResources().getColor(R.color.colorBlack));
			txt_temp_map.setTextColor(getResources().getColor(R.color.colorBlack));
			txt_curnt_temp.setTextColor(getResources().getColor(R.color.colorBlack));
			txt_curnt_temp_map.setTextColor(getResources().getColor(R.color.colorBlack));
			txt_brewTemp.setTextColor(getResources().getColor(R.color.colorBlack));

			// Gauge rises 0.03 to 0.3 after a one-second delay; later stages continue from 0.3 to
			// 0.5, 0.8 and 1.0.
			ObjectAnimator animator = ObjectAnimator.ofFloat(WaveHelper.mWaveView, "waterLevelRatio", 0.03f, 0.3f);
			animator.setStartDelay(1000);
			animator.setDuration(1000);
			animator.start();
			txt_no_teplo.setText(R.string.preparing_water);
			setTimer(15000);
			break;
		case 1:
			txt_timer.setVisibility(View.GONE);
			txt_no_teplo.setText(R.string.flip_bottle);
			setTimer(3000);
			break;
		case 2:
			// The animator has been started just above, so isStarted() returns true and the brew
			// text and white colours are always applied.
			ObjectAnimator brewAnimator = ObjectAnimator.ofFloat(WaveHelper.mWaveView, "waterLevelRatio", 0.3f, 0.5f);
			brewAnimator.setDuration(1000);
			brewAnimator.start();

			if (brewAnimator.isStarted()) {
				txt_no_teplo.setText(R.string.brew_tea);
				txt_timer.setVisibility(View.VISIBLE);

				txt_tea_name.setTextColor(getResources().getColor(R.color.white));
				txt_temp_map.setTextColor(getResources().getColor(R.color.white));
				txt_curnt_temp.setTextColor(getResources().getColor(R.color.white));
				txt_curnt_temp_map.setTextColor(getResources().getColor(R.color.white));
			}
			setTimer(15000);
			break;
		case 3:
			txt_timer.setVisibility(View.GONE);
			txt_no_teplo.setText(R.string.flip_bottle_again);
			setTimer(3000);
			break;
		case 4:

			ObjectAnimator drinkAnimator = ObjectAnimator.ofFloat(WaveHelper.mWaveView, "waterLevelRatio", 0.5f, 0.8f);
			drinkAnimator.setDuration(1000);
			drinkAnimator.start();

			if (drinkAnimator.isStarted()) {
				txt_no_teplo.setText(R.string.drink);
				txt_timer.setVisibility(View.VISIBLE);

				txt_brewTemp.setTextColor(getResources().getColor(R.color.white));
			}
			setTimer(30000);

			break;
		case 5:
			// Reported as a completed simulation before the final 1-second stage.
			Analytics.onActionGetAnalytics("Simulate Brewing Complete", "Timer Complete", "BrewScreen");
			ObjectAnimator drinkTempAnimator = ObjectAnimator.ofFloat(WaveHelper.mWaveView, "waterLevelRatio", 0.8f, 1.0f);
			drinkTempAnimator.setDuration(1000);
			drinkTempAnimator.start();

			if (drinkTempAnimator.isStarted()) {
				txt_no_teplo.setText(R.string.drink_temp);
				txt_timer.setVisibility(View.GONE);
			}
			setTimer(1000);

			break;

		// Last stage starts no timer, so the chain ends with the rating dialog.
		case 6:
			ratingBar();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a countdown that ticks every 500 ms. When it ends it advances
	 * GlobalData.simulateBrewingStatus and runs that stage, or at 6 resets to 0 and re-enables the
	 * third label.
	 */
	public void setTimer(int millis) {

		countDownTimer = new CountDownTimer(millis, 500) {

			public void onTick(long millisUntilFinished) {
				// Integer division floors the seconds: 14,600 ms left shows as 14.
				txt_timer.setText("Time: " + millisUntilFinished / 1000 + " seconds");
			}

			public void onFinish() {
				if (GlobalData.simulateBrewingStatus == 6) {
					GlobalData.simulateBrewingStatus = 0;
					txt_connect_teplo.setEnabled(true);
				} else {
					GlobalData.simulateBrewingStatus++;
					brewingTime(GlobalData.simulateBrewingStatus);
				}
			}
		}.start();
	}

	/**
	 * YES to brewing as it is: jumps to stage 0 with the current reading as the temperature to
	 * hold, and turns on the ETA toward it.
	 */
	private void startBrewingTea() {

		brewAsitIs = true;
		heaterOn = 0;
		brewStatus = 0;
		temperatureReached = 1;
		endTempforTimeEstimate = (float) btConnect.BeverageTemp;
		calculateETA = 1;
		txt_no_teplo.setText("We are preparing your water for brewing");

		ObjectAnimator animator = ObjectAnimator.ofFloat(WaveHelper.mWaveView, "waterLevelRatio", 0.2f, 0.3f);

		animator.start();
	}

	/**
	 * Also changes the message to ask the user to heat the water to the tea's temperature.
	 */
	private void dontBrewTea() {
		dontBrewTea = true;
		txt_no_teplo.setText("Heat the water to " + GlobalData.selectedTeaBrewingTemp);
	}

	/**
	 * ETA needs a settled temperature: only after maxTempReached does it refresh the cooling rate
	 * and the estimate.
	 */
	private void etaStep() {
		if (calculateETA == 1) {
			if (maxTempReached) {
				calculateK();
				calculateETA();
			}
		}
		if (calculateETA == 0) {
			disableETA();
		}
	}

	/**
	 * Runs on every reading once brewing has left stage -1, so the heater follows heaterOn and
	 * temperatureToBeMaintained as the stages change them.
	 */
	private void heaterCheckStep() {
		if (heaterOn == 1) {
			BrewingData.keepHotWithHeater(btConnect, temperatureToBeMaintained);
		}
		if (heaterOn == 0) {
			BrewingData.stopUsingHeater();
		}
	}

	/**
	 * Tracks the hottest and coolest readings and counts readings that do not widen that span.
	 * From max 180 and min 150, a reading of 170 changes neither, so the count goes up; a reading
	 * of 185 widens the span and does not count. Readings need not be consecutive.
	 */
	private void monitorBottleBeverageTemp() {
		float regionBefore = maxBeverageTemp - minBeverageTemp;
		if (maxBeverageTemp < btConnect.BeverageTemp) {
			maxBeverageTemp = (float) btConnect.BeverageTemp;
		}

		if (minBeverageTemp > btConnect.BeverageTemp) {
			minBeverageTemp = (float) btConnect.BeverageTemp;
		}

		float regionAfter = maxBeverageTemp - minBeverageTemp;

		if (regionBefore - regionAfter == 0) {
			maxTempReachedCount++;
		}
		if (maxTempReachedCount == 3)
			maxTempReached = true;
	}

	private void disableETA() {

	}

	/**
	 * Runs on the kTimer thread 30 seconds after calculateK took startTemp, and finishes a
	 * Newton-cooling fit with the ambient value 74.
	 */
	private void finallyCalculateK() {

		ambientTemp = 74;
		endTemp = (float) btConnect.BeverageTemp;
		// Example: start 180 and end 170 give ln(96 / 106) / 30, about -0.0033 per second; cooling
		// gives a negative k, and a start equal to 74 would divide by zero.
		k = Math.log((endTemp - ambientTemp) / (startTemp - ambientTemp)) / 30;
		
		// Zeroing both ends lets the next calculateK call start a fresh 30-second sample, so k is
		// refreshed while the ETA is active.
		startTemp = 0;
		endTemp = 0;
		kTimer.cancel();
		kTimer = null;
	}

	/**
	 * Measures cooling only while the heater is off: the first call records startTemp and
	 * schedules a single 30-second timer; later calls do nothing until finallyCalculateK clears
	 * the samples and the timer.
	 */
	private void calculateK() {
		if (heaterOn == 0) {
			if (startTemp == 0) {
				startTemp = (float) btConnect.BeverageTemp;
			}
			if (startTemp != 0 && endTemp == 0) {
				if (kTimer == null) {
					kTimer = new Timer();
					kTimer.schedule(new TimerTask() {
						@Override
						public void run() {
						
							finallyCalculateK();
						}
					}, 30000);
				}
			}
		}

	}

	/**
	 * Stage -1 logic. Once temperatures settle, a peak under 110 means no hot water. Otherwise the
	 * bottle heats toward the tea's temperature until maxHeatingDone, and then the user is asked
	 * once whether to brew as it is. Independently, any reading at or above the tea's temperature
	 * moves brewing to stage 0.
	 */
	private void startOfBrewing() {
		if (brewStatus == -1) {
			txt_no_teplo.setText("Waiting to detect hot water");

			if (maxTempReached) {
				if (maxBeverageTemp < 110) {
					noWater();
				} else {
					// After the user said NO, the next reading here stops the heater, disconnects
					// and opens tea selection.
					if (maxHeatingDone) {
						if (!dontBrewTea) {
							if (!brewYourTeaAsItIsDialogShown) {
								alertDialogTwoOptions(BrewingMain.this, "Do you want to brew the tea as it is?");
								brewYourTeaAsItIsDialogShown = true;
							}
							brewTempForAnalytics = (float) btConnect.BeverageTemp;
						} else {
							BrewingData.stopUsingHeater();
							btConnect.disConnectBT();
							this.startActivity(new Intent(BrewingMain.this, TeaSelect.class));
						}
					} else {
						// This class's own keepHotWithHeater, not BrewingData's, is used here
						// because it can set maxHeatingDone.
						keepHotWithHeater(Float.parseFloat(GlobalData.selectedTeaBrewingTemp));
						txt_no_teplo.setText("We are heating your water to the right Temperature");
					}
				}
			}

			// Checked after the settled branch, so a hot enough reading moves to stage 0 even in
			// the same pass that asked the question. The ETA target becomes the tea's brewing
			// temperature.
			if (btConnect.BeverageTemp >= Float.parseFloat(GlobalData.selectedTeaBrewingTemp)) {
				heaterOn = 0;
				brewStatus = 0;
				temperatureReached = 1;
				endTempforTimeEstimate = Float.parseFloat(GlobalData.selectedTeaBrewingTemp);
				calculateETA = 1;
				txt_no_teplo.setText("We are preparing your water for brewing");
				ObjectAnimator animator = ObjectAnimator.ofFloat(WaveHelper.mWaveView, "waterLevelRatio", 0.2f, 0.3f);

				animator.start();
			}
		}
	}

	/**
	 * Stage 0 waits for the liquid to be at or below the brew temperature, then moves to stage 1
	 * with the heater holding the target. Because it runs right after startOfBrewing, a reading
	 * exactly equal to the target (185 against 185) passes through stages 0 and 1 in one pass.
	 */
	private void preBrew() {
		if (brewStatus == 0) {
			if (!brewAsitIs) {
				temperatureToBeMaintained = Float.parseFloat(GlobalData.selectedTeaBrewingTemp);
			} else if (brewAsitIs) {
				temperatureToBeMaintained = endTempforTimeEstimate;
			}

			if (btConnect.BeverageTemp <= Float.parseFloat(GlobalData.selectedTeaBrewingTemp)) {
				txt_tea_name.setTextColor(getResources().getColor(R.color.white));
				txt_temp_map.setTextColor(getResources().getColor(R.color.white));
				txt_curnt_temp.setTextColor(getResources().getColor(R.color.white));
				txt_curnt_temp_map.setTextColor(getResources().getColor(R.color.white));
				calculateETA = 0;
				brewStatus = 1;

				txt_no_teplo.setText("Flip your bottle to start brewing");
				heaterOn = 1;

				ObjectAnimator animator = ObjectAnimator.ofFloat(WaveHelper.mWaveView, "waterLevelRatio", 0.3f, 0.5f);

				animator.start();

				// Latch keeps the flip notification to a single post.
				if (startBrewingNotification == 0) {
					startBrewingNotification = 1;
					notificationAlert("Flip your bottle to start brewing");
				}
			}
		}

	}

	/**
	 * Runs on a java.util.Timer thread, once per scheduled task: it counts one tick, ends brewing
	 * when the count reaches the brewing time, and shows the remaining seconds on the UI thread.
	 * For a 180-second tea, tick 180 calls postBrew.
	 */
	private void timerExecution(final int timeForBrewing) {
		brewingTimePassed += 1;
		if (brewingTimePassed >= timeForBrewing) {
			postBrew();
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				txt_timer.setText("Time: " + (timeForBrewing - brewingTimePassed) + " seconds");
			}
		});

		// The timer is cancelled and cleared after one run, so Brew schedules another task on a
		// later reading; the count advances once per reading that finds the timer cleared.
		if (brewingTimer != null) {
			brewingTimer.cancel();
		}
		brewingTimer = null;

	}

	/**
	 * Stages 1 and 2. Upright (FlipStatus 0) in stage 1 starts the brew timer, turns the heater
	 * off and moves to stage 2. Flipped in stage 1 asks once for a flip. In stage 2, flipped
	 * pauses the count and upright resumes it.
	 */
	private void Brew() {
		timeForBrewing = 0;
		if (brewStatus == 1 || brewStatus == 2) {
			if (brewAsitIs) {
				timeForBrewing = GlobalData.selectedTeaBrewingTime;
				
			}
			if (!brewAsitIs) {
				timeForBrewing = GlobalData.selectedTeaBrewingTime;
			}
		}

		// timeForBrewing is GlobalData.selectedTeaBrewingTime while in stages 1 and 2, and 0
		// otherwise.
		if (brewStatus == 1) {
			if (btConnect.FlipStatus == 0) {
				heaterOn = 0;
				if (brewingTimer == null) {
					brewingTimer = new Timer();
					brewingTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							timerExecution((int) timeForBrewing);
						}
					}, 0);
				}

				// Text changes go through runOnUiThread here because Brew may run on the thread
				// that delivers readings.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						txt_no_teplo.setText("We are brewing your tea");
					}
				});
				brewStatus = 2;

				ObjectAnimator animator = ObjectAnimator.ofFloat(WaveHelper.mWaveView, "waterLevelRatio", 0.3f, 0.5f);

				animator.start();

				txt_tea_name.setTextColor(getResources().getColor(R.color.white));
				txt_temp_map.setTextColor(getResources().getColor(R.color.white));
				txt_curnt_temp.setTextColor(getResources().getColor(R.color.white));
				txt_curnt_temp_map.setTextColor(getResources().getColor(R.color.white));

			}
		}
		if (brewStatus == 1) {
			if (btConnect.FlipStatus == 1) {
				// GlobalData.showFlipAlert acts as a one-time guard, and it is cleared before the dialog
				// shows so that later readings do not stack dialogs. Setting flip makes YES jump
				// straight to stage 2 through startFlip.
				if (GlobalData.showFlipAlert) {
					GlobalData.showFlipAlert = false;
					flip = true;
					alertDialogTwoOptions(BrewingMain.this, "Flip the bottle and then press YES");
				}
			}
		}
		// Clearing brewingTimer only drops the reference, but no new tick is scheduled until an
		// upright reading arrives, which pauses the count. The label shows the target brew
		// temperature, posted after ChangeCurrentTemp's update so it wins.
		if (brewStatus == 2) {
			if (btConnect.FlipStatus == 1) {
				txt_tea_name.setTextColor(getResources().getColor(R.color.white));
				txt_temp_map.setTextColor(getResources().getColor(R.color.white));
				txt_curnt_temp.setTextColor(getResources().getColor(R.color.white));
				txt_curnt_temp_map.setTextColor(getResources().getColor(R.color.white));
				brewingTimer = null;

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						txt_no_teplo.setText("Please flip your bottle to keep brewing");

						txt_curnt_temp_map.setText(GlobalData.tempValue(Integer.parseInt(GlobalData.selectedTeaBrewingTemp)) + " " + GlobalData.temperatureUnit);

					}
				});

				if (keepYourBottleFlippedNotification == 0) {
					keepYourBottleFlippedNotification = 1;
					notificationAlert("Please flip your bottle to keep brewing");
				}
			}
		}
		// Upright in stage 2 schedules the next tick whenever the last one has finished and
		// cleared the timer.
		if (brewStatus == 2) {
			if (btConnect.FlipStatus == 0) {
				if (brewingTimer == null) {
					brewingTimer = new Timer();
					brewingTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							timerExecution((int) timeForBrewing);
						}
					}, 0);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						txt_curnt_temp_map.setText(GlobalData.tempValue(Integer.parseInt(GlobalData.selectedTeaBrewingTemp)) + " " + GlobalData.temperatureUnit);
						txt_no_teplo.setText("We are brewing your tea");
					}
				});
			}
		}
	}

	/**
	 * Bypasses the flip check in Brew, whose stage-2 branches take over on the next reading.
	 */
	private void startFlip() {
		brewStatus = 2;
	}

	/**
	 * The per-reading state machine. The order matters: heater control and temperature tracking
	 * come first, then each stage check can advance brewStatus so a later check in the same pass
	 * sees the new stage. Stage 3 is handled inline here.
	 */
	private void updateStatus() {
		etaStep();
		if (brewStatus != -1) {
			heaterCheckStep();
		}
		monitorBottleBeverageTemp();
		startOfBrewing();
		preBrew();
		Brew();
		updateUserBrew();
		// Stage 3 reflipped: the ETA retargets the drinking temperature, and the heater target
		// becomes the drinking temperature.
		if (brewStatus == 3) {
			if (btConnect.FlipStatus == 1) {
				endTempforTimeEstimate = GlobalData.DrinkingTemp;
				calculateETA = 1;
				txt_no_teplo.setText("Drink or wait till your preferred temp is reached");
				txt_brewTemp.setTextColor(getResources().getColor(R.color.white));

				txt_tea_name.setTextColor(getResources().getColor(R.color.white));
				txt_temp_map.setTextColor(getResources().getColor(R.color.white));
				txt_curnt_temp.setTextColor(getResources().getColor(R.color.white));
				txt_curnt_temp_map.setTextColor(getResources().getColor(R.color.white));
				temperatureToBeMaintained = GlobalData.DrinkingTemp;
			}
		}
		// Stage 3 ends when a reflipped bottle reads at or below the drinking temperature. It then
		// moves to stage 4, stops the ETA, shows the rating dialog once and holds the current
		// temperature with the heater.
		if (brewStatus == 3) {
			if (btConnect.BeverageTemp <= GlobalData.DrinkingTemp) {
				if (btConnect.FlipStatus == 1) {
					brewStatus = 4;
					calculateETA = 0;
					txt_no_teplo.setText("Drinking Temp reached");
					ratingBar();
					heaterOn = 1;
					temperatureToBeMaintained = (float) btConnect.BeverageTemp;
					txt_timer.setTextColor(getResources().getColor(R.color.white));
					ObjectAnimator animator = ObjectAnimator.ofFloat(WaveHelper.mWaveView, "waterLevelRatio", 0.8f, 1.0f);

					animator.start();

					if (drinkNotification == 0) {
						drinkNotification = 1;
						notificationAlert("Drinking Temp reached");
					}

					if (brewStatus >= 3) {
						if (btConnect.BeverageTemp < temperatureToBeMaintained - 10) {
							heaterOn = 0;
						}
					}
				}
			}
		}
	}

	/**
	 * Sends the brew record once on entering stage 3 with flag "0" and once in stage 4 with flag
	 * "1". The sent flags are cleared again by update_user_brew's callback on failure, so the next
	 * reading retries.
	 */
	private void updateUserBrew() {
		if (brewStatus == 3) {
			if (!brewingValueSent && !drinkingValueSent) {
				update_user_brew("0");
				brewingValueSent = true;
				if (!brewAsitIs) {
					brewProcessFlag = 2;
					brewTempFlag = 1;
				}
				if (brewAsitIs) {
					brewProcessFlag = 1;
					brewTempFlag = 0;
				}
			}
		}

		if (brewStatus == 4) {
			if (!drinkingValueSent) {
				update_user_brew("1");
				drinkingValueSent = true;
			}
		}
	}

	/**
	 * Posts the brew record with the brew id, temperature, time and drinking flag. The process and
	 * temperature flags are "1"/"0" when brewing as it is and "2"/"1" otherwise. A "false" value
	 * or a network failure clears both sent flags.
	 */
	private void update_user_brew(String drinkingTempFlag) {

		Send_Data params = new Send_Data();
		LinkedTreeMap<String, Object> params1 = new LinkedTreeMap<String, Object>();
		params1.put("user_brew_id", GlobalData.user_brew_id);
		params1.put("drinkingTempFlag", drinkingTempFlag);
		params1.put("brewTemperature", GlobalData.selectedTeaBrewingTemp);
		params1.put("brewTime", GlobalData.selectedTeaBrewingTime);

		if (!brewAsitIs) {
			params1.put("brewProcessFlag", "2");
			params1.put("brewTempFlag", "1");
		}
		if (brewAsitIs) {
			params1.put("brewProcessFlag", "1");
			params1.put("brewTempFlag", "0");
		}
		params.setParameters(params1);

		RestInterface service = ServiceGenerator.createService(RestInterface.class);
		Callback<Get_Data> call = new Callback<Get_Data>() {
			@Override
			public void success(Get_Data get_data, Response response) {
				// String.matches compares the whole value against "false", so only an exact
				// "false" counts as a refusal.
				if (get_data.getValue().matches("false")) {
					brewingValueSent = false;
					drinkingValueSent = false;
				}
			}

			@Override
			public void failure(RetrofitError error) {
				brewingValueSent = false;
				drinkingValueSent = false;

			}
		};

		service.update_user_brew(params, call);
	}

	/**
	 * Posts the star rating for the current brew id; both callbacks are empty, so the result is
	 * not checked.
	 */
	private void update_rating(String rating) {

		Send_Data params = new Send_Data();
		LinkedTreeMap<String, Object> params1 = new LinkedTreeMap<String, Object>();
		params1.put("user_brew_id", GlobalData.user_brew_id);
		// Stars are rounded to a whole number: 3.5 becomes 4 and 3.0 stays 3.
		params1.put("rating", Math.round(Float.parseFloat(rating)));

		params.setParameters(params1);

		RestInterface service = ServiceGenerator.createService(RestInterface.class);
		Callback<Get_Data> call = new Callback<Get_Data>() {
			@Override
			public void success(Get_Data get_data, Response response) {

			}

			@Override
			public void failure(RetrofitError error) {
			}
		};

		service.update_rating(params, call);
	}

	/**
	 * Ends stage 2 and moves to stage 3. It is called from the timer thread, so the gauge and
	 * texts go through runOnUiThread, while stopping the heater happens on the calling thread.
	 */
	private void postBrew() {
		if (stopBrewingNotification == 0) {
			stopBrewingNotification = 1;
			notificationAlert("Brewing Complete. Reflip your teplo");
		}
		if (brewingTimer != null) {
			brewingTimer.cancel();
			brewingTimer = null;
		}
		brewStatus = 3;

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ObjectAnimator animator = ObjectAnimator.ofFloat(WaveHelper.mWaveView, "waterLevelRatio", 0.5f, 0.8f);

				animator.start();
				txt_brewTemp.setTextColor(getResources().getColor(R.color.white));
				txt_no_teplo.setText("Brewing Complete. Reflip your teplo");
				txt_curnt_temp_map.setText(GlobalData.tempValue(Integer.parseInt(GlobalData.selectedTeaBrewingTemp)) + " " + GlobalData.temperatureUnit);
				txt_timer.setText("");
			}
		});
		BrewingData.stopUsingHeater();
	}

	/**
	 * Only acts in stage -1; setting temperatureReached here does not change the stage.
	 */
	private void noWater() {
		if (brewStatus == -1) {
			temperatureReached = 1;
			txt_no_teplo.setText("Please pour hot water in the bottle");
		}
	}

	/**
	 * Newton-cooling estimate of the seconds to cool from the current reading to
	 * endTempforTimeEstimate, using the measured k and the ambient value 74. It is shown in whole
	 * minutes, "Less than 1 min" below a minute, blank when not cooling toward the target, and
	 * "Calculating" before any k exists.
	 */
	private void calculateETA() {
		if (k != 0) {
			ambientTemp = 74;
			startTempforTimeEstimate = (float) btConnect.BeverageTemp;
			// Example: target 160, reading 170 and k -0.0033 give ln(86 / 96) / -0.0033, about 33
			// s; (int) T / 60 is then 0, which shows "Less than 1 min".
			float T = (float) (Math.log((endTempforTimeEstimate - ambientTemp) / (startTempforTimeEstimate - ambientTemp)) / k);
			int eta = (int) T / 60;
			txt_timer.setText("Time: " + eta + " min");
			if (eta == 0) {
				txt_timer.setText("Time: Less than 1 min");
			}
			// A target above the reading, or a negative time, clears the text, overriding the two
			// messages set just above.
			if (endTempforTimeEstimate > startTempforTimeEstimate || T < 0) {
				txt_timer.setText("");
			}
		} else {
			txt_timer.setText("Time: Calculating");
		}

	}

	/**
	 * Posts a status-bar notification titled with the message and plays the default notification
	 * sound.
	 */
	private void notificationAlert(String message) {
		// ***** Notification in the notification bar alert *****

		NotificationManager nf = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The content intent wraps an empty Intent, so the notification carries no explicit
		// activity target.
		PendingIntent i = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);

		Notification.Builder builder = new Notification.Builder(BrewingMain.this);
		builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(message).setColor(getResources().getColor(R.color.white)).setContentIntent(i).setAutoCancel(true);

		// Sound problems are caught and printed so the notification is still posted.
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();

			builder.setSound(notification);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Notification n = builder.getNotification();
		// Every notification gets a new id, so earlier ones are kept rather than replaced.
		notification_counter++;
		nf.notify(notification_counter, n);
	}

	/**
	 * Non-cancellable rating dialog that ends the session. Submitting sends the rating, stops the
	 * heater, disconnects and opens tea selection. It is shown both at the end of the simulation
	 * and when stage 4 begins.
	 */
	private void ratingBar() {
		LayoutInflater li = LayoutInflater.from(BrewingMain.this);
		View dialogview = li.inflate(R.layout.rating_screen, null);
		final RatingBar ratingBar = (RatingBar) dialogview.findViewById(R.id.rating);
		TextView submitTxt = (TextView) dialogview.findViewById(R.id.submitTxt);

		LayerDrawable layerDrawable = (LayerDrawable) ratingBar.getProgressDrawable();

		// Tints the third layer of the rating bar's layered drawable with the tea colour.
		layerDrawable.getDrawable(2).setColorFilter(Color.parseColor("#" + GlobalData.selectedTeaColor), PorterDuff.Mode.SRC_ATOP);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BrewingMain.this);
		alertDialogBuilder.setView(dialogview);
		alertDialogBuilder.setCancelable(false);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

		submitTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				update_rating(String.valueOf(ratingBar.getRating()));
				BrewingData.stopUsingHeater();
				btConnect.disConnectBT();

				Intent intent = new Intent(BrewingMain.this, TeaSelect.class);
				BrewingMain.this.startActivity(intent);
			}
		});
	}

	/**
	 * Set to the tea colour when the wave colour is applied in onCreate.
	 */
	private int mBorderColor;

	private int mBorderWidth = 2;

	private boolean mConnected;

	/**
	 * Handler for the third strip label. If it is right of centre, every position shifts left and
	 * the strip scrolls to two thirds of the screen. If it is already centred, it cancels any
	 * countdown and starts the simulation from stage 0, whatever the label reads.
	 */
	private void txt_connect_brew() {
		if (shop > this.pos) {
			skip--;
			start--;
			shop--;

			scrollbar.postDelayed(new Runnable() {
				@Override
				public void run() {

					// The target offset is twice first_scroll, which brings the third label to the
					// middle.
					animator = ObjectAnimator.ofInt(scrollbar, "scrollX", first_scroll + first_scroll);
					animator.setDuration(200);
					animator.start();
				}
			}, 200);
			// Re-arms the right-arrow fade for the arrival, which the check below runs during this
			// same click.
			arrowFadePending = true;
		} else if (shop == this.pos) {
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}

			if (txt_connect_teplo.getText().toString() == "Done") {
				Analytics.onActionGetAnalytics("Simulate Brewing", "click", "BrewScreen");
				txt_no_teplo.setText(R.string.preparing_water);
				GlobalData.simulateBrewingStatus = 0;
				brewingTime(GlobalData.simulateBrewingStatus);
			} else {
				Analytics.onActionGetAnalytics("Simulate Brewing", "click", "BrewScreen");
				txt_no_teplo.setText(R.string.preparing_water);
				GlobalData.simulateBrewingStatus = 0;
				brewingTime(GlobalData.simulateBrewingStatus);
			}

		}

		// With the third label centred there is nothing further right, so the right arrow hides
		// and its label turns black; arrowFadePending limits the fade to once per arrival.
		if (shop == this.pos) {

			img_right_btn.setVisibility(View.INVISIBLE);
			if (arrowFadePending) {
				Animation fadeout = new AlphaAnimation(1, 0);
				img_right_btn.startAnimation(fadeout);
				fadeout.setDuration(200);
				fadeout.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						txt_connect_teplo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
						txt_go_back.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
						txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));

					}
				});
				arrowFadePending = false;
			}

		}
	}

	/**
	 * Handler for the Go Back label. If it sits off centre on either side, all positions shift
	 * back toward the default layout and the strip scrolls to first_scroll, showing the arrow on
	 * the side now reachable. If it is centred it stops the heater, disconnects if connected and
	 * returns to tea selection.
	 */
	private void txt_goback_brew() {

		// Reached after Shop was centred, when Go Back sits to the right; the left arrow fades
		// back in.
		if (start > this.pos) {

			skip--;
			start--;
			shop--;
			scrollbar.postDelayed(new Runnable() {
				@Override
				public void run() {

					animator = ObjectAnimator.ofInt(scrollbar, "scrollX", first_scroll);
					animator.setDuration(200);
					animator.start();
				}
			}, 200);
			Animation fadeIn = new AlphaAnimation(0, 1);

			tmpImg.startAnimation(fadeIn);
			fadeIn.setDuration(200);
			fadeIn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					txt_go_back.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
					txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
					txt_connect_teplo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
				}
			});
			Animation arrowFadeIn = new AlphaAnimation(0, 1);
			img_left_btn.startAnimation(arrowFadeIn);
			arrowFadeIn.setDuration(800);
			arrowFadeIn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					img_left_btn.setVisibility(View.VISIBLE);
				}
			});

		} else if (start == this.pos) {
			// The heater is stopped before either exit branch.
			BrewingData.stopUsingHeater();
			// The two exits differ only in which slide animation plays and in whether text colours
			// are reset first.
			if (txt_go_back.getText().toString() == "Start\nOver") {
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}

				txt_connect_teplo.setEnabled(true);
				if (BTConnect.mConnected) {
					btConnect.disConnectBT();
				}
				this.startActivity(new Intent(BrewingMain.this, TeaSelect.class));
				finish();
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);

			} else {
				countDownTimer.cancel();
				txt_connect_teplo.setEnabled(true);

				txt_tea_name.setTextColor(getResources().getColor(R.color.colorBlack));
				txt_temp_map.setTextColor(getResources().getColor(R.color.colorBlack));
				txt_curnt_temp.setTextColor(getResources().getColor(R.color.colorBlack));
				txt_curnt_temp_map.setTextColor(getResources().getColor(R.color.colorBlack));
				txt_brewTemp.setTextColor(getResources().getColor(R.color.colorBlack));
				if (BTConnect.mConnected) {
					btConnect.disConnectBT();
				}
				startActivity(new Intent(BrewingMain.this, TeaSelect.class));
				finish();
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			}

		} else if (start < this.pos) {

			// Reached after the third label was centred, when Go Back sits to the left; the right
			// arrow fades back in.
			skip++;
			start++;
			shop++;
			scrollbar.postDelayed(new Runnable() {
				@Override
				public void run() {

					animator = ObjectAnimator.ofInt(scrollbar, "scrollX", first_scroll);
					animator.setDuration(200);
					animator.start();
				}
			}, 200);
			Animation fadeIn = new AlphaAnimation(0, 1);

			tmpImg.startAnimation(fadeIn);
			fadeIn.setDuration(200);
			fadeIn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					txt_go_back.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
					txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
					txt_connect_teplo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
				}
			});
			Animation arrowFadeIn = new AlphaAnimation(0, 1);
			img_right_btn.startAnimation(arrowFadeIn);
			arrowFadeIn.setDuration(800);
			arrowFadeIn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					img_right_btn.setVisibility(View.VISIBLE);
				}
			});

		}
	}

	/**
	 * Handler for the Shop label. If it is left of centre, every position shifts right and the
	 * strip scrolls to 0. If centred, it opens the shop activity when there is internet, or shows
	 * an alert otherwise.
	 */
	private void txt_shop_brew() {
		// Scrolling to 0 puts the empty spacer, Shop and Go Back on screen, with Shop in the
		// middle.
		if (skip < this.pos) {

			skip++;
			start++;
			shop++;
			scrollbar.postDelayed(new Runnable() {
				@Override
				public void run() {
					animator = ObjectAnimator.ofInt(scrollbar, "scrollX", 0);
					animator.setDuration(200);
					animator.start();
				}
			}, 200);

			arrowFadePending = true;
		} else if (skip == this.pos) {
			// The third label is disabled before the internet check, so it stays disabled even
			// when the alert is shown instead.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			txt_connect_teplo.setEnabled(false);
			if (!cd.isConnectingToInternet()) {
				alertDialogSingleOption(BrewingMain.this, "Check Internet connection");
			} else {
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				BrewingData.stopUsingHeater();
				startActivity(new Intent(BrewingMain.this, ShopActivity.class));
				finish();
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			}

		}

		// With Shop centred there is nothing further left, so the left arrow hides and Shop turns
		// black, fading once per arrival.
		if (skip == this.pos) {
			img_left_btn.setVisibility(View.INVISIBLE);
			if (arrowFadePending) {
				Animation fadeout = new AlphaAnimation(1, 0);
				img_left_btn.startAnimation(fadeout);
				fadeout.setDuration(200);
				fadeout.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						img_left_btn.setVisibility(View.INVISIBLE);
						txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
						txt_go_back.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
						txt_connect_teplo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
					}
				});
				arrowFadePending = false;
			}

		}
	}

	/**
	 * Opens the settings panel over the screen. It disables the three strip labels and hands the
	 * fragment the live btConnect so it can use the same connection. This panel is not added to
	 * the back stack.
	 */
	private void ll_setting() {
		txt_shop.setEnabled(false);
		txt_go_back.setEnabled(false);
		txt_connect_teplo.setEnabled(false);
		llSettingFragment = (LinearLayout) findViewById(R.id.ll_setting_fragment);
		llSettingFragment.setVisibility(View.VISIBLE);
		SettingFragment sf = new SettingFragment();
		sf.setBtConnect(btConnect);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.containerView1, sf, "setting_screen_fragment");
		ft.commit();
		Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
		slideUp.setDuration(GlobalData.duration);
		llSettingFragment.startAnimation(slideUp);
		GlobalData.settingsFromTeaSelect = false;
	}

	/**
	 * Creates the Bluetooth connection and starts it. Readings come back through deviceData into
	 * displayData, and out-of-range warnings through keepBottleNear; connect and disconnect events
	 * are ignored here.
	 */
	private void makeBTConnect(){
		btConnect = BTConnectFactory.createBTConnect(BrewingMain.this, new BTConnectCallBack() {
			@Override
			public void keepBottleNear() {
				tryReconnection();
			}

			@Override
			public void deviceData() {
				displayData();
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
	 * One heating decision for the current reading, used while waiting in stage -1. With external
	 * battery above 5 and the liquid below the target, heating stays on while the safety reading
	 * is at or below safetyTempLowTest, or below the liquid temperature plus safetyTempTest.
	 * Otherwise it switches off and sets maxHeatingDone. At or above the target it switches off,
	 * and with a low battery it only sets maxHeatingDone.
	 */
	public void keepHotWithHeater(double tempToBeMaintained) {
		double batteryLevel;
		batteryLevel = btConnect.ExternalBatteryLevel;
		if (batteryLevel > 5) {
			if (btConnect.BeverageTemp < tempToBeMaintained) {
				double safetyTemp = (float) btConnect.SafetyTemp;
				float beverageTemp = (float) btConnect.BeverageTemp;
				if (safetyTemp > BrewingData.safetyTempLowTest) {
					if (safetyTemp < beverageTemp + BrewingData.safetyTempTest) {
						BrewingData.sendKeepHotValues(BrewingData.HEATER_ON);
					} else {
						BrewingData.sendKeepHotValues(BrewingData.HEATER_OFF);
						maxHeatingDone = true;
					}
				} else {
					BrewingData.sendKeepHotValues(BrewingData.HEATER_ON);

				}
			} else {
				BrewingData.sendKeepHotValues(BrewingData.HEATER_OFF);
			}
		} else {
			maxHeatingDone = true;
		}
	}

}
