/*
 * Shows a product list under a three-label header strip, plus a bell button that opens a
 * notification panel. onCreate builds the strip, arrows and icons in code, then requests all
 * products through Retrofit. The response is stored in GlobalData and fed to a ListAdapter. The
 * strip is a row of five equal slots, wider than the screen, and the counters skip, start and shop
 * record which label sits in the centre slot pos. Tapping an off-centre label moves all three
 * counters by one, animates scrollX to match and swaps the arrow and label highlights. The
 * notification panel is a back-stack fragment, so Back closes it before leaving the screen.
 */
package com.elvato.teplo.Activity;

import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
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

import com.elvato.teplo.API.RestInterface;
import com.elvato.teplo.API.ServiceGenerator;
import com.elvato.teplo.Adapter.ListAdapter;
import com.elvato.teplo.Classes.AllProducts;
import com.elvato.teplo.Classes.Post_Data;
import com.elvato.teplo.Model.Analytics;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.R;
import com.elvato.teplo.util.ActivitySwitcher;
import com.elvato.teplo.util.CustomScrollView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Inherits notification_count, cd, alertDialog, get_notification_count and alertDialogSingleOption
 * from BaseActivity, and the methods below rely on them.
 */
public class TeaListActivity  extends BaseActivity

{
    ListView list;
    LinearLayout lowerLayout,topLinearLayout,llClose,topView;
    CustomScrollView scrollbar;
    TextView txt_skip,txt_start,txt_shop,txt_blank_f,txt_blank_l,market_txt;
    /**
     * Paired with stripLabels by index, so both must keep the same length. The empty first and last entries
     * pad the row so that each of the three real labels can sit in the middle of the screen.
     */
    String Names[]={"","Cart","Back","You",""};
    public static LinearLayout cartFragment;
    int screen_width,screen_height;
    LinearLayout ll_cart_fragment;
    /**
     * Slot numbers of the three real labels. Every handler changes all three together, so they
     * stay consecutive. The label whose number equals pos is centred and drawn black. The only
     * states reached are (1,2,3) at launch, (2,3,4) after tapping txt_skip and (0,1,2) after
     * tapping txt_shop.
     */
    int skip=1,start=2,shop=3;
    String id;
    float scale;
    /**
     * Slot treated as the screen centre. Only compared against, never assigned after this.
     */
    int pos=2;
    private ImageView img_right_btn,img_left_btn,tmpImg;
    LinearLayout llTeploLogo;
    /**
     * Set in onCreate to screen_width/3, one slot's width. scrollX 0, first_scroll and
     * 2*first_scroll centre txt_skip, txt_start and txt_shop respectively.
     */
    int first_scroll;
    /**
     * Raised only when a tap actually moves the strip toward an edge, so the arrow fade-out plays
     * once. A repeat tap on the already-centred edge label finds it false and only re-hides the
     * arrow.
     */
    private Boolean arrowFadePending=false;
    ObjectAnimator animator;
    public static int listItem_height=0;
    public static int listHeight=0;
    TextView[] stripLabels;
    private Typeface face;
    RelativeLayout llCart,rle_notification;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Portrait only; every size below is computed once from GlobalData.ScreenWidth and
        // ScreenHeight.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.tea_list);
        SharedPreferences pref = getSharedPreferences("Device Token", Context.MODE_PRIVATE);
        // Null when no token has been saved under "device_id"; it is passed to
        // get_notification_count as is.
        String device_token = pref.getString("device_id", null);
        get_notification_count(this,device_token);
        face= Typeface.createFromAsset(this.getAssets(), "fonts/MarkPro-Bold.ttf");
        // Read here and used in the label loop to cancel the user's font scaling.
        scale = this.getResources().getConfiguration().fontScale;
        Analytics.onLoadGetAnalytics(this, "MarketScreen");
        screen_width= GlobalData.ScreenWidth;
        screen_height=GlobalData.ScreenHeight;
        Log.e("marketPlace","Type");

        // Request body for get_all_products, sent with no fields set here.
        Post_Data post_data=new Post_Data();


        RestInterface ri = ServiceGenerator.createService(RestInterface.class);


