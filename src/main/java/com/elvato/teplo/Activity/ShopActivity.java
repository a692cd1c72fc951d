/*
 * Builds a portrait screen in code on top of the shop_screen layout: a logo, a bell that opens a
 * notification panel, a close button, a disabled "Coming Soon..." label, and a five-label
 * horizontal strip layered over two arrow images. onCreate creates every dynamic view and wires
 * all taps to one shared listener. It then scrolls the strip so that its middle label sits
 * centred. The listener does one of three things: it closes the screen, opens NotificationFragment
 * in an overlay when the device is online, or starts the tea list. Most sizes are fractions of the
 * screen dimensions held in GlobalData, so they scale with the device.
 */
package com.elvato.teplo.Activity;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvato.teplo.Model.Analytics;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.R;
import com.elvato.teplo.util.ActivitySwitcher;
import com.elvato.teplo.util.CustomScrollView;

public class ShopActivity extends BaseActivity {

    LinearLayout llClose;
    CustomScrollView scrollbar;
    int shop = 3,pos=2;
    TextView txt_shop_text;
    LinearLayout llTeploLogo;
    RelativeLayout llNotification;
    float scale;
    /**
     * Views of the scrolling strip, built in onCreate; index i shows Names[i], and index 2 is the
     * one centred and coloured black at start.
     */
    TextView stripLabels[];

    private ImageView tmpImg,img_left_btn,img_right_btn;
    ClassLoader cl ;
    TextView txt_blank_f,txt_skip,txt_start,txt_shop,txt_blank_l;
    /**
     * The blank entries at both ends pad the strip so the first and last real names can still sit
     * in the middle third. Order must match the views in stripLabels.
     */
    String Names[]={"","Brew","Other Categories","You",""};
    int skip=1,start=2;
    LinearLayout ll_notification_fragment;
    private Typeface face;
    int first_scroll;
    ObjectAnimator animator ;
    RelativeLayout rle_notification ;

