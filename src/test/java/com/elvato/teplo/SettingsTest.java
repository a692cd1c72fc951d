/*
 * Exercises the settings panel that TeaSelect's ll_setting header button opens. It covers the
 * °F/°C toggle and what it saves and shows, the drinking-temperature stepper with its 120 to 150
 * limits and its marker, the button that unlinks and forgets the bottle, and log out. signedIn
 * starts StandIns, signs a user in, clears GlobalData and saves a drinking temperature of 140.
 * settings() then reaches TeaSelect through the welcome screen's Skip, waits for it to accept
 * touches and opens the panel. GlobalData keeps the unit and drinking temperature in static
 * fields, so asAtAFreshStart puts them back to F and 140 after every test.
 */
package com.elvato.teplo;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvato.teplo.Activity.TeaSelect;
import com.elvato.teplo.Activity.WelcomeScreen;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.bleConnect.BTConnect;
import com.elvato.teplo.stub.bottle.Bottle;
import com.elvato.teplo.stub.host.AppHost;
import com.elvato.teplo.stub.host.StandIns;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings panel, opened from TeaSelect's header: unit, drinking temperature, disconnect,
 * log out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The exact message of the out-of-range dialog. shownDialog's text is compared to it character
     * for character, wording included.
     */
    private static final String RANGE = "Drinking Temp should in between 120 to 150";

    private Application app;

    @Before
    public void signedIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        SignedIn.as("settings-1", "Sam", "sam@example.com");
        // as at a fresh start of the app, with the drinking temperature a user left at 140
        GlobalData.dataSetToNull();
        app.getSharedPreferences("Drinking_MyPrefs", 0).edit().putString("drinking_key", "140").commit();
    }

    /** The unit and drinking temperature a fresh start of the app has. */
    @After
    public void asAtAFreshStart() {
        // The unit test leaves C and the stepper test leaves 121 in these statics; resetting them
        // keeps later tests from starting in Celsius or at 121.
        GlobalData.temperatureUnit = "F";
        GlobalData.DrinkingTemp = 140;
    }

    /** TeaSelect as the welcome screen's Skip opens it, its teas loaded, and its settings panel open. */
    private TeaSelect settings() throws Exception {
        WelcomeScreen welcome = (WelcomeScreen) AppHost.show(new Intent(app, WelcomeScreen.class));
        for (int tap = 0; tap < 2; tap++) {   // centres Skip, then opens it
            welcome.findViewById(R.id.txt_skip_welcome).performClick();
            AppHost.idle();
        }
        TeaSelect teaSelect = (TeaSelect) AppHost.show(shadowOf(app).getNextStartedActivity());
        // Cleared so that the log-out test's getNextStartedActivity sees only what log out starts.
        shadowOf(app).clearNextStartedActivities();
        // Waits until TeaSelect's window no longer carries FLAG_NOT_TOUCHABLE, after which taps on
        // its views take effect.
        AppHost.waitFor(() -> (teaSelect.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        teaSelect.findViewById(R.id.ll_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return teaSelect;
    }

    private static void tap(TeaSelect teaSelect, int id) {
        teaSelect.findViewById(id).performClick();
        // Idling the main looper after each tap lets posted UI work, such as fragment changes and
        // dialogs, finish before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(TeaSelect teaSelect, int id) {
        return ((TextView) teaSelect.findViewById(id)).getText().toString();
    }

    /** The drinking marker under the temperature bar: its text and its left margin. */
    private static TextView drinkingMarker(TeaSelect teaSelect) {
        // The marker text is the second child of drinking_layout, while the margin that positions
        // it is set on drinking_layout itself.
        return (TextView) ((ViewGroup) teaSelect.findViewById(R.id.drinking_layout)).getChildAt(1);
    }

    private static int drinkingMarkerMargin(TeaSelect teaSelect) {
        return ((LinearLayout.LayoutParams) teaSelect.findViewById(R.id.drinking_layout).getLayoutParams()).leftMargin;
    }

    private static String shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown or the latest one is dismissed, so a null
        // result proves no range warning is up.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.msg)).getText().toString();
    }

    @Test
    public void unitToggleSavesCelsiusAndClosingShowsTheMarkersInItAndGivesTheButtonsBack() throws Exception {
        TeaSelect teaSelect = settings();
        // While the panel is open the brewing button is disabled; closing the panel gives the
        // buttons back.
        assertFalse(TeaSelect.txt_start_brewing.isEnabled());
        assertEquals("F / C", text(teaSelect, R.id.txt_f_c));

        tap(teaSelect, R.id.txt_f_c);
        assertEquals("C / F", text(teaSelect, R.id.txt_f_c));
        assertEquals("C", app.getSharedPreferences("TempUnit_MyPrefs", 0).getString("unit", ""));
        // Switching to Celsius converts the stored 140 °F: (140 − 32) × 5 / 9 = 60.
        assertEquals("60", text(teaSelect, R.id.edt_drinking_temp));

        // Tapping the title layout closes the panel.
        tap(teaSelect, R.id.titleLayout);
        assertEquals(View.INVISIBLE, teaSelect.findViewById(R.id.ll_setting_fragment).getVisibility());
        assertTrue(TeaSelect.txt_shop.isEnabled() && TeaSelect.txt_start_brewing.isEnabled()
                && TeaSelect.txt_keep_hot.isEnabled());
        // On closing, the markers take the new unit: 60 for drinking, and for brewing 175 °F gives
        // (175 − 32) × 5 / 9 ≈ 79.4, shown as 79.
        assertEquals("60", drinkingMarker(teaSelect).getText().toString());
        // the first tea, Green Tea, brews at 175 °F
        assertEquals("79", ((TextView) ((ViewGroup) teaSelect.findViewById(R.id.brewing_layout)).getChildAt(1))
                .getText().toString());
    }

    @Test
    public void drinkingTemperatureStepsWithin120To150AndMovesTheMarker() throws Exception {
        TeaSelect teaSelect = settings();
        // The margin at 140 is kept so it can be compared after the value drops.
        int margin = drinkingMarkerMargin(teaSelect);
        SharedPreferences drinking = app.getSharedPreferences("Drinking_MyPrefs", 0);

        // Ten taps from the stored 140 reach 150; t only counts the taps.
        for (int t = 141; t <= 150; t++) {
            tap(teaSelect, R.id.imgbtn_scr_right);
        }
        assertEquals("150", text(teaSelect, R.id.edt_drinking_temp));
        assertEquals("150", drinking.getString("drinking_key", ""));
        assertNull(shownDialog());
        // An eleventh tap would give 151, so the warning appears and the saved value stays 150.
        tap(teaSelect, R.id.imgbtn_scr_right);
        assertEquals(RANGE, shownDialog());
        assertEquals("150", drinking.getString("drinking_key", ""));
        // submitTxt dismisses the warning so that the next taps reach the panel.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submitTxt).performClick();

        // Thirty taps walk 150 down to 120, each step saved, with no warning on the way.
        for (int t = 149; t >= 120; t--) {
            tap(teaSelect, R.id.imgbtn_scr_left);
        }
        assertEquals("120", drinking.getString("drinking_key", ""));
        assertNull(shownDialog());
        // One more tap would give 119, below the limit, so the warning shows and the field keeps
        // 120.
        tap(teaSelect, R.id.imgbtn_scr_left);
        assertEquals(RANGE, shownDialog());
        assertEquals("120", text(teaSelect, R.id.edt_drinking_temp));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submitTxt).performClick();

        // One step up to 121 and then closing the panel put the value in GlobalData and on the
        // marker.
        tap(teaSelect, R.id.imgbtn_scr_right);
        tap(teaSelect, R.id.titleLayout);
        assertEquals(121, GlobalData.DrinkingTemp);
        assertEquals("121", drinkingMarker(teaSelect).getText().toString());
        // A lower drinking temperature sits further left, so the margin is smaller than it was at
        // 140.
        assertTrue(drinkingMarkerMargin(teaSelect) < margin);
    }

    @Test
    public void connectBottleDropsTheLinkForgetsTheBottleAndOpensTheWelcomeScreen() throws Exception {
        // This test needs BottleTestSupport's scan-and-connect flow and has no tearDown for it, so
        // the finally block finishes it.
        BottleTestSupport phone = new BottleTestSupport();
        try {
            Bottle bottle = Bottle.install();
            phone.saveBottle(bottle.address());
            WelcomeScreen welcome = phone.start(WelcomeScreen.class);
            BottleTestSupport.idle(11000);
            // With the bottle saved, Start goes straight to TeaSelect, which links the bottle.
            welcome.findViewById(R.id.txt_start_welcome).performClick();
            TeaSelect teaSelect = phone.startNext(TeaSelect.class);
            BottleTestSupport.idle(2000);
            assertTrue(bottle.connected());

            tap(teaSelect, R.id.ll_setting);
            // In the panel, txt_connect_bottle is the button that drops the link.
            tap(teaSelect, R.id.txt_connect_bottle);
            BottleTestSupport.idle(1000);

            assertFalse(bottle.connected());
            assertFalse(BTConnect.mConnected);
            // The address is emptied rather than removed, so the key reads as an empty string and
            // not as the null default.
            assertEquals("", app.getSharedPreferences("DeviceConnPref", 0).getString("device_address", null));
            assertTrue(teaSelect.isFinishing());
            // The finished TeaSelect hands over to the welcome screen.
            phone.startNext(WelcomeScreen.class);
        } finally {
            phone.finish();
        }
    }

    @Test
    public void logOutForgetsTheLoginSignsOutOfFacebookAndOpensTheSplash() throws Exception {
        // A Facebook token and profile are set so the test can see log out clear them.
        AccessToken.setCurrentAccessToken(new AccessToken("settings-token"));
        Profile.setCurrentProfile(new Profile("settings-1", "Sam", "sam@example.com"));
        TeaSelect teaSelect = settings();

        // In the panel, txt_sign_in_user is the log-out button.
        tap(teaSelect, R.id.txt_sign_in_user);

        SharedPreferences login = app.getSharedPreferences("LoginPrefs", 0);
        assertEquals("loggedout", login.getString("logged", ""));
        // The saved user id is emptied rather than removed, like the bottle address.
        assertEquals("", login.getString("userid", null));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(Profile.getCurrentProfile());
        assertTrue(teaSelect.isFinishing());
        ActivitySplash splash = (ActivitySplash) AppHost.show(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_fb_login).getVisibility());
        // With the login cleared, the splash shows its login button and starts nothing more.
        assertNull("a signed-out splash goes no further", shadowOf(app).getNextStartedActivity());
    }
}
