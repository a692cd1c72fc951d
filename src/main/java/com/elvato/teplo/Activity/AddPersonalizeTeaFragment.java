/*
 * Shows a screen for creating or editing a custom tea: a name, a brew temperature, a brew time and
 * an image picked by paging a horizontal scroller. onCreateView fills the fields from the shared
 * GlobalData up_ values and builds one circular page per entry of GlobalData.AddTeaImageId. It
 * also wires swipes, arrow buttons and a keyboard-aware layout listener. GlobalData.img_count is
 * the shared 1-based page index: swipes and arrows move it, and the save and update requests read
 * it to choose the image_id. The add button's label picks one of addTea's two branches, which
 * stores validated input in the static fields and then posts it through Retrofit; a "true" reply
 * resets GlobalData and restarts TeaSelect.
 */
package com.elvato.teplo.Activity;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.internal.LinkedTreeMap;
import com.elvato.teplo.API.RestInterface;
import com.elvato.teplo.API.ServiceGenerator;
import com.elvato.teplo.Classes.Get_Data;
import com.elvato.teplo.Classes.Send_Data;
import com.elvato.teplo.Model.Analytics;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.Model.Person;
import com.elvato.teplo.R;
import com.elvato.teplo.util.OnSwipeTouchListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddPersonalizeTeaFragment extends Fragment {


    View rootView;
    ImageView imgbtn_scr_left, imgbtn_scr_right;
    HorizontalScrollView hrl_scr_addtea;
    FrameLayout frame, add_frame;
    LinearLayout hrc_linear_main, lin_circle_newtea, lay_header;
    TextView txt_add_tea, tea_name;
    EditText edt_name_tea, edt_brew_temp, edt_brew_time;
    RelativeLayout rle_circle_newtea;
    ImageView img_left, img_right, img_btn_cross;
    FrameLayout frm_img_scroll_main;
    RelativeLayout teasLayout, img_scroll_rel, rle_img_scroll;
    ProgressBar progressBar;
    LinearLayout lay_input;
    /**
     * TeaName, TeaBrewTemp and TeaBrewTime carry the validated input from addTea to save_user_tea
     * or update_user_tea. They are static, so every instance of this fragment shares them.
     */
    static String TeaName;
    static int TeaBrewTemp;
    static int TeaBrewTime;
    ObjectAnimator animator;
    /**
     * Last target x offset computed by the swipe handlers.
     */
    int scrollx;
    private GestureDetector mGestureDetector;
    /**
     * Kept in a field so onDestroyView can remove this exact listener instance.
     */
    ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    private int mActiveFeature = 0;

    static int img_count = 1;
    int screen_width, screen_height;
    int scaldensity;
    Typeface face;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.add_personlize_tea_fragment, container, false);
        Analytics.onLoadGetAnalytics(getActivity(), "AddTea");

        teasLayout = (RelativeLayout) rootView.findViewById(R.id.teasLayout);
        imgbtn_scr_left = (ImageView) rootView.findViewById(R.id.imgbtn_scr_left);
        imgbtn_scr_right = (ImageView) rootView.findViewById(R.id.imgbtn_scr_right);
        hrl_scr_addtea = (HorizontalScrollView) rootView.findViewById(R.id.hrl_scr_addtea);
        frame = (FrameLayout) rootView.findViewById(R.id.frame);
        hrc_linear_main = (LinearLayout) rootView.findViewById(R.id.hrc_linear_main);
        edt_name_tea = (EditText) rootView.findViewById(R.id.edt_name_tea);
        edt_brew_temp = (EditText) rootView.findViewById(R.id.edt_brew_temp);
        edt_brew_time = (EditText) rootView.findViewById(R.id.edt_brew_time);
        lay_header = (LinearLayout) rootView.findViewById(R.id.lay_header);
        lay_input = (LinearLayout) rootView.findViewById(R.id.lay_input);


        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Stays hidden until addTea starts a request; both request callbacks hide it again.
        progressBar.setVisibility(View.GONE);

        // Tapping the header closes the screen (see the lay_header case in
        // global_OnClickListener).
        lay_header.setOnClickListener(global_OnClickListener);

        // Prefilled from GlobalData.up_tea_name, which also seeds every circle label below.
        edt_name_tea.setText(GlobalData.up_tea_name);


        // The number typed here is in GlobalData.temperatureUnit; the requests convert it with
        // GlobalData.tempValueInF before sending.
        edt_brew_temp.setHint("Brewing Temp in " + GlobalData.temperatureUnit);


        // This runs on every layout pass, so it also tracks the soft keyboard opening and closing
        // while the screen is shown. onDestroyView removes it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // The root view's height covers the whole window, including the area a keyboard
                // covers, so the difference from the visible frame gives the keypad height.
                int screenHeight = rootView.getRootView().getHeight();

