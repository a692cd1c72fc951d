/*
 * Shows the detail screen for one product from GlobalData.allProducts, chosen by the "position"
 * extra: its name, description, ingredients, coloured image circle, size and quantity pickers, and
 * a price tag. onCreate builds most of the views, fills sizelist and qtylist from the product's
 * cost entries, and ends by calling DrawTeaMain to draw the image circle. Below the details is a
 * row of three labels in a scroll view one screen wide; skip, start and shop animate its offset
 * and keep the fields skip, start, shop and pos in step. The size and quantity pickers share
 * costingData: picking a size replaces it and rebuilds qtylist, and picking a quantity multiplies
 * its price.
 */
package com.elvato.teplo.Activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvato.teplo.Adapter.AlertListAdapter;
import com.elvato.teplo.Classes.CostJsonList;
import com.elvato.teplo.Model.Analytics;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.R;
import com.elvato.teplo.util.ActivitySwitcher;
import com.elvato.teplo.util.CustomScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * notification_count, cd and alertDialog are used below but not declared in this class, so they
 * come from BaseActivity or a class above it.
 */
public class TeaDescription extends BaseActivity {

    ClassLoader cl;

    /**
     * Bold font loaded from assets in onCreate and applied to every label in the strip.
     */
    private Typeface face;
    String ImageUrl;
    /**
     * Entry i is the text of stripLabels[i]. The blank first and last entries pad the strip so the outer
     * labels can also sit in the centre third.
     */
    String[] Names = new String[]{"", "You", "Other\nCategories", "Back", ""};
    /**
     * Built in onCreate in the same order as Names. Indexes 1 to 3 are the tappable txt_skip,
     * txt_start and txt_shop, and the blank ends get no listener.
     */
    TextView[] stripLabels;
    TextView txt_blank_f, txt_skip, txt_start, txt_shop, txt_blank_l;
    /**
     * Screen slot that each label currently occupies: 1 is the left third, 2 the centre third
     * (pos), 3 the right third, and 0 or 4 is off screen. All three move by one together whenever
     * the strip scrolls by a third.
     */
    int
            skip = 1, start = 2, shop = 3,
            pos = 2;
    /**
     * The user's font scale. Label sizes are divided by it, so the sp text, which the platform
     * multiplies by this scale, keeps the same size whatever the setting.
     */
    float scale;
    /**
     * One third of the screen width. It is the strip offset that centres txt_start; 0 centres
     * txt_skip and twice this value centres txt_shop.
     */
    int first_scroll;
    private ImageView tmpImg, img_left_btn, img_right_btn;
    /**
     * Set by a tap that moves an outer label into the centre. It makes the arrow fade and the
     * recolouring in skip or shop run once for that move, not on later taps.
     */
    private Boolean arrowFadePending = false;
    LinearLayout rleCircle, llTeploLogo, llClose;
    RelativeLayout rle_circle;
    TextView tea_name, appearance_color, aroma_projection,sizeSpinner;
    String TeaName, TeaColor;
    TextView qtySpinner;
    /**
     * Display strings for the two pickers. Index i of sizelist is cost entry i, which the size
     * dialog relies on. qtylist holds "1" up to the current stock, capped at "10".
     */
    List<String> sizelist,qtylist;
    TextView txt_price_tag, txt_quantity_tag;
    /**
     * Holds the most recent strip scroll animator; each move creates a new one.
     */
    ObjectAnimator animator;
    LinearLayout list_titles, ll_notification_fragment;
    /**
     * The cost entry currently chosen. onCreate sets it to the first entry, a size pick replaces
     * it, and a quantity pick reads its price.
     */
    CostJsonList costingData;

    RelativeLayout ll_teaDetails, ll_notification, rle_notification;

    RelativeLayout.LayoutParams ll_teaDetails_param;
    CustomScrollView scrollbar;
    /**
     * Index into GlobalData.allProducts.getData() for the product shown. It comes from the intent,
     * falls back to 0, and survives recreation through onSaveInstanceState.
     */
    int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The sizes computed below come from these global screen dimensions, not from measured
        // views.
        int gWidth = GlobalData.ScreenWidth;
        int gHeight = GlobalData.ScreenHeight;

