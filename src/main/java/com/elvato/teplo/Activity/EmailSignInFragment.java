/*
 * Shows an email-and-password sign-in form on top of the splash activity and disables the splash's
 * three sign-in buttons while the form is open. Tapping the login text copies both fields into
 * static strings, validates them, checks connectivity through the activity's cd, and posts the
 * credentials with Retrofit. A "true" reply stores the profile in the LoginPrefs preferences and
 * opens WelcomeScreen, while "false" shows the server's message. Tapping the top layout closes the
 * form, and the forgot-password link opens a dialog that posts an email address. Every network
 * callback returns early once the fragment is detached from its activity.
 */
package com.elvato.teplo.Activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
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

import com.google.gson.internal.LinkedTreeMap;
import com.elvato.teplo.API.RestInterface;
import com.elvato.teplo.API.ServiceGenerator;
import com.elvato.teplo.ActivitySplash;
import com.elvato.teplo.Classes.Get_Data;
import com.elvato.teplo.Classes.Send_Data;
import com.elvato.teplo.InternerConn.ConnectionDetector;
import com.elvato.teplo.Model.Analytics;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.Model.Person;
import com.elvato.teplo.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Must be hosted by ActivitySplash, because several methods cast getActivity() to it and use its
 * static buttons and ll_fragment container.
 */
public class EmailSignInFragment extends Fragment {


