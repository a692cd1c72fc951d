/*
 * Runs the launch screen. It sets up the Facebook SDK and an analytics tracker, then offers three
 * ways in: the Facebook login button, email sign-in and email sign-up. A Facebook login fetches
 * id, name and email through a Graph request, saves them with the token in the LoginPrefs
 * preferences and opens WelcomeScreen. A login saved earlier hides the button and opens
 * WelcomeScreen straight away. The email options slide a panel up and place a fragment in it. The
 * callbacks share the user fields and tracker as instance state, and the views as static fields,
 * all set in onCreate.
 */
package com.elvato.teplo;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvato.teplo.Activity.BaseActivity;
import com.elvato.teplo.Activity.EmailSignInFragment;
import com.elvato.teplo.Activity.SignUpFragment;
import com.elvato.teplo.Activity.WelcomeScreen;
import com.elvato.teplo.GoogleAnalytics.TeploApplication;
import com.elvato.teplo.Model.Analytics;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.Model.Person;
import com.elvato.teplo.util.TextViewMarkProBold;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends BaseActivity {
    private static String APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Access token string of the last Facebook login. It is written in onSuccess before the Graph
     * request starts, so it is already set when onCompleted saves it.
     */
    private String AuthToken;
    private String UserId;
    /**
     * Profile fields taken from the Graph response or from preferences. They are held as fields so
     * the anonymous callbacks can assign them.
     */
    private String FEmail, userName;

    private Tracker mTracker;
    Person person;
    SharedPreferences.Editor editor;
    /**
     * Preference file for the stored login. The login callback writes logged, userid, userName,
     * FEmail, authtoken and newUserLogin; startup reads back logged, userid, userName and FEmail.
     */
    public static final String PREFS_NAME = "LoginPrefs";

    /**
     * Static, so these views outlive this instance; each onCreate reassigns them to the newest
     * layout's views.
     */
    public static LoginButton btn_fb_login;
    public static TextViewMarkProBold email_sign_in;
    /**
     * Created in onCreate and fed by onActivityResult; the login button's callback runs only
     * through it.
     */
    private CallbackManager callbackManager;

    public static TextViewMarkProBold sign_up_email;

    public static LinearLayout llTeploLogo;
    public static LinearLayout ll_fragment;

    /**
     * Login handler that sends a tracker event, then runs the same Graph request and save steps as
     * the callback registered in onCreate.
     */
    private FacebookCallback<LoginResult> mCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {

            mTracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.fb_login))
                    .setAction("Click")
                    .setLabel("FbLogin").build());

            AuthToken = loginResult.getAccessToken().getToken();
            loginResult.getAccessToken();
            Profile.getCurrentProfile();

            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {

                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            try {
                                UserId = object.getString("id");
                                userName = object.getString("name");
                                FEmail = object.getString("email");

                                GlobalData.LogInInfo = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                                GlobalData.editor = GlobalData.LogInInfo.edit();

                                GlobalData.editor.putString("logged", "logged");
                                GlobalData.editor.putString("userid", UserId);
                                GlobalData.editor.putString("userName", userName);
                                GlobalData.editor.putString("FEmail", FEmail);
                                GlobalData.editor.putString("authtoken", AuthToken);
                                GlobalData.editor.putString("newUserLogin", "newUserLogin");

                                GlobalData.editor.apply();

                                if (GlobalData.LogInInfo.getString("logged", "").equals("logged")) {

                                    UserId = GlobalData.LogInInfo.getString("userid", "");

                                    userName = GlobalData.LogInInfo.getString("userName", "");
                                    FEmail = GlobalData.LogInInfo.getString("FEmail", "");


                                    person = new Person();
                                    person.setFacebookId(UserId);
                                    person.setUserName(userName);
                                    person.setEmail(FEmail);
                                }
                                Intent intent = new Intent(ActivitySplash.this, WelcomeScreen.class);

                                startActivity(intent);
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs a Base64 SHA digest of each signing certificate under the KeyHash: tag. Both
        // exceptions are swallowed, so a failed lookup only skips the log and startup continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.elvato.teplo", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        // The SDK is initialised and the callback manager created before the layout holding the
        // LoginButton is inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_new);
        // The later SENSOR request replaces the portrait one, so the screen follows the device
        // sensor.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);


        btn_fb_login = (LoginButton) findViewById(R.id.btn_fb_login);

        email_sign_in = (TextViewMarkProBold) findViewById(R.id.email_sign_in);
        sign_up_email = (TextViewMarkProBold) findViewById(R.id.sign_up_email);

        // The tracker is set here, before any click or login callback below can run, because each
        // of them sends events through it.
        mTracker = ((TeploApplication) getApplication()).getDefaultTracker();

        mTracker.setScreenName("ActivitySplash");
        // A screen view and a Visited event are sent once per onCreate call.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Splashscreen")
                .setAction("Visited").build());

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/MarkPro-Bold.ttf");
        btn_fb_login.setTypeface(typeFace);
        GlobalData.LogInInfo = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        GlobalData.editor = GlobalData.LogInInfo.edit();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int height = displaymetrics.heightPixels;
        final int width = displaymetrics.widthPixels;
        // A tenth of the screen width, used as the top margin of the slide-up panel: a 1080 px
        // wide display gives 108 px.
        final int logopadding = width / 10;
        int cx = width / 2;
        int cy = height / 2;

        llTeploLogo = (LinearLayout) findViewById(R.id.ll_teplologo);
        ImageView imageview = new ImageView(this);
        GlobalData.LogInInfo = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = GlobalData.LogInInfo.edit();

        // Email permission is requested too. Without it the Graph response lacks email,
        // getString("email") throws, and the catch below then skips saving and navigation.
        btn_fb_login.setReadPermissions(Arrays.asList("public_profile", "email"));

        // Login results reach this callback only through callbackManager, which onActivityResult
        // feeds.
        btn_fb_login.registerCallback(callbackManager,

                new FacebookCallback<LoginResult>() {

                    public void onSuccess(LoginResult loginResult) {

                        Analytics.onLoadGetAnalytics(ActivitySplash.this, "FacebookLoginScreen");
                        // The token is kept before the asynchronous request so onCompleted can
                        // save it together with the profile fields.
                        AuthToken = loginResult.getAccessToken().getToken();
                        loginResult.getAccessToken();
                        Profile.getCurrentProfile();

                        // Asks the Graph API for the logged-in user. The response arrives later on
                        // this callback, so all saving and navigation happen inside onCompleted.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {

                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        try {
                                            // Each getString throws JSONException if its field is
                                            // absent, which skips saving and navigation entirely.
                                            UserId = object.getString("id");
                                            userName = object.getString("name");
                                            FEmail = object.getString("email");

                                            GlobalData.LogInInfo = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                                            GlobalData.editor = GlobalData.LogInInfo.edit();

                                            // logged marks a stored login that later starts check.
                                            // newUserLogin and authtoken are saved but not read in
                                            // this activity.
                                            GlobalData.editor.putString("logged", "logged");
                                            GlobalData.editor.putString("userid", UserId);
                                            GlobalData.editor.putString("userName", userName);
                                            GlobalData.editor.putString("FEmail", FEmail);
                                            GlobalData.editor.putString("authtoken", AuthToken);
                                            GlobalData.editor.putString("newUserLogin", "newUserLogin");

                                            // apply() writes to disk in the background but updates
                                            // the in-memory values at once, so the check below
                                            // already sees logged.
                                            GlobalData.editor.apply();

                                            // After a successful save this branch therefore always
                                            // runs, rereading the fields from preferences into a
                                            // Person.
                                            if (GlobalData.LogInInfo.getString("logged", "").equals("logged")) {

                                                UserId = GlobalData.LogInInfo.getString("userid", "");

                                                userName = GlobalData.LogInInfo.getString("userName", "");
                                                FEmail = GlobalData.LogInInfo.getString("FEmail", "");


                                                person = new Person();
                                                person.setFacebookId(UserId);
                                                person.setUserName(userName);
                                                person.setEmail(FEmail);
                                            }
                                            // WelcomeScreen starts whether or not the branch ran.
                                            // This activity is not finished, so it stays below
                                            // WelcomeScreen in the task.
                                            Intent intent = new Intent(ActivitySplash.this, WelcomeScreen.class);


                                            startActivity(intent);


                                        } catch (JSONException exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error only log; the user sees no message and can press the
                        // button again.
                        Log.d("Facebook_cancel", "Cancel Facebook");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.d("Facebook_error", "Cancel Error");
                    }
                }

        );

        GlobalData.LogInInfo = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // This local editor shadows the editor field for the rest of onCreate.
        SharedPreferences.Editor editor = GlobalData.LogInInfo.edit();


        // A login stored in an earlier session hides the Facebook button and opens WelcomeScreen
        // without waiting for user input. Online, the connectivity check below does this, so here
        // it is done only while offline.
        if (GlobalData.LogInInfo.getString("logged", "").equals("logged") && !cd.isConnectingToInternet()) {
            UserId = GlobalData.LogInInfo.getString("userid", "");

            userName = GlobalData.LogInInfo.getString("userName", "");
            FEmail = GlobalData.LogInInfo.getString("FEmail", "");


            person = new Person();
            person.setFacebookId(UserId);
            person.setUserName(userName);
            person.setEmail(FEmail);

            // The button is hidden even though WelcomeScreen opens on top, so returning here shows
            // only the email options.
            btn_fb_login.setVisibility(View.GONE);
            Intent i = new Intent(ActivitySplash.this, WelcomeScreen.class);
            startActivity(i);
        }

        editor.commit();

        email_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.sign_in_email))
                        .setAction("Click")
                        .setLabel("SignInScreen").build());
                // The panel is looked up on each click and stored in the static field. It is made
                // visible, given a top margin of logopadding, filled with the sign-in fragment and
                // slid up.
                ll_fragment = (LinearLayout) findViewById(R.id.ll_fragment);
                ll_fragment.setVisibility(View.VISIBLE);
                // Setting FrameLayout params requires the panel's parent to be a FrameLayout.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                params.setMargins(0, logopadding, 0, 0);
                ll_fragment.setLayoutParams(params);
                Fragment loginFragment = new EmailSignInFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // replace swaps out whatever fragment is in containerView1. The transaction is not
                // added to the back stack, so onBackPressed finds no entry for it.
                transaction.replace(R.id.containerView1, loginFragment, "Email_signin_screen_fragment");
                transaction.commit();
                Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                // The duration comes from the shared GlobalData value, overriding the one in the
                // slide_up resource.
                slideUpAnimation.setDuration(GlobalData.duration);
                ll_fragment.startAnimation(slideUpAnimation);
                // Shared flag marking the panel as open; nothing in this file clears it.
                GlobalData.panelOpened = true;
            }

        });

        sign_up_email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.sign_up_email))
                        .setAction("Click")
                        .setLabel("SignupScreen").build());
                ll_fragment = (LinearLayout) findViewById(R.id.ll_fragment);
                ll_fragment.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                // width / 10 equals logopadding, so both panels sit at the same offset.
                params.setMargins(0, width / 10, 0, 0);
                ll_fragment.setLayoutParams(params);
                Fragment signUpFragment = new SignUpFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Uses the same tag as the sign-in fragment, so a lookup by that tag finds
                // whichever fragment was placed last.
                transaction.replace(R.id.containerView1, signUpFragment, "Email_signin_screen_fragment");
                transaction.commit();
                Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                slideUpAnimation.setDuration(GlobalData.duration);
                ll_fragment.startAnimation(slideUpAnimation);
                GlobalData.panelOpened = true;

            }

        });

        // When offline, only the dialog is shown here; a stored login was already handled above.
        if (!cd.isConnectingToInternet()) {

            alertDialogSingleOption(ActivitySplash.this, "Check Internet connection");
        } else if (GlobalData.LogInInfo.getString("logged", "").equals("logged")) {

            UserId = GlobalData.LogInInfo.getString("userid", "");

            userName = GlobalData.LogInInfo.getString("userName", "");
            FEmail = GlobalData.LogInInfo.getString("FEmail", "");


            person = new Person();
            person.setFacebookId(UserId);
            person.setUserName(userName);
            person.setEmail(FEmail);

            btn_fb_login.setVisibility(View.GONE);
            Intent i = new Intent(ActivitySplash.this, WelcomeScreen.class);
            startActivity(i);

        }

    }

    @Override
    public void onPositiveBtnClicked() {
        // Closes the dialog kept in alertDialog, which is inherited from the base activity.
        alertDialog.dismiss();
    }

    /**
     * Shows msg with a single Ok button that finishes the activity and then dismisses the dialog;
     * only msg is displayed.
     */
    public void popupMessageCloseApp(String Title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onNegativeBtnClicked() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the login result to callbackManager; without this the LoginButton callbacks never
        // fire. super is not called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Pops one fragment back stack entry if any exist. With an empty stack nothing happens, since
     * super.onBackPressed() is not called, so Back never closes this screen.
     */
    @Override
    public void onBackPressed() {


        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return;
        }

    }

}