        // On a fresh start the index comes from the intent extra, or 0 when there are no extras.
        // On recreation it comes from the value onSaveInstanceState stored.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                position = 0;
            } else {
                position = extras
                        .getInt("position");
            }
        } else {
            position = (Integer) savedInstanceState
                    .getSerializable("position");
        }
        setContentView(R.layout.tea_description);

        SharedPreferences sharedPreferences = TeaDescription.this.getSharedPreferences("Device Token",
                Context.MODE_PRIVATE);
        String FCM_Token = sharedPreferences.getString("device_id", null);

        face = Typeface.createFromAsset(getAssets(), "fonts/MarkPro-Bold.ttf");
        scale = this.getResources().getConfiguration().fontScale;

        Analytics.onLoadGetAnalytics(this, "MarketScreen");

        txt_blank_f = new TextView(this);
        txt_skip = new TextView(this);
        txt_start = new TextView(this);
        txt_shop = new TextView(this);
        txt_blank_l = new TextView(this);

        // The array order matches Names, so the loop further down gives stripLabels[i] the text
        // Names[i].
        stripLabels = new TextView[]{txt_blank_f, txt_skip, txt_start, txt_shop, txt_blank_l};

        // Only the three middle labels get ids and the shared listener, which tells them apart by
        // id. The blank end labels do nothing when tapped.
        txt_skip.setId(R.id.txt_skip_teadesc);
        txt_skip.setOnClickListener(global_OnClickListener);

        txt_start.setId(R.id.txt_start_teadesc);
        txt_start.setOnClickListener(global_OnClickListener);
        txt_shop.setId(R.id.txt_shop_teadesc);
        txt_shop.setOnClickListener(global_OnClickListener);




        tmpImg = (ImageView) findViewById(R.id.tmpImg);
        list_titles = (LinearLayout) findViewById(R.id.list_titles);


        tea_name = (TextView) findViewById(R.id.tea_name);



        appearance_color = (TextView) findViewById(R.id.appearance_color);
        // get(position) needs position to be a valid index into the product list; an index out of
        // range throws.
        appearance_color.setText(GlobalData.allProducts.getData().get(position).getProduct_description());
        aroma_projection = (TextView) findViewById(R.id.aroma_projection);



        qtySpinner = (TextView)findViewById(R.id.qtySpinner);
        qtySpinner.setOnClickListener(global_OnClickListener);

        sizeSpinner =(TextView) findViewById(R.id.sizeSpinner);
        sizeSpinner.setOnClickListener(global_OnClickListener);

        qtySpinner.setTag(position+"_qtySpinner");
        sizeSpinner.setTag(position+"_sizeSpinner");

        sizelist = new ArrayList<String>() ;
        qtylist = new ArrayList<String>() ;

       // Adds one display string per cost entry, in list order. For example, size 2 with unit
       // "ounce" gives "2Oz", and size 50 with any unit other than Ounce, in any letter case,
       // gives "50gms".
       for( int i =0 ;i <GlobalData.allProducts.getData().get(position).getCost_json_list().size();i++) {
           // This local shadows the costingData field, so the loop leaves the field untouched; the
           // field is first set further down.
           CostJsonList costingData = GlobalData.allProducts.getData().get(position).getCost_json_list().get(i);

           String Unit="Oz" ;
           if (costingData.getUnit().equalsIgnoreCase("Ounce"))
               Unit="Oz";
           else Unit="gms";

           sizelist.add(costingData.getSize()+Unit);
           // Each pass writes the same first entry, so the size picker starts on the first size.
           sizeSpinner.setText(sizelist.get(0).toString());
       }


        // The screen starts on the first cost entry. This get(0) expects the product to have at
        // least one entry and throws if the list is empty.
        costingData = GlobalData.allProducts.getData().get(position).getCost_json_list().get(0);
        final int stock = costingData.getStock_status();

        qtylist.clear();

        Log.e("stock", stock + "");

        // The quantity choices run from 1 to the stock, capped at 10. For example, stock 12 gives
        // 1 to 10, and stock 0 gives none.
        if (stock > 9) {
            for (int i = 1; i < 11; i++) {
                qtylist.add(String.valueOf(i));
            }
            qtySpinner.setText(qtylist.get(0).toString());
        } else {
            for (int i = 1; i <= stock; i++) {
                qtylist.add(String.valueOf(i));
            }
            // Out of stock leaves no choice to show.
            if (stock > 0)
                qtySpinner.setText(qtylist.get(0).toString());
        }



        // ingredients joined by commas, ending with a period
        String ingredients="";
        // For example, ingredients mint and rose give "mint,rose.", and an empty list leaves the
        // text empty.
        for( int i =0 ; i < GlobalData.allProducts.getData().get(position).getIngredient_list().size(); i++ ) {
            if ( i == GlobalData.allProducts.getData().get(position).getIngredient_list().size() -1 )
                ingredients = ingredients + GlobalData.allProducts.getData().get(position).getIngredient_list().get(i)+ ".";
            else ingredients = ingredients + GlobalData.allProducts.getData().get(position).getIngredient_list().get(i)+ ",";
        }
        aroma_projection.setText(ingredients);


        ll_teaDetails = (RelativeLayout) findViewById(R.id.ll_teaDetails);
        txt_price_tag = (TextView) findViewById(R.id.txt_price_tag);
        // Starts as the first cost entry's unit price followed by "$". A quantity pick later
        // replaces it with the total price.
        txt_price_tag.setText(GlobalData.allProducts.getData().get(position).getCost_json_list().get(0).getPrice() + "$");

        scrollbar = new CustomScrollView(this);

        // Each strip label is one third of the screen wide. On a 1080 px screen that is 360 px,
        // and the row below is 360*2+1080 = 1800 px, room for all five labels.
        int tmpWidth = gWidth / 3;

        LinearLayout linTmp = new LinearLayout(this);
        linTmp.setOrientation(LinearLayout.HORIZONTAL);
        linTmp.setGravity(Gravity.CENTER_VERTICAL);
        // i holds the row width here and is reused as the loop index below.
        int i = (int) ((tmpWidth * 2) + (float) gWidth);
        LayoutParams localLayoutParams1 = new LayoutParams(
                i, LayoutParams.FILL_PARENT);

        localLayoutParams1.setMargins(0, 0, 0, 0);
        linTmp.setLayoutParams(localLayoutParams1);


        for (i = 0; i < stripLabels.length; i++) {
            stripLabels[i].setText(Names[i]);
            ViewGroup.LayoutParams localLayoutParams2 = new ViewGroup.LayoutParams(tmpWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            stripLabels[i].setLayoutParams(localLayoutParams2);
            stripLabels[i].setTypeface(this.face);
            // At font scale 1.3 this passes about 15.4 sp, which the platform scales back to about
            // 20 sp on screen.
            stripLabels[i].setTextSize(20 / scale);
            stripLabels[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
            stripLabels[i].setGravity(Gravity.CENTER);
            linTmp.addView(stripLabels[i]);

        }


        // Two layers go into ll_option: the arrow row first, then the strip scroll view, which is
        // drawn above the arrows because it is the later child.
        RelativeLayout ll_option = (RelativeLayout) findViewById(R.id.ll_option);
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

        FrameLayout mainFrameLayout = new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER_VERTICAL);
        mainFrameLayout.setLayoutParams(frameLayoutParams);

        LinearLayout linearLayoutWithIcons = new LinearLayout(getApplicationContext());
        LayoutParams linearLayoutParamsWithIcons = new LayoutParams(gWidth, LayoutParams.FILL_PARENT);
        linearLayoutParamsWithIcons.gravity = Gravity.CENTER_VERTICAL;
        linearLayoutParamsWithIcons.setMargins(0, 0, 0, 0);
        linearLayoutWithIcons.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutWithIcons.setLayoutParams(linearLayoutParamsWithIcons);

        // The arrow icon is 3/80 of the screen height, for example 72 px on a 1920 px tall screen.
        int sizeIcon = (int) (3 * (gHeight / 80.0));
        img_left_btn = new ImageView(this);
        LayoutParams localLayoutParams3 = new LayoutParams(sizeIcon, sizeIcon, Gravity.CENTER_VERTICAL);
        // Float.parseFloat("3.0") * 3 is 9, so the margin is a ninth of the width, for example 120
        // px at 1080.
        int marginLeft = (int) (gWidth / (Float.parseFloat("3.0") * 3));
        localLayoutParams3.setMargins(marginLeft, 13,
                0, 0);
        img_left_btn.setLayoutParams(localLayoutParams3);
        img_left_btn.setImageResource(R.mipmap.left);

        img_right_btn = new ImageView(this);
        LayoutParams localLayoutParams4 = new LayoutParams(sizeIcon, sizeIcon, Gravity.CENTER_VERTICAL);
        int marginRight = (int) (gWidth / (Float.parseFloat("3.0") * 3));
        localLayoutParams4.setMargins(0, 13,
                marginRight, 0);
        img_right_btn.setLayoutParams(localLayoutParams4);
        img_right_btn.setImageResource(R.mipmap.right);

        linearLayoutWithIcons.addView(img_left_btn);
        linearLayoutWithIcons.addView(img_right_btn);

        mainFrameLayout.addView(linearLayoutWithIcons);

        ll_option.addView(mainFrameLayout);

        ll_option.addView(scrollbar, localLayoutParams);
        scrollbar.addView(linTmp);
        // With scrolling disabled on the strip, its offset is set by the scrollTo below and by the
        // scrollX animators in skip, start and shop.
        scrollbar.setEnableScrolling(false);
        first_scroll = tmpWidth;
        // The first scroll is posted with a delay so it runs after the strip is attached and laid
        // out. It moves the strip by one third, which shows labels 1 to 3 with txt_start in the
        // centre.
        scrollbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollbar.scrollTo(first_scroll, 0);
            }
        }, 100);



        // The centred label is drawn black and the others stay grey. skip, start and shop keep
        // this colouring as the centre changes.
        txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
        llTeploLogo = (LinearLayout) findViewById(R.id.ll_teplologo);
        ImageView imgLogo = new ImageView(this);
        LayoutParams localLogoParams1 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The logo gets a seventh of the width as margin on each side, for example about 154 px at
        // 1080.
        int teploLogoMargin = gWidth / 7;
        localLogoParams1.setMargins(teploLogoMargin, -10, teploLogoMargin, 0);

        imgLogo.setLayoutParams(localLogoParams1);
        imgLogo.setImageResource(R.drawable.teplologo);
        llTeploLogo.addView(imgLogo);

        ll_notification = (RelativeLayout) findViewById(R.id.ll_notification);
        TextView fontText = new TextView(this);
        // The bell area is a fifteenth of the width wide and a twelfth tall, 72 by 90 px at 1080,
        // with a left margin of 2.25/25 of the width (97 px).
        LayoutParams localIconParams1 = new LayoutParams(
                gWidth / 15, gWidth / 12, Gravity.CENTER);
        localIconParams1.setMargins((int) (((2.25) * (gWidth)) / 25), 0, 0, 0);
        // The top padding is 16 px on a 540 px wide screen, scaled with the width: 32 px at 1080.
        int padding = (gWidth * 16) / 540;
        fontText.setPadding(0, padding, 0, 0);
        fontText.setLayoutParams(localIconParams1);
        fontText.setText(this.getResources().getString(R.string.fa_bell));
        fontText.setTextColor(Color.BLACK);
        fontText.setTextSize(18);
        // The text is drawn with the icon font from assets, so the string resource shows as an
        // icon rather than as words.
        fontText.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/fontawesome-webfont.ttf"));

        //notification count
        rle_notification = new RelativeLayout(this);
        LayoutParams localNotCountParams1 = new LayoutParams(
                45, 45);
        localNotCountParams1.setMargins((int) ((2.75 * gWidth) / 25), 5, 0, 0);
        localNotCountParams1.gravity = Gravity.RIGHT;

        rle_notification.setGravity(Gravity.RIGHT);
        rle_notification.setLayoutParams(localNotCountParams1);
        rle_notification.setBackgroundResource(R.drawable.oval_background);
        // The cast needs oval_background to inflate to a GradientDrawable; any other drawable type
        // makes it throw.
        GradientDrawable gd = (GradientDrawable) rle_notification.getBackground();
        gd.setColor(getResources().getColor(R.color.maroon));
        gd.setStroke(2, Color.WHITE);


        // The badge is added only when there is something to count. When no badge is added,
        // rle_notification is not a child, and the bringChildToFront call further down leaves the
        // layout as it is.
        if (notification_count != 0) {
            TextView text_notification_count = new TextView(this);
            LayoutParams localNotificationParams1 = new LayoutParams(50, 50, Gravity.CENTER);
            text_notification_count.setLayoutParams(localNotificationParams1);
            text_notification_count.setText(notification_count + "");
            text_notification_count.setTextColor(Color.WHITE);
            text_notification_count.setTextSize(7.5f);
            text_notification_count.setTypeface(null, Typeface.BOLD);
            text_notification_count.setGravity(Gravity.CENTER);

            rle_notification.addView(text_notification_count);
            ll_notification.addView(rle_notification);
        }


        ll_notification.addView(fontText);
        // The bell is added after the badge, so the badge is raised again to stay on top of it.
        ll_notification.bringChildToFront(rle_notification);
        ll_notification.setOnClickListener(global_OnClickListener);


        llClose = (LinearLayout) findViewById(R.id.ll_close);
        ImageView imgClose = new ImageView(this);
        LayoutParams localCloseIconParams1 = new LayoutParams(
                gWidth / 20, gWidth / 20, Gravity.BOTTOM);
        localCloseIconParams1.setMargins(gWidth / 25, 0, 0, 0);
        imgClose.setPadding(0, padding, 0, 0);
        imgClose.setLayoutParams(localCloseIconParams1);
        imgClose.setImageResource(R.mipmap.cross);
        llClose.addView(imgClose);
        // The close area finishes the screen with a slide-down transition.
        llClose.setOnClickListener(global_OnClickListener);



        // Runs last, after tea_name and ll_teaDetails have been looked up, because it writes into
        // both.
        DrawTeaMain() ;

    }

    @Override
    public void onPositiveBtnClicked() {
        alertDialog.dismiss();
    }

    @Override
    public void onNegativeBtnClicked() {

    }




    /**
     * Shared listener for the pickers, the three strip labels, the close area and the bell, routed
     * by view id. The picker cases hand over to methods that install their own listener, so after
     * the first tap a picker no longer reaches this switch.
     */
    View.OnClickListener global_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.sizeSpinner:
                    sizeSpinnerOnClick();
                    break;


                case R.id.qtySpinner:
                    qtySpinnerOnClick();
                    break;

                case R.id.txt_skip_teadesc:
                    skip();
                    break;

                case R.id.txt_start_teadesc:
                    start();
                    break;

                case R.id.txt_shop_teadesc:
                    shop();
                    break;
                case R.id.ll_close:
                    finish();
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                    break;

                case R.id.ll_notification:
                    // Without a connection, an alert is shown, unless the screen is finishing, and
                    // nothing else happens.
                    if (!cd.isConnectingToInternet()) {
                        if (!isFinishing()) {
                            alertDialogSingleOption(TeaDescription.this, "Check Internet connection");
                        }
                        break;
                    }
                    // Opening the notification list removes the count badge from the bell.
                    ll_notification.removeView(rle_notification);
                    ll_notification_fragment = (LinearLayout) findViewById(R.id.ll_notification_fragment);
                    ll_notification_fragment.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams notificationFragmentParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER);
                    // The fragment panel starts a tenth of the screen width from the top, for
                    // example 108 px at 1080.
                    int top_margin_notification_fragment = GlobalData.ScreenWidth / 10;
                    notificationFragmentParams.setMargins(0, top_margin_notification_fragment, 0, 0);
                    ll_notification_fragment.setLayoutParams(notificationFragmentParams);

                    Fragment notificationFragment = new NotificationFragment();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    // Adding the transaction to the back stack lets the Back button pop the
                    // notification fragment.
                    fragmentTransaction.addToBackStack("tag of fragment");
                    fragmentTransaction.replace(R.id.containerView1, notificationFragment, "setting_screen_fragment");
                    fragmentTransaction.commit();
                    Animation animationUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                    ll_notification_fragment.startAnimation(animationUp);


                    break;
            }
        }
    };

    /**
     * Each tap builds a new size dialog whose list is backed by sizelist.
     */
    private void sizeSpinnerOnClick() {
        // This replaces global_OnClickListener on sizeSpinner and runs it for this first tap too.
        sizeSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // custom dialog
                final AlertDialog.Builder builder =  new AlertDialog.Builder(TeaDescription.this);
                builder.setTitle("SELECT SIZE");

                LayoutInflater inflater = LayoutInflater.from(TeaDescription.this);
                View inflatedlistview = inflater.inflate(R.layout.dialoglistview,null,false);
                ListView list = (ListView)inflatedlistview.findViewById(R.id.dialog_option_list);
                list.setAdapter(new AlertListAdapter(sizelist,TeaDescription.this));
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                builder.setView(inflatedlistview);

                // The OK handler is empty, so the button only closes the dialog; the choice is
                // applied when a row is tapped.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();



                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.e("qty",sizelist.get(position).toString())  ;
                        String size = sizelist.get(position).toString();
                        sizeSpinner.setText(size);

                        // qtylist is rebuilt from the picked size's cost entry.
                        costingData =
                                GlobalData.allProducts.getData().get(TeaDescription.this.position).getCost_json_list().get(position);
                        final int stock = costingData.getStock_status();


                        // qtylist is cleared and refilled in place. The quantity dialog builds its
                        // adapter from qtylist each time it opens, so the next one shows the new
                        // choices. qtySpinner's text and the price tag are not changed here.
                        qtylist.clear();


                        // Same rule as in onCreate: stock above 9 gives 1 to 10, lower stock gives
                        // 1 to stock, and stock 0 leaves the list empty.
                        if (stock > 9) {
                            for (int i = 1; i < 11; i++) {
                                qtylist.add(String.valueOf(i));
                            }


                        } else {
                            for (int i = 1; i <= stock; i++) {
                                qtylist.add(String.valueOf(i));
                            }

                        }
                    }
                });
            }
        });
        sizeSpinner.callOnClick();

    }
    /**
     * Each tap builds a new quantity dialog backed by qtylist as it stands at that moment.
     */
    private void qtySpinnerOnClick() {
        // As with sizeSpinner, this replaces the shared listener and runs it for this first tap.
        qtySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // custom dialog
                final AlertDialog.Builder builder =  new AlertDialog.Builder(TeaDescription.this);
                builder.setTitle("SELECT QUANTITY");

                LayoutInflater inflater = LayoutInflater.from(TeaDescription.this);
                View inflatedlistview = inflater.inflate(R.layout.dialoglistview,null,false);
                ListView list = (ListView)inflatedlistview.findViewById(R.id.dialog_option_list);
                list.setAdapter(new AlertListAdapter(qtylist,TeaDescription.this));
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                builder.setView(inflatedlistview);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // A one-element array lets the item listener, an inner class, keep and replace the
                // last highlighted row.
                final View[] bg_view = {null};

                builder.show();



                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only one row is highlighted at a time: the previous row goes back to
                        // white before the tapped row turns grey.
                        if(bg_view[0] !=null){
                            bg_view[0].setBackgroundColor(getResources().getColor(R.color.white));// to reset the background color;
                        }
                        bg_view[0] = view;
                        view.setBackgroundColor(getResources().getColor(R.color.colorGray));
                        Log.e("qty",qtylist.get(position).toString())  ;
                        String quantity = qtylist.get(position).toString();
                        qtySpinner.setText(quantity);


                        // qtylist only holds the strings "1" to "10", so this parse cannot fail.
                        int qty= Integer.parseInt(quantity);

                        // The unit price is the chosen size's (costingData). For example, a
                        // price of 4.5 with qty 3 shows "$13.5".
                        float totalPrice = costingData.getPrice()* qty ;
                        txt_price_tag.setText("$"+totalPrice);

                    }
                });
        }});
        qtySpinner.callOnClick();

    }



    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads it back when the screen is recreated.
        outState.putSerializable("position", position);
    }

    /**
     * Plays ActivitySwitcher's exit animation on the container view and finishes the screen only
     * once that animation ends.
     */
    private void animatedStartActivity() {
        final View contentView = findViewById(R.id.container);
        ActivitySwitcher.animationOut(contentView, getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
            @Override
            public void onAnimationFinished() {
                TeaDescription.this.finish();
            }
        });
    }

    /**
     * Sets the product name and adds to ll_teaDetails a coloured circle holding the product image.
     */
    public void DrawTeaMain() {


        tea_name.setText(GlobalData.allProducts.getData().get(position).getProduct_name());
        rle_circle = new RelativeLayout(this);
        // The circle is ScreenWidth / 2.5 on each side, for example 432 px at 1080.
        RelativeLayout.LayoutParams rle_circle_param = new RelativeLayout.LayoutParams((int) (GlobalData.ScreenWidth / 2.5), (int) (GlobalData.ScreenWidth / 2.5));
        // Margins are multiples of GlobalData.scaldensity, 4 units at the sides and 5 at the top
        // and bottom.
        rle_circle_param.setMargins(GlobalData.scaldensity * 4, GlobalData.scaldensity * 5, GlobalData.scaldensity * 4, GlobalData.scaldensity * 5);
        rle_circle_param.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);

        rle_circle.setLayoutParams(rle_circle_param);
        rle_circle.setBackgroundResource(R.drawable.oval_background);

        GradientDrawable gd = (GradientDrawable) rle_circle.getBackground();
        // The product colour is stored without "#". Color.parseColor needs six or eight hex digits
        // after it and throws IllegalArgumentException for anything else.
        gd.setColor(Color.parseColor("#" + GlobalData.allProducts.getData().get(position).getProduct_image_color()));
        // The stroke uses the fill colour with zero dash width and gap, so the outline is solid
        // and blends with the fill.
        gd.setStroke(5, Color.parseColor("#" + GlobalData.allProducts.getData().get(position).getProduct_image_color()), 0.0f, 0.0f);

        ImageView img_tea = new ImageView(this);
        img_tea.setId(View.generateViewId());
        img_tea.setElevation(20);
        // The image is the circle size divided by 1.8, for example 432 / 1.8 = 240 px at 1080.
        int widthimage = (int) ((GlobalData.ScreenWidth / 2.5) / 1.8);
        RelativeLayout.LayoutParams param_imageIcon_ = new RelativeLayout.LayoutParams(widthimage, widthimage);
        param_imageIcon_.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Glide loads asynchronously from GlobalData.imageUrl followed by the product's image
        // path, and fills img_tea when the load completes.
        Glide.with(getApplicationContext())
                .load(GlobalData.imageUrl + GlobalData.allProducts.getData().get(position).getProduct_image_url())
                .into(img_tea);

        // The image is pushed down by 10 units and in from the right by 5 units of scaldensity
        // inside the circle.
        param_imageIcon_.setMargins( 0,GlobalData.scaldensity * 5*2,GlobalData.scaldensity * 5,0);
        rle_circle.addView(img_tea, param_imageIcon_);
        rle_circle.setTag("rle_circle_");
        rle_circle.setId(View.generateViewId());


        ll_teaDetails.addView( rle_circle);






    }

    private void shop() {

        // A shop label right of centre means the strip is in its starting state. All three slots
        // shift down, for example 1/2/3 becomes 0/1/2, and the strip animates to the third
        // position. arrowFadePending records that this tap moved the strip.
        if (shop > this.pos) {
            this.skip--;
            this.start--;
            this.shop--;
            this.scrollbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX",
                            first_scroll + first_scroll);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200);

            this.arrowFadePending = true;

        } else if (shop == pos) {
            Log.e("pos.", "I am at position" + skip);

            Intent in=new Intent(TeaDescription.this,TeaListActivity.class);
            startActivity(in);finish();
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
        // With shop centred there is nothing further right, so the right arrow is hidden. The
        // fade-out and recolouring only run on the tap that just moved the strip, and that tap
        // clears arrowFadePending.
        if (shop == pos) {
            img_right_btn.setVisibility(View.INVISIBLE);

            if (arrowFadePending == true) {
                Animation aa = new AlphaAnimation(1, 0);
                img_right_btn.startAnimation(aa);
                // The text colours switch (shop black, the others grey) only when this 200 ms fade
                // ends.
                aa.setDuration(200);
                aa.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        img_right_btn.setVisibility(View.INVISIBLE);
                        txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                        txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                        txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    }
                });

                arrowFadePending = false;
            }
        }
    }

    /**
     * Tapping the middle label brings it back to the centre or, if it is already centred, closes
     * the screen. From the skip-centred state (start 3) all slots drop by one; from the
     * shop-centred state (start 1) they rise by one. Both cases animate the strip back to
     * first_scroll, so skip/start/shop return to 1/2/3.
     */
    private void start() {

        if (start > this.pos) {

            this.skip--;
            this.start--;
            this.shop--;
            this.scrollbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX",
                            first_scroll);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200);

            // tmpImg's 200 ms fade-in sets the timing: when it ends, start turns black and the
            // others grey.
            Animation a = new AlphaAnimation(0, 1);
            this.tmpImg.startAnimation(a);
            a.setDuration(200);
            a.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                    txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));

                }
            });

            // The left arrow, hidden while skip was centred, fades in over 800 ms and is set
            // visible when the fade ends.
            Animation aAnim = new AlphaAnimation(0, 1);
            this.img_left_btn.startAnimation(aAnim);
            aAnim.setDuration(800);
            aAnim.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    img_left_btn.setVisibility(View.VISIBLE);
                }
            });

        } else if (start == pos) {
            // The centred label closes this screen with a slide-up transition.
            finish();
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

        } else if (start < pos) {

            this.skip++;
            this.start++;
            this.shop++;
            this.scrollbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX",
                            first_scroll);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200);

            Animation a = new AlphaAnimation(0, 1);
            this.tmpImg.startAnimation(a);
            a.setDuration(200);
            a.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                    txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));

                }
            });

            // The right arrow, hidden while shop was centred, fades in over 800 ms and is set
            // visible when the fade ends.
            Animation aAnim = new AlphaAnimation(0, 1);
            this.img_right_btn.startAnimation(aAnim);
            aAnim.setDuration(800);
            aAnim.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    img_right_btn.setVisibility(View.VISIBLE);
                }
            });

        }

    }

    /**
     * Mirrors shop for the left label. From the starting state (skip 1) all slots rise by one, for
     * example 1/2/3 becomes 2/3/4, and the strip animates to offset 0, centring txt_skip. Tapping
     * skip when it is already centred only logs.
     */
    private void skip() {

        if (skip < this.pos) {

            this.skip++;
            this.start++;
            this.shop++;
            this.scrollbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animator = ObjectAnimator.ofInt(scrollbar, "scrollX",
                            0);
                    animator.setDuration(200);
                    animator.start();
                }
            }, 200);

            this.arrowFadePending = true;

        } else if (skip == pos) {
            Log.e("pos.", "I am at position" + skip);
        }

        // After the move, skip equals pos, so this block runs in the same call. The left arrow is
        // hidden, and only on the tap that moved the strip is it faded out, with the recolouring
        // when the fade ends.
        if (this.skip == pos) {
            this.img_left_btn.setVisibility(View.INVISIBLE);

            if (arrowFadePending == true) {
                Animation aa = new AlphaAnimation(1, 0);
                this.img_left_btn.startAnimation(aa);
                aa.setDuration(200);
                aa.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        img_left_btn.setVisibility(View.INVISIBLE);
                        txt_skip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                        txt_start.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                        txt_shop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
                    }
                });

                arrowFadePending = false;
            }
        }
    }

}
