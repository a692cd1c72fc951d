/*
 * Drives TeaSelect through real taps, text and scrolls under Robolectric while the app talks over
 * HTTP to the test server; ownTea and post create fixtures on that server directly. @Before stores
 * a fresh signed-in user and clears GlobalData. Each test then reaches the screen through
 * skipToTeaSelect or show, and reads its results from the views, GlobalData's static fields and
 * the requests the server recorded. The server answers on its own threads, so waitFor alternates
 * real sleeps with idling the paused main looper. serverDown stops the server, and the @After
 * serverBack starts it again on the same port.
 */
package com.elvato.teplo;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.elvato.teplo.Activity.AddPersonalizeTeaFragment;
import com.elvato.teplo.Activity.BrewingMain;
import com.elvato.teplo.Activity.TeaSelect;
import com.elvato.teplo.Activity.WelcomeScreen;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.stub.host.AppHost;
import com.elvato.teplo.stub.host.StandIns;
import com.elvato.teplo.stub.server.TeploServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tea selection and my teas on TeaSelect, reached from the welcome screen's Skip, against the
 * replacement server (5 teas a page; six system teas with creator_id "1").
 */
@RunWith(RobolectricTestRunner.class)
public class TeaSelectTest {

    Application app;
    String user;
    /**
     * Set by show; a test that returns to TeaSelect replaces it with the new activity.
     */
    TeaSelect teaSelect;
    /** The port of the server while serverDown() holds it out of reach, else 0. */
    int downPort;

