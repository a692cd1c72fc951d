/*
 * Checks push notifications under Robolectric against the StandIns server. It covers three things:
 * the welcome screen uploads the stored push token, the unread count reaches the launcher badge
 * broadcast and TeaSelect's header, and the notification panel lists, empties and closes. signedIn
 * starts StandIns, signs a user in with SignedIn.as and reads the stored token. welcome() waits
 * for BaseActivity.save_deviceId to drop, which the first test shows happens once the token has
 * been uploaded, and teaSelect() then reaches TeaSelect through Skip. Static fields on
 * BaseActivity are read and reset directly, so their values are shared across screens and tests.
 */
package com.elvato.teplo;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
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


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications: the push token the app registers, the list panel, the launcher badge.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The Robolectric application, used to build intents, read SharedPreferences and inspect
     * broadcasts and started activities.
     */
    private Application app;
    /** This install's push token, as the app stored it when it started. */
    private String token;

    @Before
    public void signedIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        SignedIn.as("notified-1", "Nora", "nora@example.com");
        // Read after sign-in, from the Device Token preferences under device_id. It may be null,
        // which the first test rules out.
        token = app.getSharedPreferences("Device Token", 0).getString("device_id", null);
    }

    /** The welcome screen, once it has registered this install's token with the server. */
    private WelcomeScreen welcome() throws Exception {
        WelcomeScreen welcome = (WelcomeScreen) AppHost.show(new Intent(app, WelcomeScreen.class));
        // save_deviceId is true while the token upload is pending and false once the
        // save_device_id request has gone out, as the first test asserts.
        AppHost.waitFor(() -> !BaseActivity.save_deviceId);
        return welcome;
    }

    /** TeaSelect as the welcome screen's Skip opens it. */
    private TeaSelect teaSelect(WelcomeScreen welcome) throws Exception {
        for (int tap = 0; tap < 2; tap++) {   // centres Skip, then opens it
            welcome.findViewById(R.id.txt_skip_welcome).performClick();
            AppHost.idle();
        }
        // Skip's second tap starts TeaSelect through an intent, and AppHost.show brings up the
        // activity that intent names.
        return (TeaSelect) AppHost.show(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theAppStoresItsPushTokenAndTheWelcomeScreenRegistersIt() throws Exception {
        assertNotNull(token);
        // Before any screen is shown, the upload is still pending.
        assertTrue(BaseActivity.save_deviceId);
        AppHost.show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppHost.show(shadowOf(app).getNextStartedActivity());   // the welcome screen, signed in

        AppHost.waitFor(() -> !BaseActivity.save_deviceId);
        // The body of the last save_device_id request must carry this install's token and the user
        // id passed to SignedIn.as.
        JsonObject upload = StandIns.server.lastRequest("save_device_id");
        assertEquals(token, upload.get("registration_id").getAsString());
        assertEquals("notified-1", upload.get("facebook_id").getAsString());
        assertFalse(BaseActivity.save_deviceId);
    }

    @Test
    public void theCountSetsTheLauncherBadgeAndTheHeaderBadge() throws Exception {
        // The count is a static field that outlives a test, so it is zeroed first; waitFor then
        // knows the server's count has arrived when the field turns non-zero.
        BaseActivity.notification_count = 0;
        WelcomeScreen welcome = welcome();
        AppHost.waitFor(() -> BaseActivity.notification_count != 0);

        Intent badge = null;
        // Only the last badge broadcast is kept, so the check is against the final count sent to
        // the launcher.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (StandIns.BADGE_COUNT.equals(sent.getAction())) {
                badge = sent;
            }
        }
        assertNotNull("the launcher got no badge count", badge);
        assertEquals(1, badge.getIntExtra("COUNT", -1));
        // The badge intent carries the count under COUNT and names this app's package under PNAME.
        assertEquals(app.getPackageName(), badge.getStringExtra("PNAME"));
        assertEquals(1, BaseActivity.notification_count);
        TeaSelect teaSelect = teaSelect(welcome);
        // Once TeaSelect opens, its header's ll_cart view shows the same count.
        assertTrue(BottleTestSupport.texts(teaSelect.findViewById(R.id.ll_cart)).contains("1"));
    }

    @Test
    public void theBellListsTheDevicesNotificationsAndTheCrossClosesThem() throws Exception {
        TeaSelect teaSelect = teaSelect(welcome());

        // ll_cart acts as the bell, and tapping it adds the notification panel. The looper idle
        // lets the fragment transaction run before the list is looked up.
        teaSelect.findViewById(R.id.ll_cart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = teaSelect.findViewById(R.id.notification_list);
        // The adapter is filled only after the server answers, so the wait checks both that an
        // adapter exists and that it has at least one row.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        assertEquals(1, list.getAdapter().getCount());
        // The row is built straight from the adapter rather than read from the ListView's
        // children, so the check does not depend on layout having run.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Welcome to Teplo", ((TextView) row.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Pick a tea, flip your bottle and let Teplo brew it for you.",
                ((TextView) row.findViewById(R.id.notification_msg)).getText().toString());
        // While there are rows to show, the no-notifications text stays gone.
        assertEquals(View.GONE, teaSelect.findViewById(R.id.notification_txt).getVisibility());

        teaSelect.findViewById(R.id.img_btn_cross).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cross removes the panel's fragment, tagged setting_screen_fragment, and the list
        // view goes with it.
        assertNull(teaSelect.getFragmentManager().findFragmentByTag("setting_screen_fragment"));
        assertNull(teaSelect.findViewById(R.id.notification_list));
    }

    @Test
    public void aDeviceTheServerHasNoNotificationsForShowsNoNotifications() throws Exception {
        // The shop as the welcome screen opens it, in an install whose token never reached the
        // server: nothing was pushed to this device.
        ShopActivity shop = (ShopActivity) AppHost.show(new Intent(app, ShopActivity.class));

        // ll_notification opens the same panel from the shop.
        shop.findViewById(R.id.ll_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView none = shop.findViewById(R.id.notification_txt);
        // The empty answer switches the panel from its list to the no_notifications text.
        AppHost.waitFor(() -> none.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(shop.getString(R.string.no_notifications), none.getText().toString());
        assertEquals(View.GONE, shop.findViewById(R.id.notification_list).getVisibility());
    }

    @Test
    public void aPanelClosedBeforeTheServerAnswersLeavesTheScreenRunning() throws Exception {
        // The panel is opened and closed at once, before the server's answer can be delivered.
        ShopActivity shop = (ShopActivity) AppHost.show(new Intent(app, ShopActivity.class));
        shop.findViewById(R.id.ll_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shop.findViewById(R.id.img_btn_cross).performClick();
        AppHost.waitFor(() -> false);   // the answer arrives for the closed panel

        // After the late answer, the panel is still gone and the shop has not been finished.
        assertNull(shop.getFragmentManager().findFragmentByTag("setting_screen_fragment"));
        assertFalse(shop.isFinishing());
    }
}
