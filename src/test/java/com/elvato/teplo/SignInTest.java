/*
 * Opens the splash screen through the package's launch Intent and drives its Facebook, e-mail
 * sign-in, forgot-password and sign-up views against the server StandIns starts. Each test checks
 * what ends up in the login SharedPreferences and Person, and whether WelcomeScreen is started.
 * Server answers arrive on other threads while Robolectric's main looper is paused, so the helpers
 * alternate real sleeps with advancing the looper: await polls a condition, and click and dismiss
 * idle briefly after each tap. Addresses are made unique with System.nanoTime so tests sharing the
 * server never clash. The server's last recorded request for an endpoint, compared before and
 * after, shows whether anything was sent.
 */
package com.elvato.teplo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvato.teplo.Activity.WelcomeScreen;
import com.elvato.teplo.Model.Person;
import com.elvato.teplo.stub.host.AppHost;
import com.elvato.teplo.stub.host.StandIns;
import com.elvato.teplo.stub.server.TeploServer;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ways in from the splash screen: Facebook, e-mail sign-in, forgot password, sign-up, stored login. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Set by each test through openSplash. click, text, type and the form helpers look their views
     * up in it, so it must be set before they run.
     */
    private ActivitySplash splash;

    @Before
    public void standIns() throws Exception {
        StandIns.start();
    }

    @After
    public void noFacebookAccount() {
        // Clearing the profile means every test starts with no Facebook account; the first
        // Facebook click below relies on that for its cancelled case.
        LoginManager.setStandInProfile(null, null, null);
    }

    @Test
    public void facebookLoginStoresTheProfileAndOpensWelcome() throws Exception {
        splash = openSplash();
        click(R.id.btn_fb_login);
        // With no profile, the login is cancelled: nothing is stored and no activity is started.
        assertNull("no stand-in account: cancelled", login().getString("logged", null));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        LoginManager.setStandInProfile("fb-77", "Fiona Fb", "fiona@example.com");
        click(R.id.btn_fb_login);
        SharedPreferences login = login();
        assertEquals("logged", login.getString("logged", null));
        assertEquals("fb-77", login.getString("userid", null));
        assertEquals("Fiona Fb", login.getString("userName", null));
        assertEquals("fiona@example.com", login.getString("FEmail", null));
        assertEquals("stand-in-token-fb-77", login.getString("authtoken", null));
        assertEquals("newUserLogin", login.getString("newUserLogin", null));
        assertEquals("fb-77", Person.getFacebookId());
        assertWelcomeStarted();
    }

    @Test
    public void emailSignInShowsARefusalThenStoresTheLoginAndOpensWelcome() throws Exception {
        String email = unique("sam");
        // The account is created on the server before the splash opens, so only the sign-in path
        // is exercised here.
        String id = register(email, "Sam Signin", "secret1");
        splash = openSplash();
        click(R.id.email_sign_in);

        signIn(email, "wrong");
        assertEquals("Incorrect password", await(SignInTest::message));
        // A refused sign-in also empties the e-mail field.
        assertEquals("", text(R.id.edt_email));
        dismiss();

        signIn(email, "secret1");
        assertWelcomeStarted();
        assertEquals(id, login().getString("userid", null));
        assertEquals("Sam Signin", login().getString("userName", null));
        assertEquals(email, login().getString("FEmail", null));
        assertEquals(id, Person.getFacebookId());
        assertEquals(email, Person.getEmail());
    }

    @Test
    public void forgotPasswordChecksTheAddressThenAsksTheServer() throws Exception {
        String email = unique("fay");
        register(email, "Fay Forgot", "secret2");
        splash = openSplash();
        click(R.id.email_sign_in);
        click(R.id.txt_forgot_password);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();

        // A lone space is reported as empty, not as a format error.
        assertEquals("Email cannot be empty", askForPassword(prompt, " "));
        assertEquals("Check Email Format", askForPassword(prompt, "fay@"));
        // Validation errors leave the same prompt open, so it is reused for the next address.
        assertTrue("the prompt stays open", prompt.isShowing());
        assertEquals("Email id is not registered", askForPassword(prompt, unique("nobody")));

        click(R.id.txt_forgot_password);
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Check your Email for Password", askForPassword(prompt, email));
        assertFalse(prompt.isShowing());
        // The server recorded the address the prompt sent.
        assertEquals(email, StandIns.server.lastRequest("forgot_password").get("email_id").getAsString());
    }

    @Test
    public void signUpClosesThePanelAndTheNewAccountCanSignIn() throws Exception {
        String email = unique("una");
        splash = openSplash();
        click(R.id.sign_up_email);
        signUp("Una", "Signup", email, "secret3", "secret3");
        // The second tap comes while the first request waits out its delay.
        click(R.id.txt_sign_up);   // tapped again while the first one waits
        assertEquals("Sign Up successfull!!!", await(ShadowToast::getTextOfLatestToast));
        // Looper time, real time and looper time again give a second request room to be answered.
        // A null message then shows no "already exists" alert followed.
        idle(200);
        Thread.sleep(500);
        idle(100);
        assertNull("one sign-up was sent", message());
        // A successful sign-up hides the panel and enables the sign-in button again.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.ll_fragment).getVisibility());
        assertTrue(splash.findViewById(R.id.email_sign_in).isEnabled());

        click(R.id.sign_up_email);
        signUp("Una", "Again", email, "other", "other");
        assertEquals("Email id already exists", await(SignInTest::message));
        dismiss();
        // Tapping the top layout closes the open panel, as switchForm also relies on.
        click(R.id.topLayout);

        click(R.id.email_sign_in);
        signIn(email, "secret3");
        assertWelcomeStarted();
        assertEquals("Una Signup", login().getString("userName", null));
    }

    @Test
    public void storedLoginGoesStraightToWelcome() throws Exception {
        // commit writes the preferences synchronously, so the splash finds the stored login the
        // moment it opens.
        login().edit().putString("logged", "logged").putString("userid", "stored-5")
                .putString("userName", "Stella").putString("FEmail", "stella@example.com").commit();
        splash = openSplash();
        assertWelcomeStarted();
        // assertWelcomeStarted already took the first recorded start, so a further one would mean
        // WelcomeScreen was started twice.
        assertNull("welcome is opened once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(View.GONE, splash.findViewById(R.id.btn_fb_login).getVisibility());
        assertEquals("stored-5", Person.getFacebookId());
        assertEquals("Stella", Person.getUserName());
    }

    @Test
    public void anAnswerToAFormThatWasReplacedMeanwhileIsDropped() throws Exception {
        splash = openSplash();
        click(R.id.email_sign_in);
        type(R.id.edt_email, unique("gone"));
        type(R.id.edt_password, "secret");
        Object before = StandIns.server.lastRequest("login_user");
        splash.findViewById(R.id.txt_login_email).performClick();
        // The sign-in is sent and the form is replaced before its answer arrives. No assertion
        // follows, so the test fails only if handling the late answer throws on the main looper.
        switchForm(R.id.sign_up_email);
        answered("login_user", before);

        before = StandIns.server.lastRequest("signup_user");
        signUp("Gus", "Gone", unique("gus"), "secret", "secret");   // sent 3 s later
        switchForm(R.id.email_sign_in);
        answered("signup_user", before);
    }

    @Test
    public void aSignUpThatCannotReachTheServerSaysCheckInternet() throws Exception {
        splash = openSplash();
        click(R.id.sign_up_email);
        int port = StandIns.server.port();
        // The port is kept so the server can be restarted at the same address. Stopping it makes
        // the sign-up's connection fail.
        StandIns.server.stop();
        try {
            signUp("Vic", "Lost", unique("vic"), "secret", "secret");
            assertEquals("Check Internet Connection", await(SignInTest::message));
            // After the failed request, the progress bar is gone again.
            assertEquals(View.GONE, splash.findViewById(R.id.progressBar).getVisibility());
        } finally {
            // Restarted in finally, because later tests use StandIns.server whether or not this
            // one passed.
            StandIns.server = TeploServer.start(port);
        }
    }

    @Test
    public void offlineTheSplashAndTheSignInPanelSayCheckInternet() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        splash = openSplash();
        // Offline, the splash shows its own alert as soon as it opens, before anything is tapped.
        assertEquals("Check Internet connection", message());
        dismiss();

        Object before = StandIns.server.lastRequest("login_user");
        click(R.id.email_sign_in);
        signIn(unique("off"), "secret");
        assertEquals("Check Internet Connection", message());
        // The same request object as before shows the panel sent nothing while offline.
        assertSame(before, StandIns.server.lastRequest("login_user"));
    }

    @Test
    public void validationMessagesComeInOrderAndStopTheRequest() throws Exception {
        Object loginBefore = StandIns.server.lastRequest("login_user");
        Object signUpBefore = StandIns.server.lastRequest("signup_user");
        splash = openSplash();
        click(R.id.email_sign_in);
        assertEquals("Email cannot be empty", signInMessage("", "secret"));
        assertEquals("Check Email Format", signInMessage("sam@example", "secret"));
        assertEquals("Password cannot be empty", signInMessage("sam@example.com", ""));
        click(R.id.topLayout);

        click(R.id.sign_up_email);
        assertEquals("First Name cannot be empty", signUpMessage("", "L", "una@example.com", "a", "a"));
        assertEquals("Email cannot be empty", signUpMessage("Una", "L", "", "a", "a"));
        assertEquals("Check Email Format", signUpMessage("Una", "L", "una@", "a", "a"));
        assertEquals("Password cannot be empty", signUpMessage("Una", "L", "una@example.com", "", ""));
        assertEquals("Passwords dont match", signUpMessage("Una", "L", "una@example.com", "a", "b"));
        // 3.5 s of looper time is longer than the sign-up's 3 s delay, so any request that
        // validation failed to stop would be recorded by the checks below.
        idle(3500);
        assertSame(loginBefore, StandIns.server.lastRequest("login_user"));
        assertSame(signUpBefore, StandIns.server.lastRequest("signup_user"));
    }

    // ---- the screens' own views ----

    private static ActivitySplash openSplash() throws Exception {
        // The package's launch Intent resolves to ActivitySplash, as the cast expects.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elvato.teplo");
        return (ActivitySplash) AppHost.show(launch);
    }

    private void click(int id) {
        // performClick returns false when the view has no click listener, so a dead button fails
        // here. Idling 100 ms runs the work the click posted.
        assertTrue(splash.findViewById(id).performClick());
        idle(100);
    }

    private String text(int id) {
        return ((TextView) splash.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) splash.findViewById(id)).setText(text);
    }

    private void signIn(String email, String password) {
        type(R.id.edt_email, email);
        type(R.id.edt_password, password);
        click(R.id.txt_login_email);
    }

    /** Closes the open form and opens the other in its place at once, before the app runs on. */
    private void switchForm(int button) {
        splash.findViewById(R.id.topLayout).performClick();
        splash.findViewById(button).performClick();
        // executePendingTransactions commits the fragment change at once, without running the
        // looper, so the new form is in place before the pending answer can be handled.
        splash.getFragmentManager().executePendingTransactions();
    }

    /** Lets the app run until the server had the request and its answer reached the app. */
    private static void answered(String endpoint, Object before) throws Exception {
        // Compared by reference, so any new request object counts as arrived. The condition gives
        // null rather than false, because await treats only null as not ready. The 300 ms sleep
        // lets the HTTP answer come back, and idling runs its callback.
        await(() -> StandIns.server.lastRequest(endpoint) != before ? true : null);
        Thread.sleep(300);
        idle(100);
    }

    private String signInMessage(String email, String password) {
        signIn(email, password);
        String message = message();
        dismiss();
        return message;
    }

    private void signUp(String first, String last, String email, String password1, String password2) {
        type(R.id.edt_first_name, first);
        type(R.id.edt_last_name, last);
        type(R.id.edt_email_add, email);
        type(R.id.edt_enter_password, password1);
        type(R.id.edt_confirm_password, password2);
        click(R.id.txt_sign_up);
    }

    private String signUpMessage(String first, String last, String email, String password1, String password2) {
        signUp(first, last, email, password1, password2);
        String message = message();
        dismiss();
        return message;
    }

    private static String askForPassword(AlertDialog prompt, String email) throws Exception {
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText(email);
        // The answer is recognised by a dialog other than the one that was latest before the
        // click, since the prompt itself may stay the latest while it is open.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        prompt.findViewById(R.id.okTxt).performClick();
        return await(() -> ShadowAlertDialog.getLatestAlertDialog() != before ? message() : null);
    }

    /** The message of the dialog shown last (the app's own alert layouts or a plain message), or null. */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A missing or dismissed dialog gives null, which await reads as no answer yet.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView msg = dialog.findViewById(R.id.msg);
        // The app's layouts put their text in R.id.msg; a plain AlertDialog's text is read from
        // its shadow instead.
        return msg != null ? msg.getText().toString() : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void dismiss() {
        // Closes the dialog through the app layout's submitTxt button, so it only works on those
        // alerts.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submitTxt).performClick();
        idle(100);
    }

    private void assertWelcomeStarted() throws Exception {
        // getNextStartedActivity removes the Intent it returns, so each start can be seen only
        // once.
        Intent next = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(WelcomeScreen.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    private static SharedPreferences login() {
        // The same preferences file the splash reads at start and writes on login.
        return RuntimeEnvironment.getApplication().getSharedPreferences(ActivitySplash.PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- waiting for the server and the main looper ----

    private static void idle(long millis) {
        // idleFor moves the paused looper's clock forward and runs tasks posted with delays up to
        // then, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app run (the sign-up's 3 s delay included) until the answer is there, up to ~8 s. */
    private static <T> T await(Callable<T> answer) throws Exception {
        // Each round sleeps 25 ms and advances the looper 25 ms. 160 rounds give about 4 s of
        // each, enough looper time to cover the sign-up's 3 s delay.
        for (int i = 0; i < 160; i++) {
            T value = answer.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(25);
            idle(25);
        }
        // One last try after the loop may still be null. Callers then fail on their own assertion
        // rather than on a timeout.
        return answer.call();
    }

    private static String unique(String name) {
        // System.nanoTime makes each address unique, such as sam followed by digits at
        // example.com, so runs against the same server never clash.
        return name + System.nanoTime() + "@example.com";
    }

    /** An account made on the server beforehand, as another phone's sign-up would; returns its user id. */
    private static String register(String email, String name, String password) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(StandIns.server.url() + "/signup_user").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The server reads the fields wrapped in a "parameters" object.
            out.write(("{\"parameters\":{\"email\":\"" + email + "\",\"username\":\"" + name
                    + "\",\"password\":\"" + password + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws when the server answers with an error status, so a failed
        // registration stops the test here.
        String answer = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The new account's id is read from the "user" field of the answer's "data" object.
        return com.google.gson.JsonParser.parseString(answer).getAsJsonObject()
                .getAsJsonObject("data").get("user").getAsString();
    }
}
