/*
 * Checks, under Robolectric, how the app finds a bottle: the welcome screen's scan going straight
 * to TeaSelect for a saved bottle, the connect screen's list of bottles in reach with its pick
 * colours and saved address, the empty list and its Refresh path, and the request to turn
 * Bluetooth on. Each test gets a fresh BottleTestSupport in setUp and finishes it in tearDown. A
 * test installs one or more simulated bottles, starts a screen and idles before tapping so the
 * scan can report. Picks are checked through the DeviceConnPref preferences under device_address
 * and through GlobalData.connectedDeviceAdd.
 */
package com.elvato.teplo;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.elvato.teplo.Activity.BluetoothConnectActivity;
import com.elvato.teplo.Activity.TeaSelect;
import com.elvato.teplo.Activity.WelcomeScreen;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.stub.bottle.Bottle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding the bottle: the welcome screen's scan and the connect screen's list.
 */
@RunWith(RobolectricTestRunner.class)
public class FindBottleTest {

    /**
     * Created fresh for every test, so no started screen or saved bottle carries over from one
     * test to the next.
     */
    BottleTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new BottleTestSupport();
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so each test's support object is always finished.
        app.finish();
    }

    @Test
    public void startGoesStraightToTheSavedBottleFoundByTheScan() {
        Bottle bottle = Bottle.install();
        // Saving the address first is what lets Start skip the connect list: the welcome screen's
        // scan finds this saved bottle and TeaSelect opens at once.
        app.saveBottle(bottle.address());

        WelcomeScreen welcome = app.start(WelcomeScreen.class);
        // The scan must have run before Start is tapped, and the idle span given here covers it.
        BottleTestSupport.idle(11000);
        welcome.findViewById(R.id.txt_start_welcome).performClick();

        app.startNext(TeaSelect.class);
        assertEquals(bottle.address(), GlobalData.connectedDeviceAdd);
    }

    @Test
    public void pickedBottleIsSavedAndConnectedOnTeaSelect() {
        // Two bottles with distinct addresses give the list two rows, and the saved address then
        // tells which row was picked.
        Bottle first = Bottle.install(Bottle.NAME, "5C:31:3E:7A:00:01");
        Bottle second = Bottle.install("Teplo 02", "5C:31:3E:7A:00:02");
        WelcomeScreen welcome = app.start(WelcomeScreen.class);
        BottleTestSupport.idle(11000);
        welcome.findViewById(R.id.txt_start_welcome).performClick();

        BluetoothConnectActivity connect = app.startNext(BluetoothConnectActivity.class);
        BottleTestSupport.idle(2000);
        ListView list = (ListView) connect.findViewById(R.id.lv_teplo_bottel);
        assertEquals(2, list.getChildCount());
        // Picking row 1 repaints both rows: the unpicked row is expected to have #555555 text on a
        // #E5E5E5 background, and the picked row #880202 text.
        list.getChildAt(1).performClick();
        assertEquals(Color.parseColor("#555555"), nameOfRow(list, 0).getCurrentTextColor());
        assertEquals(Color.parseColor("#E5E5E5"), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(Color.parseColor("#880202"), nameOfRow(list, 1).getCurrentTextColor());
        // redrawn, the list still shows the pick, and the next pick clears it
        list.invalidateViews();
        BottleTestSupport.idle(100);
        assertEquals(Color.parseColor("#555555"), nameOfRow(list, 0).getCurrentTextColor());
        assertEquals(Color.parseColor("#880202"), nameOfRow(list, 1).getCurrentTextColor());
        // Tapping row 0 and then row 1 again checks that a new pick resets the old row's colour;
        // the last pick is the one Connect saves.
        list.getChildAt(0).performClick();
        assertEquals(Color.parseColor("#555555"), nameOfRow(list, 1).getCurrentTextColor());
        list.getChildAt(1).performClick();
        connect.findViewById(R.id.txt_connect_ble).performClick();

        // Connect stores the picked row's address, which must be the second bottle's and not the
        // first's.
        assertEquals(second.address(), connect.getSharedPreferences("DeviceConnPref", 0).getString("device_address", null));
        app.startNext(TeaSelect.class);
        BottleTestSupport.idle(1000);
        // Once TeaSelect is up, only the picked bottle is linked.
        assertTrue(second.connected());
        assertFalse(first.connected());

        // later, a new list with one bottle in reach: its row 0 is the picked one
        second.setInReach(false);
        connect = app.start(BluetoothConnectActivity.class);
        BottleTestSupport.idle(11000);
        assertEquals(1, ((ListView) connect.findViewById(R.id.lv_teplo_bottel)).getChildCount());
        // No row is tapped here, yet the saved address must be the first bottle's.
        connect.findViewById(R.id.txt_connect_ble).performClick();
        assertEquals(first.address(), connect.getSharedPreferences("DeviceConnPref", 0).getString("device_address", null));
    }

    @Test
    public void noBottleShowsNoTeploBottleFoundAndRefreshScansAgain() {
        Bottle bottle = Bottle.install().setInReach(false);
        BluetoothConnectActivity connect = app.start(BluetoothConnectActivity.class);
        BottleTestSupport.idle(11000);
        assertTrue(BottleTestSupport.texts(connect).contains("No Teplo Bottle Found !"));
        assertTrue(BottleTestSupport.texts(connect).contains("Refresh"));

        bottle.setInReach(true);
        connect.findViewById(R.id.txt_connect_ble).performClick();
        BottleTestSupport.idle(2000);
        assertTrue(BottleTestSupport.texts(connect).contains(Bottle.NAME));
        assertTrue(BottleTestSupport.texts(connect).contains("Connect"));
    }

    @Test
    public void connectScreenAsksToTurnBluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothConnectActivity connect = app.start(BluetoothConnectActivity.class);
        boolean asked = false;
        // Every started activity is drained, since the screen may start more than one; asked
        // becomes true if any of them requests that Bluetooth be enabled.
        for (Intent started; (started = shadowOf(connect).getNextStartedActivity()) != null; ) {
            asked |= BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.getAction());
        }
        assertTrue(asked);
    }

    /**
     * Reads the name label of a row. The row is a child index of the ListView, so that row must be
     * on screen.
     */
    private static TextView nameOfRow(ListView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(R.id.txt_ble_name);
    }
}