    /**
     * One listener serves every tappable view here by switching on the view id; ids with no case
     * fall through and do nothing.
     */
    View.OnClickListener global_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_close:
                    // Closing slides the screen down; the transition override follows finish() so
                    // it replaces the default exit animation.
                    finish();
                    overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_down);
                    break;

                case R.id.ll_notification:
                    if (!cd.isConnectingToInternet()) {
                        // The alert is shown only while the activity is not finishing, which
                        // avoids opening a dialog on a window that is being torn down.
                        if (!isFinishing()) {
                            alertDialogSingleOption(ShopActivity.this, "Check Internet connection");
                        }
                    }
                    else {
                        // The count badge is removed once the panel opens, so the unread count is
                        // not shown again on this screen instance.
                        llNotification.removeView(rle_notification);
                        ll_notification_fragment = (LinearLayout) findViewById(R.id.ll_notification_fragment);
                        ll_notification_fragment.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams fragmentParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                Gravity.CENTER);

                        // The panel starts a tenth of the screen width below the top, e.g. 108 px
                        // on a 1080 px wide screen.
                        fragmentParams.setMargins(0, ((GlobalData.ScreenWidth) / 10), 0, 0);
                        ll_notification_fragment.setLayoutParams(fragmentParams);
                        Fragment fragment = new NotificationFragment();
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        // The back stack entry lets Back pop the fragment instead of leaving the
                        // activity; replace swaps out whatever already sits in containerView1.
                        fragmentTransaction.addToBackStack("tag of fragment");
                        fragmentTransaction.replace(R.id.containerView1, fragment, "setting_screen_fragment");
                        fragmentTransaction.commit();
                        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                        ll_notification_fragment.startAnimation(anim);
                    }

                    break;

                case R.id.txt_shop_text:
                    // Opens the tea list with an upward slide.
                    Intent mainIntent = new Intent(ShopActivity.this, TeaListActivity.class);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
                    break;
            }
        }
    };
    private Boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so the width-based sizes below are computed for a single
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        int screenWidth = GlobalData.ScreenWidth;
        int screenHeight = GlobalData.ScreenHeight;
        setContentView(R.layout.shop_screen);

        Analytics.onLoadGetAnalytics(this,"ShopScreen");

        final SharedPreferences prefs = getSharedPreferences("Device Token", Context.MODE_PRIVATE);
        String device_id = prefs.getString("device_id", null);

        face = Typeface.createFromAsset(getAssets(), "fonts/MarkPro-Bold.ttf");
        // fontScale is the user's text-size setting; the strip divides its text size by it further
        // down.
        scale = getResources().getConfiguration().fontScale;

        txt_blank_f=new TextView(this);
        txt_skip=new TextView(this);
        txt_start=new TextView(this);
        txt_shop=new TextView(this);
        txt_blank_l=new TextView(this);
        stripLabels=new TextView[]{txt_blank_f,txt_skip,txt_start,txt_shop,txt_blank_l};

        txt_skip.setId(R.id.txt_skip_welcome);
        txt_skip.setOnClickListener(global_OnClickListener);

        txt_start.setId(R.id.txt_start_welcome);
        txt_start.setOnClickListener(global_OnClickListener);

        txt_shop.setId(R.id.txt_shop_welcome);
        txt_shop.setOnClickListener(global_OnClickListener);



        txt_shop_text=(TextView) findViewById(R.id.txt_shop_text);
        llTeploLogo=(LinearLayout) findViewById(R.id.ll_teplologo);

        txt_shop_text.setText("Coming Soon...");
        txt_shop_text.setTextColor(Color.parseColor("#880202"));
        txt_shop_text.setEnabled(false);

        ImageView imgTeploLogo = new ImageView(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        // Logo margins are a seventh of the screen width on each side, e.g. 154 px on a 1080 px
        // screen, and the -10 px top margin pulls it slightly upward.
        layoutParams.setMargins(screenWidth/7,-10,screenWidth/7,0);
        imgTeploLogo.setLayoutParams(layoutParams);

        imgTeploLogo.setImageResource(R.drawable.teplologo);
        llTeploLogo.addView(imgTeploLogo);  // adding teplo logo to layout dynamically


        llClose = (LinearLayout) findViewById(R.id.ll_close);
        llClose.setOnClickListener(global_OnClickListener);

        llNotification =  (RelativeLayout)findViewById(R.id.ll_notification);
        llNotification.setOnClickListener(global_OnClickListener);

        TextView tvNotification = new TextView(this);  // adding notification icon dynamically

        // Bell glyph box is screenWidth/15 wide by screenWidth/12 tall, e.g. 72 by 90 px on a 1080
        // px screen.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                screenWidth/15,
                (screenWidth/12), Gravity.CENTER);

        // Left margin is 2.25/25 of the width, 97 px on a 1080 px screen after truncation; the top
        // padding of screenWidth*16/540 (32 px there) lowers the glyph.
        layoutParams1.setMargins((int)((2.25)*screenWidth/25),0,(0),(0));
        tvNotification.setPadding((0),(screenWidth*16)/540,0,0);
        tvNotification.setLayoutParams(layoutParams1);

        tvNotification.setText(getResources().getString(R.string.fa_bell));
        tvNotification.setTextColor(Color.BLACK);
        tvNotification.setTextSize(18);
        // The bell string resource is drawn with the bundled fontawesome-webfont typeface, so it
        // renders as a glyph from that font.
        tvNotification.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf"));


         rle_notification = new RelativeLayout(this);

        // Unread-count badge is a fixed 45 px square, not scaled with the screen, pushed right by
        // 2.75/25 of the width (118 px on a 1080 px screen).
        LinearLayout.LayoutParams layoutParamsNoti = new LinearLayout.LayoutParams(45,45);


        layoutParamsNoti.setMargins((int)((2.75)*screenWidth)/25,5,0,0);
        layoutParamsNoti.gravity = Gravity.RIGHT;

        rle_notification.setGravity(Gravity.RIGHT);

        rle_notification.setLayoutParams(layoutParamsNoti);


        rle_notification.setBackgroundResource(R.drawable.oval_background);
        // The cast needs oval_background to inflate as a GradientDrawable; it is then filled
        // maroon with a 2 px white ring.
        GradientDrawable drawable=(GradientDrawable) rle_notification.getBackground();
        drawable.setColor(getResources().getColor(R.color.maroon));
        drawable.setStroke(2, Color.WHITE);


        // The badge is attached only for a non-zero count; otherwise it stays out of the
        // hierarchy, and the later bringChildToFront and removeView calls find no such child to
        // act on.
        if (notification_count != 0) {
            TextView tv_Notification_count = new TextView(this);

            LinearLayout.LayoutParams layoutParamsImg = new LinearLayout.LayoutParams(50,50,Gravity.CENTER);
            tv_Notification_count.setLayoutParams(layoutParamsImg);
            // The count is concatenated into a String because passing the int to setText would be
            // taken as a resource id.
            tv_Notification_count.setText(""+notification_count);
            tv_Notification_count.setTextColor(Color.WHITE);
            tv_Notification_count.setTextSize(7.5f);
            tv_Notification_count.setTypeface(null, Typeface.BOLD);
            tv_Notification_count.setGravity(Gravity.CENTER);

            rle_notification.addView(tv_Notification_count);
            llNotification.addView(rle_notification);

        }

        llNotification.addView(tvNotification);    // adding notification icon to layout dynamically
        // The bell is added after the badge, so the badge is moved to the front to be drawn over
        // it.
        llNotification.bringChildToFront(rle_notification);
        ImageView imgClose = new ImageView(this);

        // Close icon is a square of screenWidth/20, 54 px on a 1080 px screen, with the same
        // margin and padding as the bell.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                screenWidth/20,
                screenWidth/20, Gravity.CENTER);

        layoutParams2.setMargins((int)((2.25)*screenWidth/25),0,(0),(0));

        imgClose.setPadding((0),(screenWidth*16)/540,0,0);
        imgClose.setLayoutParams(layoutParams2);
        imgClose.setImageResource(R.mipmap.cross);
        llClose.addView(imgClose);          // adding close icon to layout dynamically

        txt_shop_text.setOnClickListener(global_OnClickListener);

        scrollbar=new CustomScrollView(this);
        // Each strip label is a third of the screen wide, so three fit across the view at once.
        int width_text=screenWidth/3;

        LinearLayout layout_scroll=new LinearLayout(this);
        layout_scroll.setOrientation(LinearLayout.HORIZONTAL);
        layout_scroll.setGravity(Gravity.CENTER_VERTICAL);
        // Strip width is 2*width_text + screenWidth, about five label widths: with a 1080 px
        // screen that is 1800 px for five 360 px labels.
        LinearLayout.LayoutParams params_layout=new LinearLayout.LayoutParams
                ((2*width_text)+screenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        params_layout.setMargins(0,0,0,0);
        layout_scroll.setLayoutParams(params_layout);

        for (int i=0;i<stripLabels.length;i++) {

            stripLabels[i].setText(Names[i]);
            stripLabels[i].setLayoutParams(new ViewGroup.LayoutParams(width_text,ViewGroup.LayoutParams.WRAP_CONTENT));
            stripLabels[i].setTypeface(face);
            // Sizes in sp are multiplied by fontScale, so dividing by it cancels the user's
            // setting: at scale 1.3 the size becomes about 15.4 sp and still renders like 20 sp at
            // scale 1.0.
            stripLabels[i].setTextSize(20 / scale);
            stripLabels[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
            stripLabels[i].setGravity(Gravity.CENTER);
            layout_scroll.addView(stripLabels[i]);
        }

        // ll_option gets two layers: the frame with the arrow images is added first and the scroll
        // view second, so the strip is drawn over the arrows.
        RelativeLayout ll_option=(RelativeLayout) findViewById(R.id.ll_option);
        RelativeLayout.LayoutParams params_scrollbar=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        FrameLayout frame=new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams param_frame=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER_VERTICAL);
        frame.setLayoutParams(param_frame);

        LinearLayout ll_man=new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams params_ll=new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params_ll.gravity=Gravity.CENTER_VERTICAL;
        params_ll.setMargins(0, 0, 0, 0);
        ll_man.setOrientation(LinearLayout.HORIZONTAL);
        ll_man.setLayoutParams(params_ll);

        // Arrow size is 3/80 of the screen height, e.g. 72 px on a 1920 px tall screen.
        int size_btn=(int)((screenHeight/80.0)*3.0);
        img_left_btn=new ImageView(this);
        LinearLayout.LayoutParams linear_layout_param=new LinearLayout.LayoutParams(size_btn, size_btn,Gravity.CENTER_VERTICAL);
        linear_layout_param.setMargins(screenWidth/9, 13, 0, 0);
        img_left_btn.setLayoutParams(linear_layout_param);
        img_left_btn.setImageResource(R.mipmap.left);

        img_right_btn=new ImageView(this);
        LinearLayout.LayoutParams linear_layout_param1=new LinearLayout.LayoutParams(size_btn, size_btn,Gravity.CENTER_VERTICAL);
        linear_layout_param1.setMargins(0, 13, screenWidth / 9, 0);
        img_right_btn.setLayoutParams(linear_layout_param1);
        img_right_btn.setImageResource(R.mipmap.right);

        ll_man.addView(img_left_btn);
        ll_man.addView(img_right_btn);

        frame.addView(ll_man);
        ll_option.addView(frame);
        ll_option.addView(scrollbar, params_scrollbar);
        scrollbar.addView(layout_scroll);
        // Scrolling is switched off through CustomScrollView; the position below is set from code.
        scrollbar.setEnableScrolling(false);
        // Scrolling by one label width hides the first blank label and shows indices 1 to 3, so
        // index 2 lands in the middle third; with 360 px labels the view spans 360 to 1440 px of
        // the 1800 px strip.
        first_scroll=width_text;
        // Deferred by 100 ms so the scroll runs after the strip has been laid out and has a width
        // to move across.
        scrollbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollbar.scrollTo(first_scroll, 0);
            }
        },100);
        // The centred label is the only one turned black; the others keep the gray set in the
        // loop.
        txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Plays ActivitySwitcher's exit animation on the container view and calls finish only from its
     * completion callback, so the screen is not closed mid-animation.
     */
    private void animatedStartActivity() {
        View v = findViewById(R.id.container);

        ActivitySwitcher.animationOut(v, getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
            @Override
            public void onAnimationFinished() {
                finish();
            }
        });
    }
    @Override
    public void onPositiveBtnClicked() {
        alertDialog.dismiss();
    }

    @Override
    public void onNegativeBtnClicked() {

    }
}
