/*
 * Exercises WelcomeScreen for a signed-in user: its day and date labels, the uploads of user and
 * location, the update prompt, the carousel's two-tap Skip and Shop, the return from the location
 * settings and the exit dialog. @Before calls StandIns.start, clears the static update flag and
 * stores the login, and each test then opens a fresh screen through AppHost. What the screen sent
 * is read back from the requests the server recorded, and dialogs are read through Robolectric's
 * latest AlertDialog.
 */
package com.elvato.teplo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.elvato.teplo.Activity.BaseActivity;
import com.elvato.teplo.Activity.ShopActivity;
import com.elvato.teplo.Activity.TeaSelect;
import com.elvato.teplo.Activity.WelcomeScreen;
import com.elvato.teplo.stub.host.AppHost;
import com.elvato.teplo.stub.host.StandIns;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    private Application app;

    @Before
    public void signedIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        // This flag is static, so it is cleared here to keep a decline from another test from
        // carrying over.
        BaseActivity.updateDeclined = false;
        SignedIn.as("welcome-1", "Wendy", "wendy@example.com");
    }

    private WelcomeScreen open() throws Exception {
        return (WelcomeScreen) AppHost.show(new Intent(app, WelcomeScreen.class));
    }

    /**
     * Waits through AppHost.waitFor until the server has recorded a request to the endpoint, then
     * returns what the server recorded.
     */
    private static JsonObject waitFor(String endpoint) throws InterruptedException {
        AppHost.waitFor(() -> StandIns.server.lastRequest(endpoint) != null);
        return StandIns.server.lastRequest(endpoint);
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when there is no dialog or the latest one has closed; otherwise the text of its msg
        // view.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.msg)).getText().toString();
    }

    @Test
    public void showsTodayAndUploadsUserAndLocation() throws Exception {
        // The permission, an enabled GPS provider and a simulated fix at 48.2, 16.4 are in place
        // before the screen opens, so it has a location to upload.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2);
        fix.setLongitude(16.4);
        fix.setTime(System.currentTimeMillis());
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).simulateLocation(fix);

        WelcomeScreen welcome = open();

        // The expected day and date use the default locale's names, for example "Tuesday" and
        // "March 5", with the day of the month written without a leading zero.
        assertEquals(new SimpleDateFormat("EEEE").format(new Date()),
                ((TextView) welcome.findViewById(R.id.txt_day)).getText().toString());
        Calendar now = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("MMMM").format(now.getTime()) + " " + now.get(Calendar.DAY_OF_MONTH),
                ((TextView) welcome.findViewById(R.id.txt_date)).getText().toString());
        assertEquals("welcome-1", waitFor("save_user").get("facebook_id").getAsString());
        assertEquals(48.2, waitFor("save_user_location").get("latitude").getAsDouble(), 0.001);
        assertNull("a current app asks for no update", dialogText());
    }

    @Test
    public void anOutdatedAppIsAskedToUpdate() throws Exception {
        // The installed versionCode is set to 0 before the screen opens, so the version check sees
        // the lowest possible code.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        open();
        waitFor("get_version_update");
        // The request is recorded before its answer is handled; idling the main looper lets the
        // update dialog show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please update your app", dialogText());
    }

    @Test
    public void carouselSkipOpensTeaSelectAndShopOpensTheShop() throws Exception {
        WelcomeScreen welcome = open();
        welcome.findViewById(R.id.txt_skip_welcome).performClick();   // centres Skip
        AppHost.idle();
        welcome.findViewById(R.id.txt_skip_welcome).performClick();   // opens it
        AppHost.idle();
        // The first tap only centres Skip; only the second starts an activity, taken here from the
        // activity's queue of started intents.
        assertEquals(TeaSelect.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // A new screen, so the Shop taps start from a carousel the Skip taps have not moved.
        welcome = open();
        welcome.findViewById(R.id.txt_shop_welcome).performClick();
        AppHost.idle();
        welcome.findViewById(R.id.txt_shop_welcome).performClick();
        AppHost.idle();
        assertEquals(ShopActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptingTheLocationSettingsStartsNoBottleScan() throws Exception {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, location counts as disabled.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        WelcomeScreen welcome = open();   // location off: the permission requests, then the settings screen
        Intent settings;
        // The permission requests are started for a result before the settings screen, so the
        // queue is drained until the settings intent comes; if it never does, the null result
        // fails the test.
        do {
            settings = shadowOf(welcome).getNextStartedActivityForResult().intent;
        } while (!Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settings.getAction()));
        // The settings screen answers RESULT_OK, and the progress bar stays GONE, so no bottle
        // scan began.
        shadowOf(welcome).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(View.GONE, welcome.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        WelcomeScreen welcome = open();
        welcome.onBackPressed();
        assertEquals("Are you sure you want to exit?", dialogText());
        // Cancel closes the dialog and keeps the activity with its window.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancelTxt).performClick();
        assertNotNull(welcome.getWindow());
        assertEquals(false, welcome.isFinishing());

        // a later alert's OK only closes that alert (the exit dialog's flag would exit the process)
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the Shop tap shows the connection alert at once.
        welcome.findViewById(R.id.txt_shop_welcome).performClick();
        assertEquals("Check Internet connection", dialogText());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submitTxt).performClick();
        // OK closed the alert and, unlike the exit dialog, did not finish the activity.
        assertNull(dialogText());
        assertEquals(false, welcome.isFinishing());
    }
}
