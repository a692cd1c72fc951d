package com.elvato.teplo;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvato.teplo.Activity.BrewingMain;
import com.elvato.teplo.Activity.ShopActivity;
import com.elvato.teplo.Activity.TeaSelect;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.Model.Person;
import com.elvato.teplo.Model.WaveView;
import com.elvato.teplo.bleConnect.BTConnect;
import com.elvato.teplo.stub.bottle.Bottle;
import com.elvato.teplo.stub.host.StandIns;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The brewing screen as TeaSelect's Start Brewing opens it: the simulated brew without a bottle,
 * the real brew on the bottle stand-in (a reading a second), the brew records and the rating sent
 * to the server, and the ways out. The brewing count runs on java.util.Timer threads, so each
 * second of the bottle also gives them a moment of real time.
 */
@RunWith(RobolectricTestRunner.class)
public class BrewingTest {

    BottleTestSupport app;
    BrewingMain brewing;

    @Before
    public void signedIn() throws Exception {
        app = new BottleTestSupport();
        // A facebook id built from System.nanoTime(), so each test's id differs from the last.
        new Person().setFacebookId("brewer-" + System.nanoTime());
        // as at the app's start
        GlobalData.dataSetToNull();
        GlobalData.temperatureUnit = "F";
        GlobalData.DrinkingTemp = 140;
        GlobalData.showFlipAlert = true;
        GlobalData.user_brew_id = null;
    }

    @After
    public void tearDown() {
        app.finish();
        // Set back to F because one test switches the unit to C.
        GlobalData.temperatureUnit = "F";
    }

    @Test
    public void simulatedBrewRisesStepByStepInTheTeasColourAndEndsWithTheRatingSent() throws Exception {
        brewFrom(app.start(TeaSelect.class));
        // Kept before the brew runs, so every waitFor below matches only this brew's requests.
        String brewId = GlobalData.user_brew_id;
        assertEquals("Simulate\nBrewing", text(R.id.txt_connect_brew));
        // Tapped twice, half a second apart. Only after the second tap does the status read
        // preparing_water.
        click(R.id.txt_connect_brew);
        BottleTestSupport.idle(500);
        click(R.id.txt_connect_brew);
        assertEquals(brewing.getString(R.string.preparing_water), status());
        waitFor("update_user_brew", brewId, "drinkingTempFlag", "0");

        // each step: its text, how long the step before it lasted, the level its wave rises to
        Object[][] steps = {{R.string.flip_bottle, 15, 0.3f}, {R.string.brew_tea, 3, 0.5f},
                {R.string.flip_bottle_again, 15, 0.5f}, {R.string.drink, 3, 0.8f}, {R.string.drink_temp, 30, 1.0f}};
        // The extra second() after each step's check counts toward the next step's time. So from
        // the second step on, 1 s is carried; for example, flip_bottle_again found 14 s after
        // brew_tea counts as 15.
        int carried = 0;
        for (Object[] step : steps) {
            int took = carried + until(brewing.getString((Integer) step[0]), 40);
            // Robolectric's clock may run ahead by the length of an animation started on the way
            assertEquals(status(), (Integer) step[1], took, 2);
            second();
            carried = 1;
            // One more second lets the wave reach the level of the step just shown.
            assertEquals(status(), (Float) step[2], wave().getWaterLevelRatio(), 0.001f);
        }
        AlertDialog rating = ratingDialog(1);
        // selectedTeaColor is stored without its leading '#'.
        int teaColour = Color.parseColor("#" + GlobalData.selectedTeaColor);
        ShadowCanvas drawn = shadowOf(draw(wave()));
        // Exactly two paths are drawn, and both are drawn in the tea's colour.
        assertEquals(2, drawn.getPathPaintHistoryCount());
        assertEquals(teaColour, drawn.getDrawnPathPaint(0).getColor());
        assertEquals(teaColour, drawn.getDrawnPathPaint(1).getColor());

        rate(rating, 4, brewId);

        // the brewing screen left behind takes no readings of a bottle connected later
        String left = status();
        Bottle bottle = withBottle();
        app.start(TeaSelect.class);
        // Waits up to 10 s for the new TeaSelect to connect. Three more seconds must then leave
        // the old screen's status unchanged and send no heater command.
        for (int s = 0; s < 10 && !BTConnect.mConnected; s++) {
            second();
        }
        seconds(3);
        assertEquals(left, status());
        assertNull(bottle.heaterCommand());
    }