    /** Signed in as the splash leaves a new user, at a fresh start of the app. */
    @Before
    public void signIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        // A new id on every run, from nanoTime, so each test's own teas sit under an id no other
        // test uses.
        user = "tea-" + System.nanoTime();
        SignedIn.as(user, "Tea Tester", user + "@example.com");
        // GlobalData's fields are static, so without this a selection or brew id from the previous
        // test would still be set.
        GlobalData.dataSetToNull();
    }

    @Test
    public void carouselShowsPageOneWithItsFirstTeaSelectedAndPagesOnByArrowAndScroll() throws Exception {
        // Five own teas with picture 3 give three pages: five system teas, then Jasmine Green Tea
        // with Mine 1 to 4, then Mine 5 alone.
        for (int i = 1; i <= 5; i++) ownTea("Mine " + i, 3);
        skipToTeaSelect();

        // Carousel names are split onto two lines at the space, so "Green Tea" reads "Green\nTea".
        assertEquals(List.of("Green\nTea", "Black\nTea", "Oolong\nTea", "White\nTea", "Herbal\nTea"), shownTeas());
        assertSelected("Green Tea", "175");
        // The picture path carries the tea's picture number: Green Tea gives Tea1200, Black Tea
        // gives Tea2200, and an own tea saved with picture 4 gives Tea4200.
        assertEquals(GlobalData.imageUrl + "default/Tea1200.png", GlobalData.selectedTeaImageUrl);

        teaSelect.findViewById(R.id.img_right_btn).performClick();
        // The arrow appends page two instead of replacing page one: 5 + 5 = 10 names, the last
        // being Mine 4.
        waitFor(() -> shownTeas().size() == 10);
        assertEquals("Mine\n4", shownTeas().get(9));

        // Robolectric's window here is never drawn, so the scroll events a drawn frame sends are
        // sent by hand: for the arrow's scroll (the row's first after a redraw only restores it),
        // then for the row scrolled to its end.
        HorizontalScrollView row = teaSelect.findViewById(R.id.hrl_tea);
        // Lets the arrow's smooth scroll run out before the first scroll event is sent.
        idle(400);
        // dispatchOnScrollChanged is hidden framework API, so it is reached by reflection.
        ReflectionHelpers.callInstanceMethod(row.getViewTreeObserver(), "dispatchOnScrollChanged");
        // The row's child width minus its own width is the largest scroll x, for example 2000 −
        // 480 = 1520, which puts the last circle at the right edge.
        row.scrollTo(row.getChildAt(0).getWidth() - row.getWidth(), 0);
        ReflectionHelpers.callInstanceMethod(row.getViewTreeObserver(), "dispatchOnScrollChanged");
        // Reaching the end loads page three, which holds only Mine 5: 10 + 1 = 11.
        waitFor(() -> shownTeas().size() == 11);
        assertEquals("Mine\n5", shownTeas().get(10));
    }

    @Test
    public void tappingATeaWhoseNameHasASpaceSelectsIt() throws Exception {
        skipToTeaSelect();
        // Each circle is a group whose child 1 is the name label.
        ViewGroup blackTea = (ViewGroup) circle("Black\nTea");
        blackTea.performClick();

        assertSelected("Black Tea", "200");
        // 2 is Black Tea's id in the server's list.
        assertEquals(2, GlobalData.selectedTeaId);
        assertEquals(GlobalData.imageUrl + "default/Tea2200.png", GlobalData.selectedTeaImageUrl);
        // The colours are read after 300 ms of looper time: the selected tea's name is white and
        // every other name is black.
        idle(300);
        assertEquals(Color.WHITE, ((TextView) blackTea.getChildAt(1)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) ((ViewGroup) circle("Green\nTea")).getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void searchShowsTheMatchesSelectableWithTheirFullImageUrl() throws Exception {
        // Picture 4 and, as with every ownTea, 185 degrees, which the selected Green Mint shows
        // further down.
        ownTea("Green Mint", 4);
        skipToTeaSelect();
        // The search field is the first child of the search bar.
        EditText search = (EditText) ((ViewGroup) teaSelect.findViewById(R.id.ll_search_tea)).getChildAt(0);
        for (char letter : "GREEN".toCharArray()) {   // typed as people type
            search.append(String.valueOf(letter));
            idle(300);
        }
        // Looper time for the search to be sent after the typing stops.
        idle(3000);
        waitFor(() -> shownTeas().size() == 3);
        // Real time for any further reply to reach the app, then an idle to handle it, so the list
        // checked below is final.
        Thread.sleep(500);
        idle(50);

        // Search results keep each name on one line, so circle finds them by their plain names.
        assertEquals(List.of("Green Tea", "Jasmine Green Tea", "Green Mint"), shownTeas());
        // The first result is selected as soon as the results show.
        assertSelected("Green Tea", "175");
        assertEquals(GlobalData.imageUrl + "default/Tea1200.png", GlobalData.selectedTeaImageUrl);
        circle("Green Mint").performClick();
        assertSelected("Green Mint", "185");
        assertEquals(GlobalData.imageUrl + "default/Tea4200.png", GlobalData.selectedTeaImageUrl);

        search.setText("");
        // Clearing the text brings the five-tea first page back at once, with no wait.
        assertEquals(5, shownTeas().size());

        // a search under way when the text changes, then the search key while the typed search
        // waits: the row shows the last search's result alone
        search.setText("green");
        idle(3000);
        search.setText("jasmine");
        // The search key searches "jasmine" at once, while the typed search is still waiting.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shownTeas().equals(List.of("Jasmine Green Tea")));
        // Time for the earlier search and the waiting typed one to answer, so a late reply would
        // show in the last check.
        idle(3000);
        Thread.sleep(500);
        idle(50);
        assertEquals(List.of("Jasmine Green Tea"), shownTeas());
    }

    @Test
    public void addMyTeaChecksTheFieldsSavesItAndComesBackWithIt() throws Exception {
        skipToTeaSelect();
        GlobalData.AddTeaHashCode.set(5, new String());   // a picture with an empty colour, as read from a reply
        addMyTea();
        waitFor(() -> panel() != null);
        // The picture row holds six pictures.
        assertEquals(6, ((ViewGroup) teaSelect.findViewById(R.id.hrc_linear_main)).getChildCount());
        assertEquals("Add Tea", text(R.id.txt_add_tea));
        // Two taps on the right arrow move from the first picture to the third, which the save
        // sends as image_id "3".
        teaSelect.findViewById(R.id.imgbtn_scr_right).performClick();
        teaSelect.findViewById(R.id.imgbtn_scr_right).performClick();
        idle(500);
        // 210 is above the 200 F the check allows, so the tap shows the alert instead of saving.
        fill("Mint Chai", "210", "90");
        teaSelect.findViewById(R.id.txt_add_tea).performClick();
        assertEquals("Temperature should be between 120 F and 200 F", alertText());
        // The alert's OK closes it and leaves the panel with its fields filled.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submitTxt).performClick();

        ((EditText) teaSelect.findViewById(R.id.edt_brew_temp)).setText("180");
        teaSelect.findViewById(R.id.txt_add_tea).performClick();
        // A saved tea ends this TeaSelect, and the app starts a new one.
        waitFor(teaSelect::isFinishing);
        // The recorded save holds the user's id and the fields as typed, with the picture sent as
        // a string and the temperature and time as numbers.
        JsonObject sent = StandIns.server.lastRequest("save_user_tea");
        assertEquals(user, sent.get("facebook_id").getAsString());
        assertEquals("Mint Chai", sent.get("name").getAsString());
        assertEquals("3", sent.get("image_id").getAsString());
        assertEquals(180, sent.get("brewTemperature").getAsInt());
        assertEquals(90, sent.get("brewTime").getAsInt());

        // The new TeaSelect is shown from the intent the save started, after next has checked that
        // it is a TeaSelect.
        show(next(TeaSelect.class));
        teaSelect.findViewById(R.id.img_right_btn).performClick();
        // Page two now holds Jasmine Green Tea and Mint Chai: 5 + 2 = 7.
        waitFor(() -> shownTeas().size() == 7);
        assertEquals("Mint\nChai", shownTeas().get(6));

        // the next add with its fields empty is refused, not saved with the last add's values
        addMyTea();
        waitFor(() -> panel() != null);
        teaSelect.findViewById(R.id.txt_add_tea).performClick();
        assertEquals("Tea Name cannot be Empty", alertText());
        // Half a second of real time and an idle give a save, if one were sent, time to reach the
        // server; assertSame then proves the last recorded save is still the earlier one.
        Thread.sleep(500);
        idle(100);
        assertSame(sent, StandIns.server.lastRequest("save_user_tea"));
    }

    @Test
    public void swipesMoveThePictureRowToThePictureChosen() throws Exception {
        skipToTeaSelect();
        addMyTea();
        waitFor(() -> panel() != null);
        idle(500);
        HorizontalScrollView pictures = teaSelect.findViewById(R.id.hrl_scr_addtea);
        swipe(pictures, 100, 700);   // back, on the first picture
        swipe(pictures, 700, 100);   // on
        pictures.computeScroll();    // the scroll's end (the window is never drawn here)

        // From the first picture, a swipe back stays on 1 and a swipe on moves to 2.
        assertEquals(2, GlobalData.img_count);
        // Each picture is one screen wide, so picture 2 starts at one ScreenWidth.
        assertEquals(GlobalData.ScreenWidth, pictures.getScrollX());
    }

    @Test
    public void addMyTeaAtFiveOwnTeasShowsTheLimitInstead() throws Exception {
        // Five own teas are the limit the alert names.
        for (int i = 1; i <= 5; i++) ownTea("Mine " + i, 2);
        skipToTeaSelect();
        addMyTea();
        // Waits for this alert in particular, since alertText gives whichever dialog showed last.
        waitFor(() -> alertText() != null && alertText().startsWith("Only"));

        assertEquals("Only 5 teas can be added. To delete long press on the tea", alertText());
        // No panel opens and the three labels are left usable.
        assertNull(panel());
        assertLabelsEnabled();
    }

    @Test
    public void doubleTapOnAnOwnTeaOpensItFilledInAndUpdatesIt() throws Exception {
        editOwnTea();

        assertEquals("Update Tea", text(R.id.txt_add_tea));
        assertEquals("Spiced Chai", text(R.id.edt_name_tea));
        assertEquals("185", text(R.id.edt_brew_temp));
        assertEquals("90", text(R.id.edt_brew_time));
        // img_count follows the tea's picture 3.
        assertEquals(3, GlobalData.img_count);
        ((EditText) teaSelect.findViewById(R.id.edt_brew_time)).setText("150");
        teaSelect.findViewById(R.id.txt_add_tea).performClick();
        waitFor(teaSelect::isFinishing);

        JsonObject sent = StandIns.server.lastRequest("update_user_tea");
        // The double tap also selected the tea, so the update carries the selected id.
        assertEquals(GlobalData.selectedTeaId, sent.get("tea_id").getAsInt());
        assertEquals("Spiced Chai", sent.get("name").getAsString());
        assertEquals("3", sent.get("image_id").getAsString());
        assertEquals(150, sent.get("brewTime").getAsInt());
        // The update, like a save, starts a new TeaSelect.
        next(TeaSelect.class);
    }

    @Test
    public void failedRequestsLeaveTheScreenUsableAndSaySo() throws Exception {
        editOwnTea();
        // From here every request fails as with no network.
        serverDown();
        teaSelect.findViewById(R.id.txt_add_tea).performClick();   // the update
        assertFailureShown();

        teaSelect.findViewById(R.id.lay_header).performClick();
        addMyTea();   // its count of own teas
        // The shop label is enabled again once the count request has failed.
        waitFor(() -> teaSelect.findViewById(R.id.txt_shop_id).isEnabled());
        assertLabelsEnabled();

        // The server comes back before the panel opens, so the count succeeds and the panel shows;
        // it goes down again only after the fields are filled, so the failure is the save's.
        serverBack();
        addMyTea();
        waitFor(() -> "Add Tea".equals(text(R.id.txt_add_tea)));
        fill("Mint Chai", "180", "90");
        serverDown();
        teaSelect.findViewById(R.id.txt_add_tea).performClick();   // the save
        assertFailureShown();
    }

    @Test
    public void aFailedFirstPageLeavesTheScreenTouchableAndSaysSo() throws Exception {
        WelcomeScreen welcome = (WelcomeScreen) AppHost.show(new Intent(app, WelcomeScreen.class));
        welcome.findViewById(R.id.txt_skip_welcome).performClick();
        // Looper time for Skip to be centred before the second tap opens TeaSelect.
        idle(1000);
        // The server goes down between the two taps, so TeaSelect's first page request fails.
        serverDown();
        welcome.findViewById(R.id.txt_skip_welcome).performClick();
        teaSelect = (TeaSelect) AppHost.show(next(TeaSelect.class));
        waitFor(() -> alertText() != null);

        assertEquals("Check Internet Connection", alertText());
        // A zero result means FLAG_NOT_TOUCHABLE is cleared and the window takes touches again.
        assertEquals(0, teaSelect.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(View.GONE, teaSelect.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void theAddPanelLeftForTheSettingsIsGoneWithItsListenerAndItsAnswer() throws Exception {
        skipToTeaSelect();
        addMyTea();
        waitFor(() -> panel() != null);
        fill("Rose Chai", "180", "90");
        // The save request is sent, and the settings are tapped before its answer comes.
        teaSelect.findViewById(R.id.txt_add_tea).performClick();
        teaSelect.findViewById(R.id.ll_setting).performClick();
        // Runs the fragment change from the settings tap now, so the panel is removed before the
        // save answers.
        teaSelect.getFragmentManager().executePendingTransactions();   // before the save's answer can come
        // String.valueOf turns a missing request into "null", so the wait goes on until the save
        // arrives.
        waitFor(() -> String.valueOf(StandIns.server.lastRequest("save_user_tea")).contains("Rose Chai"));
        // Real time for the answer to reach the app, then looper time to handle it.
        Thread.sleep(300);
        idle(300);

        assertNull(panel());
        assertFalse(teaSelect.isFinishing());
        // mOnGlobalLayoutListeners is a private ViewTreeObserver field holding an internal list
        // whose getArray gives the current listeners.
        Object listeners = ReflectionHelpers.getField(teaSelect.getWindow().getDecorView().getViewTreeObserver(), "mOnGlobalLayoutListeners");
        for (Object listener : (List<?>) ReflectionHelpers.callInstanceMethod(listeners, "getArray")) {
            // startsWith also catches the fragment's inner and anonymous classes, whose names add
            // a $ suffix.
            assertFalse(listener.getClass().getName().startsWith(AddPersonalizeTeaFragment.class.getName()));
        }
    }

    @Test
    public void longPressOnAnOwnTeaDeletesItAfterTheConfirmation() throws Exception {
        ownTea("Spiced Chai", 3);
        skipToTeaSelect();
        View own = ownTeaOnPageTwo();
        // A long press puts the delete icon inside the circle, so the icon's parent's parent is
        // the circle itself.
        own.performLongClick();
        assertSame(own, GlobalData.deleteImgView.getParent().getParent());

        // The icon asks first; the delete is sent only after the alert's OK.
        GlobalData.deleteImgView.performClick();
        assertEquals("Are you sure you want to delete the tea?", alertText());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submitTxt).performClick();
        // The row falls back to the first page of five system teas.
        waitFor(() -> shownTeas().size() == 5);

        assertEquals(5, shownTeas().size());
        // The server is asked directly; a count of 0 means the own tea is gone there too.
        assertTrue(post("get_my_teas", "{\"facebook_id\":\"" + user + "\"}").contains("\"count\":0"));
    }

    @Test
    public void systemTeasCantBeEditedOrDeleted() throws Exception {
        skipToTeaSelect();
        View greenTea = circle("Green\nTea");
        // Two clicks in a row count as a double tap.
        greenTea.performClick();
        greenTea.performClick();
        assertEquals("Can't Edit system teas", alertText());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submitTxt).performClick();
        idle(300);

        ViewGroup blackTea = (ViewGroup) circle("Black\nTea");
        blackTea.performLongClick();
        assertEquals("Can't delete system teas", alertText());
        // The circle still holds only the image and the name, so no delete icon was added.
        assertEquals(2, blackTea.getChildCount());
        assertNull(panel());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submitTxt).performClick();

        // the search row's double tap
        ((EditText) ((ViewGroup) teaSelect.findViewById(R.id.ll_search_tea)).getChildAt(0)).setText("Green");
        idle(3000);
        waitFor(() -> shownTeas().contains("Jasmine Green Tea"));
        circle("Jasmine Green Tea").performClick();
        circle("Jasmine Green Tea").performClick();
        assertEquals("Can't Edit system teas", alertText());
        assertNull(panel());
    }

    @Test
    public void startBrewingSavesTheBrewAndOpensBrewingWithTheChosenTea() throws Exception {
        skipToTeaSelect();
        circle("Black\nTea").performClick();
        idle(300);
        // Cleared first so the wait below ends only on this brew's reply.
        GlobalData.user_brew_id = null;
        teaSelect.findViewById(R.id.txt_start_brewing_id).performClick();
        waitFor(() -> GlobalData.user_brew_id != null);

        JsonObject sent = StandIns.server.lastRequest("save_user_brew");
        assertEquals(user, sent.get("facebook_id").getAsString());
        assertEquals(2, sent.get("tea_id").getAsInt());
        // The temperature is sent as a string and the time as a number; 240 is Black Tea's brewing
        // time.
        assertEquals("200", sent.get("brewTemperature").getAsString());
        assertEquals(240, sent.get("brewTime").getAsInt());
        assertTrue(Integer.parseInt(GlobalData.user_brew_id) > 0);
        next(BrewingMain.class);
        // BrewingMain's intent has been started, and the selected tea is still Black Tea.
        assertEquals("Black Tea", GlobalData.selectedTeaName);
    }

    // ---- helpers ----

    /** Welcome screen, Skip tapped twice (to the centre, then to act), TeaSelect with its first page. */
    private void skipToTeaSelect() throws Exception {
        WelcomeScreen welcome = (WelcomeScreen) AppHost.show(new Intent(app, WelcomeScreen.class));
        welcome.findViewById(R.id.txt_skip_welcome).performClick();
        // Looper time for the carousel to centre Skip, so the second tap opens TeaSelect.
        idle(1000);
        welcome.findViewById(R.id.txt_skip_welcome).performClick();
        show(next(TeaSelect.class));
    }

    /** TeaSelect started from the app's Intent, with its first page of teas. */
    private void show(Intent intent) throws Exception {
        teaSelect = (TeaSelect) AppHost.show(intent);
        // Waits until the server's first page fills the row.
        waitFor(() -> shownTeas().size() > 0);
    }

    /** The own tea, on page 2 after the six system teas. */
    private View ownTeaOnPageTwo() throws Exception {
        teaSelect.findViewById(R.id.img_right_btn).performClick();
        // With six system teas, the one own tea falls on page two: 5 on page one, then 1 + 1 more,
        // making 7.
        waitFor(() -> shownTeas().size() == 7);
        return circle("Spiced\nChai");
    }

    /** The own tea "Spiced Chai" opened for editing by a double tap. */
    private void editOwnTea() throws Exception {
        ownTea("Spiced Chai", 3);
        skipToTeaSelect();
        View own = ownTeaOnPageTwo();
        // Two clicks with no time between them are the double tap; the 500 ms after let the edit
        // panel open filled in.
        own.performClick();
        own.performClick();
        idle(500);
    }

    /** The add panel's name, brewing temperature and time. */
    private void fill(String name, String brewTemp, String brewTime) {
        ((EditText) teaSelect.findViewById(R.id.edt_name_tea)).setText(name);
        ((EditText) teaSelect.findViewById(R.id.edt_brew_temp)).setText(brewTemp);
        ((EditText) teaSelect.findViewById(R.id.edt_brew_time)).setText(brewTime);
    }

    /** Shop, Start Brewing and Keep Hot can be tapped. */
    private void assertLabelsEnabled() {
        for (int id : new int[]{R.id.txt_start_brewing_id, R.id.txt_shop_id, R.id.txt_keep_hot_id}) {
            assertTrue(teaSelect.findViewById(id).isEnabled());
        }
    }

    /**
     * The row's first circle is the add circle, which shownTeas skips.
     */
    private void addMyTea() {
        ((ViewGroup) ((ViewGroup) teaSelect.findViewById(R.id.hrl_tea)).getChildAt(0)).getChildAt(0).performClick();
    }

    private Fragment panel() {
        // Idles first so a pending fragment transaction or reply has run; the result is null when
        // no panel shows.
        idle(100);
        return teaSelect.getFragmentManager().findFragmentByTag("add_tea_fragment");
    }

    private String text(int id) {
        return ((TextView) teaSelect.findViewById(id)).getText().toString();
    }

    private Intent next(Class<?> type) {
        // Takes the next started activity off the application's queue, so each call sees a
        // different start; with none left, the null intent fails the test.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The names the tea row shows, after its "add my tea" circle. */
    private List<String> shownTeas() {
        ViewGroup row = (ViewGroup) ((ViewGroup) teaSelect.findViewById(R.id.hrl_tea)).getChildAt(0);
        List<String> names = new ArrayList<>();
        // Gives an empty list while the row has no child yet; counting starts at 1 to skip the add
        // circle.
        for (int i = 1; row != null && i < row.getChildCount(); i++) {
            names.add(((TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return names;
    }

    private View circle(String shown) {
        ViewGroup row = (ViewGroup) ((ViewGroup) teaSelect.findViewById(R.id.hrl_tea)).getChildAt(0);
        // indexOf gives −1 for a name that is not shown, which becomes child 0, the add circle.
        return row.getChildAt(shownTeas().indexOf(shown) + 1);
    }

    /** The big name and the brewing marker show the tea. */
    private void assertSelected(String name, String brewingTemp) {
        // The big name is child 1 of the info panel's first child; the temperature is child 1 of
        // the brewing marker.
        ViewGroup main = (ViewGroup) ((ViewGroup) teaSelect.findViewById(R.id.llMainTeaInfo)).getChildAt(0);
        assertEquals(name, ((TextView) main.getChildAt(1)).getText().toString());
        assertEquals(name, GlobalData.selectedTeaName);
        assertEquals(brewingTemp, ((TextView) ((ViewGroup) teaSelect.findViewById(R.id.brewing_layout)).getChildAt(1)).getText().toString());
    }

    private String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was shown or the latest one is closed, so a dismissed alert reads as
        // none.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.msg)).getText().toString();
    }

    /** The add panel's failure: its spinner gone and the offline message. */
    private void assertFailureShown() throws InterruptedException {
        waitFor(() -> alertText() != null);
        assertEquals("Check Internet Connection", alertText());
        // The panel's spinner ends INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, panel().getView().findViewById(R.id.progressBar).getVisibility());
        // OK closes the alert so the test can go on.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submitTxt).performClick();
    }

    /** A fling across the view, from one x to the other, and the 100 ms the swipe waits. */
    private static void swipe(View view, float fromX, float toX) {
        // A down, a midpoint move 50 ms later and an up at 100 ms, all at y 100, make a short,
        // quick stroke; 400 ms of looper time then let the row act on it.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
        idle(400);
    }

    /** Requests fail as with no network, until serverBack (at the latest after the test). */
    private void serverDown() {
        // The port is kept before stopping, so serverBack can start a server where the app already
        // points.
        downPort = StandIns.server.port();
        StandIns.server.stop();
    }

    /** A new server on the same port (the app's address). */
    @After
    public void serverBack() throws IOException {
        // Runs after every test, failed or not, and does nothing unless a server is down.
        if (downPort != 0) {
            // The app keeps its address, so the new server must take the same port.
            StandIns.server = TeploServer.start(downPort);
            downPort = 0;
        }
    }

    /** An own tea made straight on the server. */
    private void ownTea(String name, int picture) throws IOException {
        // Builds the JSON by hand: ownTea("Mine 1", 3) sends {"facebook_id":"tea-…","name":"Mine
        // 1","image_id":"3","brewTemperature":185,"brewTime":90}, which is why own teas show 185
        // degrees.
        post("save_user_tea", "{\"facebook_id\":\"" + user + "\",\"name\":\"" + name + "\",\"image_id\":\"" + picture
                + "\",\"brewTemperature\":185,\"brewTime\":90}");
    }

    private String post(String endpoint, String parameters) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(StandIns.server.url() + "/" + endpoint).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // Wraps the given parameters in an object under the key "parameters" before sending them.
        http.getOutputStream().write(("{\"parameters\":" + parameters + "}").getBytes(StandardCharsets.UTF_8));
        // Returns the whole reply; an HTTP error status makes getInputStream throw an IOException,
        // which fails the test.
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Lets the app run (and the server answer) until the condition holds, at most 5 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds, each a 50 ms real sleep for the server's threads and 50 ms of looper
        // time for the app's posts, about 5 s in all; on time-out it returns quietly and the
        // following assert fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    private static void idle(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