// r.bottom is the position above soft keypad or device button.
// if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                // Only a change of the keyboard state is handled: setting the layout params below
                // asks for another layout pass, and so another call.
                if ((keypadHeight > 500) == (lay_header.getVisibility() == View.GONE)) {
                    return;
                }


                // 500 px is the threshold for treating the keyboard as open, e.g. a 1920 px screen
                // with a 1100 px visible frame gives 820, so the keyboard counts as open.
                if (keypadHeight > 500) {

                    lay_header.setVisibility(View.GONE);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    // TeaSelect.llSettingFragment is the activity's container for this screen;
                    // with the header gone it fills the parent with no margin so the inputs stay
                    // above the keyboard.
                    TeaSelect.llSettingFragment.setLayoutParams(layoutParams);


                    // keyboard is opened
                } else {

                    lay_header.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    // Restores a top margin of one tenth of the screen width, e.g. 108 px on a
                    // 1080 px wide screen.
                    layoutParams.setMargins(0, GlobalData.ScreenWidth / 10, 0, 0);

                    TeaSelect.llSettingFragment.setLayoutParams(layoutParams);
                    // keyboard is closed
                }
            }
        });


        // A stored temperature of -1 leaves the field empty; any other value goes through
        // GlobalData.tempValue to show it in the display unit.
        if (GlobalData.up_brewing_temp == -1) {
            edt_brew_temp.setText("");
        } else {
            edt_brew_temp.setText("" + GlobalData.tempValue(GlobalData.up_brewing_temp));
        }
        if (GlobalData.up_brewing_temp == -1) {
            edt_brew_time.setText("");
        } else {
            edt_brew_time.setText("" + GlobalData.up_brewing_time);
        }

        txt_add_tea = (TextView) rootView.findViewById(R.id.txt_add_tea);
        txt_add_tea.setOnClickListener(global_OnClickListener);

        // addTea picks its branch by comparing this label text, so these strings must match the
        // ones there exactly. Any other teaEditMode value keeps the layout's own text.
        if (GlobalData.teaEditMode == 0) {
            // With mode 0 the button says "Add Tea" and addTea takes its create branch; with mode
            // 1 it says "Update Tea" and addTea takes its update branch.
            txt_add_tea.setText("Add Tea");
        } else if (GlobalData.teaEditMode == 1) {
            txt_add_tea.setText("Update Tea");
        }


        // Screen metrics come from GlobalData and size the pages, the arrows and every scroll
        // offset.
        screen_width = GlobalData.ScreenWidth;
        screen_height = GlobalData.ScreenHeight;
        scaldensity = GlobalData.scaldensity;
        // Bold font for the tea name label in each circle.
        face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MarkPro-Bold.ttf");


        lay_input.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning false hides the keyboard without consuming the touch, so normal touch
                // handling still runs.
                return false;
            }
        });


        hrl_scr_addtea.setVerticalScrollBarEnabled(false);
        hrl_scr_addtea.setHorizontalScrollBarEnabled(false);

        // Swipes step one page at a time and keep GlobalData.img_count within 1 to 6; vertical
        // swipes are ignored.
        hrl_scr_addtea.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {


            public void onSwipeRight() {
                if (GlobalData.img_count > 1) {
                    GlobalData.img_count--;
                }

                hrl_scr_addtea.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page of img_count: each page is one screen width, e.g. page 2 of a
                        // 1080-wide screen starts at 1080.
                        scrollx = (GlobalData.img_count - 1) * screen_width;
                        Log.e("scrollx", "" + scrollx);
                        hrl_scr_addtea.smoothScrollTo(scrollx, 0);

                    }
                }, 100);

            }

            public void onSwipeLeft() {
                // The upper bound is fixed at 6, independent of how many pages the loop below
                // builds.
                if (GlobalData.img_count < 6) {
                    GlobalData.img_count++;
                }

                hrl_scr_addtea.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Logs the previous offset, before it is recomputed for the new page.
                        Log.e("scrollx_left", "" + scrollx);

                        // The page of img_count, as for a swipe to the right.
                        scrollx = (GlobalData.img_count - 1) * screen_width;
                        hrl_scr_addtea.smoothScrollTo(scrollx, 0);
                    }
                }, 100);


            }

            public void onSwipeTop() {
            }

            public void onSwipeBottom() {
            }

        });


        // Arrow buttons are square, 3/80 of the screen height, e.g. 72 px on a 1920 px tall
        // screen.
        int size = (int) (screen_height / 80.0 * 3.0);
        RelativeLayout.LayoutParams left_params = new RelativeLayout.LayoutParams(size, size);
        left_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Top margin of one twentieth of the screen width, e.g. 54 px on a 1080 px wide screen.
        left_params.setMargins(0, screen_width / 20, 0, 0);
        imgbtn_scr_left.setLayoutParams(left_params);
        imgbtn_scr_left.setImageResource(R.mipmap.left);
        imgbtn_scr_left.setOnClickListener(global_OnClickListener);


        RelativeLayout.LayoutParams right_params = new RelativeLayout.LayoutParams(size, size);
        right_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The right arrow also gets a left margin of one ninth of the screen width.
        right_params.setMargins(screen_width / 9, screen_width / 20, 0, 0);
        imgbtn_scr_right.setLayoutParams(right_params);
        imgbtn_scr_right.setImageResource(R.mipmap.right);
        imgbtn_scr_right.setOnClickListener(global_OnClickListener);

        img_btn_cross = (ImageView) rootView.findViewById(R.id.img_btn_cross);


        // Runs 200 ms later, after onCreateView has returned and the pages have been added. It
        // finds the page whose URL matches GlobalData.selectedTeaImageUrl (case-insensitive), sets
        // img_count to that index + 1 and scrolls there. For an empty selection, img_count is
        // reset to 1. For a non-empty URL with no match, img_count keeps its current value.
        hrl_scr_addtea.postDelayed(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < GlobalData.AddTeaMainUrl.size(); i++) {
                    if (GlobalData.AddTeaMainUrl.get(i).toString().equalsIgnoreCase(GlobalData.selectedTeaImageUrl)) {

                        GlobalData.img_count = i + 1;

                        hrl_scr_addtea.smoothScrollBy(screen_width * i, 0);

                        animator = ObjectAnimator.ofInt(hrl_scr_addtea, "scrollX", 0);
                        animator.setDuration(200);
                        animator.start();
                    } else if (GlobalData.selectedTeaImageUrl.equalsIgnoreCase("")) {
                        GlobalData.img_count = 1;

                        hrl_scr_addtea.smoothScrollBy(screen_width * 0, 0);  // StartPoint

                        animator = ObjectAnimator.ofInt(hrl_scr_addtea, "scrollX", 0);
                        animator.setDuration(200);
                        animator.start();
                    }
                }

            }
        }, 200);


        // Mirrors the typed name into the label of every circle page as the user types.
        edt_name_tea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // These tags are assigned to the labels when the pages are built below, one per
                // index from 0.
                TextView name_view_0 = (TextView) rootView.findViewWithTag("tea_name_" + 0);
                TextView name_view_1 = (TextView) rootView.findViewWithTag("tea_name_" + 1);
                TextView name_view_2 = (TextView) rootView.findViewWithTag("tea_name_" + 2);
                TextView name_view_3 = (TextView) rootView.findViewWithTag("tea_name_" + 3);
                TextView name_view_4 = (TextView) rootView.findViewWithTag("tea_name_" + 4);
                TextView name_view_5 = (TextView) rootView.findViewWithTag("tea_name_" + 5);

                // An empty field falls back to the same "name" placeholder the labels start with.
                if (s.length() != 0) {
                    name_view_0.setText(s.toString());
                    name_view_1.setText(s.toString());
                    name_view_2.setText(s.toString());
                    name_view_3.setText(s.toString());
                    name_view_4.setText(s.toString());
                    name_view_5.setText(s.toString());

                } else {
                    name_view_0.setText("name");
                    name_view_1.setText("name");
                    name_view_2.setText("name");
                    name_view_3.setText("name");
                    name_view_4.setText("name");
                    name_view_5.setText("name");
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // One page per add-tea image
        for (int i = 0; i < GlobalData.AddTeaImageId.size(); i++) {

            // Each page is exactly one screen width wide, so page n starts at (n - 1) *
            // screen_width, which is the offset the swipe handlers scroll to.
            lin_circle_newtea = new LinearLayout(getActivity());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(screen_width, LinearLayout.LayoutParams.MATCH_PARENT);
            param.gravity = Gravity.CENTER;
            lin_circle_newtea.setGravity(Gravity.CENTER);
            lin_circle_newtea.setLayoutParams(param);


            rle_circle_newtea = new RelativeLayout(getActivity());
            // The circle is half the screen width, e.g. 540 px on a 1080 px screen.
            int layout_circle_width_height = screen_width / 2;
            LinearLayout.LayoutParams rel_param_circle = new LinearLayout.LayoutParams(layout_circle_width_height, layout_circle_width_height);
            // Margins scale with GlobalData.scaldensity so the spacing follows screen density.
            rel_param_circle.setMargins(4 * scaldensity, 5 * scaldensity, 4 * scaldensity, 5 * scaldensity);
            rel_param_circle.gravity = Gravity.CENTER;
            rle_circle_newtea.setGravity(Gravity.CENTER);
            rle_circle_newtea.setLayoutParams(rel_param_circle);

            rle_circle_newtea.setBackgroundResource(R.drawable.oval_background);
            // The cast relies on oval_background being a shape drawable; recolouring it tints only
            // this circle's background.
            GradientDrawable shape = (GradientDrawable) rle_circle_newtea.getBackground();

            // AddTeaHashCode holds hex colours without the leading '#'; an empty entry keeps the
            // drawable's own colour. Color.parseColor throws IllegalArgumentException for text
            // that is not a valid colour.
            if (!GlobalData.AddTeaHashCode.get(i).isEmpty()) {
                shape.setColor(Color.parseColor("#" + GlobalData.AddTeaHashCode.get(i)));
                shape.setStroke(2, Color.parseColor("#" + GlobalData.AddTeaHashCode.get(i)), 0, 0);
            }

            ImageView image_view = new ImageView(getActivity());
            // A generated id lets text_Params refer to the image with its BELOW rule.
            image_view.setId(View.generateViewId());


            tea_name = new TextView(getActivity());
            tea_name.setTextColor(Color.WHITE);
            // This tag is what the name TextWatcher looks up to update the label.
            tea_name.setTag("tea_name_" + i);
            RelativeLayout.LayoutParams text_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            text_Params.addRule(RelativeLayout.BELOW, image_view.getId());
            tea_name.setGravity(Gravity.CENTER);
            // Shows the "name" placeholder when no stored name exists, matching the watcher's
            // empty-text case.
            if (GlobalData.up_tea_name.isEmpty()){
                tea_name.setText("name");   // main text view in circle
            }else {
                tea_name.setText(GlobalData.up_tea_name);   // main text view in circle
            }
            tea_name.setTypeface(face);

            // The image is a quarter of the screen width, half of the circle, e.g. 270 px on a
            // 1080 px screen.
            int image_width_height = layout_circle_width_height / 2;
            RelativeLayout.LayoutParams rel_param_image = new RelativeLayout.LayoutParams(image_width_height, image_width_height);
            rel_param_image.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);


            // Glide loads the image asynchronously. AddTeaMainUrl, AddTeaHashCode and
            // AddTeaImageId are read at the same index, so each needs at least as many entries as
            // AddTeaImageId.
            Glide.with(this)
                    .load(GlobalData.AddTeaMainUrl.get(i))
                    .into(image_view);

            LinearLayout add_tea_center_Layout = new LinearLayout(getActivity());
            add_tea_center_Layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams add_tea_center_Layout_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            param.gravity = Gravity.CENTER;
            add_tea_center_Layout.setGravity(Gravity.CENTER);
            add_tea_center_Layout.setLayoutParams(add_tea_center_Layout_param);


            add_tea_center_Layout.addView(image_view, rel_param_image);
            add_tea_center_Layout.addView(tea_name, text_Params);
            rle_circle_newtea.addView(add_tea_center_Layout);
            // The page index is stored as the circle's tag.
            rle_circle_newtea.setTag(i);

            lin_circle_newtea.addView(rle_circle_newtea);
            // Pages are appended in list order, so page img_count shows AddTeaImageId entry
            // img_count - 1, which the requests send as image_id.
            hrc_linear_main.addView(lin_circle_newtea);

        }

        return rootView;

    }

    @Override
    public void onDestroyView() {
        // Detaches the keyboard listener before the view is torn down, so it stops changing
        // TeaSelect's container for this screen.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        super.onDestroyView();
    }

    /**
     * One listener serves the header, the add button and both arrows, dispatching on the clicked
     * view's id.
     */
    View.OnClickListener global_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.lay_header:

                    // Clearing the listener first means a second tap during the closing animation
                    // cannot pop the back stack again.
                    lay_header.setOnClickListener(null);

                    getActivity().getFragmentManager().popBackStack();
                    // Resets the shared page index so the next opening starts from page 1, and
                    // re-enables the activity's buttons.
                    GlobalData.img_count = 1;
                    TeaSelect.txt_shop.setEnabled(true);
                    TeaSelect.txt_start_brewing.setEnabled(true);
                    TeaSelect.txt_keep_hot.setEnabled(true);


                    // The container is hidden and then slides down over GlobalData.duration
                    // milliseconds.
                    TeaSelect.llSettingFragment.setVisibility(View.INVISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.slide_down);
                    animation.setDuration(GlobalData.duration);
                    TeaSelect.llSettingFragment.startAnimation(animation);

                    break;

                case R.id.txt_add_tea:

                    addTea();

                    break;

                case R.id.imgbtn_scr_right:
                    // Same 1 to 6 bound as the swipe handlers.
                    if (GlobalData.img_count < 6) {
                        GlobalData.img_count++;
                    }


                    hrl_scr_addtea.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Scrolls by one page relative to the current offset, not to the page
                            // computed from img_count.
                            hrl_scr_addtea.smoothScrollBy(screen_width, 0);

                            animator = ObjectAnimator.ofInt(hrl_scr_addtea, "scrollX", 0);
                            animator.setDuration(200);
                            animator.start();

                        }
                    }, 200);

                    break;

                case R.id.imgbtn_scr_left:
                    // Lower bound of page 1, as for a swipe to the right.
                    if (GlobalData.img_count > 1) {
                        GlobalData.img_count--;
                    }

                    hrl_scr_addtea.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int totalWidth = hrc_linear_main.getWidth();
                            hrl_scr_addtea.smoothScrollBy(-screen_width, totalWidth);
                        }
                    }, 350);

                    break;

                default:
                    break;

            }

        }
    };


    /**
     * Validates the form and sends it, choosing create or update by the button's label text. Valid
     * temperatures run from tempValue(120) to tempValue(200) in the display unit, and valid times
     * from 30 to 400 seconds. A request starts only after the activity's isConnectingToInternet
     * check passes; otherwise an alert is shown.
     */
    private void addTea() {

        // String.matches takes a regular expression and must match the whole label; this literal
        // has no special characters, so it works as an exact comparison.
        if (txt_add_tea.getText().toString().matches("Add Tea")) {
            // values left from an earlier attempt must not pass the checks below after an alert
            TeaBrewTemp = 0;
            TeaBrewTime = 0;
            if (edt_name_tea.getText().toString().isEmpty()) {
                ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(), "Tea Name cannot be Empty");
            } else if (edt_brew_temp.getText().toString().isEmpty()) {
                ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(), "Brew Temperature cannot be Empty");
            } else if (edt_brew_time.getText().toString().isEmpty()) {
                ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(), "Brew Time cannot be Empty");
            } else {
                TeaName = edt_name_tea.getText().toString();
                // Both numeric fields must hold plain integers; Integer.parseInt throws
                // NumberFormatException for anything else.
                TeaBrewTemp = Integer.parseInt(edt_brew_temp.getText().toString());
                TeaBrewTime = Integer.parseInt(edt_brew_time.getText().toString());
            }
            // After an empty-field alert both values are still 0 from the reset above, so the
            // range checks are skipped and only that one alert appears.
            if (TeaBrewTemp != 0 || TeaBrewTime != 0) {
                if (TeaBrewTemp < GlobalData.tempValue(120) || TeaBrewTemp > (GlobalData.tempValue(200))) {
                    ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(), "Temperature should be between " + GlobalData.tempValue(120) + " " + GlobalData.temperatureUnit + " and " + GlobalData.tempValue(200) + " " + GlobalData.temperatureUnit);
                } else {
                    // Time is in seconds, e.g. 20 or 500 is rejected, while 30 and 400 pass.
                    if (TeaBrewTime < 30 || TeaBrewTime > 400) {
                        ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(), "Time should be between 30 secs and 400 secs");

                    } else {
                        if (((TeaSelect) getActivity()).cd.isConnectingToInternet()) {

                            // A click handler already runs on the UI thread, so runOnUiThread runs
                            // this immediately, before the request starts.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            });

                            // The request is asynchronous, so the analytics event is logged before
                            // any response arrives.
                            save_user_tea();
                            Analytics.onActionGetAnalytics("Button", "Add Tea", "AddTea");
                        } else {
                            ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(), "Check Internet Connection");

                        }
                    }

                }
            }
        } else if (txt_add_tea.getText().toString().matches("Update Tea")) {
            // In update mode an empty name is not rejected here and is sent as it stands.
            TeaName = edt_name_tea.getText().toString();
            // empty fields count as 0 so that the range checks below report them
            TeaBrewTemp = edt_brew_temp.getText().toString().isEmpty() ? 0 : Integer.parseInt(edt_brew_temp.getText().toString());
            TeaBrewTime = edt_brew_time.getText().toString().isEmpty() ? 0 : Integer.parseInt(edt_brew_time.getText().toString());

            if (TeaBrewTemp < GlobalData.tempValue(120) || TeaBrewTemp > (GlobalData.tempValue(200)) || edt_brew_temp.getText().toString().isEmpty()) {
                ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(), "Temperature should be between " + GlobalData.tempValue(120) + " " + GlobalData.temperatureUnit + " and " + GlobalData.tempValue(200) + " " + GlobalData.temperatureUnit);
            } else {
                if (TeaBrewTime < 30 || TeaBrewTime > 400 || edt_brew_temp.getText().toString().isEmpty()) {
                    ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(), "Time should be between 30 secs and 400 secs");

                } else {
                    if (((TeaSelect) getActivity()).cd.isConnectingToInternet()) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });

                        update_user_tea();
                        Analytics.onActionGetAnalytics("Button", "Edit Tea", "AddTea");


                    } else {
                        ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(), "Check Internet Connection");
                    }
                }
            }
        }
    }

    /**
     * Builds the create request from the static fields and sends it. Temperature is converted back
     * with GlobalData.tempValueInF before sending. image_id is read at img_count - 1, so img_count
     * must lie between 1 and the size of AddTeaImageId.
     */
    private void save_user_tea() {

        Send_Data request_data = new Send_Data();
        LinkedTreeMap<String, Object> params = new LinkedTreeMap<>();
        params.put("tea_id", GlobalData.selectedTeaId);

        // Links the new tea to the user through Person.getFacebookId().
        params.put("facebook_id", Person.getFacebookId());
        params.put("name", TeaName);
        params.put("image_id", GlobalData.AddTeaImageId.get(GlobalData.img_count - 1).toString());
        params.put("brewTemperature", GlobalData.tempValueInF(TeaBrewTemp));
        params.put("brewTime", TeaBrewTime);

        request_data.setParameters(params);

        RestInterface restInterface = ServiceGenerator.createService(RestInterface.class);
        // Retrofit 1 calls exactly one of success or failure once the request completes.
        restInterface.save_user_tea(request_data, new Callback<Get_Data>() {
            @Override
            public void success(final Get_Data get_data, Response response) {
                // The fragment may have been detached while the request was in flight; with no
                // activity the result is dropped.
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });


                // A "true" reply clears the shared data, opens a fresh TeaSelect and finishes the
                // current activity.
                if (get_data.getValue().equalsIgnoreCase("true")) {
                    GlobalData.img_count = 1;
                    GlobalData.dataSetToNull();
                    Intent i = new Intent(getActivity(), TeaSelect.class);
                    getActivity().startActivity(i);
                    getActivity().finish();
                } else if (get_data.getValue().equalsIgnoreCase("false")) {
                    // On "false" the payload is a map whose "message" entry holds the server's
                    // text.
                    LinkedTreeMap<String, Object> params = (LinkedTreeMap<String, Object>) get_data.getData();
                    final String msg = params.get("message").toString();
                    // For a duplicate name, a new TeaSelect is started and the alert is raised on
                    // the current activity before it finishes. Any other message shows an alert
                    // and keeps the screen open.
                    if (msg.matches("tea name already exist")) {
                        Intent i = new Intent(getActivity(), TeaSelect.class);
                        getActivity().startActivity(i);
                        ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(), msg);
                        getActivity().finish();
                    } else {
                        ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(), msg);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() == null) {
                    return;
                }
                // Every failure, whatever its cause, shows the same connection alert.
                progressBar.setVisibility(View.INVISIBLE);
                ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(), "Check Internet Connection");
            }
        });


    }


    /**
     * Sends the edited tea identified by GlobalData.selectedTeaId with the same fields as the
     * create request except facebook_id. Its callbacks follow save_user_tea, except that every
     * "false" reply only shows the message and stays on screen.
     */
    private void update_user_tea() {

        Send_Data request_data = new Send_Data();
        LinkedTreeMap<String, Object> params = new LinkedTreeMap<>();

        params.put("tea_id", GlobalData.selectedTeaId);
        params.put("image_id", GlobalData.AddTeaImageId.get(GlobalData.img_count - 1).toString());
        params.put("brewTemperature", GlobalData.tempValueInF(TeaBrewTemp));
        params.put("name", TeaName);
        params.put("brewTime", TeaBrewTime);

        request_data.setParameters(params);

        RestInterface restInterface = ServiceGenerator.createService(RestInterface.class);
        restInterface.update_user_tea(request_data, new Callback<Get_Data>() {
            @Override
            public void success(final Get_Data get_data, Response response) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
                // On success the shared data is reset and TeaSelect restarts, as after a create.
                if (get_data.getValue().equalsIgnoreCase("true")) {
                    GlobalData.img_count = 1;
                    GlobalData.dataSetToNull();
                    Intent i = new Intent(getActivity(), TeaSelect.class);
                    getActivity().startActivity(i);
                    getActivity().finish();
                } else if (get_data.getValue().equalsIgnoreCase("false")) {
                    LinkedTreeMap<String, Object> params = (LinkedTreeMap<String, Object>) get_data.getData();
                    // The server's message is shown, and the form stays open so the user can
                    // correct it.
                    final String msg = params.get("message").toString();
                    ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(), msg);
                }


            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() == null) {
                    return;
                }
                // Hides the spinner and shows the connection alert for any failure.
                progressBar.setVisibility(View.INVISIBLE);
                ((TeaSelect) getActivity()).alertDialogSingleOption(getActivity(), "Check Internet Connection");
            }
        });
    }

}