    @Test
    public void realBrewFollowsTheBottleThroughItsStagesAndSendsBothRecordsAndTheRating() throws Exception {
        Bottle bottle = withBottle();
        brewFrom(app.start(TeaSelect.class));
        String brewId = GlobalData.user_brew_id;
        assertEquals("Start\nOver", text(R.id.txt_goback_brew));
        assertEquals("Done", text(R.id.txt_connect_brew));
        bottle.setHeaterBattery(20);
        second();
        assertEquals("74 F", text(R.id.txt_curnt_temp_map));
        assertEquals(R.drawable.battery_3, battery(R.id.ll_battery_1));
        assertEquals(R.drawable.battery_1, battery(R.id.ll_battery_2));

        bottle.setDrinkTemp(170);
        // Each until() bounds how long its stage may take to appear: 10 s for heating, 15 s each
        // for the next two.
        until("We are heating your water to the right Temperature", 10);
        until("We are preparing your water for brewing", 15);
        until("Flip your bottle to start brewing", 15);
        AlertDialog flipDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Flip the bottle and then press YES", ((TextView) flipDialog.findViewById(R.id.msg)).getText().toString());
        // 0 is the flipped position and starts brewing; 1 is upright again.
        bottle.setFlip(0);
        until("We are brewing your tea", 2);
        flipDialog.findViewById(R.id.submitTxt).performClick();
        assertFalse(flipDialog.isShowing());
        assertEquals(0.5f, wave().getWaterLevelRatio(), 0.001f);

        // The brew itself may take up to 400 s of bottle time.
        until("Brewing Complete. Reflip your teplo", 400);
        second();
        // On completion, a record with drinkingTempFlag 0 is sent and the heater is switched off.
        waitFor("update_user_brew", brewId, "drinkingTempFlag", "0");
        assertEquals("0", bottle.heaterCommand());
        bottle.setFlip(1);
        until("Drink or wait till your preferred temp is reached", 2);
        bottle.setDrinkTemp(142);
        until("Drinking Temp reached", 40);
        AlertDialog rating = ratingDialog(1);
        assertEquals(1.0f, wave().getWaterLevelRatio(), 0.001f);
        second();
        // The record sent at drinking temperature carries flag 1, brewProcessFlag 2 and the tea's
        // brewTemperature of 175.
        JsonObject drinkRecord = waitFor("update_user_brew", brewId, "drinkingTempFlag", "1");
        assertEquals("2", drinkRecord.get("brewProcessFlag").getAsString());
        assertEquals("175", drinkRecord.get("brewTemperature").getAsString());
        // holding the drinking temperature
        for (int s = 0; s < 10 && !"1".equals(bottle.heaterCommand()); s++) {
            second();
        }
        assertEquals("1", bottle.heaterCommand());
        // Notification titles appear in the order they were posted; only these three are expected.
        assertEquals(Arrays.asList("Flip your bottle to start brewing", "Brewing Complete. Reflip your teplo",
                "Drinking Temp reached"), notifications());

        rate(rating, 3, brewId);
        second();
        // Submitting the rating leaves the screen, and one second later the heater has been sent
        // "0".
        assertEquals("the heater stops as the screen is left", "0", bottle.heaterCommand());
    }

