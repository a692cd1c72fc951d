package com.elvato.teplo;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvato.teplo.Activity.TeaSelect;
import com.elvato.teplo.Activity.WelcomeScreen;
import com.elvato.teplo.stub.bottle.Bottle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bottle on the tea selection screen: its live reading, Keep Hot and the heater rule
 * (Model.BrewingData.keepHotWithHeater).
 */
@RunWith(RobolectricTestRunner.class)
public class BottleOnTeaSelectTest {

    BottleTestSupport app;
    Bottle bottle;
    TeaSelect teaSelect;

    @Before
    public void setUp() throws Exception {
        app = new BottleTestSupport();
        bottle = Bottle.install();
        app.saveBottle(bottle.address());
        WelcomeScreen welcome = app.start(WelcomeScreen.class);
        // Runs the welcome screen for 11 s, longer than BTScanner.SCAN_PERIOD, before tapping
        // start.
        BottleTestSupport.idle(11000);
        welcome.findViewById(R.id.txt_start_welcome).performClick();
        // startNext fails unless tapping start really launched TeaSelect.
        teaSelect = app.startNext(TeaSelect.class);
        BottleTestSupport.idle(2000);
    }

    @After
    public void tearDown() {
        app.finish();
    }

    @Test
    public void showsTheLiveReadingAndKeepBottleNearWhenTheLinkDrops() {
        // The setters chain. Per the assertions below, battery 80 shows battery_3 and battery 40
        // shows battery_2.
        bottle.setDrinkTemp(163).setBottleBattery(80).setHeaterBattery(40);
        BottleTestSupport.idle(1000);

        assertTrue(BottleTestSupport.texts(teaSelect).contains("Current\nTemp"));
        assertTrue(BottleTestSupport.texts(teaSelect).contains("163"));
        assertEquals(R.drawable.battery_3, battery(R.id.ll_battery_1));
        assertEquals(R.drawable.battery_2, battery(R.id.ll_battery_2));
        assertTrue(BottleTestSupport.texts(teaSelect).contains("Keep\nHot"));

        // Taking the bottle out of reach must give the toast, the "No\nteplo" label and the
        // no_battery icon within a second.
        bottle.setInReach(false);
        BottleTestSupport.idle(1000);
        assertEquals("Keep teplo near to mobile", ShadowToast.getTextOfLatestToast());
        assertTrue(BottleTestSupport.texts(teaSelect).contains("No\nteplo"));
        assertEquals(R.drawable.no_battery, battery(R.id.ll_battery_1));
    }

    @Test
    public void keepHotHeatsBelowTheHeldTemperatureAndStopsAtIt() {
        keepHotAt(150);

        bottle.setDrinkTemp(145);
        BottleTestSupport.idle(1000);
        assertEquals("1", bottle.heaterCommand());
        // Polls for up to 10 s while the heater is on. A heater that never goes off leaves "1" and
        // fails the next assertion.
        for (int s = 0; s < 10 && "1".equals(bottle.heaterCommand()); s++) {
            BottleTestSupport.idle(1000);
        }
        assertEquals("0", bottle.heaterCommand());
        assertTrue(bottle.drinkTemp() >= 150);

        bottle.setDrinkTemp(145);
        BottleTestSupport.idle(1000);
        assertEquals("1", bottle.heaterCommand());
        // No idle is needed: the tap alone sends "0" and restores the label.
        teaSelect.findViewById(R.id.txt_keep_hot_id).performClick();
        assertEquals("0", bottle.heaterCommand());
        assertTrue(BottleTestSupport.texts(teaSelect).contains("Keep\nHot"));
    }

    @Test
    public void heaterStaysOffWithTheHeaterBatteryAt5OrBelow() {
        keepHotAt(150);
        // below the held temperature, but the heater's battery is empty: the heater isn't switched on
        bottle.setDrinkTemp(140).setHeaterBattery(5);
        BottleTestSupport.idle(3000);
        assertNull(bottle.heaterCommand());
        assertTrue(BottleTestSupport.texts(teaSelect).contains("Charge\nHeater"));

        // recharged: the label leaves the charge message, and the hold goes on
        bottle.setHeaterBattery(80);
        BottleTestSupport.idle(1000);
        assertFalse(BottleTestSupport.texts(teaSelect).contains("Charge\nHeater"));
        assertEquals("1", bottle.heaterCommand());
    }

    @Test
    public void heaterStaysOffWhileTheSafetyTemperatureIsTooHigh() {
        keepHotAt(150);
        // above safetyTempLowTest (150), but under the drink's 140 + safetyTempTest (40)
        bottle.setDrinkTemp(140).setSafetyTemp(170);
        BottleTestSupport.idle(1000);
        assertEquals("1", bottle.heaterCommand());

        // 200 is past the drink's 140 + 40 = 180, so the heater is switched off.
        bottle.setDrinkTemp(140).setSafetyTemp(200);
        BottleTestSupport.idle(1000);
        assertEquals("0", bottle.heaterCommand());
    }

    /** Keep Hot tapped (once to centre it, once to act) while the bottle reads fahrenheit. */
    private void keepHotAt(double fahrenheit) {
        teaSelect.findViewById(R.id.txt_keep_hot_id).performClick();
        // The safety reading is set equal to the drink reading.
        bottle.setDrinkTemp(fahrenheit).setSafetyTemp(fahrenheit);
        BottleTestSupport.idle(1000);
        teaSelect.findViewById(R.id.txt_keep_hot_id).performClick();
        assertTrue(BottleTestSupport.texts(teaSelect).contains("Stop\nHeater"));
    }

    private int battery(int container) {
        // The battery icon is the first child of its container. Its drawable is compared by the
        // resource id it was created from.
        ImageView icon = (ImageView) ((ViewGroup) teaSelect.findViewById(container)).getChildAt(0);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