        topLinearLayout=new LinearLayout(this);
        topLinearLayout.setOrientation(LinearLayout.VERTICAL);
        topLinearLayout.setGravity(Gravity.CENTER);

        txt_blank_f=new TextView(this);
        txt_skip=new TextView(this);
        txt_start=new TextView(this);
        txt_shop=new TextView(this);
        txt_blank_l=new TextView(this);

        stripLabels=new TextView[]{txt_blank_f,txt_skip,txt_start,txt_shop,txt_blank_l};
        txt_skip.setId(R.id.txt_skip_id);
        txt_skip.setOnClickListener(myClickListener);
        txt_start.setId(R.id.txt_start_id);
        txt_start.setOnClickListener(myClickListener);
        txt_shop.setId(R.id.txt_shop_cart);
        txt_shop.setOnClickListener(myClickListener);

        tmpImg          =(ImageView)findViewById(R.id.tmpImg);
        topView         =(LinearLayout)findViewById(R.id.topView);
        market_txt      =(TextView)findViewById(R.id.market_txt);
        list            =(ListView)findViewById(R.id.list);
        lowerLayout     =(LinearLayout)findViewById(R.id.lowerLayout);
        llCart          =(RelativeLayout)findViewById(R.id.cart);


        TextView textView=new TextView(this);
        // Bell glyph box scales with width. On a 1080 px screen it is 72 x 90 px with a left
        // margin of 97 px (1080*2.25/25).
        LinearLayout.LayoutParams flay=new LinearLayout.LayoutParams(screen_width/15,screen_width/12,Gravity.CENTER);
        flay.setMargins((int)(screen_width*2.25/25),0,0,0);
        textView.setPadding(0,screen_width*16/540,0,0);
        textView.setLayoutParams(flay);
        textView.setText(getResources().getString(R.string.fa_bell));
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(18);

        textView.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/fontawesome-webfont.ttf"));

        rle_notification = new RelativeLayout(this);

        // Fixed 45 x 45 px badge, not scaled to the screen, nudged 5 px down and right of the bell
        // by its margins.
        LinearLayout.LayoutParams rLay=new LinearLayout.LayoutParams(45,45);
        rLay.setMargins((int)(screen_width*2.75/25),5,0,0);
        rLay.gravity = Gravity.RIGHT;
        rle_notification.setGravity(Gravity.RIGHT);
        rle_notification.setLayoutParams(rLay);
        rle_notification.setBackgroundResource(R.drawable.oval_background);
        // The cast requires oval_background to be a shape drawable. Recolouring it gives a maroon
        // fill with a 2 px white ring.
        GradientDrawable bgShape = (GradientDrawable) rle_notification.getBackground();
        bgShape.setColor(getResources().getColor(R.color.maroon));
        bgShape.setStroke(2, Color.WHITE);

        // The badge is attached to llCart only when the count is non-zero at this point. Otherwise
        // rle_notification is never added here.
        if(notification_count!=0){

            TextView textView_n = new TextView(this);
            LinearLayout.LayoutParams flay_n = new LinearLayout.LayoutParams(50, 50, Gravity.CENTER);
            textView_n.setLayoutParams(flay_n);
            textView_n.setText(""+notification_count);
            textView_n.setTextColor(Color.WHITE);
            textView_n.setTextSize(7.5f);
            textView_n.setTypeface(null, Typeface.BOLD);
            textView_n.setGravity(Gravity.CENTER);
            rle_notification.addView(textView_n);
            llCart.addView(rle_notification);
        }

        llCart.addView(textView);
        // Keeps the badge drawn above the bell, which was added after it.
        llCart.bringChildToFront(rle_notification);
        llCart.setOnClickListener(myClickListener);

        scrollbar=new CustomScrollView(this);
        // One screen plus two slot widths. For 1080 px: 1080 + 360*2 = 1800, room for five labels
        // of 360 px.
        float linear_layout_width=screen_width+(screen_width/3)*(2);

        LinearLayout linear_lay = new LinearLayout(this);
        linear_lay.setOrientation(LinearLayout.HORIZONTAL);
        linear_lay.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams sc_lay=new LinearLayout.LayoutParams((int)linear_layout_width,LinearLayout.LayoutParams.MATCH_PARENT);
        sc_lay.setMargins(0,0,0,0);
        linear_lay.setLayoutParams(sc_lay);