    @Test
    public void brewingPausesWhileTheBottleIsUprightAndShowsTheBrewTemperatureConvertedOnce() throws Exception {
        GlobalData.temperatureUnit = "C";
        Bottle bottle = withBottle();
        brewFrom(app.start(TeaSelect.class));
        // The stored brew temperature stays in F even with C selected.
        assertEquals("175", GlobalData.selectedTeaBrewingTemp);
        // 175 °F → (175 − 32) × 5 / 9 ≈ 79.4, shown as 79 C.
        assertEquals("79 C", text(R.id.txt_temp_map));
        bottle.setFlip(0).setDrinkTemp(176);
        until("We are brewing your tea", 15);
        // 175 °F, not 26
        assertEquals("79 C", text(R.id.txt_curnt_temp_map));
        seconds(3);

        bottle.setFlip(1);
        until("Please flip your bottle to keep brewing", 2);
        second();
        // Read one second after the pause begins. Five more seconds upright must leave the count
        // where it was.
        int paused = timeLeft();
        seconds(5);
        assertEquals(paused, timeLeft());
        assertEquals("79 C", text(R.id.txt_curnt_temp_map));
        assertTrue(notifications().contains("Please flip your bottle to keep brewing"));

        bottle.setFlip(0);
        until("We are brewing your tea", 2);
        seconds(5);
        // Once flipped again, the count moves on.
        assertTrue(timeLeft() < paused);
    }

    @Test
    public void heaterHeatsToTheBrewTemperatureHoldsItUntilTheFlipAndStaysOffWhileBrewing() throws Exception {
        Bottle bottle = withBottle();
        brewFrom(app.start(TeaSelect.class));
        bottle.setDrinkTemp(165);
        until("We are heating your water to the right Temperature", 10);
        // 165 is below the 175 brew temperature, so the heater is on while heating.
        assertEquals("1", bottle.heaterCommand());
        until("We are preparing your water for brewing", 15);
        assertTrue(bottle.drinkTemp() >= 175);
        assertEquals("0", bottle.heaterCommand());

        // cooled to the brew temperature: held there while waiting for the flip
        until("Flip your bottle to start brewing", 15);
        // Bounded at 5 s each way: the heater must go on, then off again with the water back at
        // 175 or above.
        for (int s = 0; s < 5 && !"1".equals(bottle.heaterCommand()); s++) {
            second();
        }
        assertEquals("1", bottle.heaterCommand());
        for (int s = 0; s < 5 && "1".equals(bottle.heaterCommand()); s++) {
            second();
        }
        assertEquals("0", bottle.heaterCommand());
        assertTrue(bottle.drinkTemp() >= 175);

        bottle.setFlip(0);
        until("We are brewing your tea", 2);
        // 170 is below the brew temperature, yet the heater stays off during brewing.
        bottle.setDrinkTemp(170);
        seconds(5);
        assertEquals("0", bottle.heaterCommand());
    }

    @Test
    public void goBackAndStartOverReturnToTeaSelectAndShopOpensTheShop() throws Exception {
        brewFrom(app.start(TeaSelect.class));
        // Without a bottle, the back button reads "Go Back".
        assertEquals("Go Back", text(R.id.txt_goback_brew));
        click(R.id.txt_goback_brew);
        assertTrue(brewing.isFinishing());

        // Opens the TeaSelect that Go Back launched, as the app would.
        brewFrom(app.startNext(TeaSelect.class));
        click(R.id.txt_shop_brew);
        BottleTestSupport.idle(500);
        // Shop, like Simulate, acts on the second tap half a second later.
        click(R.id.txt_shop_brew);
        assertTrue(brewing.isFinishing());
        assertStarted(ShopActivity.class);

        Bottle bottle = withBottle();
        brewFrom(app.start(TeaSelect.class));
        // With a bottle the same button reads "Start Over". It must also switch the heater off and
        // return to TeaSelect.
        assertEquals("Start\nOver", text(R.id.txt_goback_brew));
        click(R.id.txt_goback_brew);
        assertTrue(brewing.isFinishing());
        BottleTestSupport.idle(100);
        assertEquals("0", bottle.heaterCommand());
        assertStarted(TeaSelect.class);
    }

    /** The bottle stand-in, in reach, as the welcome screen leaves it for TeaSelect. */
    private static Bottle withBottle() {
        Bottle bottle = Bottle.install();
        GlobalData.connectedDeviceAdd = bottle.address();
        return bottle;
    }

