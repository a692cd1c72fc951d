/*
 * Runs the email sign-up form that ActivitySplash shows in its ll_fragment overlay. While the form
 * is open, it disables the splash screen's three login buttons. It turns them back on when the
 * form is closed by a tap on the top area or by a successful sign-up. A tap on the sign-up label
 * copies the fields into static strings, validates them, checks connectivity and shows the
 * spinner; three seconds later it posts the email, full name and password through the REST client.
 * The callback closes the form on a "true" reply and otherwise shows the server's message or a
 * connection message.
 */
package com.elvato.teplo.Activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.elvato.teplo.API.RestInterface;
import com.elvato.teplo.API.ServiceGenerator;
import com.elvato.teplo.ActivitySplash;
import com.elvato.teplo.Classes.Get_Data;
import com.elvato.teplo.Classes.Send_Data;
import com.elvato.teplo.Model.Analytics;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpFragment extends Fragment {

    EditText edt_first_name,edt_last_name,edt_email_add,edt_enter_password,edt_confirm_password;
    TextView txt_sign_up;
    /**
     * Static, so every instance shares them; sign_up overwrites them from the fields before
     * validate reads them, and Password is set only once both entries match.
     */
    static String FirstName,LastName,EmailId,Password1,Password2,Password;
    LinearLayout topLayout;
    LinearLayout lowerLayout, llClose;
    Typeface face;
    int progressBarStatus = 0;
    public static final String PREFS_NAME = "LoginPrefs";
    SharedPreferences settings;
    ProgressDialog progress;
    ProgressBar progressBar;

    /**
     * Routes taps by view id: the sign-up label submits, and the top area closes the form.
     */
    View.OnClickListener global_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.txt_sign_up:
                    sign_up();
                    break;

                case R.id.topLayout:
                    topLayout();
                    break;

            }
        }
    };

    public SignUpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Panning instead of resizing keeps the form's layout fixed when the keyboard opens and
        // moves the focused field into view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View rootView = inflater.inflate(R.layout.sign_up_fragment, container, false);

        Analytics.onLoadGetAnalytics(getActivity(),"SignUp");

        // Splash buttons are disabled so no second form or login can start beneath this one;
        // topLayout and a successful sign-up turn them back on.
        ActivitySplash.btn_fb_login.setEnabled(false);
        ActivitySplash.email_sign_in.setEnabled(false);
        ActivitySplash.sign_up_email.setEnabled(false);

        face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MarkPro-Bold.ttf");

        int screenHeight = GlobalData.ScreenHeight;
        int screenWidth =  GlobalData.ScreenWidth;



        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        edt_first_name = (EditText) rootView.findViewById(R.id.edt_first_name);
        edt_last_name = (EditText) rootView.findViewById(R.id.edt_last_name);
        edt_email_add = (EditText) rootView.findViewById(R.id.edt_email_add);
        edt_enter_password = (EditText) rootView.findViewById(R.id.edt_enter_password);
        edt_confirm_password = (EditText) rootView.findViewById(R.id.edt_confirm_password);
        txt_sign_up = (TextView) rootView.findViewById(R.id.txt_sign_up);

        edt_first_name.setTypeface(face);
        edt_last_name.setTypeface(face);
        edt_email_add.setTypeface(face);
        edt_enter_password.setTypeface(face);
        edt_confirm_password.setTypeface(face);

        topLayout = (LinearLayout) rootView.findViewById(R.id.topLayout);
        lowerLayout = (LinearLayout) rootView.findViewById(R.id.lowerLayout);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        progressBar =(ProgressBar)rootView. findViewById(R.id.progressBar);
        // Hidden at start; its visibility doubles as the busy flag checked in sign_up.
        progressBar.setVisibility(View.GONE);

        txt_sign_up.setOnClickListener(global_OnClickListener);
        topLayout.setOnClickListener(global_OnClickListener);

        // Touching the lower area hides the keyboard, and returning false lets the touch carry on
        // to the views there.
        lowerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });


        llClose = (LinearLayout) rootView.findViewById(R.id.ll_close);

        return  rootView;
    }

    private boolean validate() {

        if(FirstName.isEmpty()){
            ((ActivitySplash)getActivity()).alertDialogSingleOption(getActivity(), "First Name cannot be empty");
            return false;
        }
        else if(EmailId.isEmpty()){
            ((ActivitySplash)getActivity()).alertDialogSingleOption(getActivity(), "Email cannot be empty");
            return false;
        }
        else if(isValidEmail(EmailId.trim()) == false){
            ((ActivitySplash)getActivity()).alertDialogSingleOption(getActivity(), "Check Email Format");
            return false;
        }
        else if (Password1.isEmpty()){
            ((ActivitySplash)getActivity()).alertDialogSingleOption(getActivity(), "Password cannot be empty");
            return false;
        }
        else {
            if(Password1.equals(Password2)){
                // Password is copied only here, so signUp sends it only after every check has
                // passed.
                Password = Password1;
                return true;
            }
            else{
                ((ActivitySplash)getActivity()).alertDialogSingleOption(getActivity(), "Passwords dont match");
                return false;
            }
        }

    }

    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Closes the form. The listener is cleared first so taps during the slide-down cannot pop the
     * back stack again; then the buttons come back, the fragment is popped and the container
     * slides down over GlobalData.duration.
     */
    private void topLayout() {

    topLayout.setOnClickListener(null);
    ActivitySplash.btn_fb_login.setEnabled(true);
    ActivitySplash.email_sign_in.setEnabled(true);
    ActivitySplash.sign_up_email.setEnabled(true);
    getActivity().getFragmentManager().popBackStack();
    ActivitySplash.ll_fragment.setVisibility(View.INVISIBLE);
    Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_down);
    anim.setDuration(GlobalData.duration);
    ActivitySplash.ll_fragment.startAnimation(anim);

    }




    private void sign_up() {
        // The spinner shows while a sign-up waits or runs; taps then send no second one.
        if (progressBar.getVisibility() == View.VISIBLE) return;

        // Fields are read fresh on each tap, so edits made after a failed attempt are used.
        FirstName = edt_first_name.getText().toString();
        LastName = edt_last_name.getText().toString();
        EmailId = edt_email_add.getText().toString();
        Password1 = edt_enter_password.getText().toString();
        Password2 = edt_confirm_password.getText().toString();


        if(validate()){

            // cd and alertDialogSingleOption are reached through a cast to ActivitySplash, so this
            // fragment only works when hosted there; any other host makes the cast throw.
            if(((ActivitySplash)getActivity()).cd.isConnectingToInternet()) {

            // The click already runs on the UI thread, so the spinner shows at once, before a
            // second tap can be handled, which the guard above relies on.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    progressBar.setVisibility(View.VISIBLE);

                }
            });

                // The Handler is created on the main thread, so signUp runs there 3000 ms after
                // the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        signUp();

                    }
                }, 3000);
            }
            else{
                ((ActivitySplash)getActivity()).alertDialogSingleOption(getActivity(), "Check Internet Connection");
            }

        }

    }


    private void signUp() {
        Send_Data send_data = new Send_Data();
        LinkedTreeMap<String, String> data = new LinkedTreeMap<String, String>();
        data.put("email", EmailId );
        // The server gets one username built from first and last name with a space, e.g. "Ann
        // Lee"; an empty last name leaves a trailing space.
        data.put("username",FirstName + " " + LastName);
        data.put("password", Password);

        send_data.setParameters(data);

        RestInterface restInterface = ServiceGenerator.createService(RestInterface.class);
        restInterface.signup_user(send_data, new Callback<Get_Data>() {

            @Override
            public void success(Get_Data get_data, Response response) {
                // The form may have been replaced, and so detached, while the request was pending.
                if (getActivity() == null) return;

                // Only "true", in any letter case, counts as success; the spinner is left visible
                // because the form is closed here.
                if(get_data.getValue().equalsIgnoreCase("true")){
                    ActivitySplash.btn_fb_login.setEnabled(true);
                    ActivitySplash.email_sign_in.setEnabled(true);
                    ActivitySplash.sign_up_email.setEnabled(true);
                    Toast.makeText(getActivity(), "Sign Up successfull!!!", Toast.LENGTH_SHORT).show();

                    View view = getActivity().getCurrentFocus();
                    if ( view != null ) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    getActivity().getFragmentManager().popBackStack();
                    ActivitySplash.ll_fragment.setVisibility(View.INVISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_down);
                    ActivitySplash.ll_fragment.startAnimation(anim);
                }
                else if (get_data.getValue().matches("false")) {
                    LinkedTreeMap<String, String> info = (LinkedTreeMap<String, String>)get_data.getData();
                String message = info.get("message").toString();
                    // Hiding the spinner lets the user submit another attempt.
                    progressBar.setVisibility(View.GONE);
                    ((ActivitySplash)getActivity()).alertDialogSingleOption(getActivity(),message);

                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() == null) return;
                // Any Retrofit error is reported as a connection problem, and hiding the spinner
                // allows a retry.
                progressBar.setVisibility(View.GONE);
                ((ActivitySplash)getActivity()).alertDialogSingleOption(getActivity(), "Check Internet Connection");
            }

        });

    }
}