    /**
     * Name of the preferences file that the login success path writes with MODE_PRIVATE.
     */
    public static final String PREFS_NAME = "LoginPrefs";
    LinearLayout llClose, topLayout, loginLayout;
    EditText edt_email;
    EditText edt_password;
    SharedPreferences settings;
    TextView txt_login_email;
    TextView txt_forgot_password, txt_sign_in_user, txt_connect_bottle;
    ProgressBar progressBar;
    /**
     * These are static, so they outlive a single fragment instance. txt_login_email sets both just
     * before validate() and login_user() read them, so neither may run before that.
     */
    static String EmailId, Password;
    /**
     * Filled from the login response, then read back from the preferences after they are saved.
     */
    private String FEmail, UserId, userName, AuthToken;
    ConnectionDetector connectionDetector;
    Person person;
    Typeface face;
    /**
     * Static holder for the address typed into the forgot-password dialog, stored after trimming.
     */
    static String email_forgotPass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setRequestedOrientation
                (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Pan mode shifts the window so the focused field stays visible instead of resizing the
        // layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View rootView = inflater.inflate(R.layout.email_sign_in_fragment, container, false);
        Analytics.onLoadGetAnalytics(getActivity(), "Login");
        // Disabled so the splash cannot start another sign-in flow while this form is open. In
        // this file only topLayout() turns them back on.
        ActivitySplash.btn_fb_login.setEnabled(false);
        ActivitySplash.email_sign_in.setEnabled(false);
        ActivitySplash.sign_up_email.setEnabled(false);


        int Relheight = GlobalData.ScreenHeight;
        int Relwidth = GlobalData.ScreenWidth;

        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        txt_forgot_password = (TextView) rootView.findViewById(R.id.txt_forgot_password);
        topLayout = (LinearLayout) rootView.findViewById(R.id.topLayout);
        edt_email = (EditText) rootView.findViewById(R.id.edt_email);
        edt_password = (EditText) rootView.findViewById(R.id.edt_password);
        face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MarkPro-Bold.ttf");
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        edt_email.setTypeface(face);
        edt_password.setTypeface(face);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.loginLayout);
        // Hides the keyboard on any touch of the form background. Returning false leaves the touch
        // unconsumed, so normal touch and click handling still runs.
        loginLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });


        // One shared listener handles all four clickable views and chooses the action by view id.
        edt_email.setOnClickListener(global_OnClickListener);
        txt_forgot_password.setOnClickListener(global_OnClickListener);

        txt_login_email = (TextView) rootView.findViewById(R.id.txt_login_email);

        txt_login_email.setOnClickListener(global_OnClickListener);

        topLayout.setOnClickListener(global_OnClickListener);

        llClose = (LinearLayout) rootView.findViewById(R.id.ll_close);

        return rootView;
    }


    /**
     * Checks run in a fixed order and only the first failure is shown. For example, email "abc"
     * with an empty password reports "Check Email Format", not the password message. EmailId and
     * Password must already be set.
     */
    private boolean validate() {
        if (EmailId.isEmpty()) {
            ((ActivitySplash) getActivity()).alertDialogSingleOption(getActivity(), "Email cannot be empty");
            return false;
        } else if (!isValidEmail(EmailId)) {
            ((ActivitySplash) getActivity()).alertDialogSingleOption(getActivity(), "Check Email Format");
            return false;
        } else if (Password.isEmpty()) {
            ((ActivitySplash) getActivity()).alertDialogSingleOption(getActivity(), "Password cannot be empty");
            return false;
        }

        return true;
    }

    View.OnClickListener global_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any id not listed below falls through and does nothing.
            switch (v.getId()) {
                case R.id.txt_forgot_password: {
                    forgot_password_view();
                    break;
                }
                case R.id.edt_email: {
                    // Applies pan mode again each time the email field is tapped.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    break;
                }
                case R.id.topLayout: {

                    topLayout();
                    break;
                }
                case R.id.txt_login_email: {
                    txt_login_email();
                    break;
                }


            }

        }
    };


    private boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target)
                .matches();
    }

    /**
     * Removing the listener first means a second tap during the slide-down cannot pop the back
     * stack a second time.
     */
    private void topLayout() {
        topLayout.setOnClickListener(null);
        ActivitySplash.btn_fb_login.setEnabled(true);
        ActivitySplash.email_sign_in.setEnabled(true);
        ActivitySplash.sign_up_email.setEnabled(true);
        // Removes this form through the back stack, then hides the container and plays slide_down
        // for GlobalData.duration.
        getActivity().getFragmentManager().popBackStack();
        ActivitySplash.ll_fragment.setVisibility(View.INVISIBLE);
        Animation slide_down = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.slide_down);
        slide_down.setDuration(GlobalData.duration);
        ActivitySplash.ll_fragment.startAnimation(slide_down);
    }


    private void txt_login_email() {
        // Unlike the forgot-password input, these values are not trimmed, so an email with a
        // trailing space fails the format check.
        EmailId = edt_email.getText().toString();
        Password = edt_password.getText().toString();

        if (validate()) {
            // With no connection only an alert is shown and no request is sent.
            if (((ActivitySplash) getActivity()).cd.isConnectingToInternet()) {
                // Click handlers already run on the UI thread, so runOnUiThread runs this at once.
                // The spinner stays visible until a callback hides it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
                login_user();
            } else {
                ((ActivitySplash) getActivity()).alertDialogSingleOption(getActivity(), "Check Internet Connection");
            }

        }
    }


    /**
     * Sends a body whose parameters map holds "email" and "password" in that insertion order.
     */
    private void login_user() {
        final Send_Data send_data = new Send_Data();
        final LinkedTreeMap<String, String> hashMap = new LinkedTreeMap<>();
        hashMap.put("email", EmailId);
        hashMap.put("password", Password);
        send_data.setParameters(hashMap);
        final RestInterface restInterface = ServiceGenerator.createService(RestInterface.class);
        restInterface.login_user(send_data, new Callback<Get_Data>() {
            @Override
            public void success(Get_Data get_data, Response response) {
                // The form may have been replaced, and so detached, while the request was pending.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
                // matches() treats its argument as a regex over the whole value, so this branch
                // takes exactly "true" and the next one takes exactly "false". Any other value
                // changes nothing beyond hiding the spinner.
                if (get_data.getValue().matches("true")) {
                    // The data is expected to be a map with "user", "name" and "email" keys, and
                    // each value is turned into a String.
                    LinkedTreeMap returnData = (LinkedTreeMap) get_data.getData();
                    UserId = returnData.get("user").toString();
                    userName = returnData.get("name").toString();
                    FEmail = returnData.get("email").toString();


                     /* store user profile and auth token in Global Preferences */

                    GlobalData.LogInInfo = getActivity().getSharedPreferences(
                            PREFS_NAME, Context.MODE_PRIVATE);
                    GlobalData.editor = GlobalData.LogInInfo.edit();

                    // The "logged" and "newUserLogin" marker values are written for other screens
                    // to read.
                    GlobalData.editor.putString("logged", "logged");
                    GlobalData.editor.putString("userid", UserId);
                    GlobalData.editor.putString("userName", userName);
                    GlobalData.editor.putString("FEmail", FEmail);
                    GlobalData.editor.putString("authtoken", AuthToken);
                    GlobalData.editor.putString("newUserLogin", "newUserLogin");

                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the reads just below already see the new values.
                    GlobalData.editor.apply();
                     /*logged in user data*/

                    if (GlobalData.LogInInfo.getString("logged", "").equals("logged")) {
                        UserId = GlobalData.LogInInfo.getString("userid", "");
                        userName = GlobalData.LogInInfo.getString("userName", "");
                        FEmail = GlobalData.LogInInfo.getString("FEmail", "");

                        person = new Person();
                        person.setFacebookId(UserId);
                        person.setUserName(userName);
                        person.setEmail(FEmail);

                    }

                    // Opens WelcomeScreen. Neither this fragment nor the splash activity is closed
                    // here.
                    Intent welcomeScreen = new Intent(getActivity(), WelcomeScreen.class);
                    getActivity().startActivity(welcomeScreen);
                } else if (get_data.getValue().matches("false")) {
                    // The data on failure is expected to hold a "message" key. Both fields are
                    // then cleared so the user types them again.
                    LinkedTreeMap return_data = (LinkedTreeMap) get_data.getData();
                    String msg = return_data.get("message").toString();
                    ((ActivitySplash) getActivity()).alertDialogSingleOption(getActivity(), msg);
                    edt_email.setText("");
                    edt_password.setText("");


                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Every RetrofitError, including HTTP error replies, produces the same connection
                // message.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
                ((ActivitySplash) getActivity()).alertDialogSingleOption(getActivity(), "Check Internet Connection");
            }
        });

    }

    /**
     * Builds a dialog from the prompts layout with its own Cancel and OK texts. It is not
     * cancelable, so only those two texts close it.
     */
    private void forgot_password_view() {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.prompts, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        final TextView cancelView = (TextView) promptsView
                .findViewById(R.id.cancelTxt);
        final TextView okView = (TextView) promptsView.findViewById(R.id.okTxt);
        alertDialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Bad input leaves the dialog open and shows an alert above it.
                email_forgotPass = userInput.getText().toString().trim();
                if (email_forgotPass.isEmpty()) {
                    GlobalData.alertDialog(getActivity(), "Email cannot be empty");
                } else if (!isValidEmail(email_forgotPass)) {
                    GlobalData.alertDialog(getActivity(), "Check Email Format");
                } else {
                    // The dialog closes before the request is sent, so its result arrives only as
                    // a separate alert.
                    alertDialog.dismiss();
                    // call the restAPI for forgot password
                    final Send_Data send_data = new Send_Data();
                    final RestInterface restInterface = ServiceGenerator.createService(RestInterface.class);
                    final LinkedTreeMap<String, String> hashMap = new LinkedTreeMap<String, String>();
                    // This request uses the key "email_id", while the login request uses "email".
                    hashMap.put("email_id", email_forgotPass);
                    send_data.setParameters(hashMap);
                    restInterface.forgot_password(send_data, new Callback<Get_Data>() {
                        @Override
                        public void success(Get_Data get_data, Response response) {
                            if (getActivity() == null) return;
                            // equalsIgnoreCase accepts "TRUE" or "True" as success, while the
                            // false branch needs an exact "false" regex match.
                            if (get_data.getValue().equalsIgnoreCase("true")) {

                                GlobalData.alertDialog(getActivity(), "Please Check your Email for Password");

                            } else if (get_data.getValue().matches("false")) {

                                LinkedTreeMap main_get_data = (LinkedTreeMap) get_data.getData();
                                String msg = main_get_data.get("message").toString();
                                GlobalData.alertDialog(getActivity(), msg);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // As with login, any request failure is reported as a connection
                            // problem.
                            if (getActivity() == null) return;
                            GlobalData.alertDialog(getActivity(), "Check Internet Connection");
                        }
                    });

                }

            }
        });

    }
}
