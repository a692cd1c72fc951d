/*
 * Shows the teas of the selected category as a grid of coloured circles, three per row, under a
 * sideways strip of menu labels reading Cart, Back and You, with arrow images on either side.
 * Partway through, onCreate builds the strip, arrows and header icons, and calls ReDrawTeaList,
 * which reads the shared TeaMainTypes lists by index and fills scr_tea. Tapping a circle stores
 * that tea's name and thumbnail path in TeaMainTypes and opens TeaListActivity. The strip labels
 * keep slot numbers in skip, start and shop, measured against the centre slot pos. txt_skip,
 * txt_start and txt_shop shift those numbers, animate scrollX to match and recolour the centred
 * label. Tapping Back while it is centred nulls the four shared lists and closes the screen.
 */
package com.elvato.teplo.Activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvato.teplo.Model.Analytics;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.Model.TeaMainTypes;
import com.elvato.teplo.R;
import com.elvato.teplo.util.ActivitySwitcher;
import com.elvato.teplo.util.CustomScrollView;
import com.elvato.teplo.util.TextViewMarkProBold;

import java.util.ArrayList;
import java.util.List;

public class MarketPlaceTeasList extends Activity {
    /**
     * Strip captions in strip order: entry i goes to stripLabels[i], so txt_skip reads Cart,
     * txt_start reads Back and txt_shop reads You. The two blank ends pad the strip so that an end
     * label can sit in the middle slot.
     */
    String Names[] = new String[]{"", "Cart", "Back", "You", ""};
    TextView[] stripLabels;
    TextView txt_blank_f, txt_blank_l, txt_skip, txt_start, txt_shop;
    CustomScrollView scrollbar;
    ObjectAnimator animator;
    ClassLoader cl;
    int width;
    int screen_width;
    // Index of each menu entry in the horizontal strip; pos is the centred slot
    int skip = 1, start = 2, shop = 3;
    int pos = 2;
    /**
     * One label width, screen_width / 3. A scrollX of 0, first_scroll or twice first_scroll
     * centres txt_skip, txt_start or txt_shop respectively, because the visible window is three
     * labels wide.
     */
    int first_scroll;
    private Typeface face;
    private ImageView img_right_btn, img_left_btn, tmpImg;
    float scale;
    /**
     * Set by the tap that moves the strip toward an end label and cleared once that tap's arrow
     * fade has started. A repeat tap on an end label that is already centred therefore only hides
     * the arrow.
     */
    private Boolean arrowFadePending = false;
    ScrollView scr_tea;
    FrameLayout llClose;
    LinearLayout scr_linear_main,llTeploLogo,llSetting;
    TextViewMarkProBold tea_title;
    RelativeLayout rle_circle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        int height = size.y;

        screen_width = GlobalData.ScreenWidth;
        int screen_height = GlobalData.ScreenHeight;


        setContentView(R.layout.market_place_list);
        // This one typeface is shared by the strip labels, the tea names and the cart count.
        face = Typeface.createFromAsset(getAssets(), "fonts/MarkPro-Bold.ttf");

        scale = getResources().getConfiguration().fontScale;

        Analytics.onLoadGetAnalytics(this,"MarketScreen");

        txt_blank_f = new TextView(this);
        txt_skip = new TextView(this);
        txt_start = new TextView(this);
        txt_shop = new TextView(this);
        txt_blank_l = new TextView(this);

        // This order must match Names and the slot numbers skip = 1, start = 2 and shop = 3, since
        // the strip index of a label is its slot.
        stripLabels = new TextView[]{txt_blank_f, txt_skip, txt_start, txt_shop, txt_blank_l};
        // The ids let global_OnClickListener route taps to txt_skip, txt_start and txt_shop; the
        // two blank labels get no listener.
        txt_skip.setId(R.id.txt_skip_marketList);
        txt_skip.setOnClickListener(global_OnClickListener);
        txt_start.setId(R.id.txt_start_marketList);
        txt_start.setOnClickListener(global_OnClickListener);
        txt_shop.setId(R.id.txt_shop_marketList);
        txt_shop.setOnClickListener(global_OnClickListener);