    /** Start Brewing on a TeaSelect once its teas (and the bottle, if any) are in. */
    private void brewFrom(TeaSelect teaSelect) throws Exception {
        boolean bottle = Bottle.standIn() != null;
        // Up to 100 rounds of 50 ms real time plus 100 ms of looper time, so teas loaded off the
        // main thread and the link can arrive.
        for (int i = 0; i < 100 && (GlobalData.TeaNames == null || bottle && !BTConnect.mConnected); i++) {
            Thread.sleep(50);
            BottleTestSupport.idle(100);
        }
        BottleTestSupport.idle(1000);
        // Cleared so the loop below sees only the id of the brew this tap starts.
        GlobalData.user_brew_id = null;
        teaSelect.findViewById(R.id.txt_start_brewing_id).performClick();
        brewing = app.startNext(BrewingMain.class);
        for (int i = 0; i < 100 && GlobalData.user_brew_id == null; i++) {
            Thread.sleep(50);
            BottleTestSupport.idle(0);
        }
        assertNotNull(GlobalData.user_brew_id);
    }

    /** Sets the stars, submits, and checks what reached the server and where the app went. */
    private void rate(AlertDialog rating, int stars, String brewId) throws Exception {
        ((RatingBar) rating.findViewById(R.id.rating)).setRating(stars);
        rating.findViewById(R.id.submitTxt).performClick();
        waitFor("update_rating", brewId, "rating", String.valueOf(stars));
        assertStarted(TeaSelect.class);
    }

    private static void assertStarted(Class<?> screen) {
        // Consumes the next launch recorded by Robolectric, so each call checks a later one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private AlertDialog ratingDialog(int withinSeconds) throws Exception {
        // Checks withinSeconds + 1 times. For example, 1 checks now and again after one more
        // second.
        for (int s = 0; s <= withinSeconds; s++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.rating) != null) {
                return dialog;
            }
            second();
        }
        throw new AssertionError("no rating dialog");
    }

    /**
     * Lets the bottle send readings until the status reads status. Returns the seconds it took.
     */
    private int until(String status, int maxSeconds) throws InterruptedException {
        // Counts from 1, so a status that shows after the first second returns 1.
        for (int s = 1; s <= maxSeconds; s++) {
            second();
            if (status.equals(status())) {
                return s;
            }
        }
        throw new AssertionError("not \"" + status + "\" within " + maxSeconds + " s, but \"" + status() + "\"");
    }

    private static void seconds(int n) throws InterruptedException {
        for (int s = 0; s < n; s++) {
            second();
        }
    }

    private static void second() throws InterruptedException {
        // One second of looper time, then 10 ms of real time for the brewing Timer threads, then
        // idle(0) to run what they posted.
        BottleTestSupport.idle(1000);
        Thread.sleep(10);
        BottleTestSupport.idle(0);
    }

    /** The last request to endpoint, once it is about this brew with key at value (up to 5 s). */
    private static JsonObject waitFor(String endpoint, String brewId, String key, String value) throws InterruptedException {
        // Polls for about 5 s: 100 rounds of 50 ms.
        for (int i = 0; i < 100; i++) {
            JsonObject request = StandIns.server.lastRequest(endpoint);
            // Only the latest request to the endpoint is looked at. It must name this brew and
            // carry value at key, so an older or different request keeps the loop going.
            if (request != null && request.has(key) && brewId.equals(request.get("user_brew_id").getAsString())
                    && value.equals(request.get(key).getAsString())) {
                return request;
            }
            Thread.sleep(50);
            BottleTestSupport.idle(0);
        }
        throw new AssertionError("no " + endpoint + " for brew " + brewId);
    }

    private static List<String> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<String>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing title into "null" instead of failing.
            titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    private static Canvas draw(WaveView wave) {
        // The wave must already be laid out with a non-zero size, since createBitmap rejects a
        // zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888));
        wave.draw(canvas);
        return canvas;
    }

    private void click(int id) {
        brewing.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) brewing.findViewById(id)).getText().toString();
    }

    private String status() {
        return text(R.id.txt_no_teplo);
    }

    /** The seconds of brewing left, from "Time: N seconds". */
    private int timeLeft() {
        // Strips every non-digit. For example, "Time: 42 seconds" gives 42.
        return Integer.parseInt(text(R.id.txt_timer).replaceAll("\\D", ""));
    }

    private int battery(int container) {
        ImageView icon = (ImageView) ((ViewGroup) brewing.findViewById(container)).getChildAt(0);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private WaveView wave() {
        return (WaveView) brewing.findViewById(R.id.wave);
    }
}