        // Labels and both blank pads are each one third of the screen wide, so the screen-wide
        // viewport shows exactly three slots at a time.
        for(int i=0;i<stripLabels.length;i++){

            stripLabels[i].setText(Names[i]);
            stripLabels[i].setLayoutParams(new ViewGroup.LayoutParams(screen_width/3 , LinearLayout.LayoutParams.WRAP_CONTENT));
            stripLabels[i].setTypeface(face);
            // Sizes in sp are multiplied by fontScale, so dividing first keeps labels at about 20
            // at scale. With fontScale 1.3 this sets 15.4 sp.
            stripLabels[i].setTextSize(20/scale);
            stripLabels[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
            stripLabels[i].setGravity(Gravity.CENTER);
            linear_lay.addView(stripLabels[i]);
        }

        RelativeLayout rl_option = (RelativeLayout) findViewById(R.id.ll_option);
        RelativeLayout.LayoutParams rl_option_lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.MATCH_PARENT);

        FrameLayout frameLayout = new FrameLayout(getApplicationContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));



        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams linearLayoutLp = new LinearLayout.LayoutParams(screen_width, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutLp.gravity = Gravity.CENTER_VERTICAL;
        linearLayoutLp.setMargins(0, 0, 0, 0);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(linearLayoutLp);




        // Arrow size follows height. For 1920 px: 1920/80*3 = 72 px square.
        int btn_height = (int)((screen_height/80.0)*3.0);
        img_left_btn  = new ImageView(this);
        LinearLayout.LayoutParams left = new LinearLayout.LayoutParams(btn_height, btn_height, Gravity.CENTER_VERTICAL);
        left.setMargins(screen_width/9,13,0,0);
        img_left_btn.setLayoutParams(left);
        img_left_btn.setImageResource(R.mipmap.left);


        img_right_btn = new ImageView(this);
        LinearLayout.LayoutParams right = new LinearLayout.LayoutParams(btn_height, btn_height, Gravity.CENTER_VERTICAL);
        right.setMargins(0,13,screen_width/9,0);
        img_right_btn.setLayoutParams(right);
        img_right_btn.setImageResource(R.mipmap.right);

        // Left and right arrows sit at the two ends of a screen-wide row, inset by a ninth of the
        // width.
        linearLayout.addView(img_left_btn);
        linearLayout.addView(img_right_btn);

        frameLayout.addView(linearLayout);

        // Both children fill rl_option. The scroll view is added second, so the label strip is
        // drawn over the arrow row.
        rl_option.addView(frameLayout);
        rl_option.addView(scrollbar, rl_option_lp);

        scrollbar.addView(linear_lay);
        // Pairs with the scrollTo and scrollX animations in this class, which are the only calls
        // that move the strip here.
        scrollbar.setEnableScrolling(false);
        first_scroll=screen_width/3;



        // Delayed so the jump to the middle label runs after the first layout pass, when the strip
        // has a measured width to scroll within.
        scrollbar.postDelayed(new Runnable() {
            public void run() {
                scrollbar.scrollTo(first_scroll, 0);
            }
        }, 100L);

        // txt_start starts highlighted because start equals pos at launch.
        txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));

        llTeploLogo=(LinearLayout)findViewById(R.id.ll_teplologo);
        ImageView image_teplo=new ImageView(this);
        LinearLayout.LayoutParams img_lay=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
        // Negative top margin lifts the logo 10 px.
        img_lay.setMargins(screen_width/7,-10,screen_width/7,0);
        image_teplo.setLayoutParams(img_lay);
        image_teplo.setImageResource(R.drawable.teplologo);
        llTeploLogo.addView(image_teplo);

        llClose=(LinearLayout)findViewById(R.id.ll_close);
        ImageView imgViewClose = new ImageView(this);
        LinearLayout.LayoutParams flay_close=new LinearLayout.LayoutParams(screen_width/20,screen_width/20,Gravity.CENTER);
        flay_close.setMargins((int)(screen_width*2.25/25),0,0,0);
        imgViewClose.setPadding(0,screen_width*16/540,0,0);
        imgViewClose.setLayoutParams(flay_close);
        imgViewClose.setImageResource(R.mipmap.cross);
        llClose.addView(imgViewClose);
        llClose.setOnClickListener(myClickListener);

        // Asynchronous. Retrofit 1 delivers Android callbacks on the main thread, which is why the
        // adapter is set directly in success.
        ri.get_all_products(post_data, new Callback<AllProducts>() {
                    @Override
                    public void success(AllProducts allProducts, Response response) {
                        // Keeps the response in GlobalData as well as handing it to the adapter.
                        GlobalData.allProducts = allProducts;

                        ListAdapter la = new ListAdapter(TeaListActivity.this,allProducts);
                        list.setAdapter(la);

                    }


                    @Override
                    public void failure(RetrofitError error) {
                        // No dialog is shown for an activity that is already finishing.
                        if (!isFinishing())
                            alertDialogSingleOption(TeaListActivity.this, "Check Internet connection");
                    }
                });
    }

    @Override
    public void onNegativeBtnClicked(){

    }
    @Override
    public void onPositiveBtnClicked(){
        // alertDialog is the dialog opened by alertDialogSingleOption; its only button just closes
        // it.
        alertDialog.dismiss();
    }
    /**
     * Plays the out-animation on R.id.container and calls finish only when that animation reports
     * it is done.
     */
    private  void   animatedStartActivity()
    {
        ActivitySwitcher.animationOut(findViewById(R.id.container), getWindowManager(),
                new ActivitySwitcher.AnimationFinishedListener()
                {
                    @Override
                    public void onAnimationFinished()
                    {
                        finish();
                    }
                });
    }
    @Override
    public void onBackPressed()
    {
        // With the notification panel open, Back only closes the panel.
        if (getFragmentManager().popBackStackImmediate()) return;
        // Reached only when the back stack was empty, so Back leaves the screen.
        super.onBackPressed();
        finish();
    }

    /**
     * Dispatches on view id. The three label ids are assigned in onCreate, while cart and ll_close
     * come from the layout.
     */
    private View.OnClickListener myClickListener = new View.OnClickListener()
    {

        public void onClick(View v) {

            switch (v.getId())
            {
                case R.id.txt_skip_id:
                    txt_skip_id();
                    break;
                case R.id.txt_start_id:
                    txt_start_id();
                    break;
                case R.id.txt_shop_cart:
                    txt_shop_id();
                    break;
                case R.id.cart:

                    // Offline: shows the dialog and leaves the panel closed; the break exits the
                    // switch from inside the if.
                    if (!cd.isConnectingToInternet()) {
                        if(!isFinishing())
                            alertDialogSingleOption(TeaListActivity.this, "Check Internet connection");
                        break;
                    } else {
                        // Opening the panel removes the badge, and nothing in this class puts it
                        // back.
                        llCart.removeView(rle_notification);
                        ll_cart_fragment = (LinearLayout) findViewById(R.id.cart_fragment);
                        ll_cart_fragment.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams flay = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                        // Panel sits one tenth of the screen width below the top, 108 px on a 1080
                        // px screen.
                        flay.setMargins(0,GlobalData.ScreenWidth/10,0,0);
                        ll_cart_fragment.setLayoutParams(flay);

                        NotificationFragment notificationFragment= new NotificationFragment();

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        // The back-stack entry is what lets onBackPressed close the panel with
                        // popBackStackImmediate.
                        transaction.addToBackStack("tag of fragment");
                        transaction.replace(R.id.containerView1, notificationFragment, "setting_screen_fragment");

                        transaction.commit();

                        final Animation animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.slide_up);
                        ll_cart_fragment.startAnimation(animSlideUp);
                    }
                    break;

                case R.id.ll_close:
                    finish();
                    // Called after finish so the slide-down pair replaces the default exit
                    // transition.
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                    break;
            }

        }


    };
    /**
     * Handles a tap on txt_shop. From (1,2,3) it steps to (0,1,2), scrolls to 2*first_scroll and
     * hides the right arrow with a single fade. When the fade ends, txt_shop turns black. If shop
     * is already at pos, it only logs and keeps the arrow hidden.
     */
    private void txt_shop_id(){

        if(shop>pos){

            skip--;
            start--;
            shop--;
            // Waits 200 ms, then animates scrollX over 200 ms. The animator field is overwritten
            // with each new animation.
            scrollbar.postDelayed(new Runnable() {
                public void run() {

                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX", first_scroll + first_scroll);
                    animator.setDuration(200L);
                    animator.start();
                }
            }, 200L);

            arrowFadePending=true;
        }
        else if(shop==pos){
            Log.e("pos.","I am at position"+skip);
        }
        if(shop==pos){

            // Hidden immediately. The fade below, when pending, only plays the disappearance, and
            // its end recolours the labels.
            img_right_btn.setVisibility(View.INVISIBLE);
            if(arrowFadePending==true){
                AlphaAnimation anim1 = new AlphaAnimation(1.0f, 0.0f);
                img_right_btn.startAnimation(anim1);
                anim1.setDuration(200);
                anim1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { }
                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        img_right_btn.setVisibility(View.INVISIBLE);

                        txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                        txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                        txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    }
                });
                arrowFadePending=false;
            }

        }
    }
    /**
     * Handles a tap on txt_start, in three cases. It returns from either edge state to (1,2,3), or
     * closes the screen when start is already centred.
     */
    private void txt_start_id(){

        // start > pos only in (2,3,4), reached from txt_skip, so this steps back and restores the
        // left arrow.
        if(start>pos){

            skip--;
            start--;
            shop--;
            scrollbar.postDelayed(new Runnable() {
                public void run() {
                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX", first_scroll);
                    animator.setDuration(200L);
                    animator.start();
                }
            }, 200L);

            // The end of tmpImg's 200 ms fade-in is used as the moment to recolour the labels.
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            tmpImg.startAnimation(anim);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation)
                {

                    txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                    txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                }
            });

            // The left arrow was hidden in the (2,3,4) state. It fades back in over 800 ms and is
            // made visible when the fade ends.
            AlphaAnimation anim1 = new AlphaAnimation(0.0f, 1.0f);
            img_left_btn.startAnimation(anim1);
            anim1.setDuration(800);
            anim1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    img_left_btn.setVisibility(View.VISIBLE);
                }
            });

        }
        else if(start==pos){

            // At (1,2,3) the centred label acts as a close button, sliding the screen down.
            finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
        else if(start<pos){

            // start < pos only in (0,1,2), reached from txt_shop. The counters step back to
            // (1,2,3), and the right arrow is restored.
            skip++;
            start++;
            shop++;
            scrollbar.postDelayed(new Runnable() {
                public void run() {

                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX", first_scroll);
                    animator.setDuration(200L);
                    animator.start();
                }
            }, 200L);

            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            tmpImg.startAnimation(anim);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation){
                    txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                    txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                }
            });

            AlphaAnimation anim2 = new AlphaAnimation(0.0f, 1.0f);
            img_right_btn.startAnimation(anim2);
            anim2.setDuration(800);
            anim2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation){
                    img_right_btn.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Mirror of txt_shop_id toward the left. From (1,2,3) it steps to (2,3,4), scrolls to 0 and
     * hides the left arrow once. If skip is already at pos, it only logs.
     */
    private void txt_skip_id(){

       if(skip<pos){

           skip++;
           start++;
           shop++;

           scrollbar.postDelayed(new Runnable() {
               public void run() {

                   // scrollX 0 shows slots 0 to 2, putting txt_skip in the centre.
                   animator = ObjectAnimator.ofInt(scrollbar, "scrollX", 0);
                   animator.setDuration(200L);
                   animator.start();
               }
           }, 200L);

           arrowFadePending=true;
       }
       else if(skip== pos){
           Log.e("pos.","I am at position"+skip);
       }
        if(skip==pos){

            // Hidden at once. The pending fade plays only on the tap that moved the strip, and its
            // end highlights txt_skip.
            img_left_btn.setVisibility(View.INVISIBLE);
            if(arrowFadePending==true){
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                img_left_btn.startAnimation(anim);
                anim.setDuration(200);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { }
                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        img_left_btn.setVisibility(View.INVISIBLE);
                        txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                        txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                        txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    }
                });
                arrowFadePending=false;
            }
        }

    }
}