        tmpImg = (ImageView) findViewById(R.id.tmpImg);

        scr_tea = (ScrollView) findViewById(R.id.scr_tea);

        scr_linear_main = (LinearLayout) findViewById(R.id.scr_linear_main);
        tea_title = (TextViewMarkProBold) findViewById(R.id.tea_title);
        // The header shows whatever category name the previous screen left in
        // TeaMainTypes.SelectedCategory.
        tea_title.setText(TeaMainTypes.SelectedCategory);


        scrollbar = new CustomScrollView(this);

        // Five labels of screen_width / 3 each; with screen_width 1080 this gives 1080 + 360 * 2 =
        // 1800. The integer division happens before the sum is widened to float.
        float stripWidth = screen_width + screen_width / 3 * 2;

        LinearLayout lnr = new LinearLayout(this);
        lnr.setOrientation(LinearLayout.HORIZONTAL);
        lnr.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) stripWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        lnr.setLayoutParams(params);


        for (int i = 0; i < stripLabels.length; i++) {
            stripLabels[i].setText(Names[i]);
            stripLabels[i].setLayoutParams(new ViewGroup.LayoutParams(screen_width / 3, LinearLayout.LayoutParams.WRAP_CONTENT));
            stripLabels[i].setTypeface(face);
            // setTextSize takes sp, which Android multiplies by fontScale, so dividing by that
            // same scale keeps the labels the same size whatever font setting the user picks.
            stripLabels[i].setTextSize(20 / scale);
            // Every label starts gray; only the centred label is turned black, first further down
            // in onCreate and later by the tap handlers.
            stripLabels[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
            stripLabels[i].setGravity(Gravity.CENTER);
            lnr.addView(stripLabels[i]);
        }


        RelativeLayout ll_option = (RelativeLayout) findViewById(R.id.ll_option);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout lnr_btn = new FrameLayout(getApplicationContext());
        lnr_btn.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));

        LinearLayout inner_btn = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams parentParams1 = new LinearLayout.LayoutParams(screen_width, ViewGroup.LayoutParams.MATCH_PARENT);
        parentParams1.gravity = Gravity.CENTER_VERTICAL;
        parentParams1.setMargins(0, 0, 0, 0);
        inner_btn.setOrientation(LinearLayout.HORIZONTAL);
        inner_btn.setLayoutParams(parentParams1);

        // The arrows are squares whose side is 3/80 of the screen height, so a 1920 px high screen
        // gives 72 px arrows.
        int imgWidth = (int) (screen_height / 80.0 * 3);

        img_left_btn = new ImageView(this);
        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(imgWidth, imgWidth, Gravity.CENTER_VERTICAL);
        // The outer margin of screen_width / 9 insets both arrows from the screen edges, and the
        // 13 px top margin nudges them down.
        imgParam.setMargins(screen_width/9, 13, 0, 0);

        img_left_btn.setLayoutParams(imgParam);
        img_left_btn.setImageResource(R.mipmap.left);

        img_right_btn = new ImageView(this);
        LinearLayout.LayoutParams imgParam1 = new LinearLayout.LayoutParams(imgWidth, imgWidth, Gravity.CENTER_VERTICAL);
        imgParam1.setMargins(0, 13, screen_width/9, 0);

        img_right_btn.setLayoutParams(imgParam1);
        img_right_btn.setImageResource(R.mipmap.right);

        inner_btn.addView(img_left_btn);
        inner_btn.addView(img_right_btn);
        lnr_btn.addView(inner_btn);


        // The arrows are added first and the strip is laid over them at full size, so both share
        // ll_option with the labels drawn on top.
        ll_option.addView(lnr_btn);
        ll_option.addView(scrollbar, parentParams);


        scrollbar.addView(lnr);
        scrollbar.setEnableScrolling(false);

        first_scroll = screen_width / 3;
        // Starts with txt_start centred by scrolling one label width past the left blank. The call
        // is posted with a 100 ms delay, so it runs after onCreate has returned and the strip is
        // in the window.
        scrollbar.postDelayed(new Runnable() {
            public void run() {
                scrollbar.scrollTo(first_scroll, 0);
            }
        }, 100);


        // runOnUiThread runs the Runnable at once when called on the UI thread, as onCreate is, so
        // the grid is built here before the rest of onCreate continues.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReDrawTeaList();
            }
        });

        // Matches the first scroll position: the centred label starts black and the others stay
        // gray.
        txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));


        //Set Teplo Logo
        llTeploLogo = (LinearLayout) findViewById(R.id.ll_teplologo);
        ImageView imTeplo = new ImageView(this);
        LinearLayout.LayoutParams imgTeplo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        imgTeplo.setMargins(screen_width/7, -10, screen_width/7, 0);
        imTeplo.setLayoutParams(imgTeplo);
        imTeplo.setImageResource(R.drawable.teplologo);
        llTeploLogo.addView(imTeplo);


        llClose = (FrameLayout) findViewById(R.id.ll_close);
        ImageView imgClose = new ImageView(this);
        // The cart icon side is screen_width / 15; at 1080 px that is 72 px, with a left margin of
        // (int)(1080 * 2.25 / 25) = 97 px.
        LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(screen_width / 15, screen_width / 15, Gravity.CENTER);
        imageParam.setMargins((int)(screen_width*2.25/25),0,0,0);
        imgClose.setLayoutParams(imageParam);
        imgClose.setImageResource(R.mipmap.shop);

        // The count text gets the same size and left margin as the cart icon, so in the
        // FrameLayout llClose it sits over the icon. Here it is set to "0".
        TextView txtCount=new TextView(this);
        LinearLayout.LayoutParams textImageParam = new LinearLayout.LayoutParams(screen_width / 15, screen_width / 15, Gravity.CENTER);
        txtCount.setTextColor(Color.parseColor("#a4d7a5"));
        txtCount.setTextSize(10.0f);
        txtCount.setTypeface(face);
        txtCount.setText("0");
        txtCount.setGravity(Gravity.CENTER);
        textImageParam.setMargins((int)(screen_width*2.25/25),0,0,0);
        txtCount.setLayoutParams(textImageParam);


        llClose.addView(imgClose);
        llClose.addView(txtCount);


        // Tapping anywhere in the cart area closes this screen through global_OnClickListener.
        llClose.setOnClickListener(global_OnClickListener);


        llSetting =(LinearLayout)findViewById(R.id.ll_setting);
        ImageView imgSetting = new ImageView(this);
        LinearLayout.LayoutParams closeParam = new LinearLayout.LayoutParams(screen_width/20,screen_width/20, Gravity.BOTTOM);
        closeParam.setMargins(screen_width/25,0,0,0);
        // The top padding scales with width: 16 px on a 540 px wide screen and 32 px at 1080.
        imgSetting.setPadding(0,screen_width*16/540,0,0);
        imgSetting.setLayoutParams(closeParam);
        imgSetting.setImageResource(R.mipmap.cross);
        llSetting.addView(imgSetting);


    }

    /**
     * Shared by the three strip labels and llClose. Circles get it briefly in ReDrawTeaList, but
     * their own listener replaces it.
     */
    View.OnClickListener global_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.txt_skip_marketList:
                    txt_skip();
                    break;
                case R.id.txt_start_marketList:
                    txt_start();
                    break;
                case R.id.txt_shop_marketList:
                    txt_shop();
                    break;

                case R.id.ll_close:
                    // After finish() the case falls through to default, which only breaks.
                    finish();
                default:
                    break;
            }

        }

    };


    /**
     * Rebuilds scr_tea from scratch: it sizes the view, groups the TeaMainTypes entries into rows
     * of three circles and replaces any earlier content. Name, Color and ThumbImage are read at
     * the same index, so Color and ThumbImage must hold at least as many entries as Name.
     */
    public void ReDrawTeaList(){
        // Gives the four shared lists new empty ones only when txt_start has left them null, so
        // the teas already loaded are the ones read below.
        if (TeaMainTypes.Name == null) {
            TeaMainTypes.TypeId = new ArrayList<>();
            TeaMainTypes.Name = new ArrayList<>();
            TeaMainTypes.ThumbImage = new ArrayList<>();
            TeaMainTypes.Color = new ArrayList<>();
        }

        int multiplyValue = GlobalData.scaldensity;
        int screenWidth = GlobalData.ScreenWidth;


        int extraDesHeight=0;

        int circleWidth = screenWidth / 3;
        // With screenWidth 1080: 1080 / 3 = 360, minus (int) 60.48 = 60, which gives 300 px
        // circles.
        circleWidth=circleWidth - (int)(screenWidth*0.056);

        int tea_title_height=circleWidth*3;

        // The height is fixed at three circle widths plus 28 density units, since extraDesHeight
        // is 0. With 300 px circles and scaldensity 3 that is 900 + 84 = 984 px, so longer lists
        // scroll inside scr_tea.
        int mainLayoutHeight=tea_title_height+extraDesHeight+(multiplyValue*4)*7;


        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        pm.height = mainLayoutHeight;
        pm.gravity = Gravity.CENTER;
        scr_tea.setBackground(getDrawable(R.drawable.border));
        scr_tea.setLayoutParams(pm);
        scr_tea.setVerticalScrollBarEnabled(false);
        scr_tea.setHorizontalScrollBarEnabled(false);

        int teaCount = TeaMainTypes.Name.size();

        // One horizontal row per three teas
        List<LinearLayout> teaRows = new ArrayList<LinearLayout>();
        // This is the ceiling of teaCount / 3. Seven teas give 2 full rows plus 1 for the
        // remainder, so 3 rows; zero teas give no rows and an empty grid.
        int rowCount = teaCount / 3;
        if (teaCount % 3 > 0) rowCount++;


        for (int i = 0; i < rowCount; i++) {
            LinearLayout ll = new LinearLayout(this);
            LinearLayout.LayoutParams nestLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(nestLayout);
            teaRows.add(ll);
        }

        // Base prefix for the Glide image load; each ThumbImage entry is appended to it as a
        // relative path.
        String url = "http://dev.shop.example/media/";


        // Clearing first makes a repeat call replace the grid rather than add a second child,
        // which a ScrollView refuses with an IllegalStateException.
        scr_tea.removeAllViews();

        LinearLayout lnr_scroll = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lnr_scroll.setOrientation(LinearLayout.VERTICAL);
        lnr_scroll.setLayoutParams(params);


        int rowsStarted=0;
        for (int i = 0; i < TeaMainTypes.Name.size(); i++) {
            // rowsStarted counts the rows started so far, so rowsStarted - 1 equals i / 3, the row this
            // tea joins.
            if(i%3 == 0){
                rowsStarted++;
            }

            // rle_circle is a field but is reassigned on every pass, and every circle gets the
            // same id. The click listener below works from v and tea_name, not from the field.
            rle_circle = new RelativeLayout(this);
            rle_circle.setId(R.id.rle_circle_id);
            // This listener is overwritten by the per-circle listener set further down, because a
            // view holds one click listener.
            rle_circle.setOnClickListener(global_OnClickListener);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(circleWidth, circleWidth);
            // Margins are 4 density units at the sides and 5 above and below each circle.
            params1.setMargins(multiplyValue*4, multiplyValue*5, multiplyValue*4, multiplyValue * 5);


            rle_circle.setLayoutParams(params1);
            rle_circle.setBackgroundResource(R.drawable.oval_background);
            // getBackground returns the oval_background drawable, cast to GradientDrawable so the
            // tea's colour can fill it and draw its 5 px outline. Color entries are hex without
            // the "#"; an entry parseColor cannot read makes it throw IllegalArgumentException.
            GradientDrawable drawable = (GradientDrawable) rle_circle.getBackground();
            drawable.setColor(Color.parseColor("#" + TeaMainTypes.Color.get(i)));
            drawable.setStroke(5, Color.parseColor("#" + TeaMainTypes.Color.get(i)), 0, 0f);


            ImageView tea_image = new ImageView(this);
            // A generated id is needed because the name's BELOW rule refers to the image by id,
            // and that id must exist before the rule is built.
            tea_image.setId(View.generateViewId());
            tea_image.setElevation(20);

            final TextView tea_name = new TextView(this);
            RelativeLayout.LayoutParams tea_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tea_params.addRule(RelativeLayout.BELOW, tea_image.getId());

            tea_name.setGravity(Gravity.CENTER);

            tea_name.setText(TeaMainTypes.Name.get(i));
            tea_name.setTypeface(face);
            tea_name.setTag("tea_name_" + i);

            // The image is a square at circleWidth / 1.8, so a 300 px circle gets a 166 px image.
            int imageSize = (int) (circleWidth / 1.8);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageSize,imageSize);
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);


            // mult is five density units: the image is pushed down by 10 units and given a right
            // margin of 5.
            int mult=GlobalData.scaldensity*5;

            // Glide fetches the thumbnail asynchronously and sets it into tea_image when it
            // arrives.
            Glide.with(getApplicationContext()).load(url + TeaMainTypes.ThumbImage.get(i)).into(tea_image);
            imageParams.setMargins(0, mult*2, mult, 0);
            rle_circle.addView(tea_image, imageParams);
            rle_circle.addView(tea_name, tea_params);

            // The tag is sent as the pos extra, for example rle_circle_4 for the fifth tea.
            rle_circle.setTag("rle_circle_" + i);


            rle_circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tea is found by its shown name rather than by the loop index i. Its name
                    // and thumbnail path are then copied into the TeaMainTypes selection fields
                    // before TeaListActivity starts and this screen closes.
                    final String tappedName = tea_name.getText().toString();
                    for (int j = 0; j < TeaMainTypes.Name.size(); j++) {
                        if (tappedName.equals(TeaMainTypes.Name.get(j))) {
                            TeaMainTypes.SelectedTeaName = TeaMainTypes.Name.get(j).toString();
                            TeaMainTypes.SelectedTeaImageUrl = TeaMainTypes.ThumbImage.get(j).toString();
                            Intent intent = new Intent(MarketPlaceTeasList.this, TeaListActivity.class);
                            intent.putExtra("pos", v.getTag().toString());
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                            finish();
                        }
                    }
                }
            });

            // rowsStarted - 1 is the row of tea i, so with rowCount equal to ceil(teaCount / 3)
            // the index never runs past teaRows.
            teaRows.get(rowsStarted-1).addView(rle_circle);

            // Attach the row once it is full, or when it holds the last tea
            if (((i+1) % 3 == 0)||(rowsStarted-1==teaRows.size()-1&&i==teaCount-1)) {
                lnr_scroll.addView(teaRows.get(rowsStarted-1));
            }
        }


            // The whole grid goes in as one vertical child, as a ScrollView requires.
            scr_tea.addView(lnr_scroll);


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
     * Runs ActivitySwitcher's out-animation on the container view and finishes this activity only
     * from the listener's callback, so closing waits for that animation to end.
     */
    private void animatedStartActivity() {
        ActivitySwitcher.animationOut(findViewById(R.id.container),
                getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
                    @Override
                    public void onAnimationFinished() {

                        MarketPlaceTeasList.this.finish();
                    }
                });
    }

    /**
     * Moves the strip one step left when txt_shop sits right of centre, then animates to 2 *
     * first_scroll. arrowFadePending records that a move just happened.
     */
    private void txt_shop() {
        // From the starting layout (shop = 3), one step makes shop = 2 = pos. After a 200 ms delay
        // the strip animates to 2 * first_scroll, which is 720 px on a 1080 px wide screen.
        if (shop > pos) {
            skip--;
            start--;
            shop--;


            scrollbar.postDelayed(new Runnable() {
                public void run() {
                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX", first_scroll + first_scroll);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200);

            arrowFadePending = true;


        } else if (shop == pos) {
            // Here txt_shop is already centred: the method only logs and sets a transition, and
            // the strip does not move.
            Log.e("pos.", "I am at position" + skip);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }

        // This test runs after the shift, so the same tap that centres txt_shop hides the right
        // arrow. Because arrowFadePending was just set, that tap also runs the fade and the
        // recolour.
        if (shop == pos) {

            img_right_btn.setVisibility(View.INVISIBLE);

            if (arrowFadePending == true) {

                Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
                img_right_btn.startAnimation(animation1);
                animation1.setDuration(200);
                animation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The labels are recoloured only when the 200 ms fade ends, making
                        // txt_shop black and the other two gray.
                        img_right_btn.setVisibility(View.INVISIBLE);
                        txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                        txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                        txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                });
                // Cleared straight away, so a later tap on an already centred txt_shop only hides
                // the arrow again.
                arrowFadePending = false;
            }
        }

    }


    // For Start text click
    private void txt_start() {
        // start > pos only after txt_skip has centred the left label (start = 3). One step back
        // restores 1, 2, 3 and scrolls to first_scroll.
        if (start > pos) {
            skip--;
            start--;
            shop--;

            scrollbar.postDelayed(new Runnable() {
                public void run() {
                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX", first_scroll);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200);

            // The recolour happens in onAnimationEnd of tmpImg's 200 ms fade-in, so the colours
            // change once that fade has run.
            Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
            tmpImg.startAnimation(animation1);
            animation1.setDuration(200);
            animation1.setAnimationListener(new Animation.AnimationListener() {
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

            // The left arrow was hidden when txt_skip reached the end, so here it fades back in
            // over 800 ms and is set visible when the fade ends.
            Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
            img_left_btn.startAnimation(animation2);
            animation2.setDuration(800);
            animation2.setAnimationListener(new Animation.AnimationListener() {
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

            // Tapping the centred Back label nulls the four shared lists, so the next
            // ReDrawTeaList starts from new empty lists. It then closes this screen with the slide
            // transition.
            TeaMainTypes.TypeId = null;
            TeaMainTypes.Name = null;
            TeaMainTypes.ThumbImage = null;
            TeaMainTypes.Color = null;
            finish();
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        } else if (start < pos) {
            // start < pos only after txt_shop has centred the right label (start = 1). This branch
            // mirrors the first one and brings back the right arrow.
            skip++;
            start++;
            shop++;
            scrollbar.postDelayed(new Runnable() {
                public void run() {
                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX", first_scroll);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200);


            Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
            tmpImg.startAnimation(animation1);
            animation1.setDuration(200);
            animation1.setAnimationListener(new Animation.AnimationListener() {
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

            Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
            img_right_btn.startAnimation(animation2);
            animation2.setDuration(800);
            animation2.setAnimationListener(new Animation.AnimationListener() {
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


    // For Skip text click
    private void txt_skip() {
        // From the starting layout (skip = 1), one step gives skip = 2 = pos, and after 200 ms
        // scrollX animates to 0, which centres txt_skip.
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
            // Here txt_skip is already centred: nothing shifts and the position is only logged.
            Log.e("pos.", "I am at position" + skip);
        }

        // Reaching the left end hides the left arrow. arrowFadePending limits the fade and recolour
        // to the tap that moved the strip.
        if (skip == pos) {

            img_left_btn.setVisibility(View.INVISIBLE);

            if (arrowFadePending == true) {
                Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
                img_left_btn.startAnimation(animation1);
                animation1.setDuration(200);

                animation1.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        img_left_btn.setVisibility(View.INVISIBLE);
                        // Once the 200 ms fade ends, txt_skip turns black and the other two labels
                        // go gray.
                        txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                        txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                        txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                });
                // Cleared straight away, so a later tap on an already centred txt_skip only hides
                // the left arrow again.
                arrowFadePending = false;
            }
        }

    }


}
